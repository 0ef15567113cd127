package xyz.alneno.mtassets.nat;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;

public class PowerManager
{
    /**
     * Exact alarms need a user-granted permission only from API 31 (SDK_INT > 30); on API 30 and
     * below this always returns true.
     */
    public static boolean isExactAlarmsAndTasksAllowed(Context context)
    {
        // Getting Alarm Manager and checking permission if API version is >= 31 for Android 12
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
        {
            return alarmMgr.canScheduleExactAlarms();
        }

        return true;
    }


    /**
     * Does nothing below API 31, where that settings screen doesn't exist.
     */
    public static void OpenAlarmsAndRemindersAccess(Activity this_activity)
    {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
        {
            // Open the alarms and reminders access screen for this app
            Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + GLOBAL.ApplicationInfo.appPackageName));
            this_activity.startActivity(intent);
        }
    }



    // Problematic = OnePlus | Huawei | Lenovo | Realme | Xiaomi | Unihertz | Asus | Oppo | Sony | Vivo | Wiko | Meizu | Blackview | Samsung
    public static void RequestAutoStartONIfProblematic(Activity this_activity)
    {
        // Matches the lower-cased manufacturer name exactly; any other value, including an unknown
        // one, falls through and does nothing. Each assistant opens a screen and then shows
        // repeated toast instructions.
        String manufacturer = Utils.GetDeviceManufacturer().toLowerCase();

        switch (manufacturer)
        {
            case "oneplus":
                RunAutoStartEnableAssistantFor_OnePlus(this_activity);
                break;

            case "huawei":
                RunAutoStartEnableAssistantFor_Huawei(this_activity);
                break;

            case "lenovo":
                RunAutoStartEnableAssistantFor_Lenovo(this_activity);
                break;

            case "realme":
                RunAutoStartEnableAssistantFor_Realme(this_activity);
                break;

            case "xiaomi":
                RunAutoStartEnableAssistantFor_Xiaomi(this_activity);
                break;

            case "unihertz":
                RunAutoStartEnableAssistantFor_Unihertz(this_activity);
                break;

            case "asus":
                RunAutoStartEnableAssistantFor_Asus(this_activity);
                break;

            case "oppo":
                RunAutoStartEnableAssistantFor_Oppo(this_activity);
                break;

            case "sony":
                RunAutoStartEnableAssistantFor_Sony(this_activity);
                break;

            case "vivo":
                RunAutoStartEnableAssistantFor_Vivo(this_activity);
                break;

            case "wiko":
                RunAutoStartEnableAssistantFor_Wiko(this_activity);
                break;

            case "meizu":
                RunAutoStartEnableAssistantFor_Meizu(this_activity);
                break;

            case "blackview":
                RunAutoStartEnableAssistantFor_Blackview(this_activity);
                break;

            case "samsung":
                RunAutoStartEnableAssistantFor_Samsung(this_activity);
                break;
        }
    }


    private static void RunAutoStartEnableAssistantFor_Samsung(Activity this_activity)
    {
        // Open Auto-Start manager
        Intent startupActivityIntent = new Intent();
        // Explicit component: startActivity throws ActivityNotFoundException if this package or
        // activity isn't on the device, and nothing here catches it.
        startupActivityIntent.setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"));
        this_activity.startActivity(startupActivityIntent);

        // Tell to the user how to disable battery optimization for the application
        String messageToShowRepeated = "Set Battery Optimization \"OFF\" for \"" + GLOBAL.ApplicationInfo.appTitle + "\"";
        // Called after startActivity so the delayed toasts appear over the screen that was just
        // opened.
        ShowAssistantRepeatedWarning(this_activity, messageToShowRepeated);
    }

    private static void RunAutoStartEnableAssistantFor_OnePlus(Activity this_activity)
    {
        // Open Phone Settings
        Settings.OpenGeneralSettings(this_activity);

        // Tell to the user how to disable battery optimization for the application
        String messageToShowRepeated = "Battery -> Battery Optimization -> \"" + GLOBAL.ApplicationInfo.appTitle + "\" -> Set \"Don't Optimize\"";
        // The general settings screen can't jump to the app's entry, so the toast spells out the
        // path to reach it.
        ShowAssistantRepeatedWarning(this_activity, messageToShowRepeated);
    }

    private static void RunAutoStartEnableAssistantFor_Huawei(Activity this_activity)
    {
        // Open Auto-Start manager
        Intent startupActivityIntent = new Intent();
        // Explicit component: startActivity throws if it isn't installed.
        startupActivityIntent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"));
        this_activity.startActivity(startupActivityIntent);

        // Tell to the user how to enable auto start for the application
        String messageToShowRepeated = "Set Auto-Launch \"ON\" for \"" + GLOBAL.ApplicationInfo.appTitle + "\"";
        ShowAssistantRepeatedWarning(this_activity, messageToShowRepeated);
    }

    private static void RunAutoStartEnableAssistantFor_Xiaomi(Activity this_activity)
    {
        // Open Auto-Start manager
        Intent startupActivityIntent = new Intent();
        // Explicit component: startActivity throws if it isn't installed.
        startupActivityIntent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        this_activity.startActivity(startupActivityIntent);

        // Tell to the user how to enable auto start for the application
        String messageToShowRepeated = "Set Auto Start \"ON\" for \"" + GLOBAL.ApplicationInfo.appTitle + "\"";
        ShowAssistantRepeatedWarning(this_activity, messageToShowRepeated);
    }

    private static void RunAutoStartEnableAssistantFor_Meizu(Activity this_activity)
    {
        // Open Phone Settings
        Settings.OpenGeneralSettings(this_activity);

        // Tell to the user how to enable auto start for the application
        String messageToShowRepeated = "Please, disable Battery Optimizations for \"" + GLOBAL.ApplicationInfo.appTitle + "\"" ;
        ShowAssistantRepeatedWarning(this_activity, messageToShowRepeated);
    }

    private static void RunAutoStartEnableAssistantFor_Asus(Activity this_activity)
    {
        // Open Auto-Start manager
        Intent startupActivityIntent = new Intent();
        // Explicit component: startActivity throws if it isn't installed.
        startupActivityIntent.setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"));
        this_activity.startActivity(startupActivityIntent);

        // Tell to the user how to enable auto start for the application
        String messageToShowRepeated = "Auto-start Manager -> Downloaded -> Allow Auto Start for \"" + GLOBAL.ApplicationInfo.appTitle + "\"";
        ShowAssistantRepeatedWarning(this_activity, messageToShowRepeated);
    }

    private static void RunAutoStartEnableAssistantFor_Wiko(Activity this_activity)
    {
        // Open Phone Settings
        Settings.OpenGeneralSettings(this_activity);

        // Tell to the user how to enable auto start for the application
        String messageToShowRepeated = "Phone Assist -> Power Saver -> Add \"" + GLOBAL.ApplicationInfo.appTitle + "\" to white-list apps background";
        ShowAssistantRepeatedWarning(this_activity, messageToShowRepeated);
    }

    private static void RunAutoStartEnableAssistantFor_Lenovo(Activity this_activity)
    {
        // Open Phone Settings
        Settings.OpenGeneralSettings(this_activity);

        // Tell to the user how to enable auto start for the application
        String messageToShowRepeated = "Disable the Battery Optimizations for \"" + GLOBAL.ApplicationInfo.appTitle + "\" and touch the Padlock Icon in overview of running apps.";
        ShowAssistantRepeatedWarning(this_activity, messageToShowRepeated);
    }

    private static void RunAutoStartEnableAssistantFor_Oppo(Activity this_activity)
    {
        // Open Auto-Start manager
        Intent startupActivityIntent = new Intent();
        // Explicit component: startActivity throws if it isn't installed.
        startupActivityIntent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity"));
        this_activity.startActivity(startupActivityIntent);

        // Tell to the user how to enable auto start for the application
        String messageToShowRepeated = "Set Auto-launch \"ON\" for \"" + GLOBAL.ApplicationInfo.appTitle + "\"";
        ShowAssistantRepeatedWarning(this_activity, messageToShowRepeated);
    }

    private static void RunAutoStartEnableAssistantFor_Vivo(Activity this_activity)
    {
        // Open Auto-Start manager
        Intent startupActivityIntent = new Intent();
        // startActivity throws if no such component exists.
        startupActivityIntent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
        this_activity.startActivity(startupActivityIntent);

        // Tell to the user how to enable auto start for the application
        String messageToShowRepeated = "Set Auto Start \"ON\" for \"" + GLOBAL.ApplicationInfo.appTitle + "\"";
        ShowAssistantRepeatedWarning(this_activity, messageToShowRepeated);
    }

    private static void RunAutoStartEnableAssistantFor_Realme(Activity this_activity)
    {
        // Open Phone Settings
        Settings.OpenGeneralSettings(this_activity);

        // Tell to the user how to enable auto start for the application
        String messageToShowRepeated = "Battery Management -> \"" + GLOBAL.ApplicationInfo.appTitle + "\" -> Set Allow auto-launch \"ON\"";
        ShowAssistantRepeatedWarning(this_activity, messageToShowRepeated);
    }

    private static void RunAutoStartEnableAssistantFor_Blackview(Activity this_activity)
    {
        // Open Phone Settings
        Settings.OpenGeneralSettings(this_activity);

        // Tell to the user how to enable auto start for the application
            String messageToShowRepeated = "Basic Service -> App Manager -> App Auto Start -> Set \"ON\" for \"" + GLOBAL.ApplicationInfo.appTitle + "\"";
        ShowAssistantRepeatedWarning(this_activity, messageToShowRepeated);
    }

    private static void RunAutoStartEnableAssistantFor_Sony(Activity this_activity)
    {
        // Open Phone Settings
        Settings.OpenGeneralSettings(this_activity);

        // Tell to the user how to enable auto start for the application
        String messageToShowRepeated = "Disable STAMINA mode and add \"" + GLOBAL.ApplicationInfo.appTitle + "\" to exceptions in Apps & Notifications -> Advanced -> Special App Access -> Power Saving";
        ShowAssistantRepeatedWarning(this_activity, messageToShowRepeated);
    }

    private static void RunAutoStartEnableAssistantFor_Unihertz(Activity this_activity)
    {
        // Open Phone Settings
        Settings.OpenGeneralSettings(this_activity);

        // Tell to the user how to enable auto start for the application
        String messageToShowRepeated = "Intelligent Assistance -> App Blocker -> \"" + GLOBAL.ApplicationInfo.appTitle + "\" -> Set App Blocker to \"OFF\"";
        ShowAssistantRepeatedWarning(this_activity, messageToShowRepeated);
    }


    // Repeated toasts during a short countdown, started after an initial delay
    private static void ShowAssistantRepeatedWarning(Activity this_activity, String warningToShowRepeated)
    {
        // Initial delay in milliseconds
        int initialDelay = 1500;

        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, such as the UI thread.
        Handler handler = new Handler();

        // The 1.5 s wait gives the launched settings screen time to come up before the first
        // toast.
        handler.postDelayed(() ->
        {
            // Show message to the user repeatedly
            CountDownTimer countdown = new CountDownTimer(10700, 3600)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    // Uses the application context so the toasts don't depend on the calling
                    // activity staying in front.
                    Notifications.ShowToast(this_activity.getApplicationContext(), warningToShowRepeated, true);
                }

                @Override
                public void onFinish() {}
            };
            countdown.start();
        },
        initialDelay); // Delay initial execution
    }

}
