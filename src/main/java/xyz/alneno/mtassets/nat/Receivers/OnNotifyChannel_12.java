package xyz.alneno.mtassets.nat.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import xyz.alneno.mtassets.nat.Notifications;

/**
 * Woken by the alarm of the notification scheduled on channel 12.
 */
public class OnNotifyChannel_12 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Notifications.RunCodeForSomeChannelOfBroadcastReceiverForTheScheduledNotification(context, OnNotifyChannel_12.class, 12);
    }

}
