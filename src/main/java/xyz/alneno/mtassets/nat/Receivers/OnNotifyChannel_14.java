package xyz.alneno.mtassets.nat.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import xyz.alneno.mtassets.nat.Notifications;

/**
 * Woken by the alarm of the notification scheduled on channel 14.
 */
public class OnNotifyChannel_14 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Notifications.RunCodeForSomeChannelOfBroadcastReceiverForTheScheduledNotification(context, OnNotifyChannel_14.class, 14);
    }

}
