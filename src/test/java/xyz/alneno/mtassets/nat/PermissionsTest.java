/*
 * Drives the permission helpers and the permission wizard under Robolectric on a Unity game
 * activity, which setUp builds and passes to GLOBAL.InitializeThisLib before each test. Grants are
 * made on the shadow application, so permission checks see them at once. The wizard only refreshes
 * its rows when its onRequestPermissionsResult is called directly. openWizard takes the intent the
 * game activity queued and builds the wizard from it, so each wizard test runs the real activity
 * with the extras the launcher packed.
 */
package xyz.alneno.mtassets.nat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowApplication;


import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;
import xyz.alneno.mtassets.nat.Activities.PermissionsRequesterWizard;

/**
 * Permission requests and checks, and the permission wizard, on a started game activity.
 * Opening the wizard and its Done button end the process with System.exit; ExitGuard turns that
 * into a SecurityException for the length of the call.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    /**
     * The two permissions used throughout, joined with commas into the list strings that the
     * helpers split.
     */
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private Activity activity;
    /**
     * Calling grantPermissions on this shadow changes what permission checks on the activity
     * return from then on.
     */
    private ShadowApplication app;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume before the library is
        // initialised with it.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GLOBAL.InitializeThisLib(activity);
        app = shadowOf(activity.getApplication());
    }


    /**
     * The names, permission ids and explanations are matched by position, split on !N!, comma and
     * !E!, so the second name, the second id and the second explanation make up row 1.
     */
    private PermissionsRequesterWizard openWizard() {
        // Under Robolectric the wizard does not run yet at this point; it is only queued as a
        // started intent for the lines below to pick up.
        ExitGuard.expectExit(() -> Permissions.OpenPermissionRequesterWizard(activity, 1, "My Game", "(waiting)", "(given)", "Grant these", "Give", "Done",
                "Camera!N!Microphone", CAMERA + "," + AUDIO, "To take photos!E!To record your voice"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionsRequesterWizard.class.getName(), started.getComponent().getClassName());
        // Robolectric does not launch started intents by itself, so the wizard is built from the
        // captured intent to read its extras.
        return Robolectric.buildActivity(PermissionsRequesterWizard.class, started).setup().get();
    }

    private View row(Activity wizard, int position) {
        // ListView lays out its children only when pending main-looper work runs; without idling,
        // getChildAt can return null.
        shadowOf(getMainLooper()).idle();
        // getChildAt indexes laid-out children rather than adapter positions, so this matches the
        // position only while the list is not scrolled.
        return ((ListView) wizard.findViewById(R.id.permissionsList)).getChildAt(position);
    }

    /**
     * Button extends TextView, so this cast also reads a button's label.
     */
    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }


    @Test
    public void requestsTheListWithCode10AndGrantsNeedEveryEntry() {
        // The list holds an empty entry and a trailing comma; the request below has exactly two
        // permissions, so empty entries are dropped.
        Permissions.RequestPermissions(activity, CAMERA + ",," + AUDIO + ",");
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both this direct request and the wizard's Give button use request code 10.
        assertEquals(10, request.requestCode);
        assertArrayEquals(new String[] {CAMERA, AUDIO}, request.requestedPermissions);

        String both = CAMERA + "," + AUDIO;
        // The result is true only when every comma-separated entry is granted: with CAMERA alone
        // granted, the pair still returns false.
        assertFalse(Permissions.isPermissionGuaranteed(activity, both));
        app.grantPermissions(CAMERA);
        assertTrue(Permissions.isPermissionGuaranteed(activity, CAMERA));
        assertFalse(Permissions.isPermissionGuaranteed(activity, both));
        app.grantPermissions(AUDIO);
        assertTrue(Permissions.isPermissionGuaranteed(activity, both));

        // From API 33 POST_NOTIFICATIONS is a real grant; the below-33 override must not hide it.
        assertFalse(Permissions.isPermissionGuaranteed(activity, Manifest.permission.POST_NOTIFICATIONS));
        app.grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(Permissions.isPermissionGuaranteed(activity, Manifest.permission.POST_NOTIFICATIONS));
    }


    @Test
    public void wizardShowsARowPerPermissionAndGiveRequestsIt() {
        PermissionsRequesterWizard wizard = openWizard();
        // The third argument given to openWizard fills the header.
        assertEquals("My Game", text(wizard.getWindow().getDecorView(), R.id.appNameShower));
        // The counter reads granted over total, so it shows 0/2 before any grant.
        assertEquals("0/2", text(wizard.getWindow().getDecorView(), R.id.givedPermissionsCounter));
        assertEquals(2, ((ListView) wizard.findViewById(R.id.permissionsList)).getAdapter().getCount());

        // A name carries the waiting suffix until its permission is granted, then the given suffix
        // instead.
        View microphone = row(wizard, 1);
        assertEquals("Microphone (waiting)", text(microphone, R.id.permissionName));
        assertEquals("To record your voice", text(microphone, R.id.permissionExplanation));
        assertEquals("Give", text(microphone, R.id.giveButton));
        // The granted tick stays hidden while the permission is missing.
        assertEquals(View.GONE, microphone.findViewById(R.id.givedIcon).getVisibility());

        // Give requests only its own row's permission, not the whole list.
        microphone.findViewById(R.id.giveButton).performClick();
        PermissionsRequest request = shadowOf(wizard).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        assertArrayEquals(new String[] {AUDIO}, request.requestedPermissions);
    }

    @Test
    public void grantsUpdateRowsCounterAndDoneThenReturnsToTheGame() {
        PermissionsRequesterWizard wizard = openWizard();
        Button done = wizard.findViewById(R.id.doneButton);
        TextView counter = wizard.findViewById(R.id.givedPermissionsCounter);

        // No system dialog appears under Robolectric, so the grant is made on the shadow and the
        // result callback is then called directly.
        app.grantPermissions(CAMERA);
        wizard.onRequestPermissionsResult(10, new String[] {CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        // row() idles the looper, so the rows refreshed by the callback are laid out before they
        // are read.
        View camera = row(wizard, 0);
        assertEquals("Camera (given)", text(camera, R.id.permissionName));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.givedIcon).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.giveButton).getVisibility());
        assertEquals("Microphone (waiting)", text(row(wizard, 1), R.id.permissionName));
        assertEquals("1/2", counter.getText().toString());
        // With one of two granted, the Done text is white (0xffffffff). It turns black, and the
        // filled background appears, only once the count reaches 2/2.
        assertEquals(0xffffffff, done.getCurrentTextColor());

        app.grantPermissions(AUDIO);
        wizard.onRequestPermissionsResult(10, new String[] {AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("2/2", counter.getText().toString());
        assertEquals(0xff000000, done.getCurrentTextColor());
        assertEquals(R.drawable.button_filled, shadowOf(done.getBackground()).getCreatedFromResId());

        // Done also ends the process, so the click goes through expectExit. Before exiting it
        // starts the game activity again, which the next line checks.
        ExitGuard.expectExit(done::performClick);
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }
}
