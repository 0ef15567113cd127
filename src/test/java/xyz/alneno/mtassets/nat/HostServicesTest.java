/*
 * Checks, on a started game activity under Robolectric, that the host-side helpers reach the game
 * and read device state from Android system services. Results that reach the game are read back as
 * log lines under the tag Unity, and the review flow as lines under PlayReview. Setup builds the
 * activity, initialises the library with it and clears the log, so the first line a test reads is
 * its own. The alert test idles the main looper twice: once before reading the dialog and once
 * after the click, so that posted work has run before the asserts.
 */
package xyz.alneno.mtassets.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;

@RunWith(RobolectricTestRunner.class)
public class HostServicesTest {
    private UnityPlayerActivity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GLOBAL.InitializeThisLib(activity);
        ShadowLog.clear();
    }

    @Test
    public void alertOkButtonReachesTheGame() {
        Dialogs.ShowSimpleAlertDialog(activity, "Title", "Message", true);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected line is the bridge prefix, the method name and an empty payload, which is
        // why it ends in a space.
        assertEquals("NAT Data Bridge SimpleAlertDialog_OkButton ", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    @Test
    public void inAppReviewIsRequested() {
        Utils.OpenPlayStoreInAppReview(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The request is logged first and the launch second; reading index 0 and 1 only works
        // because setup cleared the log.
        assertEquals("requestReviewFlow", ShadowLog.getLogsForTag("PlayReview").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("PlayReview").get(1).msg.startsWith("launchReviewFlow"));
    }

    @Test
    public void deviceStateComesFromTheHost() {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wifi is switched both ways so the helper is shown to follow the switch rather than
        // return a fixed value.
        wifi.setWifiEnabled(false);
        assertFalse(Utils.isWifiEnabled(activity));
        wifi.setWifiEnabled(true);
        assertTrue(Utils.isWifiEnabled(activity));

        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Connection is set apart from the wifi switch: an available but DISCONNECTED wifi network
        // must read as not connected, and only the CONNECTED one as connected.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(Utils.isConnectedToWifi(activity));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Utils.isConnectedToWifi(activity));

        AudioManager audio = activity.getSystemService(AudioManager.class);
        // With no output devices set there is no headset; one wired headset output is enough to
        // make the check true.
        assertFalse(Utils.isUsingHeadset(activity));
        shadowOf(audio).setOutputDevices(Collections.singletonList(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        assertTrue(Utils.isUsingHeadset(activity));

        assertFalse(Utils.isDeveloperModeEnabled(activity));
        // A device hands this moved key on to Settings.Global; Robolectric keeps it where it is written.
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        assertTrue(Utils.isDeveloperModeEnabled(activity));

        // Neither value is set by the test: in this environment the root check finds nothing and
        // Play Services reports available.
        assertFalse(Utils.isDeviceRooted());
        assertTrue(Utils.isGooglePlayServicesAvailable(activity));
    }
}
