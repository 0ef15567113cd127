// Stand-in for a Google sign-in account (see GoogleSignInClient): the scopes granted.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.List;

public class GoogleSignInAccount {
    final List<Scope> grantedScopes;

    GoogleSignInAccount(List<Scope> grantedScopes) {
        this.grantedScopes = grantedScopes;
    }
}
