// Stand-in for Play Games services' "friends access needs consent" failure (see PlayersClient):
// a ResolvableApiException of the served basement, its resolution opens the consent screen.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

public class FriendsResolutionRequiredException extends ResolvableApiException {
    FriendsResolutionRequiredException(Status status) {
        super(status);
    }
}
