// Stand-in for the JMessage chat service (a server, which is not rebuilt): a plain in-process directory of the
// registered chat users, and the delivery of sent messages into the conversations of their receivers. The chat
// accounts that the app's backend registers (chat/register) are the service's too: a user not known here is
// asked for at the backend (chat/imuser, at AppConfig's base address) and kept.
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

import com.dorderia.familyapp.cores.configs.AppConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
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

    /** Keeps the backend's chat account of this name, when it has one that isn't known here yet. */
    private static synchronized void fetchRegistered(String username, String appKey) {
        if (username == null || passwords.containsKey(key(username, appKey))) {
            return;
        }
        try (InputStream in = new URL(AppConfig.getBaseUrl() + "/chat/imuser?userid=" + URLEncoder.encode(username, "UTF-8")).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            if (answer.optBoolean("isSuccess")) {
                JSONObject user = answer.getJSONObject("data");
                register(username, user.getString("password"), user.getString("appkey"));
            }
        } catch (Exception e) {
            // The backend can't be reached: only the users registered here are known.
        }
    }

    /** 0 when the user is registered with this password, else the reason. */
    public static synchronized int checkPassword(String username, String password, String appKey) {
        fetchRegistered(username, appKey);
        String stored = passwords.get(key(username, appKey));
        if (stored == null) {
            return USER_NOT_FOUND;
        }
        return stored.equals(password) ? 0 : WRONG_PASSWORD;
    }

    public static synchronized UserEntity findUser(String username, String appKey) {
        fetchRegistered(username, appKey);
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
