/*
 * Main game activity on top of the UniWebView plugin base, adding device queries, a store redirect
 * and scheduled local notifications. NotificationMessage registers an AlarmManager broadcast keyed
 * by an id; when it fires, MyLocalNotificationReceiver either posts the notification or, if a
 * random delay was requested, schedules one re-post that has no further delay. Each posted
 * notification sets the static savedNotificationFlag to 1 and stores it in shared preferences.
 * onCreate reloads that flag, GetCanRefreshNewExtraMonster reads it and
 * SetRefreshNewExtraMonsterOver clears it. The store redirect is passed through MyHandler so that
 * it runs on the thread that built the activity.
 */
package com.vellafen.hdxx;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.onevcat.uniwebview.AndroidPlugin;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Init, Login, Logout, Pay, Exit and PostEvent only write a log line here; everything else is real
 * behaviour.
 */
public class MainActivity extends AndroidPlugin {
    /**
     * Id of the thread that ran onCreate, which is the main thread; compare it with GetCurThreadId
     * to tell whether a caller is on that thread.
     */
    private long uiThreadId;
    /**
     * Used as Message.what between InternalDirectToMarket and MyHandler.handleMessage.
     */
    private final int HANDLER_MARKET     = 0;

    protected void Init() {
        Log.i("gzbj","Init Function Need Implement!");
    }
    protected void Login() {
        Log.i("gzbj","Login Function Need Implement!");
    }
    protected void Logout() {
        Log.i("gzbj","Logout Function Need Implement!");
    }
    protected void Pay(final String serverId, final String price, final String name, final String productId, final String platformId,
                       final String goodsId) {
        Log.i("gzbj","Pay Function Need Implement!");
    }
    protected void Exit() {
        Log.i("gzbj","Exit Function Need Implement!");
    }

