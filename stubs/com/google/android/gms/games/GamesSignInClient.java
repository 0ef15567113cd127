// Stand-in for Play Games services' sign-in client (a service of Google Play services, not to be
// had here): signIn signs the one stand-in player in (GamesServer.signedIn), isAuthenticated
// tells whether it is. One log line per call (tag "PlayGames").
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    public Task<AuthenticationResult> signIn() {
        Log.i("PlayGames", "signIn");
        GamesServer.signedIn = true;
        return Tasks.forResult(new AuthenticationResult(true));
    }

    public Task<AuthenticationResult> isAuthenticated() {
        Log.i("PlayGames", "isAuthenticated " + GamesServer.signedIn);
        return Tasks.forResult(new AuthenticationResult(GamesServer.signedIn));
    }
}
