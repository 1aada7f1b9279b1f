// Stand-in for the JMessage chat service (a server, which is not rebuilt): a plain in-process directory of the
// registered chat users, and the delivery of sent messages into the conversations of their receivers.
package cn.jpush.im.android;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.conversation.GroupInfo2;
import cn.jpush.im.android.conversation.MessageEntity;
import cn.jpush.im.android.conversation.UserEntity;
import cn.jpush.im.android.conversation2.ConversationManager;
import cn.jpush.im.android.conversation2.GroupInfoCache;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.message.ConversationCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocalIMService {

    public static final int INVALID_ARGUMENT = 871301;
    public static final int USER_EXISTS = 871302;
    public static final int USER_NOT_FOUND = 871303;
    public static final int WRONG_PASSWORD = 871304;
    public static final int NOT_LOGGED_IN = 871305;
    public static final int GROUP_NOT_FOUND = 871306;
    public static final int MEDIA_NOT_FOUND = 871307;

    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, UserEntity> usersByName = new HashMap<>();
    private static final Map<Long, UserEntity> usersById = new HashMap<>();
    private static long lastUid = 10000L;
    private static long lastServerMessageId;

    private LocalIMService() {
    }

    /** The app key a user without one belongs to. */
    public static String appKeyOrDefault(String appKey) {
        return appKey == null || appKey.length() == 0 ? JCoreInterface.getAppKey() : appKey;
    }

    private static String key(String username, String appKey) {
        return username + "\n" + appKeyOrDefault(appKey);
    }

    public static synchronized int register(String username, String password, String appKey) {
        if (username == null || username.length() == 0 || password == null || password.length() == 0) {
            return INVALID_ARGUMENT;
        }
        String k = key(username, appKey);
        if (passwords.containsKey(k)) {
            return USER_EXISTS;
        }
        UserEntity user = new UserEntity(++lastUid, username, appKeyOrDefault(appKey));
        passwords.put(k, password);
        usersByName.put(k, user);
        usersById.put(user.getUserID(), user);
        return 0;
    }

    /** 0 when the user is registered with this password, else the reason. */
    public static synchronized int checkPassword(String username, String password, String appKey) {
        String stored = passwords.get(key(username, appKey));
        if (stored == null) {
            return USER_NOT_FOUND;
        }
        return stored.equals(password) ? 0 : WRONG_PASSWORD;
    }

    public static synchronized UserEntity findUser(String username, String appKey) {
        return username == null ? null : usersByName.get(key(username, appKey));
    }

    public static synchronized UserEntity findUser(long uid) {
        return usersById.get(uid);
    }

    public static synchronized List<UserEntity> allUsers() {
        return new ArrayList<>(usersById.values());
    }

    /**
     * Sends a message: it gets a server id and a copy goes into the conversation of each receiver (the user of a
     * single conversation, the other members of a group). A receiver who is logged in here gets a MessageEvent.
     * Returns 0, or the reason it could not be sent.
     */
    public static int deliver(MessageEntity message) {
        String ownerAppKey = appKeyOrDefault(message.getFromAppKey());
        if (message.getTargetType() == ConversationType.single) {
            UserEntity receiver = findUser(message.getTargetID(), message.getTargetAppKey());
            if (receiver == null) {
                return USER_NOT_FOUND;
            }
            assignServerId(message);
            deliverTo(receiver, message);
            return 0;
        }
        GroupInfo2 group = null;
        try {
            group = GroupInfoCache.getInstance().getGroupInfo(Long.parseLong(message.getTargetID()));
        } catch (NumberFormatException e) {
            return INVALID_ARGUMENT;
        }
        if (group == null) {
            return GROUP_NOT_FOUND;
        }
        assignServerId(message);
        UserEntity sender = findUser(message.getFromID(), ownerAppKey);
        for (Long uid : group.getMemberIds()) {
            UserEntity member = findUser(uid);
            if (member != null && member != sender) {
                deliverTo(member, message);
            }
        }
        return 0;
    }

    private static synchronized void assignServerId(MessageEntity message) {
        message.setServerMessageId(++lastServerMessageId);
    }

    private static void deliverTo(UserEntity receiver, MessageEntity message) {
        MessageEntity copy = message.copyForReceiver();
        String owner = ConversationCache.ownerKey(receiver.getUserName(), receiver.getAppKey());
        boolean loggedIn = receiver.getUserID() == IMConfig.getUid();
        ConversationImpl conversation = ConversationManager.getInstance().getOrCreateConversation(owner,
                copy.getTargetType(), copy.getTargetID(), copy.getTargetAppKey());
        String key = copy.getTargetType() == ConversationType.single ? copy.getTargetID() + copy.getTargetAppKey() : copy.getTargetID();
        boolean onScreen = loggedIn && key.equals(AppContext.currentConversationKey);
        copy.setTargetInfo(conversation.getTargetInfo());
        conversation.saveReceivedMessage(copy, !onScreen);
        conversation.setSenderName(copy.getFromName());
        if (loggedIn) {
            EventBus.getDefault().post(new MessageEvent(0, "", copy));
        }
    }
}
