// Stand-in for the Play Games services SDK (a service of Google Play services, not to be had
// here): initialize reads the game's app ID from the app's manifest meta-data
// "com.google.android.gms.games.APP_ID", as the service does, and logs it on one line (tag
// "PlayGames"); it throws IllegalStateException when the manifest does not declare it.
package com.google.android.gms.games;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class PlayGamesSdk {
    public static void initialize(Context context) {
        Bundle metaData;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Object appId = metaData == null ? null : metaData.get("com.google.android.gms.games.APP_ID");
        if (appId == null) {
            throw new IllegalStateException("The meta-data tag com.google.android.gms.games.APP_ID is missing from the manifest");
        }
        Log.i("PlayGames", "PlayGamesSdk.initialize " + context.getPackageName() + " " + appId);
    }
}
