/*
 * Posts notifications right away and schedules them on twenty numbered channels through
 * AlarmManager so they appear later. Scheduling stores each channel's content as a JSON string in
 * GLOBAL.Notifications and saves it. It then arms a broadcast PendingIntent whose request code is
 * the channel plus 100 and whose target is that channel's OnNotifyChannel receiver class.
 * RunCodeForSomeChannelOfBroadcastReceiverForTheScheduledNotification, given the channel that
 * fired, reads the stored JSON back, posts it through SendNotification, and then re-arms the
 * channel or cancels it. A channel counts as busy only while its PendingIntent exists, so
 * cancelling must also cancel the PendingIntent itself.
 */
package xyz.alneno.mtassets.nat;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;
import xyz.alneno.mtassets.nat.Activities.NotificationInteractReceiver;
import xyz.alneno.mtassets.nat.Receivers.OnNotifyChannel_1;
import xyz.alneno.mtassets.nat.Receivers.OnNotifyChannel_10;
import xyz.alneno.mtassets.nat.Receivers.OnNotifyChannel_11;
import xyz.alneno.mtassets.nat.Receivers.OnNotifyChannel_12;
import xyz.alneno.mtassets.nat.Receivers.OnNotifyChannel_13;
import xyz.alneno.mtassets.nat.Receivers.OnNotifyChannel_14;
import xyz.alneno.mtassets.nat.Receivers.OnNotifyChannel_15;
import xyz.alneno.mtassets.nat.Receivers.OnNotifyChannel_16;
import xyz.alneno.mtassets.nat.Receivers.OnNotifyChannel_17;
import xyz.alneno.mtassets.nat.Receivers.OnNotifyChannel_18;
import xyz.alneno.mtassets.nat.Receivers.OnNotifyChannel_19;
import xyz.alneno.mtassets.nat.Receivers.OnNotifyChannel_2;
import xyz.alneno.mtassets.nat.Receivers.OnNotifyChannel_20;
import xyz.alneno.mtassets.nat.Receivers.OnNotifyChannel_3;
import xyz.alneno.mtassets.nat.Receivers.OnNotifyChannel_4;
import xyz.alneno.mtassets.nat.Receivers.OnNotifyChannel_5;
import xyz.alneno.mtassets.nat.Receivers.OnNotifyChannel_6;
import xyz.alneno.mtassets.nat.Receivers.OnNotifyChannel_7;
import xyz.alneno.mtassets.nat.Receivers.OnNotifyChannel_8;
import xyz.alneno.mtassets.nat.Receivers.OnNotifyChannel_9;

public class Notifications
{
    /**
     * May be called from any thread, since the toast is posted to the main looper.
     */
    public static void ShowToast(Context context, String message, boolean isLong)
    {
        int toastLength = isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;

        // post only queues the lambda; the toast appears when the main looper reaches it, after
        // this method has already returned.
        new Handler(Looper.getMainLooper()).post(() -> {

            Toast.makeText(context, message, toastLength).show();

        });
    }

