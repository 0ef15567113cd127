/*
 * Opens Android system settings screens by launching platform Settings intents from the Activity
 * it is given. Most methods use startActivityForResult with request code 0. The app-details screen
 * and the Android 10+ internet panel use plain startActivity. The app-details screen gets its
 * target package from GLOBAL.ApplicationInfo.
 */
package xyz.alneno.mtassets.nat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;

public class Settings
{
    public static void OpenGeneralSettings(Activity this_activity)
    {
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        // Any result comes back to this activity's onActivityResult with request code 0, the same
        // code the other screens here use, so the caller cannot tell which screen returned.
        this_activity.startActivityForResult(intent, 0);
    }

    public static void OpenThisAppSettings(Activity this_activity)
    {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI picks which app's details page opens, here the package name held in
        // GLOBAL.ApplicationInfo.
        intent.setData(Uri.parse("package:" + GLOBAL.ApplicationInfo.appPackageName));
        this_activity.startActivity(intent);
    }

    public static void OpenWifiSettings(Activity this_activity)
    {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        this_activity.startActivityForResult(intent, 0);
    }

    public static void OpenBluetoothSettings(Activity this_activity)
    {
        Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        this_activity.startActivityForResult(intent, 0);
    }

    public static void OpenLocationSettings(Activity this_activity)
    {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        this_activity.startActivityForResult(intent, 0);
    }

    public static void OpenNetworkOperatorSettings(Activity this_activity)
    {
        Intent intent = new Intent(android.provider.Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
        this_activity.startActivityForResult(intent, 0);
    }

    public static void OpenInternetToggleSettings(Activity this_activity)
    {
        // These two checks are complementary, so exactly one branch runs: API 29 (Q) and above
        // gets the internet connectivity panel, and older versions fall back to the general
        // settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            Intent internetPanel = new Intent(android.provider.Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
            this_activity.startActivity(internetPanel);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            this_activity.startActivityForResult(intent, 0);
        }
    }

}
