/*
 * Runs one Robolectric scenario with no assertions: it launches MainActivity, schedules a
 * notification, fires its alarm, then prints the posted notifications and the device queries.
 */
package com.vellafen.hdxx;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android launches MainActivity, then this plays the Unity scripts' part, calling its
 * methods as the game does and firing the scheduled alarm as the AlarmManager would.
 * Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The trigger is 5 seconds ahead, the interval of -1 makes it one-shot, and the random
        // delay of 0 makes firing post directly.
        activity.NotificationMessage(1, "Daily reward", "Your reward is ready", System.currentTimeMillis() + 5000, -1, 0, "1", "rewards");
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Sending the soonest alarm's PendingIntent delivers it now, without waiting the 5
        // seconds.
        shadowOf(alarmManager).peekNextScheduledAlarm().operation.send();
        // The receiver runs only once the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
            System.out.println("posted notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getString(Notification.EXTRA_TEXT) + " on channel " + notification.getChannelId());
        }
        // Prints true, because posting the notification saved the record.
        System.out.println("GetCanRefreshNewExtraMonster: " + activity.GetCanRefreshNewExtraMonster());
        System.out.println("getTotalMemory: " + activity.getTotalMemory());
        System.out.println("getAvailMemory: " + activity.getAvailMemory());
        System.out.println("getCurrentNetworkType: " + activity.getCurrentNetworkType());
    }
}
