// Stand-in for the Google Maps SDK's Marker (Google's map renderer is not to be had here): a marker
// on a GoogleMap, kept from its MarkerOptions; showInfoWindow only logs the call. Log tag
// "GoogleMap".
package com.google.android.gms.maps.model;

import android.util.Log;

public final class Marker
{
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options)
    {
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public void showInfoWindow()
    {
        Log.i("GoogleMap", "showInfoWindow \"" + title + "\"");
    }

    @Override
    public String toString()
    {
        return "\"" + title + "\" at " + position + " icon " + (icon != null ? icon : "default");
    }
}
