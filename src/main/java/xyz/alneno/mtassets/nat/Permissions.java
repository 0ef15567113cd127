/*
 * Checks and requests Android runtime permissions, and passes the texts for a permission wizard
 * screen to the PermissionsRequesterWizard activity as intent extras. Permission lists arrive as
 * single comma-separated strings and are split here.
 */
package xyz.alneno.mtassets.nat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

import xyz.alneno.mtassets.nat.Activities.PermissionsRequesterWizard;

public class Permissions
{
    /**
     * Every text is forwarded unchanged as an extra. System.exit(0) ends the process right after
     * the start request, so no code after this call in the caller runs.
     */
    public static void OpenPermissionRequesterWizard(Activity activity, int mode, String TitleBarText, String WaitingMsg, String GivenMsg, String WarningMessage, String GiveButtonMsg, String DoneButtonMsg, String PermissionsNamesList, String PermissionsIDs, String PermissionsExplanations)
    {
        Intent OpenRequester = new Intent(activity, PermissionsRequesterWizard.class);

        OpenRequester.putExtra("mode", mode);
        OpenRequester.putExtra("titleBar", TitleBarText);
        OpenRequester.putExtra("waitingMsg", WaitingMsg);
        OpenRequester.putExtra("givenMsg", GivenMsg);
        OpenRequester.putExtra("warningMsg", WarningMessage);
        OpenRequester.putExtra("giveButtonMsg", GiveButtonMsg);
        OpenRequester.putExtra("doneButtonMsg", DoneButtonMsg);
        OpenRequester.putExtra("allPermissionsName", PermissionsNamesList);
        OpenRequester.putExtra("allPermissionsToRequest", PermissionsIDs);
        OpenRequester.putExtra("allPermissionsExplanations", PermissionsExplanations);

        activity.startActivity(OpenRequester);
        System.exit(0);
    }
    public static void RequestPermissions(Activity activity, String permissions)
    {
        ArrayList<String> permissionsArray = new ArrayList<>();
        String[] permissionsSeparated = permissions.split(",");

        for(int i=0; i < permissionsSeparated.length; i++)
        {
            // Empty entries from stray commas are dropped, so "A,,B" requests A and B only.
            if(permissionsSeparated[i].equals("") == false) {permissionsArray.add(permissionsSeparated[i]);}
        }

        // Request code 10 is the code the activity's onRequestPermissionsResult receives for this
        // request.
        activity.requestPermissions(permissionsArray.toArray(new String[0]), 10);
    }
    public static boolean isPermissionGuaranteed(Context context, String permissions)
    {
        boolean result = true;
        String[] permissionsContained = null;

        // With a comma, every listed permission must be granted, e.g. "A,B" with B denied gives
        // false; without one, the single name is checked.
        if(permissions.contains(","))
        {
            permissionsContained = permissions.split(",");

            result = true;

            for(int i=0; i < permissionsContained.length; i++)
            {
                if(context.checkSelfPermission(permissionsContained[i]) != PackageManager.PERMISSION_GRANTED) {result = false;}
            }
        }

        if(permissions.contains(",") == false)
        {
            if(context.checkSelfPermission(permissions) == PackageManager.PERMISSION_GRANTED) {result = true;}
            else {result = false;}
        }

        ///PERMISSION OVERRIDES

        if(permissions.equals("android.permission.POST_NOTIFICATIONS") == true) {if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {result = true;}}

        // POST_NOTIFICATIONS became a runtime permission in Android 13, so earlier releases report
        // it as granted. The override matches only that exact single name, not a list containing
        // it.
        return result;
    }
}
