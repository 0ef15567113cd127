// Stand-in for the Google Maps SDK's GoogleMap (a renderer over Google's map service, not to be
// had here). It draws nothing: it keeps the markers it was given and the camera's target and zoom,
// and writes one log line per call (tag "GoogleMap") so a run can see what it was asked to show.
// Nothing on a screen can be tapped, so performClick(LatLng) plays a user's tap at a point: it
// hands the point to the listener set by setOnMapClickListener (none set: nothing happens). Tests
// call it on the map instance the code under test received.
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
    static final String TAG = "GoogleMap";

    public interface OnMapClickListener
    {
        void onMapClick(LatLng point);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private OnMapClickListener onMapClickListener;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;

    GoogleMap()
    {
    }

    public UiSettings getUiSettings()
    {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener)
    {
        onMapClickListener = listener;
        Log.i(TAG, "setOnMapClickListener " + (listener != null));
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker(options);
        markers.add(marker);
        Log.i(TAG, "addMarker " + marker + " (" + markers.size() + " on the map)");
        return marker;
    }

    public void animateCamera(CameraUpdate update)
    {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        Log.i(TAG, "animateCamera target " + cameraTarget + " zoom " + cameraZoom);
    }

    public void clear()
    {
        Log.i(TAG, "clear " + markers.size() + " markers");
        markers.clear();
    }

    public void performClick(LatLng point)
    {
        Log.i(TAG, "click " + point);
        if (onMapClickListener != null)
        {
            onMapClickListener.onMapClick(point);
        }
    }
}
