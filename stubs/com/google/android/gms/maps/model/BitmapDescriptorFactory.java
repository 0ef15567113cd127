// Stand-in for the Google Maps SDK's BitmapDescriptorFactory (Google's map renderer is not to be
// had here): wraps a bitmap as a marker icon.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory
{
    private BitmapDescriptorFactory()
    {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image)
    {
        return new BitmapDescriptor(image);
    }
}
