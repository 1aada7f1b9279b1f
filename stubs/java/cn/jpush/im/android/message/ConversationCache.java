// Stand-in for the JMessage SDK internals (the SDK can't be had): the conversations in memory, per user who owns them.
package cn.jpush.im.android.message;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.IMConfig;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.conversation.ConversationImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ConversationCache {

    private static final Map<String, Map<String, ConversationImpl>> byOwner = new HashMap<>();

    public static String ownerKey(String username, String appKey) {
        return username + "\n" + appKey;
    }

    /** The owner key of the logged-in user. */
    public static String currentOwner() {
        return ownerKey(IMConfig.getUserName(), JCoreInterface.getAppKey());
    }

    private static String conversationKey(ConversationType type, String targetId, String appKey) {
        return type + "\n" + targetId + "\n" + (type == ConversationType.single ? appKey : "");
    }

    public static synchronized ConversationImpl get(String owner, ConversationType type, String targetId, String appKey) {
        Map<String, ConversationImpl> conversations = byOwner.get(owner);
        return conversations == null ? null : conversations.get(conversationKey(type, targetId, appKey));
    }

    public static synchronized void put(String owner, ConversationImpl conversation) {
        Map<String, ConversationImpl> conversations = byOwner.get(owner);
        if (conversations == null) {
            conversations = new LinkedHashMap<>();
            byOwner.put(owner, conversations);
        }
        conversations.put(conversationKey(conversation.getType(), conversation.getTargetId(), conversation.getTargetAppKey()), conversation);
    }

    /** Drops a conversation of the logged-in user. */
    public static synchronized void remove(ConversationType type, String targetId, String appKey) {
        Map<String, ConversationImpl> conversations = byOwner.get(currentOwner());
        if (conversations != null) {
            conversations.remove(conversationKey(type, targetId, appKey));
        }
    }

    public static synchronized List<ConversationImpl> all(String owner) {
        Map<String, ConversationImpl> conversations = byOwner.get(owner);
        return conversations == null ? new ArrayList<ConversationImpl>() : new ArrayList<>(conversations.values());
    }

    /** Drops the conversations of the logged-in user from memory. */
    public static synchronized void clearCurrent() {
        byOwner.remove(currentOwner());
    }
}
