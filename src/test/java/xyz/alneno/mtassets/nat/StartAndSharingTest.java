/*
 * Tests library start-up and image sharing on a Robolectric game activity. The first test plants
 * state before InitializeThisLib runs: a static notification value, a different stored preference,
 * a drawable application icon and a cleared icon bitmap. It then checks that start-up replaced the
 * static value with the stored one, recorded the package name and label, created the NAT folder
 * and turned the icon into a bitmap. The second test passes PNG bytes to ShareTexture2D. It checks
 * the written file, the dated log line, and that the chooser's send intent carries a content URI
 * whose image decodes back to the same pixels.
 */
package xyz.alneno.mtassets.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Calendar;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;

@RunWith(RobolectricTestRunner.class)
public class StartAndSharingTest {

    /**
     * The test also uses native graphics mode so that Robolectric draws real pixels; without it,
     * the pixel read from the icon bitmap could not show the drawable's red.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void initializeLoadsTheAppAndMakesTheNatFolder() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // This static value is set before start-up, so that the later assertion proves start-up
        // replaced it with the value stored under "natLibraryData".
        GLOBAL.Notifications.notificationDataOnChannel_7 = "unsaved";
        activity.getSharedPreferences("natLibraryData", 0).edit().putString("notificationDataOnChannel_7", "{\"title\":\"stored\"}").commit();
        GradientDrawable adaptiveIcon = new GradientDrawable();
        adaptiveIcon.setColor(Color.RED);
        adaptiveIcon.setSize(8, 8);
        // A GradientDrawable is not a bitmap, so the later width and center-pixel checks show the
        // library rendered this 8 by 8 red shape into an 8-pixel-wide bitmap of its color.
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), adaptiveIcon);
        // Cleared so that a bitmap left over from an earlier test cannot satisfy the icon checks.
        GLOBAL.ApplicationInfo.appIconBitmap = null;

        assertTrue(GLOBAL.InitializeThisLib(activity));

        assertEquals("xyz.alneno.mtassets.nat", GLOBAL.ApplicationInfo.appPackageName);
        assertEquals(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString(), GLOBAL.ApplicationInfo.appTitle);
        assertEquals("{\"title\":\"stored\"}", GLOBAL.Notifications.notificationDataOnChannel_7);
        assertTrue(new File(activity.getFilesDir(), "NAT").isDirectory());
        Bitmap icon = GLOBAL.ApplicationInfo.appIconBitmap;
        assertEquals(8, icon.getWidth());
        assertEquals(Color.RED, icon.getPixel(4, 4));
    }

    @Test
    public void shareTextureWritesTheImageAndGivesAReadableUri() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GLOBAL.InitializeThisLib(activity);
        // A solid blue 4 by 3 image; its width and a pixel are checked again after decoding
        // through the content URI, which proves the bytes arrived intact.
        Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);

        Sharing.ShareTexture2D(activity, "Share with", "My score", png.toByteArray());

        assertTrue(new File(activity.getFilesDir(), "NAT/temp-share.png").isFile());
        Calendar now = Calendar.getInstance();
        String line = new String(Files.readAllBytes(new File(activity.getFilesDir(), "NAT/last-share.txt").toPath())).trim();
        // The log line begins with the date as year/month/day without zero padding, then a space;
        // Calendar's months start at 0, so month 2 from Calendar is written as 3.
        assertTrue(line, line.startsWith(now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH) + " "));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My score", send.getStringExtra(Intent.EXTRA_TEXT));
        // The read-grant flag lets whichever app receives the intent open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The URI's authority equals the package name, so the image is served by a provider
        // registered under that name.
        assertEquals("xyz.alneno.mtassets.nat", uri.getAuthority());
        // Opening the stream through the content resolver goes through that provider, which serves
        // the written temp file.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            Bitmap received = BitmapFactory.decodeStream(in);
            assertNotNull(received);
            assertEquals(4, received.getWidth());
            assertEquals(Color.BLUE, received.getPixel(1, 1));
        }
    }
}
