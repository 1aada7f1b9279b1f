/*
 * Posts a push notification that, when tapped, opens HomeActivity the way a launcher tap does.
 * showPushNotification gets the framework NotificationManager, builds the notification with the
 * app icon, ticker, title and text, and attaches a PendingIntent. getNotificationManager
 * separately keeps a lazily created NotificationManagerCompat.
 */
package com.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.HomeActivity;

public class NotificationUtils {

    /**
     * 备用通知id
     */
    public static int GENERAL_NOTI_ID = 100;

    private static NotificationManagerCompat mNotificationManager;

    /**
     * Created once from the first context passed in; later calls return the cached instance and
     * ignore their context.
     */
    private static NotificationManagerCompat getNotificationManager(Context context) {
        if (mNotificationManager == null) {
            mNotificationManager = NotificationManagerCompat.from(context);
        }
        return mNotificationManager;
    }

    /**
     * 常驻通知栏
     */
    public static final int OFFLINE_NOTI_ID = 0x10;

    /**
     * 通用推送消息展示
     * 1. 网络推送消息
     */
    public static void showPushNotification(Context context, String title, String message) {
        NotificationManager barmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setTicker(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis());
        // MAIN plus LAUNCHER, with NEW_TASK and RESET_TASK_IF_NEEDED, makes the tap act like
        // starting the app from the launcher.
        Intent appIntent = new Intent(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName(context, HomeActivity.class);
        appIntent.setComponent(cn);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // update it in place.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Below API 16, build() is never reached and nothing is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification notice = builder.setContentIntent(contentIntent)
                    .setContentTitle(title)
                    .setContentText(message)
                    .build();
            // A plain assignment leaves auto-cancel as the only flag, so a tap also dismisses the
            // notification.
            notice.flags = Notification.FLAG_AUTO_CANCEL;
            // The fixed id 10 means a new push replaces the one still shown rather than adding a
            // second.
            barmanager.notify(10, notice);
        }
    }
}
