/*
 * Checks Notifications' toast, posting, tap handling and alarm scheduling on a started game
 * activity. Posting needs POST_NOTIFICATIONS, granted per test by allowNotifications. A tap or a
 * button is played by building NotificationInteractReceiver from the saved PendingIntent intent;
 * it writes the chosen action to NAT/notify.nat and cancels the notification. Scheduling is
 * followed through ShadowAlarmManager: the alarm aimed at a per-channel receiver is fired by hand
 * and the main looper idled, so the notification is posted and, for a repeat, the alarm set again.
 */
package xyz.alneno.mtassets.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;
import xyz.alneno.mtassets.nat.Activities.NotificationInteractReceiver;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private UnityPlayerActivity activity;
    private NotificationManager notificationManager;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GLOBAL.InitializeThisLib(activity);
        notificationManager = activity.getSystemService(NotificationManager.class);
    }

    private void allowNotifications() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void toastIsShown() {
        Notifications.ShowToast(activity, "Saved", true);
        // The toast is read only after the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationsNeedThePermission() {
        assertFalse(Notifications.isNotificationsAvailable(activity));
        // Without the permission the send posts nothing.
        Notifications.SendNotification(activity, "T", "X", "", "", "", "", "");
        assertEquals(0, shadowOf(notificationManager).size());
        allowNotifications();
        assertTrue(Notifications.isNotificationsAvailable(activity));
    }

    @Test
    public void tapRecordsTheActionAndCancelsTheNotification() throws Exception {
        allowNotifications();
        // The arguments are title, body, tap action, then button label and button action; the last
        // pair is empty.
        Notifications.SendNotification(activity, "Gift", "Open me", "openGift", "Later", "later", "", "");
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Gift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, notification.defaults);
        // Only one action exists, because the second button's label is empty.
        assertEquals(1, notification.actions.length);
        assertEquals("Later", notification.actions[0].title);

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationInteractReceiver.class.getName(), tap.getComponent().getClassName());
        // Building the activity with the tap intent does the work of the tap: it writes the action
        // and cancels the notification.
        Robolectric.buildActivity(NotificationInteractReceiver.class, tap).setup();
        File notify = new File(activity.getFilesDir(), "NAT/notify.nat");
        assertEquals("openGift", new String(Files.readAllBytes(notify.toPath())));
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void eachNotificationKeepsItsOwnActions() throws Exception {
        allowNotifications();
        Notifications.SendNotification(activity, "Older", "A", "", "Keep", "keepOlder", "", "");
        // A second of clock time passes between the two sends, so they are posted at different
        // times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Notifications.SendNotification(activity, "Newer", "B", "", "Keep", "keepNewer", "", "");
        Notification older = null;
        for (Notification posted : shadowOf(notificationManager).getAllNotifications()) {
            // The older one is found by title, so nothing rests on the order of the posted list.
            if ("Older".equals(posted.extras.getString(Notification.EXTRA_TITLE))) older = posted;
        }

        // Its own button still carries "keepOlder" after the newer send.
        Robolectric.buildActivity(NotificationInteractReceiver.class, shadowOf(older.actions[0].actionIntent).getSavedIntent()).setup();
        assertEquals("keepOlder", new String(Files.readAllBytes(new File(activity.getFilesDir(), "NAT/notify.nat").toPath())));
        // Only the tapped notification is cancelled; the newer one stays posted.
        assertEquals(1, shadowOf(notificationManager).size());
        assertEquals("Newer", shadowOf(notificationManager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void scheduledNotificationFiresOnItsChannelAndRepeats() throws Exception {
        allowNotifications();
        Context context = activity;
        // By the asserts below, 5 and 10 act as minutes: the first trigger is over 4 minutes ahead
        // and the re-armed one over 9.
        Notifications.ScheduleNotificationToFuture(context, 3, "Daily", "Come back", 0, 0, 0, 0, 5, true, 0, 10, "", "", "", "", "");
        // The pair reads as scheduled and repeating; for the one-time notification below it is
        // "true,false".
        assertEquals("true,true", Notifications.isNotificationScheduledInChannel(context, 3));
        // Channels run from 1 to 20, and channel 3 is now missing from the free list.
        assertEquals("1,2,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20", Notifications.GetListOfFreeNotificationsChannels(context));

        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        long firstTrigger = alarm.getTriggerAtMs();
        assertTrue(firstTrigger - System.currentTimeMillis() > 4 * 60000);
        PendingIntent operation = alarm.operation;
        // Each channel has its own receiver class, named with the channel number.
        assertEquals("xyz.alneno.mtassets.nat.Receivers.OnNotifyChannel_3", shadowOf(operation).getSavedIntent().getComponent().getClassName());

        // Firing the alarm and idling runs the receiver, which posts the notification.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Daily", posted.extras.getString(Notification.EXTRA_TITLE));
        // A repeating notification arms the next alarm when it fires.
        ShadowAlarmManager.ScheduledAlarm rearmed = alarms.peekNextScheduledAlarm();
        assertNotNull(rearmed);
        assertTrue(rearmed.getTriggerAtMs() - System.currentTimeMillis() > 9 * 60000);

        Notifications.CancelScheduledNotification(context, 3);
        assertEquals("false,false", Notifications.isNotificationScheduledInChannel(context, 3));
        // After the cancel, channel 3 is free again.
        assertTrue(Notifications.GetListOfFreeNotificationsChannels(context).startsWith("1,2,3,4"));
    }

    @Test
    public void oneTimeNotificationFreesItsChannelWhenItFires() {
        allowNotifications();
        Notifications.ScheduleNotificationToFuture(activity, 4, "Once", "Hi", 0, 0, 0, 0, 5, false, 0, 0, "", "", "", "", "");
        assertEquals("true,false", Notifications.isNotificationScheduledInChannel(activity, 4));
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Once", shadowOf(notificationManager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // A one-time notification clears its own channel when it fires, with no cancel call
        // needed.
        assertEquals("false,false", Notifications.isNotificationScheduledInChannel(activity, 4));
    }
}
