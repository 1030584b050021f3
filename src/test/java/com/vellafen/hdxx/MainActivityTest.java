/*
 * Robolectric tests drive MainActivity the way the game does, through a real launch and through
 * methods that other threads or reflection call. Alarms are read back from the AlarmManager shadow
 * and fired by sending their PendingIntent and idling the main looper, which runs the receiver.
 * Assertions then read posted notifications and the saved preferences flag. MainActivity's static
 * flags persist between tests, so every test resets them first.
 */
package com.vellafen.hdxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both fields are static, so a value set by one test would otherwise carry into the next
        // launch.
        MainActivity.savedNotificationFlag = 0;
        MainActivity.IS_TEST_MODE = false;
    }

    @After
    public void tearDown() {
        // Reset again after each test, so a test that turned test mode on leaves it off even when
        // it fails partway.
        MainActivity.IS_TEST_MODE = false;
    }

    private MainActivity launch() {
        // setup() runs create, start, postCreate, resume and visible, so everything onCreate does
        // has happened before the test continues.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Calls a method by name, as Unity's Java bridge does, private ones included. */
    private static Object call(MainActivity activity, String name, Object... args) throws Exception {
        // Takes the first declared method whose name matches, whatever its parameter types. Boxed
        // arguments are unboxed by invoke, so call(activity, "CleanNotification", 4) reaches an
        // int parameter. A method that throws surfaces as InvocationTargetException.
        for (Method method : MainActivity.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(activity, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Calls a method by name from a thread other than the UI thread; returns its result and that thread's id. */
    private static Object[] callFromWorker(MainActivity activity, String name) throws Exception {
        // Slot 0 holds the method's result, or the exception it threw, and slot 1 holds the
        // worker's id. join() makes the worker's writes visible here.
        final Object[] result = new Object[2];
        Thread worker = new Thread(() -> {
            try {
                result[0] = call(activity, name);
            } catch (Exception e) {
                result[0] = e;
            }
        });
        worker.start();
        worker.join();
        result[1] = worker.getId();
        return result;
    }

    private List<ScheduledAlarm> alarms() {
        // Tests index this list in the order the alarms were set.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static Intent intentOf(ScheduledAlarm alarm) {
        // The Intent stored in the PendingIntent's shadow, which carries the extras MainActivity
        // put on the alarm.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private static void fire(ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        // The broadcast is only queued by send(); idling the main looper runs the receiver before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private int savedFlag() {
        // Reads the same file and key that MainActivity's record uses. The default of -1 separates
        // "never written" from a stored 0.
        return app.getSharedPreferences("Shanhai", Context.MODE_PRIVATE).getInt("Notification", -1);
    }

    @Test
    public void launchStartsCrashReportingAndRecordsTheUiThread() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry in the manifest resolves to MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());

        MainActivity activity = launch();
        // Launching replaces the default uncaught-exception handler with one from the
        // crash-reporting package.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("com.tencent.bugly"));
        // Robolectric runs the activity on the test thread, so the recorded UI thread id equals
        // this thread's id.
        assertEquals(Thread.currentThread().getId(), call(activity, "GetAndroidUIThreadId"));
        assertEquals(true, call(activity, "IsUseSdk"));
        Object[] fromWorker = callFromWorker(activity, "GetCurThreadId");
        // GetCurThreadId reports the calling thread: the worker's own id, which is compared as a
        // Long with the id taken after join.
        assertEquals(fromWorker[1], fromWorker[0]);
    }

    @Test
    public void testModeButtonsScheduleCancelReportAndClear() throws Exception {
        // Set before launch, because onCreate reads this flag when it builds the buttons and shows
        // the toast.
        MainActivity.IS_TEST_MODE = true;
        MainActivity activity = launch();
        assertTrue(ShadowToast.getTextOfLatestToast().matches("pid:\\d+ uiThreadId:" + Thread.currentThread().getId()));
        // The content view's first child is the layout that holds the four buttons, in order:
        // notify, cancel, report, clear.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, layout.getChildCount());
        Button notify = (Button) layout.getChildAt(0);
        Button cancel = (Button) layout.getChildAt(1);
        Button report = (Button) layout.getChildAt(2);
        Button clear = (Button) layout.getChildAt(3);
        assertEquals("通知", notify.getText().toString());

        long before = System.currentTimeMillis();
        notify.performClick();
        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        // The alarm is set for the click time plus 5000 ms. For example, a click between 1000 and
        // 1003 must give a trigger time between 6000 and 6003.
        assertTrue(alarm.triggerAtTime >= before + 5000 && alarm.triggerAtTime <= System.currentTimeMillis() + 5000);
        assertEquals(10000, intentOf(alarm).getIntExtra("delayPostRandomTimeMillis", 0));
        assertEquals("0", intentOf(alarm).getStringExtra("notificationID"));
        assertEquals("取消通知", cancel.getText().toString());
        cancel.performClick();
        assertTrue(alarms().isEmpty());

        // The report button's toast shows the static flag, so setting it to 1 gives the "true"
        // text.
        MainActivity.savedNotificationFlag = 1;
        report.performClick();
        assertEquals("获取通知记录true", ShadowToast.getTextOfLatestToast());
        clear.performClick();
        // Idled before checking, so anything the clear action posted to the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("清除通知记录", ShadowToast.getTextOfLatestToast());
        // 0 rather than the -1 default, so clear wrote the key rather than removing it.
        assertEquals(0, savedFlag());
    }

    @Test
    public void notificationMessageSchedulesOneShotOrRepeatingAlarms() {
        MainActivity activity = launch();
        // The arguments are id, title, text, trigger time, interval, random delay, channel and
        // category. An interval of -1 gives a one-shot alarm.
        activity.NotificationMessage(1, null, "once", 1000L, -1, 0, "c", "cat");
        activity.NotificationMessage(2, "t", "again", 2000L, 60000L, 0, "c", "cat");
        List<ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).type);
        assertEquals(0, alarms.get(0).interval);
        // A null title is stored on the alarm's Intent as the empty string.
        assertEquals("", intentOf(alarms.get(0)).getStringExtra("title"));
        assertEquals(2000L, alarms.get(1).triggerAtTime);
        assertEquals(60000L, alarms.get(1).interval);
    }

    @Test
    public void receiverPostsNotificationsAndRepostsAfterARandomDelay() throws Exception {
        MainActivity activity = launch();
        activity.NotificationMessage(3, "Title", "Text", 1000L, -1, 0, "chan", "Cat");
        fire(alarms().get(0));
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("chan", notification.getChannelId());
        // The small icon is the app's own icon, and tapping the notification opens MainActivity.
        assertEquals(app.getApplicationInfo().icon, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Posting also stores 1 in the preferences record.
        assertEquals(1, savedFlag());

        Thread.sleep(5);
        // A nonzero random delay (10000 ms) changes what firing does: the alarm reposts instead of
        // posting.
        activity.NotificationMessage(4, null, "Later", 1000L, 60000L, 10000, "chan", "Cat");
        long firedAt = System.currentTimeMillis();
        fire(alarms().get(1));
        assertEquals(1, posted().size());
        // Firing posts nothing yet. The repeating alarm stays at index 1, and a third, one-shot
        // alarm is added.
        assertEquals(3, alarms().size());
        assertEquals(60000L, alarms().get(1).interval);
        ScheduledAlarm repost = alarms().get(2);
        // The repost carries -1 as its delay, so firing it posts at once instead of delaying
        // again.
        assertEquals(-1, intentOf(repost).getIntExtra("delayPostRandomTimeMillis", 0));
        // The repost falls at the fire time plus less than the random delay. For example, firing
        // at 50000 gives a trigger time in [50000, 60000).
        assertTrue(repost.triggerAtTime >= firedAt && repost.triggerAtTime < firedAt + 10000);
        fire(repost);
        assertEquals(2, posted().size());
        for (Notification later : posted()) {
            if ("Later".equals(later.extras.getString(Notification.EXTRA_TEXT))) {
                // A null title is shown as "hdxx" when the notification is posted.
                assertEquals("hdxx", later.extras.getString(Notification.EXTRA_TITLE));
            }
        }

        call(activity, "CleanNotification", 4);
        // Cancelling id 4 removes both of its alarms, the repeating one and the repost, and leaves
        // only id 3's alarm.
        assertEquals(1, alarms().size());

        app.sendBroadcast(new Intent(app, MainActivity.MyLocalNotificationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // A broadcast without the alarm's extras posts nothing.
        assertEquals(2, posted().size());
    }

    @Test
    public void cleanNotificationCancelsOnlyThatIdsAlarm() throws Exception {
        MainActivity activity = launch();
        activity.NotificationMessage(5, "a", "a", 1000L, -1, 0, "c", "cat");
        fire(alarms().get(0));
        activity.NotificationMessage(6, "b", "b", 1000L, 60000L, 0, "c", "cat");
        call(activity, "CleanNotification", 5);
        assertEquals(1, alarms().size());
        assertEquals(6, intentOf(alarms().get(0)).getIntExtra("id", 0));
        // Cancelling an id's alarm leaves a notification already posted for that id in place.
        assertEquals(1, posted().size());
    }

    @Test
    public void notificationRecordIsSetClearedAndKeptAcrossLaunches() throws Exception {
        MainActivity activity = launch();
        assertEquals(false, activity.GetCanRefreshNewExtraMonster());
        activity.NotificationMessage(7, "a", "a", 1000L, -1, 0, "c", "cat");
        fire(alarms().get(0));
        assertEquals(true, activity.GetCanRefreshNewExtraMonster());
        // Cleared, so the next launch must take its answer from the saved preferences and not from
        // the static field.
        MainActivity.savedNotificationFlag = 0;
        assertEquals(true, launch().GetCanRefreshNewExtraMonster());

        activity.SetRefreshNewExtraMonsterOver();
        assertEquals(false, activity.GetCanRefreshNewExtraMonster());
        // Idled so that the write made by SetRefreshNewExtraMonsterOver has finished before the
        // relaunch reads it.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity.savedNotificationFlag = 1;
        // The saved 0 wins over the static 1 on launch.
        assertEquals(false, launch().GetCanRefreshNewExtraMonster());
    }

    @Test
    public void deviceInformation() throws Exception {
        // Granted before launch, because getImsi reads phone identifiers that need this
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = launch();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("460001");
        shadowOf(telephony).setDeviceId("imei1");
        shadowOf(telephony).setSimSerialNumber("iccid1");
        // Joins subscriber id, device id and SIM serial with semicolons.
        assertEquals("460001;imei1;iccid1", activity.getImsi());
        shadowOf(telephony).setSubscriberId(null);
        // A missing subscriber id makes the whole result null.
        assertNull(activity.getImsi());

        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", "");
        // Reads the host's /proc/meminfo, so the expected value is the first line's number of kB
        // times 1024. For example, 16000 kB gives 16384000.
        assertEquals(Long.parseLong(memTotal) * 1024, activity.getTotalMemory());
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = 123456789L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        assertEquals(123456789L, activity.getAvailMemory());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi is reported without looking at the mobile subtype.
        assertEquals("WIFI", activity.getCurrentNetworkType());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        int[] types = {TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_NR};
        // Mobile subtypes map to generation labels, and NR falls through to the last label.
        String[] expected = {"2G", "3G", "4G", "未知"};
        for (int i = 0; i < types.length; i++) {
            shadowOf(telephony).setNetworkType(types[i]);
            assertEquals(expected[i], activity.getCurrentNetworkType());
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the result is null.
        assertNull(activity.getCurrentNetworkType());
    }

    @Test
    public void marketPageOpensOnTheUiThreadOrToastsWhenNoStoreCanOpenIt() throws Exception {
        MainActivity activity = launch();
        assertNull(callFromWorker(activity, "InternalDirectToMarket")[0]);
        // Called off the UI thread, the method starts nothing itself: the start is posted and only
        // happens once the main looper idles.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.vellafen.hdxx", market.getDataString());

        // With this set, starting an activity that nothing resolves throws, and the method turns
        // that into the toast checked below.
        shadowOf(app).checkActivities(true);
        call(activity, "InternalDirectToMarket");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());
    }
}
