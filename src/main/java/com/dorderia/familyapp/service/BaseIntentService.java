/*
 * Base for IntentService subclasses that on Oreo and later go foreground as soon as they are
 * created, so they can be started with startForegroundService. onHandleIntent does nothing here;
 * subclasses supply the work. nm is set only when the foreground notification was created, and
 * onDestroy uses it as the sign that stopForeground is needed.
 */
package com.dorderia.familyapp.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dorderia.familyapp.R;
import com.utils.AppVersionUtils;

public class BaseIntentService extends IntentService {

    /**
     * Non-null only after setForegroundNotification ran, that is on Oreo and later.
     */
    private NotificationManager nm;
    public BaseIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (AppVersionUtils.isUpOreo()){
            setForegroundNotification();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes only this service's foreground notification; the app's other notifications stay.
        if (nm != null){
            stopForeground(true);
        }
    }

    /**
     * NewApi is suppressed because the only caller checks isUpOreo first.
     */
    @SuppressLint("NewApi")
    private void setForegroundNotification()  {
            nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Uses the same channel id and notification id 1 as PubNubService, but with default
            // importance.
            NotificationChannel channel = new NotificationChannel("service_normal_id", "service_normal_name", NotificationManager.IMPORTANCE_DEFAULT);
            // 创建通知渠道
            nm.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(this)
                    .setChannelId("service_normal_id")
                    .setContentTitle(getString(R.string.permission_access_log_title))
                    .build();
            startForeground(1, notification);
    }
}
