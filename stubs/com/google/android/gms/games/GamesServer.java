// Stand-in for the Play Games server behind Google Play services (not to be had here): the state
// the other stand-in classes of this package share for the run. One signed-in player with two
// friends (friends access granted), a catalog of two events, and what the game sends: achievement
// steps, event values, best leaderboard scores, saved games by unique name. A saved game can hold
// another device's version it conflicts with; offline makes the players calls fail with a network
// error; signInDeclined has the player cancel the sign-in screen. reset() puts it back to its
// first state (tests run in one JVM).
package com.google.android.gms.games;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.gms.games.event.Event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class GamesServer {
    public static final String EVENT_COINS = "CgkIstandin_event_coins";
    public static final String EVENT_SECRET = "CgkIstandin_event_secret";

    public static boolean signedIn;
    public static boolean friendsAccessGranted;
    public static boolean offline;
    public static boolean signInDeclined;
    public static final Map<String, Integer> achievementSteps = new HashMap<>();
    public static final Set<String> revealedAchievements = new HashSet<>();
    public static final Set<String> unlockedAchievements = new HashSet<>();
    public static final Map<String, Long> eventValues = new HashMap<>();
    public static final Map<String, Long> leaderboardScores = new HashMap<>();
    public static final Map<String, SavedGame> savedGames = new LinkedHashMap<>();

    // A saved game as the server keeps it.
    public static class SavedGame {
        public byte[] data = new byte[0];
        public String description;
        public long progressValue;
        public long playedTimeMillis;
        public Bitmap coverImage;
        public long lastModifiedTimestamp;
        // Another device's version not yet merged with this one (a conflict), or null.
        public SavedGame conflicting;
    }

    static {
        reset();
    }

    public static void reset() {
        signedIn = true;
        friendsAccessGranted = true;
        offline = false;
        signInDeclined = false;
        achievementSteps.clear();
        revealedAchievements.clear();
        unlockedAchievements.clear();
        eventValues.clear();
        eventValues.put(EVENT_COINS, 0L);
        eventValues.put(EVENT_SECRET, 0L);
        leaderboardScores.clear();
        savedGames.clear();
    }

    static Player currentPlayer() {
        return new Player("Stand-in Player", "g1000000001", "Rookie", Uri.parse("content://com.google.android.gms.games.standin/images/g1000000001"),
                new PlayerLevelInfo(2500, 1700000000000L, new PlayerLevel(3, 2000, 4000), new PlayerLevel(4, 4000, 8000)));
    }

    static Player[] friends() {
        return new Player[] {
                new Player("Friend One", "g1000000002", "Explorer", Uri.parse("content://com.google.android.gms.games.standin/images/g1000000002"),
                        new PlayerLevelInfo(9000, 1690000000000L, new PlayerLevel(5, 8000, 16000), new PlayerLevel(6, 16000, 32000))),
                new Player("Friend Two", "g1000000003", "Newcomer", null,
                        new PlayerLevelInfo(100, 1680000000000L, new PlayerLevel(1, 0, 1000), new PlayerLevel(2, 1000, 2000)))
        };
    }

    // null for an id the catalog does not hold.
    static Event event(String eventId) {
        Long value = eventValues.get(eventId);
        if (value == null) {
            return null;
        }
        Uri icon = Uri.parse("content://com.google.android.gms.games.standin/images/" + eventId);
        if (eventId.equals(EVENT_COINS)) {
            return new Event(eventId, "Coins collected", "Coins the player picked up", value, true, icon);
        }
        return new Event(eventId, "Secret found", "Hidden places the player found", value, false, icon);
    }
}
