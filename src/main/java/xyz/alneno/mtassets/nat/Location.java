/*
 * Connects Android location services and a Google map shown in a dialog to a Unity game. Results
 * go back as pipe-separated text messages to a Unity object named "NAT Data Bridge". All state
 * lives in static fields of GLOBAL.Location: the LocationManager, one active LocationListener with
 * its provider code (0 = GPS, 1 = network, -1 = none), the reused map Dialog, and the map once it
 * is ready. InitializeLocationClass, which isLocationEnabled calls, must run before tracking or
 * mock setup uses the manager. Every location fix flows through InformOnLocationChangedToUnity,
 * and the map methods act only between map readiness and the close button.
 */
package xyz.alneno.mtassets.nat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;

public class Location 
{
    /**
     * Returns true only when permissions allow creating the shared LocationManager and the chosen
     * provider is switched on. Provider 0 means GPS and 1 means network; any other code returns
     * false.
     */
    public static boolean isLocationEnabled(Context context, int provider)
    {
        if (!InitializeLocationClass(context))
        {
            return false;
        }

        // The integer provider codes used across this class are mapped here to the framework's
        // provider names.
        if (provider == 0)
        {
            return GLOBAL.Location.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            
        } else if (provider == 1) {
            
            return GLOBAL.Location.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        return false;
    }

    /**
     * Reads the secure "allow mock location" setting. Any stored value other than "0" counts as
     * enabled, and a setting that is not stored counts as disabled.
     */
    public static boolean isMockEnabled(Context context)
    {
        String allowMockLocation = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ALLOW_MOCK_LOCATION);
        return allowMockLocation != null && !allowMockLocation.equals("0");
    }

    /**
     * Returns the code of the provider being tracked (0 or 1). It returns -1 when both providers
     * are off or when no listener is registered.
     */
    public static int isTrackingLocation(Context context)
    {
        if (!isLocationEnabled(context, 0) && !isLocationEnabled(context, 1))
        {
            Log.w("NATLibrary", "Unable to query location tracking. GPS/Network Location is disabled.");
            return -1;
        }

        // A non-null listener means StartTrackingLocation succeeded and StopTrackingLocation has
        // not run since.
        if (GLOBAL.Location.locationListener != null)
        {
            return GLOBAL.Location.locationListenerProvider;

        } else {

            return -1;
        }
    }

