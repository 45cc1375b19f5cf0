/*
 * Builds the Notification shown for background location work, taking each optional setting from a
 * fastjson object and using a default when a key is absent. On Android 8.0 and later it first
 * creates a notification channel once per process, with the app's package name as its id, and then
 * builds against that channel. The cached NotificationManager and the created flag are static, so
 * all calls share them. Icon and title come from the app's own package info, and tapping the
 * notification opens PandoraEntryActivity. Any failure while building is printed and the method
 * returns null, so callers must handle null.
 */
package com.velrotor.amap.loc.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.PandoraEntryActivity;

public class NotificationUtil {
    public static final int NOTIFY_ID = 2001;
    private static final String NOTIFICATION_CHANNEL_NAME = "AMapBackgroundLocation";
    /**
     * Set only after createNotificationChannel succeeds, so later calls skip channel setup. Values
     * for enableLights, lightColor and showBadge in later options have no effect until the process
     * restarts.
     */
    private static boolean isCreatedChannel = false;
    private static NotificationManager notificationManager = null;

    public static Notification buildNotification(Context context, JSONObject option) {
        try {
            Context applicationContext = context.getApplicationContext();
            Notification.Builder builder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0+
                if (notificationManager == null) {
                    notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                }
                String packageName = applicationContext.getPackageName();
                if (!isCreatedChannel) { // 避免重复创建 NotificationChannel
                    // 创建一个 NotificationChannel
                    NotificationChannel channel = new NotificationChannel(
                            packageName, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT
                    );
                    channel.enableLights(getBooleanValue(option, "enableLights", true));
                    // Color.parseColor throws on a string it cannot parse, such as "blue?". The
                    // outer catch then makes the whole method return null.
                    channel.setLightColor(Color.parseColor(getString(option, "lightColor", "#0000FF")));
                    channel.setShowBadge(getBooleanValue(option, "showBadge", true));
                    // 通知 NotificationManager
                    notificationManager.createNotificationChannel(channel);

                    isCreatedChannel = true;
                }
                // 创建 Notification.Builder
                builder = new Notification.Builder(applicationContext, packageName);
            } else {
                builder = new Notification.Builder(applicationContext);
            }
            // 设置通知图标、标题和内容
            int smallIcon = 0;
            String appName = "应用";
            try {
                PackageManager packageManager = applicationContext.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(applicationContext.getPackageName(), 0);
                smallIcon = packageInfo.applicationInfo.icon;
                appName = applicationContext.getResources().getString(packageInfo.applicationInfo.labelRes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An explicit contentTitle takes priority over the app name. For example, option
            // {"contentTitle":"Tracking"} gives the title "Tracking" whatever the app label is.
            String contentTitle = getString(option, "contentTitle", appName);
            String contentText = getString(option, "contentText", "正在后台运行");
            builder.setSmallIcon(smallIcon);
            builder.setContentTitle(contentTitle);
            builder.setContentText(contentText);
            builder.setWhen(System.currentTimeMillis());
            Intent intent = new Intent(context, PandoraEntryActivity.class);
            // Request code 0, so each call targets the same PendingIntent slot for this activity.
            // Android 12+ requires a mutability flag; the intent is never filled in, so immutable.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, flags));
            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the app label from its string resource, or "" when the lookup throws. That happens,
     * for example, when labelRes is 0 because the manifest label is a literal string rather than a
     * resource.
     */
    public static String getAppName(Context context) {
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appName = context.getResources().getString(packageInfo.applicationInfo.labelRes);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * A key that is present always takes priority over the default, even when it maps to null;
     * fastjson's getBooleanValue then yields false.
     */
    public static boolean getBooleanValue(JSONObject jsonObject, String key, boolean defaultValue) {
        if (jsonObject != null && jsonObject.containsKey(key)) {
            return jsonObject.getBooleanValue(key);
        }
        return defaultValue;
    }

    /**
     * Same lookup rule as above: a key present with a null value returns null, not the default.
     */
    public static String getString(JSONObject jsonObject, String key, String defaultValue) {
        if (jsonObject != null && jsonObject.containsKey(key)) {
            return jsonObject.getString(key);
        }
        return defaultValue;
    }

}
