// Stand-in for Play Games services' achievements client (a service of Google Play services, not
// to be had here): reveals, unlocks and steps are kept in GamesServer; the achievements screen is
// the Intent "com.google.android.gms.games.SHOW_ACHIEVEMENTS". One log line per call (tag
// "PlayGames").
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    public Task<Intent> getAchievementsIntent() {
        Log.i("PlayGames", "getAchievementsIntent");
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    public void reveal(String id) {
        Log.i("PlayGames", "achievement reveal " + id);
        GamesServer.revealedAchievements.add(id);
    }

    public void unlock(String id) {
        Log.i("PlayGames", "achievement unlock " + id);
        GamesServer.revealedAchievements.add(id);
        GamesServer.unlockedAchievements.add(id);
    }

    public void increment(String id, int numSteps) {
        Integer steps = GamesServer.achievementSteps.get(id);
        int total = (steps == null ? 0 : steps) + numSteps;
        Log.i("PlayGames", "achievement increment " + id + " by " + numSteps + " = " + total);
        GamesServer.achievementSteps.put(id, total);
    }
}
