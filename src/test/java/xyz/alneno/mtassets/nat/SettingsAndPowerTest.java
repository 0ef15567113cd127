/*
 * Calls the library's Settings and PowerManager helpers on a started, initialised game activity.
 * It checks the intents they start, the exact-alarm answer and the delayed toasts. Intents are
 * read from Robolectric's queue of started activities, which started() pops one at a time. Toasts
 * are counted after moving the main-looper clock forward.
 */
package xyz.alneno.mtassets.nat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings.Panel;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;

/**
 * Settings screens, exact alarms and the auto-start helper, through Settings' and
 * PowerManager's static methods on a started game activity.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndPowerTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GLOBAL.InitializeThisLib(activity);
    }

    private Intent started() {
        // Pops the oldest queued intent and returns null once the queue is empty.
        return shadowOf(activity).getNextStartedActivity();
    }


    @Test
    public void eachSettingsCallOpensItsScreen() {
        Settings.OpenGeneralSettings(activity);
        assertEquals(android.provider.Settings.ACTION_SETTINGS, started().getAction());
        Settings.OpenThisAppSettings(activity);
        Intent details = started();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The app-specific screens target this app through a package: URI built from its package
        // name.
        assertEquals("package:xyz.alneno.mtassets.nat", details.getDataString());
        Settings.OpenWifiSettings(activity);
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, started().getAction());
        Settings.OpenBluetoothSettings(activity);
        assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS, started().getAction());
        Settings.OpenLocationSettings(activity);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
        Settings.OpenNetworkOperatorSettings(activity);
        assertEquals(android.provider.Settings.ACTION_NETWORK_OPERATOR_SETTINGS, started().getAction());
        Settings.OpenInternetToggleSettings(activity);
        assertEquals(Panel.ACTION_INTERNET_CONNECTIVITY, started().getAction());
        // The queue is empty afterwards, so each call above started exactly one intent.
        assertNull(started());
    }


    @Test
    public void exactAlarmsFollowTheGrantAndTheAccessScreenIsForThisApp() {
        // The answer follows the AlarmManager grant both ways.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertFalse(PowerManager.isExactAlarmsAndTasksAllowed(activity));
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertTrue(PowerManager.isExactAlarmsAndTasksAllowed(activity));

        PowerManager.OpenAlarmsAndRemindersAccess(activity);
        Intent access = started();
        assertEquals(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, access.getAction());
        assertEquals("package:xyz.alneno.mtassets.nat", access.getDataString());
    }


    @Test
    public void listedMakerOpensItsAutoStartScreenThenToastsRepeatedly() {
        // A manufacturer on the helper's list gets its own background-start screen opened by
        // explicit component.
        ShadowBuild.setManufacturer("vivo");
        PowerManager.RequestAutoStartONIfProblematic(activity);
        Intent screen = started();
        assertEquals("com.vivo.permissionmanager", screen.getComponent().getPackageName());
        assertEquals("com.vivo.permissionmanager.activity.BgStartUpManagerActivity", screen.getComponent().getClassName());

        // No toast has appeared after 1.4 s, and at least three have appeared after a further 15
        // s, so the toasts start on a delay and repeat.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(ShadowToast.shownToastCount() >= 3);
        assertEquals("Set Auto Start \"ON\" for \"Native Android Toolkit\"", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unlistedMakerDoesNothing() {
        // An unlisted manufacturer gets neither a screen nor any toast, even after 15 s.
        ShadowBuild.setManufacturer("Google");
        PowerManager.RequestAutoStartONIfProblematic(activity);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNull(started());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