    protected void PostEvent(String eventName, String paramJson) {
        Log.i("gzbj","PostEvent Function Need Implement!");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Crash reporting is set up before super.onCreate, so a failure inside the base class's
        // setup is already reported.
        CrashReport.initCrashReport(getApplicationContext());
        super.onCreate(savedInstanceState);
        // Test mode replaces the content with a vertical column of four buttons that exercise the
        // notification path and show toasts; both branches then load the same flag and thread id.
        if (IS_TEST_MODE) {
            final LinearLayout mainLayout = new LinearLayout(getApplicationContext());
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setPadding(0, 0, 0, 0);
            mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setContentView(mainLayout);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);

            Button btn = new Button(getApplicationContext());
            btn.setLayoutParams(params);
            btn.setText("通知");
            mainLayout.addView(btn);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ShowToast(getApplicationContext(), "开始通知");
                    CleanNotification(0);
                    // Schedules notification 0 to fire once, 5 s from now (the interval of -1 is
                    // not positive); the 10000 ms random delay then makes the receiver re-post
                    // within another 0–10 s.
                    NotificationMessage(0, "我是标题", "not at all", System.currentTimeMillis()+5000, -1, 10000, "0", "testCat");
                }
            });

            btn = new Button(getApplicationContext());
            btn.setLayoutParams(params);
            btn.setText("取消通知");
            mainLayout.addView(btn);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ShowToast(getApplicationContext(), "取消通知");
                    CleanNotification(0);
                }
            });

            btn = new Button(getApplicationContext());
            btn.setLayoutParams(params);
            btn.setText("获取通知记录");
            mainLayout.addView(btn);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Appends true or false, depending on whether a notification has been posted
                    // since the flag was last cleared.
                    ShowToast(getApplicationContext(), "获取通知记录"+GetCanRefreshNewExtraMonster());
                }
            });

            btn = new Button(getApplicationContext());
            btn.setLayoutParams(params);
            btn.setText("清除通知记录");
            mainLayout.addView(btn);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ShowToast(getApplicationContext(), "清除通知记录");
                    SetRefreshNewExtraMonsterOver();
                }
            });

            // Reloads the flag that the receiver persisted, because a receiver may have posted
            // while no activity instance existed; the default is 0 when the key is missing.
            mSph = new SharedPreferencesHelper(this, SharedPreferencesName);
            savedNotificationFlag = mSph.getInt(SharedPreferencesNotificationName, 0);
            uiThreadId = Thread.currentThread().getId();
            ShowToast(getApplicationContext(), "pid:" + android.os.Process.myPid() + " uiThreadId:" + uiThreadId);
        }
        else {
            mSph = new SharedPreferencesHelper(this, SharedPreferencesName);
            savedNotificationFlag = mSph.getInt(SharedPreferencesNotificationName, 0);
            uiThreadId = Thread.currentThread().getId();
        }
    }

    /**
     * Returns "imsi;imei;iccid" joined by semicolons, or null when no subscriber id is available;
     * the IMEI and ICCID parts can read "null".
     */
    public String getImsi() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        String iccid = tm.getSimSerialNumber();
        String imsi = tm.getSubscriberId();
        if(imsi != null && !imsi.equals("")) return imsi + ";" +imei + ";" + iccid;
        return null;
    }
    /**
     * Reads the MemTotal line of /proc/meminfo, which is given in kB, and returns bytes, or 0 if
     * the file cannot be read.
     */
    public long getTotalMemory() {
        String firstLine;
        String[] fields;
        long totalMemory = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            firstLine = reader.readLine();
            // A line such as "MemTotal:  4000000 kB" splits on runs of whitespace into
            // ["MemTotal:", "4000000", "kB"], so the number is at index 1.
            fields = firstLine.split("\\s+");
            // Multiplying by 1024L does the math in long: 4000000 kB gives 4096000000 bytes, which
            // would overflow an int.
            totalMemory = Integer.parseInt(fields[1]) * 1024L;
            reader.close();
        } catch (IOException e) {
            return totalMemory;
        }
        return totalMemory;

    }
    /**
     * Available system memory in bytes, as reported by ActivityManager.
     */
    public long getAvailMemory() {
        ActivityManager am = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;// 返回当前系统的可用内存
    }

    /**
     * Turns the network class into a label: "2G", "3G", "4G", "WIFI", the unknown label for
     * anything unrecognised, and null when no connection is up.
     */
    public String getCurrentNetworkType() {
        int netType = getNetworkClass();
        String resultNetType = null;
        switch (netType) {
            case NETWORK_CLASS_UNKNOWN:
            default:
                resultNetType = "未知";
                break;
            case NETWORK_CLASS_2_G:
                resultNetType = "2G";
                break;
            case NETWORK_CLASS_3_G:
                resultNetType = "3G";
                break;
            case NETWORK_CLASS_4_G:
                resultNetType = "4G";
                break;
            case NETWORK_CLASS_WIFI:
                resultNetType = "WIFI";
                break;
            case NETWORK_CLASS_UNAVAILABLE:
                resultNetType = null;
                break;
        }
        return resultNetType;
    }

    /**
     * Same numbering as the TelephonyManager NETWORK_TYPE_* codes, so getNetworkType results can
     * be fed straight into getNetworkClassByType.
     */
    public static final int NETWORK_TYPE_UNKNOWN = 0;
    public static final int NETWORK_TYPE_GPRS = 1;
    public static final int NETWORK_TYPE_EDGE = 2;
    public static final int NETWORK_TYPE_UMTS = 3;
    public static final int NETWORK_TYPE_CDMA = 4;
    public static final int NETWORK_TYPE_EVDO_0 = 5;
    public static final int NETWORK_TYPE_EVDO_A = 6;
    public static final int NETWORK_TYPE_1xRTT = 7;
    public static final int NETWORK_TYPE_HSDPA = 8;
    public static final int NETWORK_TYPE_HSUPA = 9;
    public static final int NETWORK_TYPE_HSPA = 10;
    public static final int NETWORK_TYPE_IDEN = 11;
    public static final int NETWORK_TYPE_EVDO_B = 12;
    public static final int NETWORK_TYPE_LTE = 13;
    public static final int NETWORK_TYPE_EHRPD = 14;
    public static final int NETWORK_TYPE_HSPAP = 15;

    /**
     * Negative codes that none of the telephony codes listed here use, so Wi-Fi and no-connection
     * can go through the same switch as cellular types.
     */
    private static final int NETWORK_TYPE_UNAVAILABLE = -1;
    private static final int NETWORK_TYPE_WIFI = -101;

    /**
     * Wi-Fi and unavailable keep the same numbers as their type codes; the others are small class
     * ids from 0 to 3.
     */
    private static final int NETWORK_CLASS_WIFI = -101;
    private static final int NETWORK_CLASS_UNAVAILABLE = -1;
    /** Unknown network class. */
    private static final int NETWORK_CLASS_UNKNOWN = 0;
    /** Class of broadly defined "2G" networks. */
    private static final int NETWORK_CLASS_2_G = 1;
    /** Class of broadly defined "3G" networks. */
    private static final int NETWORK_CLASS_3_G = 2;
    /** Class of broadly defined "4G" networks. */
    private static final int NETWORK_CLASS_4_G = 3;

    /**
     * Groups telephony codes into generations; for example, 8 (HSDPA) gives the 3G class and 13
     * (LTE) gives 4G.
     */
    private int getNetworkClassByType(int networkType) {
        switch (networkType) {
            case NETWORK_TYPE_UNAVAILABLE:
                return NETWORK_CLASS_UNAVAILABLE;
            case NETWORK_TYPE_WIFI:
                return NETWORK_CLASS_WIFI;
            case NETWORK_TYPE_GPRS:
            case NETWORK_TYPE_EDGE:
            case NETWORK_TYPE_CDMA:
            case NETWORK_TYPE_1xRTT:
            case NETWORK_TYPE_IDEN:
                return NETWORK_CLASS_2_G;
            case NETWORK_TYPE_UMTS:
            case NETWORK_TYPE_EVDO_0:
            case NETWORK_TYPE_EVDO_A:
            case NETWORK_TYPE_HSDPA:
            case NETWORK_TYPE_HSUPA:
            case NETWORK_TYPE_HSPA:
            case NETWORK_TYPE_EVDO_B:
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_HSPAP:
                return NETWORK_CLASS_3_G;
            case NETWORK_TYPE_LTE:
                return NETWORK_CLASS_4_G;
            // Any code not listed above, including telephony values above 15, counts as unknown.
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }

    // 获取到activity（wifi,mobile等)
    @SuppressWarnings("deprecation")
    private int getNetworkClass() {
        // Stays unknown when a connection is up but is neither Wi-Fi nor mobile, or when a lookup
        // throws before a value is set.
        int networkType = NETWORK_TYPE_UNKNOWN;
        try {
            final NetworkInfo network = ((ConnectivityManager) getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // The connection must be both available and connected; otherwise it is reported as
            // unavailable, not unknown.
            if (network != null && network.isAvailable()
                    && network.isConnected()) {

                int type = network.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    networkType = NETWORK_TYPE_WIFI;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephonyManager = (TelephonyManager) this
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // Yields one of the telephony codes mirrored above, such as 13 for LTE.
                    networkType = telephonyManager
                            .getNetworkType();
                }
            } else {
                networkType = NETWORK_TYPE_UNAVAILABLE;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Any exception has already been printed, so the class is built from whatever type was set
        // before it.
        return getNetworkClassByType(networkType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Static and false by default; it gates the test buttons in onCreate and every toast sent
     * through ShowToast, including those from the receiver.
     */
    public static Boolean IS_TEST_MODE = false;
    /**
     * Does nothing unless IS_TEST_MODE is set, so calls to it can stay in production paths.
     */
    public static void ShowToast(Context context, String message)
    {
        if(IS_TEST_MODE){
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Can be called from any thread: it only queues a message, and MyHandler performs the redirect
     * on the activity's thread.
     */
    private void InternalDirectToMarket()
    {
        myHandler.sendEmptyMessage(HANDLER_MARKET);

    }

    private void _internalDirectToMarket()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String address = "market://details?id=" + getPackageName();
        intent.setData(Uri.parse(address));
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Market Not Work", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Always returns true.
     */
    private boolean IsUseSdk()
    {
        return true;
    }

    /**
     * Together with GetAndroidUIThreadId, lets a caller check whether it is running on the main
     * thread.
     */
    private long GetCurThreadId()
    {
        return Thread.currentThread().getId();
    }

    private long GetAndroidUIThreadId()
    {
        return uiThreadId;
    }

    /**
     * StopLocation, StartLocation and RefreshLocation have empty bodies.
     */
    private void StopLocation()
    {
    }
    private void StartLocation()
    {
    }

    private void RefreshLocation()
    {

    }

    /**
     * Created in onCreate, so SetRefreshNewExtraMonsterOver must not run before onCreate has
     * finished.
     */
    private SharedPreferencesHelper mSph;
    public static String SharedPreferencesName = "Shanhai";
    public static String SharedPreferencesNotificationName = "Notification";
    /**
     * Action given to random-delay re-post alarms so that their PendingIntent differs from the
     * original alarm's, which has no action.
     */
    private static final String RepostAction = "com.vellafen.hdxx.REPOST";
    /**
     * Static, so the receiver and the activity share it within one process; 1 means a notification
     * was posted, 0 means cleared, and the value is also kept under
     * SharedPreferencesNotificationName.
     */
    public static int savedNotificationFlag = 0;
    public MainActivity()
    {
        // A Handler built without a Looper binds to the constructing thread, which for an activity
        // is the main thread.
        myHandler = new MyHandler();
    }

    private MyHandler myHandler;

    private class MyHandler extends Handler
    {

        public MyHandler()
        {
        }

        // 子类必须重写此方法,接受数据
        @Override
        public void handleMessage(Message msg) {
            // Only HANDLER_MARKET has an effect; any other what value is ignored.
            switch (msg.what)
            {
                case HANDLER_MARKET:
                    _internalDirectToMarket();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * True only when a notification has been posted since the flag was last cleared or loaded as
     * 0.
     */
    public boolean GetCanRefreshNewExtraMonster() {
        if (savedNotificationFlag == 0)
            return false;
        return true;
    }

    /**
     * Clears the flag in memory at once; the stored copy is written later, on the UI thread.
     */
    public void SetRefreshNewExtraMonsterOver() {
        savedNotificationFlag = 0;
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mSph.putInt(SharedPreferencesNotificationName,
                        savedNotificationFlag);
            }
        });
    }

    /**
     * Target of every alarm set by NotificationMessage and of its own re-posts; an intent without
     * extras is ignored.
     */
    public static class MyLocalNotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            //extract the extra-data in the Notification
            if (bundle != null) {
                Intent launchIntent = new Intent();

                // Opens the package's launcher activity; getMainActivityName returns an empty name
                // when the package has no launch intent.
                launchIntent.setClassName(context, getMainActivityName(context));

                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT, so every notification shares one
                // content intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                int icon = getSmallIcon(context);
                String title = bundle.getString("title");
                String msg = bundle.getString("message");

                // Request code of the original alarm, reused for the re-post below; it is 0 when
                // the extra is missing.
                int id = bundle.getInt("id");

                int delayPostRandomTimeMillis = bundle.getInt("delayPostRandomTimeMillis");

                String notificationID = bundle.getString("notificationID");
                String notificationCat = bundle.getString("notificationCat");
                // Zero, negative or missing (getInt gives 0) means post now; re-posts carry -1, so
                // they always take this branch.
                if (delayPostRandomTimeMillis <= 0) {
                    // An empty title, which NotificationMessage sends when given null, falls back
                    // to the app's label.
                    if (title == null || title.equals("")) {
                        title = getDisplayName(context);
                    }

                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification = buildNotification(context, icon, title, msg, pendingIntent, notificationID, notificationCat);

                    // The current time truncated to int is used as the notification id, so
                    // successive posts normally get different ids and do not replace each other.
                    nm.notify((int) System.currentTimeMillis(), notification);

                    //通过SharedPreferences来传输key-value存储数据
                    savedNotificationFlag = 1;

                    // Persists the flag here, because the receiver can run while no activity
                    // exists to save it.
                    SharedPreferencesHelper preferences = new SharedPreferencesHelper(context, SharedPreferencesName);
                    preferences.putInt(SharedPreferencesNotificationName, savedNotificationFlag);
                }
                else
                {
                    // Re-post the same notification after a random delay, without a further delay
                    Intent repostIntent = new Intent(context, MyLocalNotificationReceiver.class);
                    repostIntent.setAction(RepostAction);

                    repostIntent.putExtra("title", title);
                    repostIntent.putExtra("message", msg);
                    repostIntent.putExtra("id", id);
                    repostIntent.putExtra("delayPostRandomTimeMillis", -1);

                    repostIntent.putExtra("notificationID", notificationID);
                    repostIntent.putExtra("notificationCat", notificationCat);
                    // Same request code and receiver class as the original alarm, but an action of
                    // its own: it does not replace a repeating original, and CleanNotification(id)
                    // cancels it too.
                    PendingIntent repostPendingIntent = PendingIntent.getBroadcast(context, id, repostIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // Random offset in [0, delay): with a delay of 10000 and Math.random() giving
                    // 0.37, the re-post fires 3700 ms from now.
                    int millis = (int)(Math.random() * delayPostRandomTimeMillis);
                    alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+millis, repostPendingIntent);

                    MainActivity.ShowToast(context, "等待随机时间后通知! randomMillis:" + millis);
                }
            }

        }
        /**
         * Class name of the package's launcher activity, or "" when the package has no launch
         * intent.
         */
        public static String getMainActivityName(Context context) {
            String pkgName = context.getPackageName();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (intent == null) {
                return "";
            }
            ComponentName cn = intent.getComponent();
            String className = cn.getClassName();
            return className;
        }
        public static String getDisplayName(Context context) {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(context.getApplicationInfo()).toString();
        }
        /**
         * The application icon resource, used as both the small and the large notification icon.
         */
        public static int getSmallIcon(Context context) {
            return context.getApplicationInfo().icon;
        }
        /**
         * Builds the notification in one of three ways depending on the OS version; each branch
         * plays the default sound and cancels the notification when it is tapped.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public static Notification buildNotification(Context context, int icon, String title, String msg, PendingIntent pendingIntent, String notificationID, String notificationCat) {
            Notification.Builder builder;
            Notification notification;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // From Android O on, a notification needs a channel: notificationID becomes the
                // channel id and notificationCat its visible name, and the channel is registered
                // again on each build.
                NotificationChannel mChannel = new NotificationChannel(notificationID, notificationCat, NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.createNotificationChannel(mChannel);
                builder = new Notification.Builder(context);
                builder.setContentIntent(pendingIntent)
                        .setSmallIcon(icon)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setChannelId(notificationID)
                        ;
                notification = builder.build();
            }
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

                // Before Honeycomb there is no Notification.Builder, so the notification is made
                // directly with an empty ticker text.
                notification = new Notification(icon, "",
                        System.currentTimeMillis());
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            } else {

                builder = new Notification.Builder(context);
                builder.setContentIntent(pendingIntent)
                        .setSmallIcon(icon)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentTitle(title)
                        .setContentText(msg);

                // getNotification is the older name of build() on this builder.
                notification = builder.getNotification();
            }

            return notification;
        }
    }

    /**
     * Schedules a broadcast to MyLocalNotificationReceiver; the id is the PendingIntent request
     * code, so scheduling the same id again replaces the earlier alarm and its extras.
     */
    public void NotificationMessage(int id, String title, String msg, long AtTimeMillis, long IntervalMillis, int delayPostRandomTimeMillis, String notificationID, String notificationCat) {

        // A null title is sent as "" so the receiver replaces it with the app label.
        String realTitle = title;
        if (title == null)
            realTitle = "";
        Intent intent = new Intent(MainActivity.this, MyLocalNotificationReceiver.class);

        intent.putExtra("message", msg);
        intent.putExtra("title", realTitle);
        intent.putExtra("id", id);
        intent.putExtra("delayPostRandomTimeMillis", delayPostRandomTimeMillis);

        intent.putExtra("notificationID", notificationID);
        intent.putExtra("notificationCat", notificationCat);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP takes AtTimeMillis as wall-clock time and wakes the device when the alarm is
        // due.
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        // A positive interval makes the alarm repeat; otherwise it fires once at AtTimeMillis

        if (IntervalMillis > 0)
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, AtTimeMillis, IntervalMillis, pendingIntent);
        else
            alarm.set(AlarmManager.RTC_WAKEUP, AtTimeMillis, pendingIntent);
    }

    /**
     * Cancels the alarms for this id; extras are not part of PendingIntent matching, so a bare
     * intent with the same class and request code is enough.
     */
    private void CleanNotification(int id) {
        Intent intent = new Intent(this, MyLocalNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        try {
            // Posts that are already shown are not removed; only pending alarms are cancelled.
            alarm.cancel(pendingIntent);
            // The random-delay re-post has its own action, so it is cancelled as well
            intent.setAction(RepostAction);
            alarm.cancel(PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {

        }
    }
}