    /**
     * Starts tracking on one provider, returning false if the code is not 0 or 1, that provider is
     * off or tracking is already active. Only one listener exists at a time, so switching from GPS
     * to network needs a StopTrackingLocation call first. minTimeMilliseconds and minDistanceMeters
     * go straight to requestLocationUpdates as the minimum interval and displacement between
     * updates.
     */
    @SuppressLint("MissingPermission")
    public static boolean StartTrackingLocation(Context context, int provider, boolean isMockEnabled, int minTimeMilliseconds, int minDistanceMeters)
    {
        if (provider != 0 && provider != 1)
        {
            Log.w("NATLibrary", "Error starting tracking of Location. The provider must be 0 (GPS) or 1 (Network).");
            return false;
        }

        if (provider == 0)
        {
            // This call also initializes the shared LocationManager, which the registration below
            // depends on.
            if (!isLocationEnabled(context, 0))
            {
                Log.w("NATLibrary", "Error starting tracking of Location. Device GPS Location is not enabled or not have permissions.");
                return false;
            }

        }
        
        if (provider == 1)
        {
            if (!isLocationEnabled(context, 1))
            {
                Log.w("NATLibrary", "Error starting tracking of Location. Device Network Location is not enabled or not have permissions.");
                return false;
            }
        }

        // Either field being set counts as already tracking. This keeps a second listener from
        // being registered and orphaned.
        if (GLOBAL.Location.locationListenerProvider != -1 || GLOBAL.Location.locationListener != null)
        {
            Log.w("NATLibrary", "Error starting tracking of Location. The GPS/Network tracking is already started before!");
            return false;
        }

        // The listener captures the context so each fix can be geocoded with it.
        GLOBAL.Location.locationListener = new LocationListener()
        {
            
            @Override
            public void onLocationChanged(android.location.Location location)
            {
                InformOnLocationChangedToUnity(context, location, false);
            }

            @Override
            public void onProviderDisabled(String provider)
            {
                // Sends "providerName|false" so Unity learns which provider went off. The same
                // format with "true" is used when a provider comes back on.
                UnityPlayer.UnitySendMessage("NAT Data Bridge", "Location_EnabledDisabled", provider + "|" + "false");
            }

            @Override
            public void onProviderEnabled(String provider)
            {
                UnityPlayer.UnitySendMessage("NAT Data Bridge", "Location_EnabledDisabled", provider + "|" + "true");
            }
        };

        // Test providers are reset before updates are requested, so the listener is attached to
        // the GPS or network provider as configured by isMockEnabled.
        ConfigureTheMockLocationTestProviders(isMockEnabled);

        if (provider == 0)
        {
            // The provider code is stored before registration so isTrackingLocation reports it
            // right away.
            GLOBAL.Location.locationListenerProvider = 0;
            GLOBAL.Location.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMilliseconds, minDistanceMeters, GLOBAL.Location.locationListener);
            // Pushes the last cached fix immediately with fromStart = true, so Unity has a
            // position before the first update arrives. A null cached fix is silently ignored.
            InformOnLocationChangedToUnity(context, GLOBAL.Location.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER), true);
            Log.w("NATLibrary", "The GPS Location of the device started to be tracked.");
        }

        if (provider == 1)
        {
            GLOBAL.Location.locationListenerProvider = 1;
            GLOBAL.Location.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeMilliseconds, minDistanceMeters, GLOBAL.Location.locationListener);
            InformOnLocationChangedToUnity(context, GLOBAL.Location.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER), true);
            Log.w("NATLibrary", "The Network Location of the device started to be tracked.");
        }

        return true;
    }

    /**
     * Unregisters the listener and resets both fields to their idle values. It fails when both
     * providers are off or when nothing is being tracked.
     */
    public static boolean StopTrackingLocation(Context context)
    {
        if (!isLocationEnabled(context, 0) && !isLocationEnabled(context, 1))
        {
            Log.w("NATLibrary", "Error stopping tracking of Location. Device GPS and Network Location is not enabled.");
            return false;
        }

        // The guard uses && so that a half-set state, with only one of the two fields set, is
        // still torn down below.
        if (GLOBAL.Location.locationListenerProvider == -1 && GLOBAL.Location.locationListener == null)
        {
            Log.w("NATLibrary", "Error stopping tracking of Location. Device Location is no longer being tracked at this time.");
            return false;
        }

        GLOBAL.Location.locationManager.removeUpdates(GLOBAL.Location.locationListener);

        GLOBAL.Location.locationListener = null;
        GLOBAL.Location.locationListenerProvider = -1;

        Log.w("NATLibrary", "Device GPS/Network Location tracking was stopped.");
        return true;
    }
    
    /**
     * True only after the map has finished loading asynchronously and until the close button
     * clears it. While the spinner is still showing, this returns false.
     */
    public static boolean isGoogleMapsOpen()
    {
        if (GLOBAL.Location.googleMapInDialog != null)
        {
            return true;

        } else {

            return false;
        }
    }
    
    /**
     * Checks Play Services and the manifest API key, then builds and shows the map dialog on the
     * UI thread. Failures are shown to the user in a simple alert dialog rather than being
     * returned. The final log line may run before the dialog is actually shown.
     */
    public static void OpenGoogleMaps(Activity activity, String markerTitle)
    {
        if (!Utils.isGooglePlayServicesAvailable(activity))
        {
            Log.w("NATLibrary", "Error opening Google Maps. Google Play Services is apparently not supported on this device.");
            Dialogs.ShowSimpleAlertDialog(activity, "Google Maps Error", "Could not display map. There is a problem with the availability of the Services.", true);
            return;
        }

        // The map needs the com.google.android.geo.API_KEY meta-data entry in the manifest. An
        // empty value stops the method here.
        if (GLOBAL.GetManifestMetaValue(activity.getApplicationContext(), "com.google.android.geo.API_KEY").equals(""))
        {
            Log.w("NATLibrary", "Error opening Google Maps. An API key to access Google Maps was not provided.");
            Dialogs.ShowSimpleAlertDialog(activity, "Google Maps Error", "Could not display the map. There was a problem loading Google Maps.", true);
            return;
        }

        activity.runOnUiThread(() ->
        {
            // The Dialog is created once and reused on later openings. Only its content is
            // replaced.
            if (GLOBAL.Location.googleMapsDialog == null)
            {
                GLOBAL.Location.googleMapsDialog = new Dialog(activity, R.style.NATDialogsDefaultTheme);
                GLOBAL.Location.googleMapsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }

            // Setting the content again inflates a fresh layout, so each opening gets a new
            // MapView and title view.
            GLOBAL.Location.googleMapsDialog.setContentView(R.layout.google_maps_layout);
            // Sizes the dialog to 90% of the screen in each dimension. For example, a 1080x2400
            // display gives a 972x2160 window after truncation to int.
            GLOBAL.Location.googleMapsDialog.getWindow().setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.90), (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.90));
            // Back and outside touches cannot dismiss the dialog. That leaves the close button as
            // the only path that clears googleMapInDialog and notifies Unity.
            GLOBAL.Location.googleMapsDialog.setCancelable(false);
            
            if (!markerTitle.equals(""))
            {
                TextView title = (TextView) GLOBAL.Location.googleMapsDialog.findViewById(R.id.map_title);
                title.setText(markerTitle);
            }

            MapView mapView = (MapView) GLOBAL.Location.googleMapsDialog.findViewById(R.id.googleMapsView);
            
            MapsInitializer.initialize(activity);

            // A MapView hosted outside a fragment must receive lifecycle calls by hand. onCreate
            // and onResume are what make the map render.
            mapView.onCreate(GLOBAL.Location.googleMapsDialog.onSaveInstanceState());
            mapView.onResume();

            // The map arrives on a later callback. Until then the marker and camera methods see
            // null and log a warning instead of acting.
            mapView.getMapAsync((googleMapInDialog) ->
            {
                // Publishing the map here marks the dialog as open for isGoogleMapsOpen and the
                // map helpers.
                GLOBAL.Location.googleMapInDialog = googleMapInDialog;

                GLOBAL.Location.googleMapInDialog.getUiSettings().setMapToolbarEnabled(false);
                GLOBAL.Location.googleMapInDialog.getUiSettings().setMyLocationButtonEnabled(false);
                GLOBAL.Location.googleMapInDialog.getUiSettings().setZoomControlsEnabled(true);
                GLOBAL.Location.googleMapInDialog.getUiSettings().setZoomGesturesEnabled(true);
                GLOBAL.Location.googleMapInDialog.getUiSettings().setCompassEnabled(true);
                GLOBAL.Location.googleMapInDialog.setOnMapClickListener((LatLng latLng) ->
                {
                    // Tap coordinates are sent longitude first, as "longitude|latitude". This is
                    // the reverse of the order used in this class's method parameters.
                    UnityPlayer.UnitySendMessage("NAT Data Bridge", "Location_GoogleMapsClick", latLng.longitude + "|" + latLng.latitude);
                });

                UnityPlayer.UnitySendMessage("NAT Data Bridge", "Location_GoogleMapsLoaded", "");

                // Hides the loading spinner only once the map is ready and Unity has been told it
                // loaded.
                GLOBAL.Location.googleMapsDialog.findViewById(R.id.map_loading_spinner).setVisibility(View.GONE);
            });

            // Closing clears the map reference before dismissing, so later helper calls are
            // rejected rather than acting on a dismissed map.
            GLOBAL.Location.googleMapsDialog.findViewById(R.id.button_close_map).setOnClickListener((View view) ->
            {
                // The MapView is released here, as the next opening builds a new one.
                mapView.onPause();
                mapView.onDestroy();
                mapView.removeAllViews();

                GLOBAL.Location.googleMapInDialog = null;

                GLOBAL.Location.googleMapsDialog.dismiss();

                UnityPlayer.UnitySendMessage("NAT Data Bridge", "Location_GoogleMapsClosed", "");
            });

            GLOBAL.Location.googleMapsDialog.show();
        });

        Log.w("NATLibrary", "Opening a dialog with Google Maps.");
    }

    /**
     * Adds one marker at the given coordinates on the UI thread. markerIcon 0 to 10 selects a
     * bundled drawable scaled to 100x100 pixels. Any other value sets no icon, so the map's
     * default marker is shown.
     */
    public static void AddMarkerOnGoogleMap(Activity activity, String markerTitle, int markerIcon, double latitude, double longitude, boolean showInfoWindow)
    {
        if (GLOBAL.Location.googleMapInDialog == null)
        {
            Log.w("NATLibrary", "Unable to add a marker to the map. There are currently no open maps.");
            return;
        }

        activity.runOnUiThread(() ->
        {
            // The close button may have cleared the map after the check above.
            if (GLOBAL.Location.googleMapInDialog == null)
            {
                return;
            }

            LatLng newLocation = new LatLng(latitude, longitude);

            MarkerOptions newMarker = new MarkerOptions();
            newMarker.position(newLocation);
            newMarker.title(markerTitle);

            // Each branch assumes the drawable decodes to a BitmapDrawable. Scaling uses no
            // filtering (false), which keeps edges sharp rather than smoothed.
            if (markerIcon == 0)
            {
                newMarker.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.google_maps_marker_default)).getBitmap(), 100, 100, false)));
            }
            
            if (markerIcon == 1)
            {
                newMarker.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.google_maps_marker_1)).getBitmap(), 100, 100, false)));
            }
            
            if (markerIcon == 2)
            {
                newMarker.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.google_maps_marker_2)).getBitmap(), 100, 100, false)));
            }
            
            if (markerIcon == 3)
            {
                newMarker.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.google_maps_marker_3)).getBitmap(), 100, 100, false)));
            }
            
            if (markerIcon == 4)
            {
                newMarker.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.google_maps_marker_4)).getBitmap(), 100, 100, false)));
            }
            
            if (markerIcon == 5)
            {
                newMarker.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.google_maps_marker_5)).getBitmap(), 100, 100, false)));
            }
            
            if (markerIcon == 6)
            {
                newMarker.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.google_maps_marker_6)).getBitmap(), 100, 100, false)));
            }
            
            if (markerIcon == 7)
            {
                newMarker.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.google_maps_marker_7)).getBitmap(), 100, 100, false)));
            }
            
            if (markerIcon == 8)
            {
                newMarker.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.google_maps_marker_8)).getBitmap(), 100, 100, false)));
            }
            
            if (markerIcon == 9)
            {
                newMarker.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.google_maps_marker_9)).getBitmap(), 100, 100, false)));
            }
            
            if (markerIcon == 10)
            {
                newMarker.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.google_maps_marker_10)).getBitmap(), 100, 100, false)));
            }

            // Both branches add the marker. With showInfoWindow set, the marker's title bubble is
            // also opened straight away.
            if (showInfoWindow)
            {
                GLOBAL.Location.googleMapInDialog.addMarker(newMarker).showInfoWindow();
            }

            if (!showInfoWindow)
            {
                GLOBAL.Location.googleMapInDialog.addMarker(newMarker);
            }
        });
    }
    
    /**
     * Animates the camera to centre on the point at the given zoom level, where larger values zoom
     * closer in. It does nothing, apart from a warning, when no map is ready.
     */
    public static void MoveCameraOfGoogleMap(Activity activity, double latitude, double longitude, float zoom)
    {
        if (GLOBAL.Location.googleMapInDialog == null)
        {
            Log.w("NATLibrary", "Unable to move camera of map. There are currently no open maps.");
            return;
        }

        activity.runOnUiThread(() ->
        {
            // The close button may have cleared the map after the check above.
            if (GLOBAL.Location.googleMapInDialog != null)
            {
                GLOBAL.Location.googleMapInDialog.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
            }
        });
    }
    
    /**
     * clear() removes every marker and any other overlay from the map. The map itself and its UI
     * settings stay as they were.
     */
    public static void RemoveAllMarkersOfGoogleMap(Activity activity)
    {
        if (GLOBAL.Location.googleMapInDialog == null)
        {
            Log.w("NATLibrary", "Unable to remove all markers of map. There are currently no open maps.");
            return;
        }
        
        activity.runOnUiThread(() ->
        {
            // The close button may have cleared the map after the check above.
            if (GLOBAL.Location.googleMapInDialog != null)
            {
                GLOBAL.Location.googleMapInDialog.clear();
            }
        });
    }

    /**
     * Returns true when the shared LocationManager exists or has just been obtained. It requires
     * both coarse and fine location permissions, and fine is checked only if coarse was granted.
     */
    @SuppressLint("MissingPermission")
    public static boolean InitializeLocationClass(Context context)
    {
        boolean coarseLocationGranted = Permissions.isPermissionGuaranteed(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) ? true : false;
        boolean fineLocationGranted = coarseLocationGranted && Permissions.isPermissionGuaranteed(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        
        if (!coarseLocationGranted || !fineLocationGranted)
        {
            Log.w("NATLibrary", "Error initializing NAT's Location class. There are no location permissions granted.");
            return false;
        }
    
        // The manager is fetched once and then reused. Later calls fall through to the else
        // branch, which re-checks that it is non-null.
        if (GLOBAL.Location.locationManager == null)
        {
            GLOBAL.Location.locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            Log.w("NATLibrary", "NAT's Location class has been successfully initialized!");
    
            return true;

        } else {

            return GLOBAL.Location.locationManager != null ? true : false;
        }
    }
    
    /**
     * Removes the GPS and network test providers, and re-adds both when isMockEnabled is true, so
     * mocked fixes can be injected. The GPS test provider declares fine accuracy and the network
     * one coarse accuracy. Both declare low power.
     */
    public static void ConfigureTheMockLocationTestProviders(boolean isMockEnabled)
    {
        if (GLOBAL.Location.locationManager == null)
        {
            return;
        }

        try
        {
            // Both removals run before any add. Adding a test provider under a name that is still
            // registered would fail. Removing one that is not registered, as on the first call,
            // throws IllegalArgumentException, which leaves nothing to remove.
            try
            {
                GLOBAL.Location.locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
            } catch (IllegalArgumentException ex) { ; }
            try
            {
                GLOBAL.Location.locationManager.removeTestProvider(LocationManager.NETWORK_PROVIDER);
            } catch (IllegalArgumentException ex) { ; }
            
            if (isMockEnabled)
            {
                GLOBAL.Location.locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false, true, true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
                GLOBAL.Location.locationManager.addTestProvider(LocationManager.NETWORK_PROVIDER, false, false, false, false, true, true, true, Criteria.POWER_LOW, Criteria.ACCURACY_COARSE);
            }

        } catch (Exception ex) {

            // Failures, such as the app lacking mock-location rights, are only printed. Tracking
            // still continues without test providers.
            ex.printStackTrace();
        }
    }
    
    /**
     * Reverse-geocodes one fix and sends Unity a 17-field message on "Location_Changed", with
     * fields separated by "|". Fields that need API 26 or later are sent as "0" on older devices.
     */
    public static void InformOnLocationChangedToUnity(Context context, android.location.Location location, boolean fromStart)
    {
        // A null fix, such as a missing cached location at start, sends nothing.
        if (location == null)
        {
            return;
        }

        String LocalDistrict = "";
        String Address1 = "";
        String Address2 = "";
        String Address3 = "";

        Geocoder gcd = new Geocoder(context, Locale.getDefault());

        try
        {
            // Asks for at most one address. An IOException leaves all four address fields as empty
            // strings.
            List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            
            // The geocoder may find no address for the location
            if (addresses != null && !addresses.isEmpty())
            {
                LocalDistrict = addresses.get(0).getSubLocality();
                
                Address1 = addresses.get(0).getAddressLine(0);
                Address2 = addresses.get(0).getAddressLine(1);
                Address3 = addresses.get(0).getAddressLine(2);
            }

        } catch (IOException e)
        {
            e.printStackTrace();
        }

        String LocationData = "";

        // Field example: a GPS fix at latitude 40.5, longitude -3.7 begins
        // "gps|<bearing>|<bearingAcc>|-3.7|40.5|...". Longitude again comes before latitude. An
        // address part the geocoder returns as null is appended as the text "null".
        LocationData += (location.getProvider() != null ? location.getProvider() : "") + "|"; // Position 01
        LocationData += location.getBearing() + "|"; // Position 02
        // Bearing, vertical and speed accuracies need API 26 (O). Mock status uses isMock from API
        // 31 (S) and isFromMockProvider before that.
        LocationData += (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? String.valueOf(location.getBearingAccuracyDegrees()) : "0") + "|"; // Position 03
        LocationData += location.getLongitude() + "|"; // Position 04
        LocationData += location.getLatitude() + "|"; // Position 05
        LocationData += location.getAccuracy() + "|"; // Position 06
        LocationData += (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? String.valueOf(location.getVerticalAccuracyMeters()) : "0") + "|"; // Position 07
        LocationData += location.getSpeed() + "|"; // Position 08
        LocationData += (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? String.valueOf(location.getSpeedAccuracyMetersPerSecond()) : "0") + "|"; // Position 09
        LocationData += location.getElapsedRealtimeNanos() + "|"; // Position 10
        LocationData += location.getTime() + "|"; // Position 11
        LocationData += (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? String.valueOf(location.isMock()) : String.valueOf(location.isFromMockProvider())) + "|"; // Position 12
        LocationData += LocalDistrict + "|"; // Position 13
        LocationData += Address1 + "|"; // Position 14
        LocationData += Address2 + "|"; // Position 15
        LocationData += Address3 + "|"; // Position 16
        // The final field has no trailing separator. It tells Unity whether this fix is the cached
        // one sent at start (true) or a live update (false).
        LocationData += String.valueOf(fromStart); // Position 17

        // UnitySendMessage calls the method named "Location_Changed" on the Unity object called
        // "NAT Data Bridge", passing the whole string as one argument.
        UnityPlayer.UnitySendMessage("NAT Data Bridge", "Location_Changed", LocationData);
    }
}
