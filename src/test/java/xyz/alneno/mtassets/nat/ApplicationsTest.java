/*
 * Each test starts the game activity, initializes the library and then drives Applications against
 * a package manager the test fills itself. Apps are registered through installLaunchable. Started
 * intents are read back one at a time with getNextStartedActivity, so a null after the expected
 * intent proves nothing else was started.
 */
package xyz.alneno.mtassets.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;

/**
 * Other apps and the Play Store, through Applications' static methods on a started game
 * activity. Other apps are installed in Robolectric's package manager; with checkActivities on, a
 * start that no app resolves throws ActivityNotFoundException as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationsTest {
    /**
     * Not installed until a test calls installLaunchable, so each test begins with it missing.
     */
    private static final String OTHER = "com.example.other";
    private Activity activity;
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can start other
        // activities.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GLOBAL.InitializeThisLib(activity);
        // The shadow of the activity's own package manager, so packages installed here are seen by
        // Applications through the same context.
        packages = shadowOf(activity.getPackageManager());
    }

    private void installLaunchable(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packages.installPackage(info);
        // A package on its own has no launch intent; the main activity with a MAIN/LAUNCHER filter
        // is what lets one resolve.
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }


    @Test
    public void installedAppsOpenWithTheirLaunchIntentAndSplitExtras() {
        assertFalse(Applications.isApplicationInstalled(activity, OTHER));
        Applications.OpenApplication(activity, OTHER);
        Applications.OpenApplicationWithExtra(activity, OTHER, "a", "1");
        // Neither open call started anything for the missing app.
        assertNull(shadowOf(activity).getNextStartedActivity());

        installLaunchable(OTHER);
        assertTrue(Applications.isApplicationInstalled(activity, OTHER));
        Applications.OpenApplication(activity, OTHER);
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(OTHER + ".MainActivity", launch.getComponent().getClassName());

        // Keys and values are split on the same separator and paired by position, level=7 and
        // score=1200, so exactly two extras.
        Applications.OpenApplicationWithExtra(activity, OTHER, "level<§§§§§/>score", "7<§§§§§/>1200");
        Intent withExtras = shadowOf(activity).getNextStartedActivity();
        assertEquals(OTHER, withExtras.getComponent().getPackageName());
        assertEquals(2, withExtras.getExtras().size());
        assertEquals("7", withExtras.getStringExtra("level"));
        assertEquals("1200", withExtras.getStringExtra("score"));
        // A separator with nothing after it still gives a value: note is present as "" and is not
        // dropped.
        Applications.OpenApplicationWithExtra(activity, OTHER, "level<§§§§§/>note", "7<§§§§§/>");
        assertEquals("", shadowOf(activity).getNextStartedActivity().getStringExtra("note"));

        // The package name Robolectric gives the app under test.
        assertEquals("xyz.alneno.mtassets.nat", Applications.GetThisApplicationPackageName(activity));
    }


    @Test
    public void playStoreIsFoundByEitherPackageName() {
        // Either package name is enough, and removing it makes the check false again.
        assertFalse(Applications.isPlayStoreAvailable(activity));
        installLaunchable("com.google.market");
        assertTrue(Applications.isPlayStoreAvailable(activity));
        packages.removePackage("com.google.market");
        assertFalse(Applications.isPlayStoreAvailable(activity));
        installLaunchable("com.android.vending");
        assertTrue(Applications.isPlayStoreAvailable(activity));
    }

    @Test
    public void storePageOpensTheMarketLinkOrElseItsWebAddress() {
        // From here a start that no activity resolves throws ActivityNotFoundException.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.viewer";
        viewer.activityInfo.name = "com.example.viewer.Viewer";
        String web = "https://play.google.com/store/apps/details?id=" + OTHER;
        // Only the web address has a viewer, so starting the market link fails and the https
        // address is opened instead.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), viewer);

        Applications.OpenApplicationInPlayStore(activity, OTHER);
        Intent fallback = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fallback.getAction());
        assertEquals(web, fallback.getDataString());
        // Only the fallback was recorded; no second intent follows it.
        assertNull(shadowOf(activity).getNextStartedActivity());

        String market = "market://details?id=" + OTHER;
        // Once the market link resolves too, it is opened directly and no fallback follows.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), viewer);
        Applications.OpenApplicationInPlayStore(activity, OTHER);
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
