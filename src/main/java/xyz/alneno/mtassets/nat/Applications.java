/*
 * Static helpers that ask the Android package manager about installed apps and open them, either
 * through their launch intent, with string extras packed into two delimited strings, or through a
 * Play Store page. OpenApplication and OpenApplicationWithExtra call isApplicationInstalled first
 * and do nothing when the package is absent or has no launch intent. No state is kept between
 * calls, and each method works only from the Context or Activity passed in.
 */
package xyz.alneno.mtassets.nat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.List;

public class Applications
{
    //************************************************************************************************************************//
    //****************** Method to know whether the device has installed a specific Android App or not. ****************//
    //************************************************************************************************************************//
    public static boolean isApplicationInstalled(Context context, String applicationPackageName)
    {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, so
        // reaching the return means it is installed; the returned info is not used.
        try
        {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getPackageInfo(applicationPackageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }


    //*****************************************************************************************************//
    //****************** Method to open the target Android Application Package specified. *****************//
    //*****************************************************************************************************//
    public static void OpenApplication(Context context, String applicationPackageName)
    {
        if (isApplicationInstalled(context, applicationPackageName))
        {
            PackageManager manager = context.getPackageManager();
            Intent intent = manager.getLaunchIntentForPackage(applicationPackageName);
            // A package with no launcher activity gives a null intent, and then nothing is
            // started.
            if (intent != null) context.startActivity(intent);
        }
    }


    //**********************************************************************************************************//
    //****************** Method to open the target Android Application Package with an extra value. ****************//
    //**********************************************************************************************************//
    public static void OpenApplicationWithExtra(Context context, String applicationPackageName, String ExtraKey, String ExtraValue)
    {
        if (!isApplicationInstalled(context, applicationPackageName))
        {
            return;
        }
        PackageManager manager = context.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(applicationPackageName);
        if (intent == null) return;
        // Keys and values arrive as parallel lists joined by the same delimiter and are paired by
        // index, so the value string needs an entry for each key; e.g. keys "a<§§§§§/>b" with
        // values "1<§§§§§/>" put a=1 and b="".
        String[] extraKeys = ExtraKey.split("<§§§§§/>");
        // The -1 limit keeps trailing empty values: "1<§§§§§/>" splits to ["1", ""], while the key
        // split without a limit drops trailing empty entries.
        String[] extraValues = ExtraValue.split("<§§§§§/>", -1);
        for (int i = 0; i < extraKeys.length; ++i)
        {
            intent.putExtra(extraKeys[i], extraValues[i]);
        }
        context.startActivity(intent);
    }


    //***********************************************************************************************************//
    //****************** Method to get the package name of the current Android application/Unity. *****************//
    //***********************************************************************************************************//
    public static String GetThisApplicationPackageName(Context context)
    {
        return context.getPackageName();
    }


    //************************************************************************************************************************//
    //****************** Method to know whether the device has installed the Google Play Store App or not. *****************//
    //************************************************************************************************************************//
    public static boolean isPlayStoreAvailable(Context context)
    {
        // Walks the whole list of packages, including those flagged by GET_UNINSTALLED_PACKAGES,
        // and returns true at the first one named after either of the two Play Store package
        // names.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo pi : packages)
        {
            if (pi.packageName.equals("com.google.market"))
            {
                return true;
            }
            else if (pi.packageName.equals("com.android.vending"))
            {
                return true;
            }
        }
        return false;
    }


    //***********************************************************************************************************//
    //****************** Method to launch the Google Play Store app in the specified application ID. *****************//
    //***********************************************************************************************************//
    public static void OpenApplicationInPlayStore(Activity activity, String applicationPackageName)
    {
        try
        {
            // The market: link is tried first; if no installed app handles it, the
            // ActivityNotFoundException leads to the web page for the same package id.
            activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationPackageName)));
        }
        catch (ActivityNotFoundException e)
        {
            // This second start has no catch of its own, so if nothing handles the web link the
            // exception reaches the caller.
            activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + applicationPackageName)));
        }
    }
}
