// Stand-in for the Google Maps SDK's OnMapReadyCallback (Google's map renderer is not to be had
// here): what MapView.getMapAsync calls with the map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback
{
    void onMapReady(GoogleMap googleMap);
}
