/*
 * Inflates each layout on a started game activity and checks that every listed id resolves to a
 * view of the listed class. It then checks the kind of several drawables and reads a few values
 * from the manifest and resources. The layouts table packs a layout id followed by pairs of view
 * id and expected class. Rows with only a layout id just show that the layout inflates without
 * error.
 */
package xyz.alneno.mtassets.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import com.google.android.gms.maps.MapView;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;

/**
 * Every layout inflates with the views its callers look up, of the types they cast to; the
 * drawables cast by the code have the right kind; the manifest's launcher and settings are read.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesLayoutsTest {

    @Test
    public void layoutsDrawablesAndManifestAreWhatTheCodeExpects() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Each row holds the layout id at index 0, then view ids and classes in alternating slots,
        // so every row has an odd length.
        Object[][] layouts = {
            {R.layout.camera_layout, R.id.cameraPreview, PreviewView.class, R.id.camera_title, TextView.class, R.id.button_close_camera, View.class,
                R.id.controlFlashlight, ImageView.class, R.id.controlSwitch, ImageView.class, R.id.controlSwitchWhenRecording, View.class,
                R.id.takePhoto, View.class, R.id.takeVideo, ImageView.class, R.id.durationRecording, TextView.class,
                R.id.cameraControls, View.class, R.id.codeReaderMessage, TextView.class},
            {R.layout.google_maps_layout, R.id.map_title, TextView.class, R.id.googleMapsView, MapView.class, R.id.map_loading_spinner, View.class, R.id.button_close_map, View.class},
            {R.layout.webview_layout, R.id.toolbox, LinearLayout.class, R.id.webview_icon, ImageView.class, R.id.webview_title, TextView.class,
                R.id.button_refresh, ImageView.class, R.id.button_close_webview, ImageView.class, R.id.loading_error, LinearLayout.class,
                R.id.loading_error_msg, TextView.class, R.id.loading_error_button, Button.class, R.id.webview, WebView.class,
                R.id.loading_spinner, ProgressBar.class, R.id.controls, LinearLayout.class, R.id.button_back, ImageView.class,
                R.id.button_forward, ImageView.class, R.id.button_home, ImageView.class},
            {R.layout.permissions_requester_wizard_layout, R.id.doneButton, Button.class, R.id.appNameShower, TextView.class, R.id.appIconShower, ImageView.class,
                R.id.warningMessage, TextView.class, R.id.permissionsList, ListView.class, R.id.givedPermissionsCounter, TextView.class},
            {R.layout.permissions_requester_wizard_list_item_layout, R.id.givingIcon, ProgressBar.class, R.id.givedIcon, ImageView.class,
                R.id.permissionName, TextView.class, R.id.permissionExplanation, TextView.class, R.id.giveButton, Button.class},
            {R.layout.restart_application_layout, R.id.restartMessage, TextView.class},
            {R.layout.loading_dialog_layout}, {R.layout.notification_interact_receiver_layout}, {R.layout.file_picker_oars_layout},
            {R.layout.play_games_cloud_save_oars_layout}, {R.layout.play_games_friend_list_access_oars_layout},
        };
        for (Object[] layout : layouts) {
            // Inflating with a null parent leaves the root unattached; findViewById still searches
            // the whole inflated tree.
            View root = LayoutInflater.from(activity).inflate((int) layout[0], null);
            for (int i = 1; i < layout.length; i += 2) {
                View found = root.findViewById((int) layout[i]);
                // The resource entry name labels each failure, so a broken id is reported by name
                // rather than by number.
                String name = activity.getResources().getResourceEntryName((int) layout[i]);
                assertNotNull(name, found);
                // isInstance also accepts subclasses, so View.class only checks that the id exists
                // in the layout.
                assertTrue(name + " is " + found.getClass(), ((Class<?>) layout[i + 1]).isInstance(found));
            }
        }

        // The web view's progress bar shows progress; the wizard's Done button starts as a shape.
        View webview = LayoutInflater.from(activity).inflate(R.layout.webview_layout, null);
        // isIndeterminate being false means the bar draws set progress values rather than a
        // looping animation.
        assertTrue(!((ProgressBar) webview.findViewById(R.id.loading_spinner)).isIndeterminate());
        View wizard = LayoutInflater.from(activity).inflate(R.layout.permissions_requester_wizard_layout, null);
        // Both the layout's starting background and button_filled must be GradientDrawable shapes.
        assertTrue(wizard.findViewById(R.id.doneButton).getBackground() instanceof GradientDrawable);
        assertTrue(activity.getDrawable(R.drawable.button_filled) instanceof GradientDrawable);
        int[] bitmaps = {R.drawable.camera_light_on, R.drawable.camera_light_off, R.drawable.camera_start_recording, R.drawable.camera_stop_recording,
            R.drawable.google_maps_marker_default, R.drawable.google_maps_marker_1, R.drawable.google_maps_marker_10, R.drawable.notifications_icon};
        // Each of these must load as a BitmapDrawable, that is a raster image, not a shape or
        // vector.
        for (int id : bitmaps) { assertTrue(activity.getDrawable(id) instanceof BitmapDrawable); }

        // The manifest: the game's activity launches, the settings are read as the code reads them.
        Context context = activity.getApplicationContext();
        // getLaunchIntentForPackage resolves the launcher activity from the merged manifest; with
        // no launcher declared it returns null and this line throws.
        assertEquals(UnityPlayerActivity.class.getName(), context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
        // ntpServers holds five entries separated by !!.
        assertEquals(5, GLOBAL.GetManifestMetaValue(context, "ntpServers").split("!!").length);
        assertEquals("false", GLOBAL.GetManifestMetaValue(context, "enableAccurateNotify"));
        // These two lines only check that the maps key is not an empty string and that app_id is
        // not 0; they do not check that either is valid.
        assertTrue(!GLOBAL.GetManifestMetaValue(context, "com.google.android.geo.API_KEY").equals(""));
        assertTrue(!context.getString(R.string.app_id).equals("0"));
    }
}
