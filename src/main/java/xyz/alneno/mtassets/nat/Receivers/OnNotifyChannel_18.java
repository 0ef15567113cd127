package xyz.alneno.mtassets.nat.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import xyz.alneno.mtassets.nat.Notifications;

/**
 * Woken by the alarm of the notification scheduled on channel 18.
 */
public class OnNotifyChannel_18 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Notifications.RunCodeForSomeChannelOfBroadcastReceiverForTheScheduledNotification(context, OnNotifyChannel_18.class, 18);
    }

}
