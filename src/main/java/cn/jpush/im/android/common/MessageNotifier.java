/*
 * Turns incoming raw and sync messages into message entities, starts any media download they need,
 * and then handles each one once its media is ready: handleMessage fetches missing user or group
 * details, posts an event on the EventBus and may show a system notification. All calls share one
 * lazily created instance, whose `sending` flag decides whether a ready message is queued in
 * `cache` or handled at once. Until startSending is called, ready messages pile up in `cache`;
 * startSending drains them on a new thread. clearNotifications resets the flag and empties the
 * queue, so messages queue again until the next startSending.
 */
package cn.jpush.im.android.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.im.android.AppContext;
import cn.jpush.im.android.IMConfig;
import cn.jpush.im.android.async.Task;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.CompoundContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.ChatRoomMessageEvent;
import cn.jpush.im.android.api.event.MessageBaseEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.protocol.proto.ReceiveProto.RawMessage;
import cn.jpush.im.android.protocol.proto.SyncProto.SyncMessage;
import cn.jpush.im.android.protocol.proto.SyncProto.SyncMessageBody;
import cn.jpush.im.android.protocol.proto.ReceiptProto.MessageReceipt;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.conversation.GroupInfo2;
import cn.jpush.im.android.conversation.MessageEntity;
import cn.jpush.im.android.conversation.UserEntity;
import cn.jpush.im.android.conversation2.ConversationManager;
import cn.jpush.im.android.conversation2.GroupInfoCache;
import cn.jpush.im.android.conversation2.UserInfoManager;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.helpers.IMReceiver;
import cn.jpush.im.android.message.FeatureFlags;
import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.message.MessageConverter;
import cn.jpush.im.android.message.download.TaskDispatcher;
import cn.jpush.im.android.tasks.GetGroupInfoTask;
import cn.jpush.im.android.tasks.GetGroupMembersTask;
import cn.jpush.im.android.tasks.GetUserInfoTask;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MessageNotifier {

    /**
     * Lookup table used by index everywhere in the outer class; entry 0 is the tag passed as the
     * first argument of every outer-class Logger call, and the other entries supply log text,
     * intent extra keys, reflective names and notification wording.
     */
    private static final String[] strings = decodeStrings(53, 76, 3, 118, 127, 63);

    // strings used by the thread that drains the pending queue
    private static final String[] drainStrings = decodeStrings(2, 60, 109, 39, 43, 119);

    // strings used by the media download callback
    private static final String[] downloadStrings = decodeStrings(2, 54, 37, 13, 51, 85);

    // Decodes the obfuscated string table: each character is XORed with a five-value key cycle,
    // and the first character is always decoded.
    private static String[] decodeStrings(int count, int key0, int key1, int key2, int key3, int key4) {
        String[] result = new String[count];
        for (int n = 0; n < count; n++) {
            char[] chars = "".toCharArray();
            int length = chars.length;
            int j = 0;
            do {
                int key;
                // The key is picked by character position modulo 5, so position 7 uses key2 and
                // position 10 starts the cycle again with key0.
                switch (j % 5) {
                    case 0:
                        key = key0;
                        break;
                    case 1:
                        key = key1;
                        break;
                    case 2:
                        key = key2;
                        break;
                    case 3:
                        key = key3;
                        break;
                    default:
                        key = key4;
                        break;
                }
                chars[j] = (char) (key ^ chars[j]);
                j++;
            } while (j < length);
            // Interning lets equal decoded entries share one String instance.
            result[n] = new String(chars).intern();
        }
        return result;
    }

    /**
     * Runs when a media download started by downloadMedia ends, records the result on the message,
     * and then passes the message to enqueueDownload, so a message with media is handled only
     * after its download finishes.
     */
    private final class MediaDownloadCallback extends DownloadCompletionCallback {
        private MessageEntity message;
        /**
         * Replayed as the `notify` argument of enqueueDownload; the constructor overwrites both
         * defaults.
         */
        private boolean notifyOnComplete = true;
        /**
         * Becomes handleMessage's autoDownload: when false, handleMessage neither adds the message
         * id to the conversation nor posts the message event.
         */
        private boolean autoDownload = true;

        MediaDownloadCallback(MessageEntity message, boolean notifyOnComplete, boolean autoDownload) {
            super(false);
            this.message = message;
            this.notifyOnComplete = notifyOnComplete;
            this.autoDownload = autoDownload;
        }

        @Override
        public void onComplete(int status, String desc, File file) {
            String targetId = message.getTargetID();
            ConversationType type = message.getTargetType();
            // A null conversation returns early here, so that message never reaches
            // enqueueDownload and is never handled or notified.
            ConversationImpl conversation = ConversationManager.getInstance()
                    .getOrCreateConversation(type, targetId, message.getTargetAppKey());
            if (conversation == null) {
                Logger.warn(downloadStrings[0], downloadStrings[1]);
                return;
            }

            // Compound content handles its own parts, so only single-media content gets its local
            // path and status updated here.
            if (!(message.getContent() instanceof CompoundContent)) {
                MessageStatus messageStatus = MessageStatus.receive_success;
                // Status 0 counts as success: an image stores the file as its local thumbnail
                // path, a voice message as its local path, and the changed content is written back
                // through the conversation.
                if (status == 0) {
                    switch (message.getContentType()) {
                        case image:
                            ((ImageContent) message.getContent()).setLocalThumbnailPath(file.getAbsolutePath());
                            break;
                        case voice:
                            ((VoiceContent) message.getContent()).setLocalPath(file.getAbsolutePath());
                            break;
                    }
                    conversation.updateMessageContent(message, message.getContent());
                } else {
                    messageStatus = MessageStatus.receive_fail;
                }

                // Only received messages get their status changed; for other directions the status
                // is left as it was.
                if (MessageDirect.receive == message.getDirect()) {
                    conversation.updateMessageStatus(message, messageStatus);
                }
            }

            // The message is enqueued even when the download failed, so it is still handled and
            // may still produce a notification.
            enqueueDownload(message, notifyOnComplete, autoDownload);
        }
    }

    /**
     * Holds the arguments of one deferred handleMessage call until startSending drains the queue.
     */
    private final class NotifyTask {
        public MessageEntity message;
        boolean notify;
        boolean autoDownload;

        public NotifyTask(MessageEntity message, boolean notify, boolean autoDownload) {
            this.message = message;
            this.notify = notify;
            this.autoDownload = autoDownload;
        }
    }

    private static MessageNotifier instance;

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance and one
     * queue.
     */
    public synchronized static MessageNotifier getInstance() {
        if (instance == null) {
            instance = new MessageNotifier();
        }
        return instance;
    }

    private ApplicationInfo appInfo;

    /**
     * Time in milliseconds of the last notification that was allowed sound, vibration or lights;
     * showNotification uses it for its 5-second window.
     */
    private long lastNotifyTime = 0L;

    /**
     * Messages that became ready before startSending; drained in FIFO order by startSending and
     * emptied by clearNotifications.
     */
    private TaskQueue cache = new TaskQueue();

    /**
     * False until startSending; while false, enqueueDownload queues instead of handling.
     */
    private AtomicBoolean sending = new AtomicBoolean(false);

    private NotificationManager notificationManager;

    private MessageNotifier() {
        // The system service name comes from the table; the manager is kept for posting and
        // cancelling notifications.
        notificationManager = (NotificationManager) AppContext.context.getSystemService(strings[12]);


        String channelId = strings[10];
        CharSequence channelName = strings[10];
        // On API 26 and above, a class named by the table is built reflectively from the id, name
        // and importance value 3, then passed to a manager method also named by the table; any
        // reflection failure is only printed and construction goes on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Class<?> channelClass = Class.forName(strings[11]);
                Constructor<?> channelConstructor = channelClass.getConstructor(String.class, CharSequence.class, int.class);
                final int IMPORTANCE_DEFAULT = 3;
                Object channel = channelConstructor.newInstance(channelId, channelName, IMPORTANCE_DEFAULT);  //创建对应实例
                notificationManager.getClass().getMethod(strings[9], channelClass).invoke(notificationManager, channel);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }

        // Kept for its icon, which becomes the small and large icon of every notification.
        appInfo = AppContext.context.getApplicationInfo();
    }

    /**
     * Receive path for one sync message: checks a feature flag, converts it, and starts its media
     * download, returning the entity before that download finishes.
     */
    private MessageEntity buildReceivedMessage(SyncMessage syncMsg, boolean notify, int fromType) {
        // With the flag off nothing is converted and null is returned.
        if (!FeatureFlags.isEnabled(strings[18])) {
            Logger.info(strings[0], strings[17]);
            return null;
        }

        SyncMessageBody msgContent = syncMsg.getContent();
        Logger.debug(strings[0],
                new StringBuilder(strings[13]).append(msgContent.getMsgBody().toStringUtf8()).toString());
        Logger.debug(strings[0],
                new StringBuilder(strings[15]).append(syncMsg.getMsgId()).append(strings[14]).append(syncMsg.getFromUid()).append(strings[16]).append(syncMsg.getMsgType()).toString());
        MessageEntity message = (MessageEntity) MessageConverter.fromSyncMessage(syncMsg, fromType);
        // Thumbnails are requested and the download is asynchronous (sync false); the callback
        // later enqueues with autoDownload true.
        boolean hasMedia = downloadMedia(message, notify, true, false);
        if (!hasMedia) {
            // no media to download, handle the message right away
            enqueueDownload(message, notify, true);
        }
        return message;
    }

    /**
     * Despite its name, queues the message for handling or handles it at once, depending on
     * whether startSending has run.
     */
    private void enqueueDownload(MessageEntity message, boolean notify, boolean autoDownload) {
        // Before startSending the message waits in `cache`; after it, handleMessage runs on the
        // calling thread.
        if (!sending.get()) {
            Logger.debug(strings[0], new StringBuilder(strings[8]).append(cache.count).toString());
            cache.add(new NotifyTask(message, notify, autoDownload));
        } else {
            Logger.debug(strings[0], strings[7]);
            handleMessage(message, notify, autoDownload);
        }
    }

    /**
     * Starts the download that suits the content type and returns whether one was started; when
     * true, the caller must not enqueue the message, since the callback does it on completion. Any
     * other content type starts nothing and returns false.
     */
    private boolean downloadMedia(MessageEntity message, boolean notify, boolean downloadThumbnail, boolean sync) {
        boolean hasMedia = false;
        TaskDispatcher dispatcher = new TaskDispatcher();
        MediaDownloadCallback callback = new MediaDownloadCallback(message, notify, downloadThumbnail);
        // Images fetch only a thumbnail sized from the content's width and height; the `sync`
        // argument is passed through to the dispatcher.
        if (message.getContent() instanceof ImageContent) {
            ImageContent imgContent = (ImageContent) message.getContent();
            dispatcher.downloadThumbnail(message, imgContent.getWidth(), imgContent.getHeight(), imgContent.getMediaID(), callback, sync);
            hasMedia = true;
        } else if (message.getContent() instanceof VoiceContent) {
            VoiceContent voiceContent = (VoiceContent) message.getContent();
            dispatcher.downloadVoice(message, voiceContent.getMediaID(), callback, sync);
            hasMedia = true;
        } else if (message.getContent() instanceof CompoundContent) {
            ((CompoundContent) message.getContent()).autoDownloadWhenMsgReceived(message, callback);
            hasMedia = true;
        }

        // `downloadThumbnail` only reaches the callback's autoDownload; it does not choose what is
        // downloaded here.
        return hasMedia;
    }

    /**
     * Builds and posts one system notification for a message, unless global or per-conversation
     * do-not-disturb, a flag on the message, its being in the current conversation, the
     * do-not-disturb time bit or custom-message rules forbid it.
     */
    private void showNotification(MessageEntity message) {
        // A global switch on the application context disables all notifications before any other
        // check.
        if (AppContext.notificationDisabled) {
            Logger.debug(strings[0], strings[49]);
            return;
        }
        boolean enabled = false;
        boolean globalNoDisturb = 1 == IMConfig.getNoDisturbGlobal();
        boolean conversationNoDisturb = false;
        ConversationType type = message.getTargetType();
        String key;
        // The conversation key is target id plus app key for single chats but the bare target id
        // otherwise; it must match how AppContext.currentConversationKey is built, or the message
        // would count as being outside the open conversation.
        if (ConversationType.single == type) {
            key = message.getTargetID() + message.getTargetAppKey();
            conversationNoDisturb = 1 == ((UserInfo) message.getTargetInfo()).getNoDisturb();
        } else {
            // GroupInfo
            key = message.getTargetID();
            conversationNoDisturb = 1 == ((GroupInfo) message.getTargetInfo()).getNoDisturb();
        }
        boolean messageShowNotification = true;
        if (message.getSendingOptions() != null) {
            messageShowNotification = message.getSendingOptions().isShowNotification();
        }

        boolean isCurrentConversation = key.equals(AppContext.currentConversationKey);

        // Bit 31 of the notification flags (0x80000000) is the do-not-disturb time marker; it is
        // tested as a bit, so a flags value that is negative as an int has it set.
        boolean noDisturbTime = (IMConfig.getNotificationFlags() & 0x80000000) != 0;

        boolean customNotficationEnabled = true;
        boolean isCustomMessage = message.getContentType() == ContentType.custom;
        // Custom-type messages are suppressed unless their sending options turn on custom
        // notification; other types are not affected.
        if (isCustomMessage) {
            customNotficationEnabled = false;
            if (message.getSendingOptions() != null && message.getSendingOptions().isCustomNotficationEnabled()) {
                customNotficationEnabled = true;
            }
        }

        enabled = !globalNoDisturb && !conversationNoDisturb &&
                messageShowNotification && !isCurrentConversation && !noDisturbTime &&
                (!isCustomMessage || customNotficationEnabled);


        if (enabled) {

            Notification notification = null;
            int basicNotification = IMConfig.getNotificationFlags();
            {
                // 5秒内有多条消息到达，只有第一条会有声音、震动和指示灯提醒
                long currentNotificationTime = System.currentTimeMillis();
                // Only the first message in a 5-second window gets sound, vibration or lights;
                // with alerts at t=0 s and messages at 3 s and 6 s, the 3 s one is silent, and the
                // 6 s one is 6000 ms from 0 and alerts. Math.abs also keeps a clock set backwards
                // inside the window.
                if (Math.abs(currentNotificationTime - lastNotifyTime) < 5 * 1000) {
                    basicNotification = 0;
                } else {
                    // The window restarts only on an alerting notification, so a steady stream
                    // every 3 s alerts every other message.
                    lastNotifyTime = currentNotificationTime;
                }
            }

            // The conversation gives the unread count and the group title; without it nothing is
            // posted.
            ConversationImpl conversation = ConversationManager.getInstance().getOrCreateConversation(message
                    .getTargetType(), message.getTargetID(), message.getTargetAppKey());
            if (conversation == null) {
                Logger.warn(strings[0], strings[29]);
                return;
            }
            int unreadMsgCount = conversation.getUnReadMsgCnt();

            String userNotename = "";
            UserEntity user = (UserEntity) message.getFromUser();
            userNotename = message.getFromName();

            // A non-empty sender name of type 1 is kept as it is; otherwise the user's note name
            // wins, and only an empty name falls back to the display name, or to the sender id
            // when no user is known.
            if(TextUtils.isEmpty(userNotename) || message.getFromNameType() != 1) {
                if (user != null && !TextUtils.isEmpty(user.getNotename())) {
                    userNotename = user.getNotename();
                } else if (TextUtils.isEmpty(userNotename)){
                    userNotename = (user != null ? user.getDisplayName(false) : message.getFromID());
                }
            }

            String suffix = "";
            // A suffix is added only for 2 or more unread messages; the count is formatted with a
            // fixed Chinese locale so its digits do not depend on the device locale.
            if (unreadMsgCount > 1) {
                suffix = String.format(Locale.CHINA, strings[27], unreadMsgCount);
            }
            String title = userNotename;
            String notificationContent = null;
            String tickerContent = null;

            // Group notifications use the group name as title, then the conversation title, then a
            // fixed table entry; single chats keep the sender name.
            if (ConversationType.group == conversation.getType()) {         // group
                GroupInfo2 groupInfo = (GroupInfo2) conversation.getTargetInfo();
                if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getGroupName())) {
                    title = groupInfo.getGroupName();
                } else {
                    if (TextUtils.isEmpty(conversation.getTitle())) {
                        title = strings[51];
                    } else {
                        title = conversation.getTitle();
                    }
                }
            }

            // The unread suffix goes on whichever title was chosen, but a custom notification
            // below replaces the whole title, suffix included.
            title += suffix;


            // Prompt messages show their prompt text in both places, with no sender or mention
            // prefix.
            if (ContentType.prompt == message.getContentType()) {
                String promptText = ((PromptContent) message.getContent()).getPromptText();
                tickerContent = promptText;
                notificationContent = promptText;
            } else {
                boolean isCustomNotification = false;
                if (message.getSendingOptions() != null && message.getSendingOptions().isCustomNotficationEnabled()) {
                    isCustomNotification = true;
                }
                // Custom notifications take title and text from the sending options; the at-prefix
                // is added only when the message mentions this user or everyone.
                if (isCustomNotification) {
                    title = message.getSendingOptions().getNotificationTitle();
                    notificationContent = "";
                    if (message.isAtMe() || message.isAtAll()) {
                        notificationContent += message.getSendingOptions().getNotificationAtPrefix();
                    }
                    Logger.debug(strings[0], new StringBuilder(strings[42]).append(message.isAtMe()).append(strings[36]).append(message.isAtAll()).append(strings[34]).append(message.getSendingOptions().getNotificationAtPrefix()).toString());
                    notificationContent += message.getSendingOptions().getNotificationText();
                    tickerContent = notificationContent;
                    Logger.debug(strings[0], new StringBuilder(strings[48]).append(tickerContent).toString());
                } else {

                    String mentionMsgPrefix = "";

                    if(message.isAtMe()) {
                        mentionMsgPrefix = strings[35];
                    }
                    // Checked after the at-me case, so a message that is both gets the at-everyone
                    // prefix.
                    if(message.isAtAll()) {
                        mentionMsgPrefix = strings[32];
                    }

                    // The sender name follows the mention prefix, and each content type below
                    // appends its own wording, with one text for the notification body and another
                    // for the ticker.
                    mentionMsgPrefix += (userNotename + "");
                    switch (message.getContentType()) {
                        case image:
                            notificationContent = mentionMsgPrefix + strings[44];
                            tickerContent = mentionMsgPrefix + strings[28];
                            break;
                        case voice:
                            notificationContent = mentionMsgPrefix + strings[41];
                            tickerContent = mentionMsgPrefix +  strings[52];
                            break;
                        case text:
                            TextContent textContent = (TextContent) message.getContent();
                            tickerContent = mentionMsgPrefix + textContent.getText();
                            notificationContent = tickerContent;
                            break;
                        case video:
                            notificationContent = mentionMsgPrefix +  strings[38];
                            tickerContent = mentionMsgPrefix + strings[43];
                            break;
                        case file:
                            notificationContent = mentionMsgPrefix + strings[30];
                            tickerContent = mentionMsgPrefix + strings[24];
                            break;
                        case location:
                            notificationContent = mentionMsgPrefix + strings[37];
                            tickerContent = mentionMsgPrefix + strings[26];
                            break;
                        default:
                            notificationContent = mentionMsgPrefix + strings[46];
                            tickerContent = mentionMsgPrefix + strings[31];
                            break;
                    }
                }
            }

            // The tap goes as a broadcast to IMReceiver carrying the target id, app key,
            // conversation type and server message id; the request code is the hash of target id
            // plus app key, and FLAG_UPDATE_CURRENT swaps in the newest extras for that
            // conversation.
            Intent intent = new Intent(AppContext.context, IMReceiver.class);
            intent.addCategory(AppContext.context.getPackageName());
            intent.putExtra(strings[40], strings[47]);
            intent.putExtra(strings[39], message.getTargetID());
            intent.putExtra(strings[45], message.getTargetAppKey());
            intent.putExtra(strings[50], conversation.getType().toString());
            intent.putExtra(strings[25], message.getServerMessageId());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(AppContext.context,
                    (message.getTargetID() + message.getTargetAppKey()).hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);


            // Below API 11 the notification is filled in field by field; newer versions use
            // Notification.Builder.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                notification = new Notification();
                notification.setLatestEventInfo(AppContext.context, title, notificationContent, pendingIntent);
                notification.icon = appInfo.icon;
                notification.when = System.currentTimeMillis();
                notification.tickerText = tickerContent;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            } else {
                Notification.Builder builder = new Notification.Builder(AppContext.context);
                builder
                        .setContentTitle(title)
                        .setContentText(notificationContent)
                        .setTicker(tickerContent)
                        .setSmallIcon(appInfo.icon)
                        .setLargeIcon(BitmapFactory.decodeResource(AppContext.context.getResources(), appInfo.icon))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

                String channelId = strings[10];
                // On API 26 and above, a builder method named by the table is called reflectively
                // with the same id used in the constructor; failures are printed and the
                // notification is still built.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        builder.getClass().getMethod(strings[33], String.class).invoke(builder, channelId);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }

                // Below API 16 the builder's older getNotification is used; later versions use
                // build().
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    notification = builder.getNotification();
                } else {
                    notification = builder.build();
                }
            }
            // Bits 1, 2 and 4 of the flags add default sound, vibration and lights; inside the
            // 5-second window the flags were zeroed, so none apply.
            if ((basicNotification & 1) != 0) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if ((basicNotification & 2) != 0) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            if ((basicNotification & 4) != 0) {
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
            }


            // Nothing is posted while the configured uid is 0; the id is the hash of target id
            // plus app key, so a newer message replaces the conversation's earlier notification
            // and cancelNotification can remove it.
            if (notification != null && IMConfig.getUid() != 0L) {
                notificationManager.notify((message.getTargetID() + message.getTargetAppKey()).hashCode(), notification);
            }
        }
    }



    /**
     * Final step for every ready message: starts background fetches of missing target details,
     * optionally records and announces the message, and optionally notifies.
     */
    private void handleMessage(MessageEntity message, boolean notify, boolean autoDownload) {
        if (message == null) {
            Logger.error(strings[0], strings[20]);
            return;
        }

        ConversationImpl conversation = ConversationManager.getInstance()
                .getOrCreateConversation(message.getTargetType(), message.getTargetID(), message.getTargetAppKey());
        if (conversation != null) {
            // Single chats fetch the target user when it is not cached; groups fetch the group, or
            // only its members when the group is cached with an empty member list. Other
            // conversation types fetch nothing.
            switch (conversation.getType()) {
                case single:
                    if (UserInfoManager.getInstance().getUserByName(conversation.getTargetId(), conversation.getTargetAppKey()) == null) {
                        new GetUserInfoTask(
                                conversation.getTargetId(), conversation.getTargetAppKey(), null, false, false, true).execute();
                    }
                    break;
                case group:
                    long groupId;
                    // A group target id that does not parse as a long returns here, so that
                    // message gets no event and no notification.
                    try {
                        groupId = Long.parseLong(conversation.getTargetId());
                    } catch (NumberFormatException e) {
                        Logger.critical(strings[0], strings[19]);
                        return;
                    }
                    GroupInfo2 groupInfo = GroupInfoCache.getInstance().getGroupInfo(groupId);
                    if (groupInfo == null) {
                        new GetGroupInfoTask(groupId, null, false, false, false).execute();
                    } else {
                        if (groupInfo.getMemberList().isEmpty()) {
                            new GetGroupMembersTask(groupId, false, true).execute();
                        }
                    }
                    break;
            }

            // With autoDownload false only the fetches above and the notification below happen.
            if (autoDownload) {
                UserInfo from = message.getFromUser();
                // The sender is fetched again only when the message carries a newer profile
                // modification time than the cached user.
                if (from != null && message.getSenderUserInfoMTime() > from.getmTime()) {
                    Logger.debug(strings[0], strings[22]);
                    new GetUserInfoTask(from.getUserID(), null, true, false, false).execute();
                }

                // Records the server message id and creation time on the conversation before the
                // event is posted.
                conversation.addMember(message.getServerMessageId().longValue(), message.getCreateTime());
                postMessageEvent(0, strings[21], message);
            }

            // Only received messages are notified; other directions are never shown.
            if (notify && message.getDirect() == MessageDirect.receive) {
                showNotification(message);
            }
        } else {
            // Without a conversation the message is only logged.
            Logger.debug(strings[0], strings[23]);
        }
    }

    /**
     * Chatroom messages are wrapped as a one-element list in a ChatRoomMessageEvent; every other
     * message, and null, becomes a MessageEvent. The event goes to the default EventBus.
     */
    public static void postMessageEvent(int receiver, String action, Message message) {
        MessageBaseEvent event = null;
        if (message != null && message.getTargetType() == ConversationType.chatroom) {    // 直接使用ChatRoomMessage
            event = new ChatRoomMessageEvent(receiver, action, Collections.singletonList(message));
        } else {
            event = new MessageEvent(receiver, action, message);
        }
        EventBus.getDefault().post(event);
    }

    /**
     * Same flow as buildReceivedMessage, but for a raw message, with the caller's
     * downloadThumbnail passed on as autoDownload; returns the entity before any download ends, or
     * null when the feature flag is off.
     */
    public MessageEntity sendMessage(RawMessage rawMsg, boolean notify, boolean downloadThumbnail, int fromType) {
        if (!FeatureFlags.isEnabled(strings[3])) {
            Logger.info(strings[0], strings[2]);
            return null;
        }

        String msgId = String.valueOf(rawMsg.getMsgId());
        Logger.debug(strings[0],
                new StringBuilder(strings[1]).append(msgId).toString());
        MessageEntity message = (MessageEntity) MessageConverter.fromRawMessage(rawMsg, fromType);
        boolean hasMedia = downloadMedia(message, notify, downloadThumbnail, false);
        if (!hasMedia) {
            // no media to download, handle the message right away
            enqueueDownload(message, notify, downloadThumbnail);
        }
        return message;
    }

    /**
     * Runs sendMessage off the caller's thread with notify on, downloadThumbnail off and fromType
     * -1, so handleMessage posts no event for these messages; the returned entity is discarded.
     */
    public void sendAsync(final RawMessage rawMessage) {
        Task.submit(new Task<Void, Void>() {
            @Override
            public final Void call() {
                sendMessage(
                        rawMessage,
                        true, false, -1);
              return null;
            }
        });
    }

    /**
     * Runs buildReceivedMessage off the caller's thread with notification on; the returned entity
     * is discarded.
     */
    public void receiveAsync(final SyncMessage syncMessage, final int fromType) {
        Task.submit(new Task<Void, Void>() {
            @Override
            public final Void call() {
                buildReceivedMessage(syncMessage, true, fromType);
                return null;
            }
        });
    }

    /**
     * Converts a batch and handles notification for it as a whole: messages download media as
     * needed, and only the last message of the batch may trigger a notification, for the last
     * message whose options allow one.
     */
    public Collection<MessageEntity> receiveBatch(long pushSequence, List<SyncMessage> syncMessageList,
                                                  Map<Long, MessageReceipt> receiptMap,
                                                  Collection<Long> sigleRecipientUid, Collection<Long> groupRecipientGid) {

        if (!FeatureFlags.isEnabled(strings[5])) {
            Logger.info(strings[0], strings[6]);
            return null;
        }

        // A null result from the converter is returned as is, and nothing is downloaded or
        // notified.
        Collection<MessageEntity> messages =
                MessageConverter.buildMessages(pushSequence, syncMessageList, receiptMap, sigleRecipientUid, groupRecipientGid);
        if (messages == null) {
            return null;
        }

        Object[] msgArray = messages.toArray();
        // Notification is considered only when the single-recipient collection is non-empty.
        boolean needNotify = !sigleRecipientUid.isEmpty();

        MessageEntity msgToNotify = null;
        int len = msgArray.length;
        for (int i = 0; i < len; ++i) {
            MessageEntity message = (MessageEntity) msgArray[i];
            // Ends as the last message in batch order whose options allow a notification, or null
            // when none does.
            if (message.getSendingOptions().isShowNotification()) {
                msgToNotify = message;
            }
            boolean downloadThumbnail = false;
            boolean needDownload = false;
            // only the last 20 messages of a large batch get their media downloaded
            if (len > 20 &&
                    len - 20 > i) {
                downloadThumbnail = false;
                needDownload = true;
            }
            if (!needDownload) {
                // test if need download thumbnail
                downloadThumbnail = message.getContent().needAutoDownloadWhenRecv();
            }
            boolean isLastMessage = false;
            if (len - 1 == i) {
                isLastMessage = true;
            }

            // Whenever this branch runs, needDownload is false, so the callback gets autoDownload
            // false and the download runs with sync true.
            if (downloadThumbnail) {
                downloadMedia(message, needNotify && isLastMessage, needDownload, true);
            } else {
                // need to show notification
                if (needNotify && isLastMessage) {
                    // On the last message without a download, msgToNotify is enqueued; if no
                    // message allowed a notification it is null, and handleMessage logs and drops
                    // it.
                    enqueueDownload(msgToNotify, true, false);
                }
            }
        }
        return messages;
    }

    /**
     * Shows a notification straight away, skipping the queue, the handling step and the direction
     * check; null is ignored.
     */
    public void notifyIfNeeded(MessageEntity message) {
        if (message != null) {
            showNotification(message);
        }
    }

    /**
     * Marks the notifier as sending, so new messages are handled at once, and drains everything
     * queued so far on a new thread; each call starts another draining thread.
     */
    public void startSending() {
        sending.set(true);
        if (sending.get()) {
            Logger.debug(strings[0], new StringBuilder(strings[4]).append(cache.count).toString());
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    // Messages that arrive during the drain bypass the queue, so they can be
                    // handled before older queued ones.
                    while (cache.hasNext()) {
                        Logger.debug(drainStrings[1], new StringBuilder(drainStrings[0]).append(cache.count).toString());
                        NotifyTask task = (NotifyTask) cache.poll();
                        handleMessage(task.message, task.notify, task.autoDownload);
                    }
                }
            }).start();
        }
    }

    public void clearNotifications() {
        notificationManager.cancelAll();
        // Resetting the flag makes later messages queue again until the next startSending.
        sending.set(false);
        // Queued messages that were not yet handled are dropped.
        cache.clear();
    }

    public void cancelNotification(String targetId, String appKey) {
        if (null != targetId && null != appKey) {
            // Uses the same hash of target id plus app key as showNotification; if either part is
            // null, nothing is cancelled.
            notificationManager.cancel((targetId + appKey).hashCode());
        }
    }
}
