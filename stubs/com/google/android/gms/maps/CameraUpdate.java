// Stand-in for the Google Maps SDK's CameraUpdate (Google's map renderer is not to be had here):
// the target and zoom a GoogleMap's camera is asked to move to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate
{
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom)
    {
        this.target = target;
        this.zoom = zoom;
    }
}
