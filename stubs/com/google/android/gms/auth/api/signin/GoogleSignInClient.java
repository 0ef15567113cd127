// Stand-in for Google sign-in's client (a service of Google Play services, not to be had here):
// silent sign-in succeeds, granting the scopes asked for, while the Play Games stand-in player is
// signed in, and fails with SIGN_IN_REQUIRED otherwise. One log line per call (tag "PlayGames").
package com.google.android.gms.auth.api.signin;

import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesServer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        List<String> scopes = new ArrayList<>();
        for (Scope scope : options.scopes) {
            scopes.add(scope.getScopeUri());
        }
        Log.i("PlayGames", "silentSignIn " + scopes + " signedIn=" + GamesServer.signedIn);
        if (!GamesServer.signedIn) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(options.scopes));
    }
}
