// Stand-in for the Google Maps SDK's UiSettings (Google's map renderer is not to be had here): each
// setter keeps nothing to draw, so it only logs the setting asked for. Log tag "GoogleMap".
package com.google.android.gms.maps;

import android.util.Log;

public final class UiSettings
{
    UiSettings()
    {
    }

    public void setMapToolbarEnabled(boolean enabled)
    {
        Log.i(GoogleMap.TAG, "UiSettings.setMapToolbarEnabled " + enabled);
    }

    public void setMyLocationButtonEnabled(boolean enabled)
    {
        Log.i(GoogleMap.TAG, "UiSettings.setMyLocationButtonEnabled " + enabled);
    }

    public void setZoomControlsEnabled(boolean enabled)
    {
        Log.i(GoogleMap.TAG, "UiSettings.setZoomControlsEnabled " + enabled);
    }

    public void setZoomGesturesEnabled(boolean enabled)
    {
        Log.i(GoogleMap.TAG, "UiSettings.setZoomGesturesEnabled " + enabled);
    }

    public void setCompassEnabled(boolean enabled)
    {
        Log.i(GoogleMap.TAG, "UiSettings.setCompassEnabled " + enabled);
    }
}
