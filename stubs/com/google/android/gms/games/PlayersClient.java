// Stand-in for Play Games services' players client (a service of Google Play services, not to be
// had here): the current player and the two friends of GamesServer. Without friends access
// (GamesServer.friendsAccessGranted false) loadFriends fails with a
// FriendsResolutionRequiredException whose resolution opens the consent screen, the Intent
// "com.google.android.gms.games.SHOW_FRIENDS_CONSENT". The compare profiles screen is the Intent
// "com.google.android.gms.games.SHOW_COMPARE_PROFILE" with the extras "playerId",
// "otherPlayerInGameName" and "currentPlayerInGameName". While GamesServer.offline, getCurrentPlayer
// and loadFriends fail with a network error. One log line per call (tag "PlayGames").
package com.google.android.gms.games;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class PlayersClient {
    private final Activity activity;

    PlayersClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Player> getCurrentPlayer() {
        Log.i("PlayGames", "getCurrentPlayer");
        if (GamesServer.offline) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR)));
        }
        if (!GamesServer.signedIn) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(GamesServer.currentPlayer());
    }

    public Task<AnnotatedData<PlayerBuffer>> loadFriends(int pageSize, boolean forceReload) {
        Log.i("PlayGames", "loadFriends " + pageSize + " forceReload=" + forceReload + " access=" + GamesServer.friendsAccessGranted);
        if (GamesServer.offline) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR)));
        }
        if (!GamesServer.signedIn) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        if (!GamesServer.friendsAccessGranted) {
            PendingIntent consent = PendingIntent.getActivity(activity, 0, new Intent("com.google.android.gms.games.SHOW_FRIENDS_CONSENT"), PendingIntent.FLAG_IMMUTABLE);
            return Tasks.forException(new FriendsResolutionRequiredException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Friends list access needs the player's consent", consent)));
        }
        List<Player> page = new ArrayList<>();
        for (Player friend : GamesServer.friends()) {
            if (page.size() < pageSize) {
                page.add(friend);
            }
        }
        return Tasks.forResult(new AnnotatedData<>(new PlayerBuffer(page)));
    }

    public Task<Intent> getCompareProfileIntentWithAlternativeNameHints(String otherPlayerId, String otherPlayerInGameName, String currentPlayerInGameName) {
        Log.i("PlayGames", "getCompareProfileIntentWithAlternativeNameHints " + otherPlayerId + " " + otherPlayerInGameName + " " + currentPlayerInGameName);
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_COMPARE_PROFILE")
                .putExtra("playerId", otherPlayerId)
                .putExtra("otherPlayerInGameName", otherPlayerInGameName)
                .putExtra("currentPlayerInGameName", currentPlayerInGameName));
    }
}
