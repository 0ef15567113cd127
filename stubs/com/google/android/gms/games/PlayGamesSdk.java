// Stand-in for the Play Games services SDK (a service of Google Play services, not to be had
// here): initialize only logs one line (tag "PlayGames").
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public class PlayGamesSdk {
    public static void initialize(Context context) {
        Log.i("PlayGames", "PlayGamesSdk.initialize " + context.getPackageName());
    }
}
