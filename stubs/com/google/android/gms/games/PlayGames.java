// Stand-in for the Play Games services entry point (a service of Google Play services, not to be
// had here): hands out the stand-in clients, which share the state of GamesServer.
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static EventsClient getEventsClient(Activity activity) {
        return new EventsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity);
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient();
    }
}
