/*
 * Tests Utils against a Robolectric game activity: the restart flow, vibration, device facts and
 * locale fields, dp and pixel conversion, text to speech and the anti-screenshot flag. The restart
 * test follows the intent into the RestartApplication activity and advances the main looper's
 * clock to time its delayed relaunch. Calls that end the process run under ExitGuard.expectExit.
 * The speech tests share the engine and language code kept in GLOBAL.Utils, so each resets them
 * first and fires the engine's init callback by hand through engineStarted.
 */
package xyz.alneno.mtassets.nat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.WindowManager;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.Locale;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;
import xyz.alneno.mtassets.nat.Activities.RestartApplication;

/** Restart, vibration, device facts, text to speech, anti-screenshot. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static Activity startGame() {
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GLOBAL.InitializeThisLib(game);
        return game;
    }


    @Test
    public void restartShowsTheMessageThenRelaunchesTheGame() {
        Activity game = startGame();
        // RestartApplication ends the process, so it runs under ExitGuard.expectExit, which lets
        // the test continue and inspect the intent it started.
        ExitGuard.expectExit(() -> Utils.RestartApplication(game, 1, "Restarting..."));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(RestartApplication.class.getName(), started.getComponent().getClassName());
        // The restart mode travels as the int extra "mode"; the default of -1 would expose a
        // missing extra.
        assertEquals(1, started.getIntExtra("mode", -1));

        // Building RestartApplication from the recorded intent replays the launch the system would
        // perform.
        Activity restart = Robolectric.buildActivity(RestartApplication.class, started).setup().get();
        assertEquals("Restarting...", ((TextView) restart.findViewById(R.id.restartMessage)).getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, restart.getRequestedOrientation());
        // After 2900 ms of main-looper time nothing has been relaunched; after another 100 ms,
        // 3000 ms in total, the game is started and the process ends, so the relaunch delay lies
        // in that last 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(restart).getNextStartedActivity());

        ExitGuard.expectExit(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)));
        Intent relaunch = shadowOf(restart).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void vibrationReachesTheVibrator() {
        Activity game = startGame();
        ShadowVibrator vibrator = shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE));
        // Robolectric's vibrator reports that a vibrator is present unless a test turns that off.
        assertTrue(Utils.isVibrationAvailable(game));

        Utils.Vibrate(game, 250);
        assertTrue(vibrator.isVibrating());
        assertEquals(250, vibrator.getMilliseconds());

        // Android reads a pattern as alternating off and on times: wait 0, vibrate 100, pause 200,
        // vibrate 300.
        long[] pattern = {0, 100, 200, 300};
        Utils.VibrateWithPattern(game, pattern);
        assertArrayEquals(pattern, vibrator.getPattern());
        // A repeat index of -1 means the pattern plays once.
        assertEquals(-1, vibrator.getRepeat());
    }

    @Test
    public void noVibratorMeansNoVibration() {
        Activity game = startGame();
        ShadowVibrator vibrator = shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE));
        // With no vibrator present, both vibrate calls must leave the vibrator untouched, so it
        // stays idle with a duration of 0.
        vibrator.setHasVibrator(false);
        assertFalse(Utils.isVibrationAvailable(game));
        Utils.Vibrate(game, 250);
        Utils.VibrateWithPattern(game, new long[]{0, 100});
        assertFalse(vibrator.isVibrating());
        assertEquals(0, vibrator.getMilliseconds());
    }

    @Test
    public void deviceFactsAndLocaleFields() {
        // ShadowBuild sets the static Build fields that the two getters read.
        ShadowBuild.setManufacturer("Alneno");
        ShadowBuild.setModel("NAT One");
        assertEquals("Alneno", Utils.GetDeviceManufacturer());
        assertEquals("NAT One", Utils.GetDeviceModel());
        // The version code is the SDK level of the device Robolectric emulates, 35 in this run.
        assertEquals(35, Utils.GetDeviceAndroidVersionCode());

        // The default locale is JVM-wide, so it is saved here and restored in finally to keep it
        // from leaking into other tests.
        Locale previous = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Codes 0 to 5 give, in order, the ISO3 country, the country name, the full display
            // name, the locale tag, the ISO3 language and the currency code; names are in German
            // because that is the default locale, and code 6 reads as empty.
            String[] expected = {"DEU", "Deutschland", "Deutsch (Deutschland)", "de_DE", "deu", "EUR", ""};
            for (int code = 0; code < expected.length; code++) {
                assertEquals("code " + code, expected[code], Utils.GetDeviceCurrentLocale(code));
            }
        } finally {
            Locale.setDefault(previous);
        }
    }

    @Test
    public void notchAndDensityConversions() {
        RuntimeEnvironment.setQualifiers("420dpi"); // density 2.625
        Activity game = startGame();
        // The emulated screen has no cutout, so the four sizes are all 0, joined by "|".
        assertEquals("0|0|0|0", Utils.GetDeviceNotchPixelsSize(game));
        // At density 2.625, 10 dp is 26.25 px and 11 dp is 28.875 px; getting 26 and 29 shows the
        // result is rounded, not truncated.
        assertEquals(26, Utils.ConvertDPToPixels(game, 10));
        assertEquals(29, Utils.ConvertDPToPixels(game, 11));
        // 27 px is about 10.29 dp and 30 px about 11.43 dp, and both come back as whole numbers.
        assertEquals(10.0f, Utils.ConvertPixelsToDP(game, 27), 0f);
        assertEquals(11.0f, Utils.ConvertPixelsToDP(game, 30), 0f);
    }

    /**
     * Robolectric's engine never initializes by itself; firing its init listener with SUCCESS
     * makes the engine that SpeakWithTTS created ready, and the checks after this call show the
     * queued text is spoken then.
     */
    private static ShadowTextToSpeech engineStarted() {
        ShadowTextToSpeech engine = shadowOf(GLOBAL.Utils.textToSpeechEngine);
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }

    @Test
    public void speechUsesTheLanguageAndQueueMode() {
        Activity game = startGame();
        // Clears the engine and language code kept in GLOBAL from earlier tests, so that this call
        // must build a new engine.
        GLOBAL.Utils.textToSpeechEngine = null;
        GLOBAL.Utils.textToSpeechLanguageCode = -1;
        // Makes ru-RU available in Robolectric's engine, so language code 8 can resolve to it.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ru", "RU"));

        // The last argument becomes the queue mode: 1 is QUEUE_FLUSH and 0 is QUEUE_ADD.
        Utils.SpeakWithTTS(game, 8, "Privet", 1);
        ShadowTextToSpeech engine = engineStarted();
        assertEquals(new Locale("ru", "RU"), engine.getCurrentLanguage());
        assertEquals("Privet", engine.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine.getQueueMode());
        // The stored language code is what lets the next call with code 8 reuse this engine.
        assertEquals(8, GLOBAL.Utils.textToSpeechLanguageCode);

        // The same language reuses the ready engine at once.
        Utils.SpeakWithTTS(game, 8, "Poka", 0);
        assertEquals("Poka", engine.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_ADD, engine.getQueueMode());
    }

    @Test
    public void otherLanguageRebuildsTheEngineAndFallsBackToTheDefault() {
        Activity game = startGame();
        GLOBAL.Utils.textToSpeechEngine = null;
        GLOBAL.Utils.textToSpeechLanguageCode = -1;
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        Utils.SpeakWithTTS(game, 1, "Hello", 1);
        ShadowTextToSpeech english = engineStarted();

        Utils.SpeakWithTTS(game, 5, "Bonjour", 1); // French is not available
        // A request in a new language stops and shuts down the old engine before a new one is
        // built.
        assertTrue(english.isStopped());
        assertTrue(english.isShutdown());
        ShadowTextToSpeech other = engineStarted();
        // French is unavailable, so the new engine falls back to the default locale and the stored
        // code becomes 0.
        assertEquals(Locale.getDefault(), other.getCurrentLanguage());
        assertEquals(0, GLOBAL.Utils.textToSpeechLanguageCode);
        assertEquals("Bonjour", other.getLastSpokenText());
    }

    @Test
    public void antiScreenshotSetsAndClearsFlagSecure() {
        Activity game = startGame();
        Utils.EnableAntiScreenshot(game, true);
        // The flag change takes effect only after the main looper runs its queued work, so the
        // looper is idled before the window flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertTrue(Utils.isAntiScreenshotEnabled(game));

        Utils.EnableAntiScreenshot(game, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Utils.isAntiScreenshotEnabled(game));
    }
}
