// Plays Unity's part, and no more: starts the game's activity, initializes the library as the game
// does, makes a few of the game's calls and prints what the game is told back.
// Run: mvn -B -ntp -q test -Dtest=UnityHostExample
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;
import xyz.alneno.mtassets.nat.Dialogs;
import xyz.alneno.mtassets.nat.Notifications;
import xyz.alneno.mtassets.nat.Utils;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playTheGame() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GLOBAL.InitializeThisLib(game);
        System.out.println("Initialized: " + GLOBAL.ApplicationInfo.appTitle + " (" + GLOBAL.ApplicationInfo.appPackageName + ")");
        System.out.println("Device model: " + Utils.GetDeviceModel());

        Dialogs.ShowConfirmationDialog(game, "Quit", "Leave the level?", "Yes", "No", true);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Notifications.ShowToast(game, "Level saved", false);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

        for (ShadowLog.LogItem message : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity was told: " + message.msg);
        }
    }
}
