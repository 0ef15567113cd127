// Stand-in for Play Games services' leaderboards client (a service of Google Play services, not
// to be had here): each leaderboard keeps the player's best submitted score in GamesServer; the
// leaderboard screen is the Intent "com.google.android.gms.games.SHOW_LEADERBOARD" with the extra
// "leaderboardId". One log line per call (tag "PlayGames").
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Log.i("PlayGames", "getLeaderboardIntent " + leaderboardId);
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId));
    }

    public void submitScore(String leaderboardId, long score) {
        Long best = GamesServer.leaderboardScores.get(leaderboardId);
        Log.i("PlayGames", "submitScore " + leaderboardId + " " + score);
        if (best == null || score > best) {
            GamesServer.leaderboardScores.put(leaderboardId, score);
        }
    }
}
