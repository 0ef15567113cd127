/*
 * Drives Location's static methods against Robolectric's LocationManager and checks what they send
 * to the game as Unity log lines and what they call on the map. setUp clears the static state kept
 * in GLOBAL.Location before a fresh activity is built, then grants both location permissions and
 * enables both providers, so every test starts untracked, with no map open. The helpers read
 * results back: unity strips the bridge prefix to leave a payload, map filters map log lines by
 * call name, fix builds a location, and openMap opens the dialog and idles. Two shadows reshape
 * the framework: one geocoder answer for every fix, and test providers that refuse removal of a
 * name never added.
 */
package xyz.alneno.mtassets.nat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Locale;
import java.util.stream.Collectors;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;

/**
 * Location state, tracking, the map dialog, each through Location's static methods on
 * a started game activity. The map is the Google Maps stand-in (stubs/com/google/android/gms/maps):
 * it logs each call under the tag "GoogleMap", and its performClick plays a tap. The geocoder
 * answers through OneAddressGeocoder below, because Location makes a new Geocoder for every fix
 * (ShadowGeocoder.setFromLocation is set per instance, out of a test's reach).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.OneAddressGeocoder.class)
public class LocationTest {
    private Activity activity;
    /**
     * Shadow of the activity's LocationManager, through which tests switch providers on and off
     * and push fixes.
     */
    private ShadowLocationManager locations;

    /** Answers every reverse geocoding with one address in Madrid. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The locale only sets the address locale; what the tests check are the sub-locality
            // and the three address lines, which come back as fields 12 to 15 of a
            // Location_Changed payload.
            Address address = new Address(Locale.getDefault());
            address.setSubLocality("Sol");
            address.setAddressLine(0, "Puerta del Sol 1");
            address.setAddressLine(1, "28013 Madrid");
            address.setAddressLine(2, "Spain");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() {
        // These fields are static and can outlive one test, so each is put back to its empty value
        // first; -1 is the provider value that isTrackingLocation reports when nothing is tracked.
        GLOBAL.Location.googleMapInDialog = null;
        GLOBAL.Location.googleMapsDialog = null;
        GLOBAL.Location.locationManager = null;
        GLOBAL.Location.locationListener = null;
        GLOBAL.Location.locationListenerProvider = -1;
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GLOBAL.InitializeThisLib(activity);
        // Both permissions are granted up front; the state test later denies fine location to see
        // the check turn false.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private List<String> unity(String method) {
        // Example: "NAT Data Bridge Location_GoogleMapsClick -3.7|40.5" with method
        // Location_GoogleMapsClick gives "-3.7|40.5"; lines for other methods are dropped.
        String prefix = "NAT Data Bridge " + method + " ";
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).filter(msg -> msg.startsWith(prefix)).map(msg -> msg.substring(prefix.length())).collect(Collectors.toList());
    }

    private List<String> map(String call) {
        // The prefix is kept, so callers compare whole map lines such as "clear 12 markers".
        return ShadowLog.getLogsForTag("GoogleMap").stream().map(item -> item.msg).filter(msg -> msg.startsWith(call)).collect(Collectors.toList());
    }

    private android.location.Location fix(String provider, double latitude, double longitude) {
        android.location.Location location = new android.location.Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Accuracy 5 is what comes back as "5.0" in field 5 of the payload.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // Wall time and elapsed realtime are both filled in, so the fix carries the fields a
        // complete Android Location has.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private Dialog openMap() {
        // The title passed here is what the test later reads from map_title.
        Location.OpenGoogleMaps(activity, "Where am I");
        idle();
        return ShadowDialog.getLatestDialog();
    }


    @Test
    public void locationStateFollowsProvidersPermissionsAndMockSetting() {
        // With only GPS on, provider 0 reads enabled and provider 1 does not, so 0 selects GPS and
        // 1 the network provider.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertTrue(Location.isLocationEnabled(activity, 0));
        assertFalse(Location.isLocationEnabled(activity, 1));

        // The mock check follows the ALLOW_MOCK_LOCATION string both ways, "1" and then "0".
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        assertTrue(Location.isMockEnabled(activity));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        assertFalse(Location.isMockEnabled(activity));

        // GPS is still enabled here, so the false result comes from the missing fine permission
        // alone.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertFalse(Location.isLocationEnabled(activity, 0));
    }


    @Test
    public void trackingSendsTheCachedFixThenLiveOnesUntilStopped() {
        // The fix is pushed before tracking starts so it is the last known location that the start
        // sends.
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 40.5, -3.7));

        assertTrue(Location.StartTrackingLocation(activity, 0, false, 0, 0));
        assertEquals(0, Location.isTrackingLocation(activity));
        // A second start while tracking is refused and leaves provider 0 in place.
        assertFalse(Location.StartTrackingLocation(activity, 1, false, 0, 0));

        // No idle comes before this read, so the cached fix has to be sent during the start call
        // itself.
        List<String> changes = unity("Location_Changed");
        assertEquals(1, changes.size());
        // The -1 limit keeps trailing empty fields, so the count stays at 17 even when the last
        // fields are blank.
        String[] cached = changes.get(0).split("\\|", -1);
        assertEquals(17, cached.length);
        assertEquals("gps", cached[0]);
        // Longitude comes before latitude: field 3 is -3.7 and field 4 is 40.5.
        assertEquals("-3.7", cached[3]);
        assertEquals("40.5", cached[4]);
        assertEquals("5.0", cached[5]);
        assertEquals("false", cached[11]);
        assertEquals("Sol", cached[12]);
        assertEquals("Puerta del Sol 1", cached[13]);
        assertEquals("28013 Madrid", cached[14]);
        assertEquals("Spain", cached[15]);
        // The last field is "true" for the fix sent at start and "false" for the live one checked
        // below.
        assertEquals("true", cached[16]);

        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 40.6, -3.8));
        // Live fixes reach the game only after the main looper runs.
        idle();
        changes = unity("Location_Changed");
        assertEquals(2, changes.size());
        String[] live = changes.get(1).split("\\|", -1);
        assertEquals(17, live.length);
        assertEquals("-3.8", live[3]);
        assertEquals("40.6", live[4]);
        assertEquals("false", live[16]);

        assertTrue(Location.StopTrackingLocation(activity));
        assertEquals(-1, Location.isTrackingLocation(activity));
        // After the stop, a new fix must not arrive, so the count stays at 2; a second stop then
        // reports false.
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 40.7, -3.9));
        idle();
        assertEquals(2, unity("Location_Changed").size());
        assertFalse(Location.StopTrackingLocation(activity));
    }

    /** Test providers as Android 11 and earlier keep them: removing one never added throws. */
    @Implements(LocationManager.class)
    public static class TestProviders extends ShadowLocationManager {
        /**
         * Names passed to addTestProvider, so that removeTestProvider can refuse any name it never
         * saw.
         */
        final Set<String> added = new HashSet<>();

        @Implementation
        protected void addTestProvider(String provider, boolean network, boolean satellite, boolean cell, boolean cost,
                boolean altitude, boolean speed, boolean bearing, int power, int accuracy) {
            added.add(provider);
        }

        @Implementation
        protected void removeTestProvider(String provider) {
            if (!added.remove(provider)) {
                throw new IllegalArgumentException("Provider \"" + provider + "\" unknown");
            }
        }
    }

    // The first start with mock enabled registers both test providers.
    @Test
    @Config(shadows = {OneAddressGeocoder.class, TestProviders.class})
    public void mockTrackingRegistersBothTestProviders() {
        // Passing true for the third argument turns on mock tracking.
        assertTrue(Location.StartTrackingLocation(activity, 0, true, 0, 0));
        // Shadow.extract reaches the shadow of the very manager Location stored, whose added set
        // shows which providers were registered.
        TestProviders providers = Shadow.extract(GLOBAL.Location.locationManager);
        assertEquals(new HashSet<>(Arrays.asList("gps", "network")), providers.added);
    }

    @Test
    public void providersTurningOffAreToldAndBothOffReportsMinusOne() {
        // Provider 1 is network; no fix was pushed in this test, so nothing is sent at start.
        assertTrue(Location.StartTrackingLocation(activity, 1, false, 0, 0));
        assertEquals(1, Location.isTrackingLocation(activity));
        assertTrue(unity("Location_Changed").isEmpty());

        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        // Both providers are switched off, but only the network one, which is being tracked, is
        // reported.
        assertEquals("[network|false]", unity("Location_EnabledDisabled").toString());
        // With both providers off, tracking has ended, so the provider reads -1 and stop has
        // nothing left to stop.
        assertEquals(-1, Location.isTrackingLocation(activity));
        assertFalse(Location.StopTrackingLocation(activity));
    }


    @Test
    public void theMapOpensTakesATapAndCloses() {
        assertFalse(Location.isGoogleMapsOpen());
        Dialog dialog = openMap();

        assertTrue(dialog.isShowing());
        // Loaded arrives with an empty payload.
        assertEquals("[]", unity("Location_GoogleMapsLoaded").toString());
        assertTrue(Location.isGoogleMapsOpen());
        // The loading spinner is hidden once the map is ready.
        assertEquals(View.GONE, dialog.findViewById(R.id.map_loading_spinner).getVisibility());
        assertEquals("Where am I", ((TextView) dialog.findViewById(R.id.map_title)).getText().toString());
        assertEquals(1, map("UiSettings.setZoomControlsEnabled true").size());

        // The tap payload is longitude then latitude, the same order as fields 3 and 4 of
        // Location_Changed.
        GLOBAL.Location.googleMapInDialog.performClick(new LatLng(40.5, -3.7));
        assertEquals("[-3.7|40.5]", unity("Location_GoogleMapsClick").toString());

        // The close button ends the dialog, sends Closed with an empty payload and clears the open
        // state.
        dialog.findViewById(R.id.button_close_map).performClick();
        assertEquals("[]", unity("Location_GoogleMapsClosed").toString());
        assertFalse(Location.isGoogleMapsOpen());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void markersCameraAndClearReachTheMap() {
        openMap();

        // Icons 0 to 10 go at latitude 40 + icon, and only icon 3 asks for its info window.
        for (int icon = 0; icon <= 10; icon++) {
            Location.AddMarkerOnGoogleMap(activity, "Marker " + icon, icon, 40 + icon, -3, icon == 3);
        }
        // Icon 11 is outside 0 to 10, so the test expects the default marker icon for it.
        Location.AddMarkerOnGoogleMap(activity, "Plain", 11, 41.5, -4.5, false);
        Location.MoveCameraOfGoogleMap(activity, 41.5, -4.5, 12);
        Location.RemoveAllMarkersOfGoogleMap(activity);
        // The marker, camera and clear calls are only checked after idling, so work they post on
        // the main looper has run.
        idle();

        List<String> markers = map("addMarker");
        assertEquals(12, markers.size());
        for (int icon = 0; icon <= 10; icon++) {
            // Example: icon 4 must log addMarker "Marker 4" at lat/lng: (44.0,-3.0) icon 100x100
            // (5 on the map), since the count on the map is icon + 1.
            assertEquals("addMarker \"Marker " + icon + "\" at lat/lng: (" + (40.0 + icon) + ",-3.0) icon 100x100 (" + (icon + 1) + " on the map)", markers.get(icon));
        }
        assertEquals("addMarker \"Plain\" at lat/lng: (41.5,-4.5) icon default (12 on the map)", markers.get(11));
        assertEquals("[showInfoWindow \"Marker 3\"]", map("showInfoWindow").toString());
        assertEquals("[animateCamera target lat/lng: (41.5,-4.5) zoom 12.0]", map("animateCamera").toString());
        // Clear reports all 12 markers added above.
        assertEquals("[clear 12 markers]", map("clear").toString());
    }

    @Test
    public void withoutAnApiKeyAnErrorShowsAndNoMapOpens() throws Exception {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Removing the key from the package's manifest meta-data leaves Location with no Maps API
        // key to read.
        info.applicationInfo.metaData.remove("com.google.android.geo.API_KEY");

        Location.OpenGoogleMaps(activity, "");
        idle();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        assertEquals("Google Maps Error", shadowOf(alert).getTitle().toString());
        assertNull(GLOBAL.Location.googleMapsDialog);
        assertFalse(Location.isGoogleMapsOpen());
        // No map line at all is logged, not even MapView, so the map view was never built.
        assertTrue(map("MapView").isEmpty());
    }
}