    /**
     * Posts one notification at once. With an empty interactAction a tap opens the app's launch
     * intent; otherwise it starts NotificationInteractReceiver with the action and id as extras. A
     * button is added only when its action is non-empty, so button text alone never adds a button.
     * interactAction, button1Action and button2Action must not be null, since equals is called on
     * each.
     */
    public static void SendNotification(Context context, String title, String text, String interactAction, String button1Txt, String button1Action, String button2Txt, String button2Action)
    {
        // Without the notification permission nothing is posted; only a warning with the three
        // action strings is logged.
        if(!isNotificationsAvailable(context))
        {
            Log.w("NATLibrary", "The notification could not be delivered. The app doesn't have the permission. (interactAction: \"" + interactAction + "\", button1Action: \"" + button1Action + "\", button2Action: \"" + button2Action + "\")");
            return;
        }

        // From Android 8.0 a notification needs a channel. Creating a channel whose id already
        // exists does not add a second one, so this can run on every call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence name = "General Notifications";
            String description = "All general app notifications.";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("UnityNatNotifications", name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        // The id is the current time truncated to int. A notify with an id already on screen
        // replaces that notification. Each notification's PendingIntents take their request codes
        // from it, so a newer notification does not overwrite the extras of those on screen.
        int notificationId = (int) System.currentTimeMillis();

        Intent mainIntent = null;

        // Both branches then get the same two extras, so even the launch intent carries the empty
        // action and the id.
        if(!interactAction.equals("")) {mainIntent = new Intent(context, NotificationInteractReceiver.class);}
        else {mainIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());}

        mainIntent.putExtra("action", interactAction);
        mainIntent.putExtra("notificationId", notificationId);

        Intent intentButton1 = new Intent(context, NotificationInteractReceiver.class);
        intentButton1.putExtra("action", button1Action);
        intentButton1.putExtra("notificationId", notificationId);

        Intent intentButton2 = new Intent(context, NotificationInteractReceiver.class);
        intentButton2.putExtra("action", button2Action);
        intentButton2.putExtra("notificationId", notificationId);

        PendingIntent mainPendingIntent = null;
        PendingIntent pendingIntentButton1 = null;
        PendingIntent pendingIntentButton2 = null;

        // Request codes id*3, id*3+1 and id*3+2 keep the three intents of one notification apart,
        // e.g. id 1000 gives 3000, 3001 and 3002. All three go through getActivity, so their
        // targets are started as activities.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
        {
            mainPendingIntent = PendingIntent.getActivity(context, notificationId * 3, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntentButton1 = PendingIntent.getActivity(context, notificationId * 3 + 1, intentButton1, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntentButton2 = PendingIntent.getActivity(context, notificationId * 3 + 2, intentButton2, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Above API R a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added; the
        // extras are fixed when the intent is created.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
        {
            mainPendingIntent = PendingIntent.getActivity(context, notificationId * 3, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntentButton1 = PendingIntent.getActivity(context, notificationId * 3 + 1, intentButton1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntentButton2 = PendingIntent.getActivity(context, notificationId * 3 + 2, intentButton2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        Notification.Builder builder = null;

        // The channel id must match the one created above; before Android 8.0 the builder takes no
        // channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {builder = new Notification.Builder(context, "UnityNatNotifications");}
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {builder = new Notification.Builder(context);}

        builder.setSmallIcon(R.drawable.notifications_icon);
        builder.setContentTitle(title);
        // When an interact action exists, a fixed symbol is appended to both the collapsed text
        // and the expanded BigTextStyle text, so the two stay the same.
        builder.setContentText(text + ( interactAction.equals("") == true ? "" : " \ud83d\udcac"));
        builder.setStyle(new Notification.BigTextStyle().bigText(text + ( interactAction.equals("") == true ? "" : " \ud83d\udcac")));
        // setPriority and setDefaults govern importance before Android 8.0; from 8.0 the channel's
        // IMPORTANCE_HIGH applies instead.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setLargeIcon(GLOBAL.ApplicationInfo.appIconBitmap);
        // Auto-cancel removes the notification once its content is tapped.
        builder.setAutoCancel(true);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setColor(context.getResources().getColor(R.color.notification_color));

        // Buttons appear in the order 1 then 2, both with the small icon.
        if(button1Action.equals("") == false) {builder.addAction(R.drawable.notifications_icon, button1Txt, pendingIntentButton1);}
        if(button2Action.equals("") == false) {builder.addAction(R.drawable.notifications_icon, button2Txt, pendingIntentButton2);}

        builder.setContentIntent(mainPendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // notify is keyed by notificationId, the same id NotificationInteractReceiver gets as an
        // extra.
        notificationManager.notify(notificationId, builder.build());

        // Vibration is forced only when the manifest meta value is exactly the string "true"; any
        // other value leaves it to the notification defaults.
        boolean forceVibrateOnNotify = GLOBAL.GetManifestMetaValue(context, "forceVibrateOnNotify").equals("true");

        if(forceVibrateOnNotify == true)
        {
            // Durations in milliseconds, passed unchanged to Utils.VibrateWithPattern.
            long[] pattern = {0, 150, 70, 150, 0};
            Utils.VibrateWithPattern(context, pattern);
        }

        Log.w("NATLibrary", "A push notification was delivered. (interactAction: \"" + interactAction + "\", button1Action: \"" + button1Action + "\", button2Action: \"" + button2Action + "\") (forceVibrateOnNotify: " + forceVibrateOnNotify + ")");
    }

    ///////////////////////
    /// Notification Part////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////Broadcast Receiver Manager
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static String isNotificationScheduledInChannel(Context context, int ReceiverChannelToCheck)
    {
        // Returns "" for a channel outside 1..20, "false,false" when the channel has no
        // PendingIntent, "true,true" when the stored data has isRepetitive true, and "true,false"
        // otherwise, including when the stored JSON cannot be read. Callers split on the comma and
        // read the first field.
        if(ReceiverChannelToCheck < 1 || ReceiverChannelToCheck > 20) {return "";}

        Class ClassBroadcastReceiver = GetBroadcastReceiverClassForRespectiveChannel(ReceiverChannelToCheck);

        PendingIntent pendingIntentToRun = null;

        // FLAG_NO_CREATE only looks up an existing PendingIntent and returns null if none matches;
        // a match needs the same request code (channel + 100, e.g. 105 for channel 5) and the same
        // receiver class.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {pendingIntentToRun = PendingIntent.getBroadcast(context, (ReceiverChannelToCheck + 100), new Intent(context, ClassBroadcastReceiver), PendingIntent.FLAG_NO_CREATE);}
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {pendingIntentToRun = PendingIntent.getBroadcast(context, (ReceiverChannelToCheck + 100), new Intent(context, ClassBroadcastReceiver), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);}

        // Scheduled state comes from the PendingIntent, not the stored JSON, so a channel with
        // stale data but no PendingIntent reads as free.
        if(pendingIntentToRun == null) {return "false,false";}

        String result = "true";

        try
        {
            JSONObject notificationData = new JSONObject(GetNotificationDataOfGlobalVariableForRespectiveChannel(ReceiverChannelToCheck));

            if(notificationData.getBoolean("isRepetitive")) {result = "true,true";}
            if(!notificationData.getBoolean("isRepetitive")) {result = result + ",false";}
        }
        catch (JSONException e) {e.printStackTrace(); result = result + ",false";}

        return result;
    }
    /**
     * Stores the channel's content, saves global storage, then arms the alarm. year through
     * minutes are offsets from now, not a calendar date, because
     * ScheduleNotificationUsingBestAndroidAPI adds them to the current time. Channels outside
     * 1..20 are ignored. Scheduling a busy channel overwrites both its data and its alarm.
     */
    public static void ScheduleNotificationToFuture(Context context, int ReceiverChannelNumber, String title, String text, int year, int month, int day, int hour, int minutes, boolean repetitive, int repetitiveUnit, int repetitiveAmount, String interactAction, String button1Txt, String button1Action, String button2Txt, String button2Action)
    {
        if(ReceiverChannelNumber < 1 || ReceiverChannelNumber > 20) {return;}

        long repetitiveInterval = 0;

        boolean repetitiveBool = false;

        if(repetitive == true)
        {
            // Units 0, 1, 2 mean minutes, hours, days. The long cast comes before the multiply, so
            // 30 days gives 2,592,000,000 ms, which an int could not hold. Any other unit leaves
            // the interval at 0 while repetitive stays true.
            if(repetitiveUnit == 2 /* Days */) {repetitiveInterval = (long) 86400000 * repetitiveAmount;}
            if(repetitiveUnit == 1 /* Hours */) {repetitiveInterval = (long) 3600000 * repetitiveAmount;}
            if(repetitiveUnit == 0 /* Mins */) {repetitiveInterval = (long) 60000 * repetitiveAmount;}
            repetitiveBool = true;
        }

        // Stored data is loaded before the channel is set, so the save below keeps the new value.
        if(GLOBAL.globalVariablesSharedPreferences == null) {GLOBAL.LoadVariablesContentInGlobalStorageClasses(context);}

        // Non-repetitive data stores an interval of -1. isRepetitive is written as a bare JSON
        // literal, so only "true" or "false" may be passed.
        if(repetitiveBool == true) {SetNotificationDataInGlobalVariableForRespectiveChannel(ReceiverChannelNumber, title, text, "true", repetitiveInterval, interactAction, button1Txt, button1Action, button2Txt, button2Action);}
        if(repetitiveBool == false) {SetNotificationDataInGlobalVariableForRespectiveChannel(ReceiverChannelNumber, title, text, "false", -1, interactAction, button1Txt, button1Action, button2Txt, button2Action);}

        // The data is in place before the alarm is armed, since the fired channel reads it back to
        // build the notification.
        GLOBAL.SaveVariablesContentInGlobalStorageClasses(context);

        // The last argument is a zero millisecond offset.
        ScheduleNotificationUsingBestAndroidAPI(context, ReceiverChannelNumber, year, month, day, hour, minutes, 0);
    }
    public static void CancelScheduledNotification(Context context, int ReceiverChannelToCancel)
    {
        if(ReceiverChannelToCancel < 1 || ReceiverChannelToCancel > 20) {return;}

        // Only the first field, scheduled, matters here; a channel that is not scheduled is left
        // untouched.
        if(isNotificationScheduledInChannel(context, ReceiverChannelToCancel).split(",")[0].equals("false")) {return;} //It isn't scheduled, so we can't cancel them.

        Class ClassBroadcastReceiver = GetBroadcastReceiverClassForRespectiveChannel(ReceiverChannelToCancel);

        PendingIntent pendingIntentToRun = null;

        // FLAG_CANCEL_CURRENT drops any existing PendingIntent for this request code and returns a
        // fresh one with an equal intent, which AlarmManager.cancel matches against the armed
        // alarm.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {pendingIntentToRun = PendingIntent.getBroadcast(context, (ReceiverChannelToCancel + 100), new Intent(context, ClassBroadcastReceiver), PendingIntent.FLAG_CANCEL_CURRENT);}
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {pendingIntentToRun = PendingIntent.getBroadcast(context, (ReceiverChannelToCancel + 100), new Intent(context, ClassBroadcastReceiver), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);}

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pendingIntentToRun);

        // Cancelling the PendingIntent itself is what makes isNotificationScheduledInChannel
        // report the channel as free afterwards.
        pendingIntentToRun.cancel();
    }
    /**
     * Returns the free channel numbers in ascending order joined by commas, e.g. "1,2,7", or an
     * empty string when all twenty are busy.
     */
    public static String GetListOfFreeNotificationsChannels(Context context)
    {
        String result = "";

        boolean first = false;

        for(int i=1; i <= 20; i++)
        {
            String isScheduled = isNotificationScheduledInChannel(context, i).split(",")[0];

            // first keeps a comma off the front of the list.
            if(isScheduled.equals("false") == true && first == false) {result = result + String.valueOf(i); first = true;}
            else if(isScheduled.equals("false") == true && first == true) {result = result + "," + String.valueOf(i);}
        }

        return result;
    }
    /**
     * Checks the notification permission, which Permissions.isPermissionGuaranteed treats as
     * granted before Android 13.
     */
    public static boolean isNotificationsAvailable(Context context)
    {
        boolean result = true;

        result = Permissions.isPermissionGuaranteed(context, "android.permission.POST_NOTIFICATIONS");

        return result;
    }

    /**
     * Arms or re-arms the channel's alarm at now plus the given offsets. Calendar.add carries
     * overflow into larger fields, so hour 1 with milliseconds 1,800,000 lands 90 minutes from
     * now. Callers pass a channel in 1..20, the range for which the receiver-class lookup returns
     * a class.
     */
    public static void ScheduleNotificationUsingBestAndroidAPI(Context context, int ReceiverChannelNumber, int year, int month, int day, int hour, int minutes, int milliseconds)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();

        calendar.add(Calendar.YEAR, year);
        calendar.add(Calendar.MONTH, month);
        calendar.add(Calendar.DAY_OF_MONTH, day);
        calendar.add(Calendar.HOUR_OF_DAY, hour);
        calendar.add(Calendar.MINUTE, minutes);
        calendar.add(Calendar.MILLISECOND, milliseconds);

        PendingIntent pendingIntent = null;

        Class ClassBroadcastReceiver = GetBroadcastReceiverClassForRespectiveChannel(ReceiverChannelNumber);

        // FLAG_UPDATE_CURRENT reuses the channel's PendingIntent if it exists, and an alarm set
        // with an equal PendingIntent replaces the earlier one, so alarms never stack on one
        // channel.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {pendingIntent = PendingIntent.getBroadcast(context, (ReceiverChannelNumber + 100), new Intent(context, ClassBroadcastReceiver), PendingIntent.FLAG_UPDATE_CURRENT);}

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {pendingIntent = PendingIntent.getBroadcast(context, (ReceiverChannelNumber + 100), new Intent(context, ClassBroadcastReceiver), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);}

        // enableAccurateNotify other than "true" gives an inexact set. With it on, Android 11 or
        // older uses setAlarmClock. Android 12 or newer uses setAlarmClock only when
        // enableAccurateNotifyForAndroid12OrNewer is "true" and canScheduleExactAlarms allows it,
        // and an inexact set otherwise.
        boolean useOnlySetExact = GLOBAL.GetManifestMetaValue(context, "enableAccurateNotify").equals("true");
        boolean useOnlySetExactForAndroid12Also = GLOBAL.GetManifestMetaValue(context, "enableAccurateNotifyForAndroid12OrNewer").equals("true");

        // wasExactScheduled only feeds the log line; it starts from the first flag.
        boolean wasExactScheduled = useOnlySetExact;

        if(useOnlySetExact == true)
        {
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
            {
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent);
                // AlarmClockInfo's second argument is the intent used to show the alarm; here it
                // is the same broadcast PendingIntent.
                alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
            }

            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
            {
                // canScheduleExactAlarms reports whether the app currently holds the exact-alarm
                // permission; setAlarmClock is tried only when it does.
                wasExactScheduled = alarmManager.canScheduleExactAlarms();

                if(useOnlySetExactForAndroid12Also == false) {wasExactScheduled = false;}

                if(wasExactScheduled == true)
                {
                    AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent);
                    alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
                }

                // RTC_WAKEUP wakes the device at the wall-clock time, but the system may deliver
                // an inexact alarm later than asked.
                if(wasExactScheduled == false) {alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);}
            }
        }

        if(useOnlySetExact == false)
        {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

        Log.w("NATLibrary", "A notification was scheduled on channel " + ReceiverChannelNumber + " to be delivered in future. (wasScheduledExact: " + wasExactScheduled + ") (enableAccurateNotify: " + useOnlySetExact + ", enableAccurateNotifyForAndroid12OrNewer: " + useOnlySetExactForAndroid12Also + ")");
    }
    /**
     * Each channel has its own receiver class, so intents of different channels never compare
     * equal; any other number gives null.
     */
    private static Class GetBroadcastReceiverClassForRespectiveChannel(int ReceiverChannelToGet)
    {
        switch(ReceiverChannelToGet)
        {
            case 1: {return OnNotifyChannel_1.class;}
            case 2: {return OnNotifyChannel_2.class;}
            case 3: {return OnNotifyChannel_3.class;}
            case 4: {return OnNotifyChannel_4.class;}
            case 5: {return OnNotifyChannel_5.class;}
            case 6: {return OnNotifyChannel_6.class;}
            case 7: {return OnNotifyChannel_7.class;}
            case 8: {return OnNotifyChannel_8.class;}
            case 9: {return OnNotifyChannel_9.class;}
            case 10: {return OnNotifyChannel_10.class;}
            case 11: {return OnNotifyChannel_11.class;}
            case 12: {return OnNotifyChannel_12.class;}
            case 13: {return OnNotifyChannel_13.class;}
            case 14: {return OnNotifyChannel_14.class;}
            case 15: {return OnNotifyChannel_15.class;}
            case 16: {return OnNotifyChannel_16.class;}
            case 17: {return OnNotifyChannel_17.class;}
            case 18: {return OnNotifyChannel_18.class;}
            case 19: {return OnNotifyChannel_19.class;}
            case 20: {return OnNotifyChannel_20.class;}
        }

        return null;
    }
    /**
     * Returns the channel's JSON string as held in memory, or "{}" outside 1..20. Reading a field
     * from "{}" throws JSONException, and both callers catch it.
     */
    private static String GetNotificationDataOfGlobalVariableForRespectiveChannel(int ReceiverChannelToGet)
    {
        switch(ReceiverChannelToGet)
        {
            case 1: {return GLOBAL.Notifications.notificationDataOnChannel_1;}
            case 2: {return GLOBAL.Notifications.notificationDataOnChannel_2;}
            case 3: {return GLOBAL.Notifications.notificationDataOnChannel_3;}
            case 4: {return GLOBAL.Notifications.notificationDataOnChannel_4;}
            case 5: {return GLOBAL.Notifications.notificationDataOnChannel_5;}
            case 6: {return GLOBAL.Notifications.notificationDataOnChannel_6;}
            case 7: {return GLOBAL.Notifications.notificationDataOnChannel_7;}
            case 8: {return GLOBAL.Notifications.notificationDataOnChannel_8;}
            case 9: {return GLOBAL.Notifications.notificationDataOnChannel_9;}
            case 10: {return GLOBAL.Notifications.notificationDataOnChannel_10;}
            case 11: {return GLOBAL.Notifications.notificationDataOnChannel_11;}
            case 12: {return GLOBAL.Notifications.notificationDataOnChannel_12;}
            case 13: {return GLOBAL.Notifications.notificationDataOnChannel_13;}
            case 14: {return GLOBAL.Notifications.notificationDataOnChannel_14;}
            case 15: {return GLOBAL.Notifications.notificationDataOnChannel_15;}
            case 16: {return GLOBAL.Notifications.notificationDataOnChannel_16;}
            case 17: {return GLOBAL.Notifications.notificationDataOnChannel_17;}
            case 18: {return GLOBAL.Notifications.notificationDataOnChannel_18;}
            case 19: {return GLOBAL.Notifications.notificationDataOnChannel_19;}
            case 20: {return GLOBAL.Notifications.notificationDataOnChannel_20;}
        }

        return "{}";
    }
    /**
     * Builds the JSON text by concatenation. String fields go through JSONObject.quote, so quotes
     * and backslashes in them stay valid JSON, while the channel, flag and interval are written
     * bare. Only memory is updated, and numbers outside 1..20 store nothing.
     */
    private static void SetNotificationDataInGlobalVariableForRespectiveChannel(int ReceiverChannelNumber, String title, String text, String repetitiveValue, long repetitiveValueInterval, String interactAction, String button1Txt, String button1Action, String button2Txt, String button2Action)
    {
        String DataToBeSaved = "{ \"responsibleChannel\":" + ReceiverChannelNumber + ", \"title\":" + JSONObject.quote(title) + ", \"text\":" + JSONObject.quote(text) + ", \"isRepetitive\":" + repetitiveValue + ", \"repetitiveInterval\":" + repetitiveValueInterval + ",\"interactAction\":" + JSONObject.quote(interactAction) + ", \"button1Txt\":" + JSONObject.quote(button1Txt) + ", \"button1Action\":" + JSONObject.quote(button1Action) + ", \"button2Txt\":" + JSONObject.quote(button2Txt) + ", \"button2Action\":" + JSONObject.quote(button2Action) + " }";

        switch(ReceiverChannelNumber)
        {
            case 1: {GLOBAL.Notifications.notificationDataOnChannel_1 = DataToBeSaved;break;}
            case 2: {GLOBAL.Notifications.notificationDataOnChannel_2 = DataToBeSaved;break;}
            case 3: {GLOBAL.Notifications.notificationDataOnChannel_3 = DataToBeSaved;break;}
            case 4: {GLOBAL.Notifications.notificationDataOnChannel_4 = DataToBeSaved;break;}
            case 5: {GLOBAL.Notifications.notificationDataOnChannel_5 = DataToBeSaved;break;}
            case 6: {GLOBAL.Notifications.notificationDataOnChannel_6 = DataToBeSaved;break;}
            case 7: {GLOBAL.Notifications.notificationDataOnChannel_7 = DataToBeSaved;break;}
            case 8: {GLOBAL.Notifications.notificationDataOnChannel_8 = DataToBeSaved;break;}
            case 9: {GLOBAL.Notifications.notificationDataOnChannel_9 = DataToBeSaved;break;}
            case 10: {GLOBAL.Notifications.notificationDataOnChannel_10 = DataToBeSaved;break;}
            case 11: {GLOBAL.Notifications.notificationDataOnChannel_11 = DataToBeSaved;break;}
            case 12: {GLOBAL.Notifications.notificationDataOnChannel_12 = DataToBeSaved;break;}
            case 13: {GLOBAL.Notifications.notificationDataOnChannel_13 = DataToBeSaved;break;}
            case 14: {GLOBAL.Notifications.notificationDataOnChannel_14 = DataToBeSaved;break;}
            case 15: {GLOBAL.Notifications.notificationDataOnChannel_15 = DataToBeSaved;break;}
            case 16: {GLOBAL.Notifications.notificationDataOnChannel_16 = DataToBeSaved;break;}
            case 17: {GLOBAL.Notifications.notificationDataOnChannel_17 = DataToBeSaved;break;}
            case 18: {GLOBAL.Notifications.notificationDataOnChannel_18 = DataToBeSaved;break;}
            case 19: {GLOBAL.Notifications.notificationDataOnChannel_19 = DataToBeSaved;break;}
            case 20: {GLOBAL.Notifications.notificationDataOnChannel_20 = DataToBeSaved;break;}
        }
    }
    /**
     * Posts the stored notification for the channel that fired, then re-arms or frees it. A
     * partial wake lock keeps the CPU awake and is released by its 3-second timeout. Nothing
     * happens unless GLOBAL.InitializeThisLib returns true.
     */
    public static void RunCodeForSomeChannelOfBroadcastReceiverForTheScheduledNotification(Context context, Class<?> ReceiverClass, int ChannelToBeUsed)
    {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if(powerManager != null)
        {
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UnityNatNotifications::WakeLock");

            wakeLock.acquire(3000);
        }

        boolean ranAlready = GLOBAL.InitializeThisLib(context);

        if(ranAlready == true)
        {
            Log.w("NATLibrary", "Native Android Toolkit was Runned the Broadcast Receiver " + ReceiverClass.getSimpleName() + ".class");

            try
            {
                // A missing field throws before SendNotification, so no notification is posted and
                // the channel is neither re-armed nor cancelled.
                JSONObject notificationData = new JSONObject(GetNotificationDataOfGlobalVariableForRespectiveChannel(ChannelToBeUsed));

                String title = notificationData.getString("title");
                String text = notificationData.getString("text");
                String interactAction = notificationData.getString("interactAction");
                String button1Txt = notificationData.getString("button1Txt");
                String button1Action = notificationData.getString("button1Action");
                String button2Txt = notificationData.getString("button2Txt");
                String button2Action = notificationData.getString("button2Action");

                SendNotification(context, title, text, interactAction, button1Txt, button1Action, button2Txt, button2Action);

                // Re-arms only when the stored responsibleChannel equals the channel that fired.
                // Each repeat is measured from the time this runs. Otherwise the channel is freed.
                if(notificationData.getBoolean("isRepetitive") == true && notificationData.getInt("responsibleChannel") == ChannelToBeUsed)
                {
                    // E.g. a stored 5,400,000 ms (90 minutes) is passed below as 1 hour plus
                    // 1,800,000 ms.
                    long calculatedRepetitiveInterval = notificationData.getLong("repetitiveInterval");

                    // Split into whole hours and remaining milliseconds so long intervals don't overflow an int
                    ScheduleNotificationUsingBestAndroidAPI(context, ChannelToBeUsed, 0, 0, 0, (int) (calculatedRepetitiveInterval / 3600000L), 0, (int) (calculatedRepetitiveInterval % 3600000L));

                    Log.w("NATLibrary", "Native Android Toolkit was re-scheduled the notification on " + ReceiverClass.getSimpleName() + ".class");
                }
                else {CancelScheduledNotification(context, ChannelToBeUsed);}
            }

            catch (JSONException e) {e.printStackTrace();}
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////Broadcast Receiver Manager End
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Notification Part End //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
}
