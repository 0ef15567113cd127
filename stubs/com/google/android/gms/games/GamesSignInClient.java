// Stand-in for Play Games services' sign-in client (a service of Google Play services, not to be
// had here): signIn signs the one stand-in player in (GamesServer.signedIn) and completes as the
// service's does, on the main thread after the call has returned, not at once (not authenticated
// when the player cancels the sign-in screen, GamesServer.signInDeclined); isAuthenticated
// tells whether the player is signed in. One log line per call (tag "PlayGames").
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    public Task<AuthenticationResult> signIn() {
        Log.i("PlayGames", "signIn");
        TaskCompletionSource<AuthenticationResult> signIn = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!GamesServer.signInDeclined) {
                GamesServer.signedIn = true;
            }
            signIn.setResult(new AuthenticationResult(GamesServer.signedIn));
        });
        return signIn.getTask();
    }

    public Task<AuthenticationResult> isAuthenticated() {
        Log.i("PlayGames", "isAuthenticated " + GamesServer.signedIn);
        return Tasks.forResult(new AuthenticationResult(GamesServer.signedIn));
    }
}
