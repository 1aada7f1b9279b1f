/*
 * Keeps a PubNub subscription running in a background service and turns incoming messages into
 * system notifications while the app is not in the foreground. onCreate builds the client from
 * AppConfig keys and subscribes to a global channel plus the user's message-token channel. The
 * listener reduces each message to a "title _ body" string and hands it to a Handler that splits
 * it back for the notification. registerClass diffs the server's class channels against the stored
 * list and changes only the difference. onDestroy unsubscribes and releases the client.
 */
package com.dorderia.familyapp.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import chat.application.JGApplication;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.MeInfoModel;
import com.dorderia.familyapp.models.MessageTokenModel;
import com.dorderia.familyapp.models.UserModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.utils.AppVersionUtils;
import com.utils.CommonUtil;
import com.utils.MyLifecycleHandler;
import com.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.List;

public class PubNubService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onCreate runs only once, so a later start of an already running service is answered with
        // startForeground here; a startForegroundService call must be followed by startForeground.
        if (AppVersionUtils.isUpOreo()){
           setForegroundNotification();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @RequiresApi(api = 26)
    private void setForegroundNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Minimal importance, no lights, no badge and secret lockscreen visibility keep the
        // required foreground notification as unobtrusive as the platform allows.
        NotificationChannel channel = new NotificationChannel("service_normal_id", "service_normal_name", NotificationManager.IMPORTANCE_MIN);
        // 配置通知渠道的属性
        channel.enableLights(false);
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        // 创建通知渠道
        nm.createNotificationChannel(channel);
        Notification notification = new Notification.Builder(this)
                .setChannelId("service_normal_id")
                .setContentTitle(getString(R.string.permission_access_log_title))
                .build();
        // Id 1 is fixed, so the second call from onStartCommand replaces this notification rather
        // than adding another.
        startForeground(1, notification);
    }

    private void showPushNotifyCation(String title, String message) {
        NotificationUtils.showPushNotification(this, title, message);
    }

    /**
     * channels holds the global and user channels subscribed in registerPubNub; classChannels
     * holds the class channels last returned by the server, which registerClass compares against.
     */
    List<String> channels;
    List<String> classChannels;
    PNConfiguration pnConfiguration;
    PubNub pubnub;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both lists must exist before registerPubNub, which adds to channels.
        channels = new ArrayList<>();
        classChannels = new ArrayList<>();
        registerPubNub();
        if (AppVersionUtils.isUpOreo()){
            setForegroundNotification();
        }
    }

    void registerClass() {

        // Reads the current token and user id from the app-wide singletons to ask the server for
        // this user's class channels.
        String channelId = MessageTokenModel.instance(JGApplication.$).getCurrentMessageTokenModel().getChannel_id();
        String userId = MeInfoModel.instance(JGApplication.$).getCurrentMeInfo().getUserId();

        UserModel.instance(JGApplication.$).reqClassChannel(channelId, userId, new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                if (result.isSuccess()) {
                    // The result is cast unchecked, so the call expects a list of channel id
                    // strings.
                    List<String> _classChannels = (List<String>) result.getResult();

                    List<String> _subscribeChannels = new ArrayList<String>();
                    List<String> _unsubscribeChannels = new ArrayList<String>();

                    // Example: stored [a, b], server returns [b, c]; c goes to subscribe, a to
                    // unsubscribe, b is left alone.
                    for (String _channelId : _classChannels) {
                        if (!classChannels.contains(_channelId)) {
                            _subscribeChannels.add(_channelId);
                        }
                    }

                    for (String _channelId : classChannels) {
                        if (!_classChannels.contains(_channelId)) {
                            _unsubscribeChannels.add(_channelId);
                        }
                    }

                    // The stored list is replaced before the PubNub calls, so the next diff starts
                    // from the server's latest answer.
                    classChannels = _classChannels;

                    // Empty lists are skipped so no subscribe or unsubscribe request is sent
                    // without channels.
                    if (_subscribeChannels.size() > 0) {
                        pubnub.subscribe().channels(_subscribeChannels).execute();
                    }
                    if (_unsubscribeChannels.size() > 0) {
                        pubnub.unsubscribe().channels(_unsubscribeChannels).execute();
                    }

                }
            }
        });
    }

    private void registerPubNub() {
        pnConfiguration = new PNConfiguration();
        pnConfiguration.setSubscribeKey(AppConfig.getSubscribeKey());
        pnConfiguration.setPublishKey(AppConfig.getPublishKey());
        pnConfiguration.setOrigin(AppConfig.getPubNubOrigin());
        // TLS is switched on only when the base URL starts with https.
        pnConfiguration.setSecure(AppConfig.getBaseUrl().startsWith("https"));

        pubnub = new PubNub(pnConfiguration);
        // The listener is attached before the single subscribe call at the end, so it is in place
        // when messages start arriving.
        channels.add(AppConfig.getChannel());
        channels.add(MessageTokenModel.instance(JGApplication.$).getCurrentMessageTokenModel().getChannel_id());

        pubnub.addListener(new SubscribeCallback() {
            @Override
            public void status(PubNub pubnub, PNStatus status) {
                if (status.getCategory() == PNStatusCategory.PNUnexpectedDisconnectCategory) {

                } else if (status.getCategory() == PNStatusCategory.PNConnectedCategory) {

                } else if (status.getCategory() == PNStatusCategory.PNReconnectedCategory) {

                } else if (status.getCategory() == PNStatusCategory.PNDecryptionErrorCategory) {

                }
            }

            @Override
            public void message(PubNub pubnub, PNMessageResult message) {

                // Messages without a channel are dropped.
                if (message.getChannel() == null) {
                    return;
                }

                JsonElement msg = message.getMessage();
                // The raw JSON text is the fallback content when the payload matches neither known
                // shape.
                String result = msg.toString();

                Boolean isMessage = false;

                if (msg.isJsonObject()) {
                    JsonObject dic = msg.getAsJsonObject();
                    // Only this shape counts as an in-app message: title from parameters.title,
                    // body from top-level content, and the badge and refresh events fire.
                    if (dic.has("parameters")) {
                        isMessage = true;
                        String title = dic.getAsJsonObject("parameters").get("title").getAsString();
                        String body = dic.get("content").getAsString();
                        title = CommonUtil.handleUnicodeToString(title);
                        body = CommonUtil.handleUnicodeToString(body);
                        // " _ " is the separator the Handler splits on; title "Hi" and body "See
                        // you" become "Hi _ See you".
                        result = title+" _ "+body;

                    } else if (dic.has("pn_apns")) {
                        // APNs-style payload: title and body come from pn_apns.aps.alert, and only
                        // a notification is shown, with no refresh events.
                        isMessage = false;
                        JsonObject alert = dic.getAsJsonObject("pn_apns").getAsJsonObject("aps").getAsJsonObject("alert");
                        String title = alert.get("title").getAsString();
                        String body = alert.get("body").getAsString();

                        title = CommonUtil.handleUnicodeToString(title);
                        body = CommonUtil.handleUnicodeToString(body);
                        result = title+" _ "+body;
                    }
                }

                if (isMessage) {
                    JGApplication.$.fireAppEventListener("update_tab_badge");
                    JGApplication.$.fireAppEventListener("refresh_message");
                }

                // In the foreground nothing is shown; the refresh events above are the only
                // signal.
                if (MyLifecycleHandler.isApplicationInForeground()) {

                } else {
                    //程序在后台时发送推送通知
                    notifyUser(result);
                }
            }

            @Override
            public void presence(PubNub pubnub, PNPresenceEventResult presence) {

            }


        });

        pubnub.subscribe().channels(channels).execute();
    }

    /**
     * Splits on " _ ": "Hi _ See you" shows title "Hi", body "See you"; text without the separator
     * shows the app name as title and the whole text as body; for "A _ B _ C" only A and B are
     * used.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String pnMsg = msg.obj.toString();
            if (!TextUtils.isEmpty(pnMsg)) {

                String[] strs = pnMsg.split(" _ ");
                if (strs.length > 1) {
                    showPushNotifyCation(strs[0],strs[1]);
                }else{
                    showPushNotifyCation(JGApplication.$.getContext().getString(R.string.app_name), pnMsg);
                }
            }
        }
    };

    private void notifyUser(Object message) {
        Message msg = handler.obtainMessage();
        try {
            // A non-String message throws ClassCastException, which is caught and logged, so no
            // notification is shown.
            String obj = (String) message;
            msg.obj = obj;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes from every channel before the client is destroyed.
        pubnub.unsubscribeAll();
        pubnub.destroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
