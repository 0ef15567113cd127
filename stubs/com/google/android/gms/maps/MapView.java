// Stand-in for the Google Maps SDK's MapView (a renderer over Google's map service, not to be had
// here). A plain FrameLayout that a layout can hold; it draws no map. onCreate, onResume, onPause
// and onDestroy are logged, and getMapAsync hands the view's one GoogleMap to the callback on the
// main thread, posted through a Handler as the real view answers once the map is ready. Log tag
// "GoogleMap".
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class MapView extends FrameLayout
{
    private GoogleMap map;

    public MapView(Context context)
    {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        Log.i(GoogleMap.TAG, "MapView.onCreate");
    }

    public void onResume()
    {
        Log.i(GoogleMap.TAG, "MapView.onResume");
    }

    public void onPause()
    {
        Log.i(GoogleMap.TAG, "MapView.onPause");
    }

    public void onDestroy()
    {
        Log.i(GoogleMap.TAG, "MapView.onDestroy");
    }

    public void getMapAsync(OnMapReadyCallback callback)
    {
        if (map == null)
        {
            map = new GoogleMap();
        }

        Log.i(GoogleMap.TAG, "MapView.getMapAsync");
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
