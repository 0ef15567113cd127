/*
 * Exercises the PlayGames bridge's static calls against GamesServer, whose public static fields
 * set sign-in, network and friend-access conditions and record achievements, scores, events and
 * saves. Results come back as the game receives them: log lines under the Unity tag, which unity()
 * filters by method name and strips of their prefix. setUp clears GamesServer and the library's
 * static flags and builds a fresh game activity. Most tests then call start() so the SDK is
 * initialised first. Screens that run in their own activity are taken from the started-intent
 * queue and built by startOars.
 */
package xyz.alneno.mtassets.nat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;
import xyz.alneno.mtassets.nat.Activities.PlayGamesCloudSaveOARS;
import xyz.alneno.mtassets.nat.Activities.PlayGamesFriendsAccOARS;

// Play Games through PlayGames' static calls, over the Play Games stand-in (stubs/).
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    /**
     * Separates fields inside a Unity payload. Payloads are split on it, and friend entries are
     * further joined by a vertical bar.
     */
    private static final String SEP = "\u20a2";

    private Activity game;

    @Before
    public void setUp() {
        // Robolectric keeps static state between tests of a class.
        GamesServer.reset();
        // The library's own static flags are reset as well, so one test's sign-in or friend-access
        // state cannot leak into the next.
        GLOBAL.PlayGames.isPlayGamesSdkInitialized = false;
        GLOBAL.PlayGames.isUserSignedIn = false;
        GLOBAL.PlayGames.isFriendListAccessible = -1;
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private static void idle() {
        // Runs every task already posted to the main looper without moving the clock; delayed
        // tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        // Moves the looper clock forward, so tasks posted with delays up to the given number of
        // seconds also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void start() {
        // The activity is passed as both arguments. idle() lets the asynchronous sign-in callbacks
        // post their Unity messages.
        PlayGames.InitializeGooglePlayGamesSdk(game, game);
        idle();
    }

    // Payloads of the Unity messages of one method, in order.
    private static List<String> unity(String method) {
        List<String> payloads = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // The match includes the trailing space, so a method whose name is a prefix of
            // another's does not pick up the other's messages.
            if (item.msg.startsWith("NAT Data Bridge " + method + " ")) {
                payloads.add(item.msg.substring(("NAT Data Bridge " + method + " ").length()));
            }
        }
        return payloads;
    }

    private static String last(List<String> payloads) {
        // Throws IndexOutOfBoundsException on an empty list, so a missing message fails the test
        // at this point.
        return payloads.get(payloads.size() - 1);
    }

    private File nat(String path) {
        // The library writes files under NAT/ in the app's files directory, and payloads name them
        // by that relative path.
        return new File(game.getFilesDir(), "NAT/" + path);
    }

    // An OARS activity started by the game, run with the game's intent up to its 3 s start.
    private <T extends Activity> T startOars(Class<T> type) {
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        T oars = Robolectric.buildActivity(type, started).setup().get();
        // Advancing 3 seconds runs the delayed start, so the activity has made its request before
        // the caller inspects it.
        idleFor(3);
        return oars;
    }

    @Test
    public void startSignsInAndSendsThePlayer() {
        // Calls made before initialisation send no Unity message and start no screen.
        PlayGames.ShowAllAchievements(game);
        idle();
        assertTrue(unity("PlayGames_InitializationComplete").isEmpty());
        assertNull(shadowOf(game).getNextStartedActivity());

        // With the backend reporting signed out, initialisation still answers, with a payload of
        // just false.
        GamesServer.signedIn = false;
        start();
        // The first PlayGames log line ends with the app_id string resource.
        assertTrue(ShadowLog.getLogsForTag("PlayGames").get(0).msg.endsWith(" " + game.getString(R.string.app_id)));
        assertEquals("false", last(unity("PlayGames_InitializationComplete")));
        assertFalse(PlayGames.isSignedIn());

        // A manual sign-in sends the full player record as 16 SEP-separated fields. Field 6 is the
        // path of the avatar file, which is written to disk.
        PlayGames.DoManualSignIn(game);
        idle();
        String[] fields = last(unity("PlayGames_InitializationComplete")).split(SEP);
        assertEquals(16, fields.length);
        assertEquals("true", fields[0]);
        assertEquals("Stand-in Player", fields[2]);
        assertEquals("g1000000001", fields[4]);
        assertEquals("true", fields[5]);
        assertEquals("NAT/GPGS/user-icon.nat", fields[6]);
        assertEquals("3", fields[7]);
        assertEquals("4", fields[12]);
        assertEquals("false", fields[15]);
        assertTrue(PlayGames.isSignedIn());
        assertTrue(nat("GPGS/user-icon.nat").length() > 0);
    }

    @Test
    public void achievementsAreShownAndKept() {
        start();
        // After start, showing achievements launches the platform's achievements screen by its
        // intent action.
        PlayGames.ShowAllAchievements(game);
        idle();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(game).getNextStartedActivity().getAction());

        PlayGames.RevealAchievement(game, "ach_hidden");
        PlayGames.UnlockAchievement(game, "ach_first");
        // Increments add up on the backend: 2 then 3 gives 5 steps.
        PlayGames.IncrementAchievement(game, "ach_steps", 2);
        PlayGames.IncrementAchievement(game, "ach_steps", 3);
        assertTrue(GamesServer.revealedAchievements.contains("ach_hidden"));
        assertTrue(GamesServer.unlockedAchievements.contains("ach_first"));
        assertEquals(5, (int) GamesServer.achievementSteps.get("ach_steps"));
    }

    @Test
    public void eventLoadsWithItsSumAndIcon() {
        start();
        // 3 + 4 makes 7, and both value fields in the payload below read 7.
        PlayGames.IncrementEvent(game, GamesServer.EVENT_COINS, 3);
        PlayGames.IncrementEvent(game, GamesServer.EVENT_COINS, 4);
        PlayGames.LoadEventData(game, GamesServer.EVENT_COINS, true);
        idle();
        // The icon file is named after the lowercased event id.
        String path = "NAT/GPGS/event-" + GamesServer.EVENT_COINS.toLowerCase() + ".nat";
        assertEquals("true" + SEP + "Coins collected" + SEP + GamesServer.EVENT_COINS + SEP + "Coins the player picked up" + SEP + "7" + SEP + "7" + SEP + "true" + SEP + path,
                last(unity("PlayGames_EventDataLoaded")));
        assertTrue(new File(game.getFilesDir(), path).length() > 0);

        // An unknown event answers with a bare false.
        PlayGames.LoadEventData(game, "no_such_event", false);
        idle();
        assertEquals("false", last(unity("PlayGames_EventDataLoaded")));
    }

    @Test
    public void leaderboardIsShownAndKeepsTheBestScore() {
        start();
        PlayGames.ShowTheLeaderboard(game, "lb_distance");
        idle();
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", screen.getAction());
        assertEquals("lb_distance", screen.getStringExtra("leaderboardId"));

        PlayGames.SubmitScoreToLeaderboard(game, "lb_distance", 120);
        // Submitting 80 after 120 leaves 120, so the backend keeps the highest score.
        PlayGames.SubmitScoreToLeaderboard(game, "lb_distance", 80);
        assertEquals(120L, (long) GamesServer.leaderboardScores.get("lb_distance"));
    }

    @Test
    public void friendsAccessListAndCompare() {
        start();
        // After start the friend list reads as accessible, reported as 1.
        assertEquals(1, PlayGames.isFriendListAccessible());

        // With access already granted, the request answers 1 within a second of the activity's
        // start.
        PlayGames.RequestFriendListAccess(game, 0);
        startOars(PlayGamesFriendsAccOARS.class);
        idleFor(1);
        assertEquals("1", last(unity("PlayGames_DoneFriendListAccessRequest")));

        // Without access, the consent screen is shown; the player grants it.
        GamesServer.friendsAccessGranted = false;
        PlayGames.RequestFriendListAccess(game, 0);
        PlayGamesFriendsAccOARS consent = startOars(PlayGamesFriendsAccOARS.class);
        // The consent screen is launched as an intent sender with request code 12336. Its result
        // is delivered directly below with the same code.
        assertEquals(12336, shadowOf(consent).getLastIntentSenderRequest().requestCode);
        GamesServer.friendsAccessGranted = true;
        consent.onActivityResult(12336, Activity.RESULT_OK, null);
        idleFor(1);
        // There are two answers in total, one from the earlier request and one after consent, and
        // the latest is 1.
        assertEquals(2, unity("PlayGames_DoneFriendListAccessRequest").size());
        assertEquals("1", last(unity("PlayGames_DoneFriendListAccessRequest")));

        PlayGames.LoadUserFriendList(game, false);
        idle();
        // Friends are separated by a vertical bar and each entry's fields by SEP. An entry ends
        // with a flag followed by the path of its avatar file.
        String[] friends = last(unity("PlayGames_UserFriendListLoaded")).split("\\|");
        assertEquals(2, friends.length);
        assertTrue(friends[0].contains(SEP + "Friend One" + SEP) && friends[0].endsWith(SEP + "true" + SEP + "NAT/GPGS/user-g1000000002.nat"));
        assertTrue(friends[1].contains(SEP + "Friend Two" + SEP) && friends[1].endsWith(SEP + "false" + SEP + "NAT/GPGS/user-g1000000003.nat"));
        // The avatar file exists only for the friend whose flag is true. The other's path is sent,
        // but no file is written.
        assertTrue(nat("GPGS/user-g1000000002.nat").length() > 0);
        assertFalse(nat("GPGS/user-g1000000003.nat").exists());

        // The compare screen receives the friend's player id as an extra.
        PlayGames.OpenProfileComparation(game, "g1000000002", "Friend One", "Me");
        idle();
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertEquals("com.google.android.gms.games.SHOW_COMPARE_PROFILE", screen.getAction());
        assertEquals("g1000000002", screen.getStringExtra("playerId"));
    }

    @Test
    public void cloudSaveCreatesReadsAndSelects() throws Exception {
        start();
        byte[] save = {7, 1, 2, 3, 42};
        // The bytes to upload are staged in tempSaveFile.gps before the call, which removes the
        // file once it is done.
        try (FileOutputStream out = new FileOutputStream(nat("GPGS/tempSaveFile.gps"))) {
            out.write(save);
        }
        PlayGames.CreateFileOnCloudSave(game, "slot-1", "First save", 42, 60000);
        idle();
        assertEquals("true", last(unity("PlayGames_CloudSaveCreateFileResult")));
        assertFalse(nat("GPGS/tempSaveFile.gps").exists());
        assertEquals("First save", GamesServer.savedGames.get("slot-1").description);

        // Reading slot-1 restores the uploaded bytes into tempLoadFile.gps.
        PlayGames.ReadFileOfCloudSave(game, "slot-1", 2);
        idle();
        assertEquals("2", last(unity("PlayGames_CloudSaveReadFileResult")));
        assertArrayEquals(save, java.nio.file.Files.readAllBytes(nat("GPGS/tempLoadFile.gps").toPath()));
        // An unknown slot answers 0.
        PlayGames.ReadFileOfCloudSave(game, "slot-unknown", 0);
        idle();
        assertEquals("0", last(unity("PlayGames_CloudSaveReadFileResult")));

        // The select screen answers with the chosen save, then with a cancel.
        SnapshotMetadata chosen = com.google.android.gms.games.PlayGames.getSnapshotsClient(game).open("slot-1", false).getResult().getData().getMetadata();
        PlayGames.OpenCloudSaveUI(game, 0, "Saves", true, false);
        PlayGamesCloudSaveOARS oars = startOars(PlayGamesCloudSaveOARS.class);
        // The OARS activity opens the select screen for a result. receiveResult then returns a
        // chosen snapshot's metadata under the games library's extra key.
        Intent select = shadowOf(oars).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT", select.getAction());
        assertEquals("Saves", select.getStringExtra("title"));
        shadowOf(oars).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("com.google.android.gms.games.SNAPSHOT_METADATA", chosen));
        idleFor(1);
        // A selection answers 2 and the slot name; the cancel below answers 1 and none.
        assertEquals("2" + SEP + "slot-1", last(unity("PlayGames_CloudSaveUIResult")));

        PlayGames.OpenCloudSaveUI(game, 0, "Saves", true, false);
        oars = startOars(PlayGamesCloudSaveOARS.class);
        shadowOf(oars).receiveResult(shadowOf(oars).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idleFor(1);
        assertEquals("1" + SEP + "none", last(unity("PlayGames_CloudSaveUIResult")));
    }

    // The player's data cannot be loaded (offline) after the authentication check.
    @Test
    public void offlinePlayerLookupAnswersNotSignedIn() {
        GamesServer.offline = true;
        start();
        // The offline lookup failure is reported like a sign-out: false, with isSignedIn() left
        // false.
        assertEquals("false", last(unity("PlayGames_InitializationComplete")));
        assertFalse(PlayGames.isSignedIn());
    }

    // Loading the friends fails with a network error.
    @Test
    public void friendsAccessAnswersOnNetworkError() {
        start();
        // Offline is set after start, so only the friends load fails; the activity answers 2 and
        // finishes itself.
        GamesServer.offline = true;
        PlayGames.RequestFriendListAccess(game, 0);
        PlayGamesFriendsAccOARS oars = startOars(PlayGamesFriendsAccOARS.class);
        idleFor(1);
        assertEquals("2", last(unity("PlayGames_DoneFriendListAccessRequest")));
        assertTrue(oars.isFinishing());
    }

    // The screens find no signed-in player (as when started again after the process
    // ended) and the player cancels the sign-in.
    @Test
    public void screensAnswerWhenSignInIsCancelled() {
        start();
        PlayGames.OpenCloudSaveUI(game, 0, "Saves", true, false);
        PlayGames.RequestFriendListAccess(game, 0);
        // The flags are cleared after both screens were requested but before either starts, so
        // each finds no signed-in player and meets a declined sign-in.
        GLOBAL.PlayGames.isUserSignedIn = false;
        GamesServer.signedIn = false;
        GamesServer.signInDeclined = true;
        // The activities are taken from the queue in the order they were started, friends first.
        PlayGamesFriendsAccOARS friends = startOars(PlayGamesFriendsAccOARS.class);
        PlayGamesCloudSaveOARS saves = startOars(PlayGamesCloudSaveOARS.class);
        idleFor(1);
        // The declined sign-in gives 0 and none for saves and 2 for friends, and both activities
        // finish.
        assertEquals("0" + SEP + "none", last(unity("PlayGames_CloudSaveUIResult")));
        assertEquals("2", last(unity("PlayGames_DoneFriendListAccessRequest")));
        assertTrue(saves.isFinishing() && friends.isFinishing());
    }

    // The save is in conflict with another device's version.
    @Test
    public void cloudSaveIsWrittenOverAConflict() throws Exception {
        start();
        // The first write creates slot-1, so the conflict can then be attached to an existing
        // save.
        PlayGames.CreateFileOnCloudSave(game, "slot-1", "First save", 1, 1000);
        idle();
        // Attaching a new SavedGame as the conflicting version makes the next write meet a
        // conflict.
        GamesServer.savedGames.get("slot-1").conflicting = new GamesServer.SavedGame();
        byte[] save = {9, 8};
        try (FileOutputStream out = new FileOutputStream(nat("GPGS/tempSaveFile.gps"))) {
            out.write(save);
        }
        PlayGames.CreateFileOnCloudSave(game, "slot-1", "Second save", 2, 2000);
        idle();
        assertEquals("true", last(unity("PlayGames_CloudSaveCreateFileResult")));
        // After the conflict the stored data holds the newly staged bytes.
        assertArrayEquals(save, GamesServer.savedGames.get("slot-1").data);
    }
}
