// Stand-in for the Google Maps SDK's MarkerOptions (Google's map renderer is not to be had here):
// the position, title and icon of a marker to add; no icon means the map's default marker.
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
    LatLng position;
    String title;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng latLng)
    {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String title)
    {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon)
    {
        this.icon = icon;
        return this;
    }
}
