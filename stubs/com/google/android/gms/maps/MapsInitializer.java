// Stand-in for the Google Maps SDK's MapsInitializer (Google's map renderer is not to be had
// here): there is nothing to load, so initialize only logs the call. Log tag "GoogleMap".
package com.google.android.gms.maps;

import android.content.Context;
import android.util.Log;

public final class MapsInitializer
{
    private MapsInitializer()
    {
    }

    public static void initialize(Context context)
    {
        Log.i(GoogleMap.TAG, "MapsInitializer.initialize " + context.getPackageName());
    }
}
