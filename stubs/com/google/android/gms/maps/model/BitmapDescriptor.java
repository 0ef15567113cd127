// Stand-in for the Google Maps SDK's BitmapDescriptor (Google's map renderer is not to be had
// here): the bitmap a marker is drawn with.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor
{
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    @Override
    public String toString()
    {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }
}
