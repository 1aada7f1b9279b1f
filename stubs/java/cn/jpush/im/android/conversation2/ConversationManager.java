// Stand-in for the JMessage SDK internals (the SDK can't be had): finds and creates the conversations of the logged-in user (or of a given owner) in memory.
package cn.jpush.im.android.conversation2;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.jpush.im.android.LocalIMService;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.conversation.ChatRoomConversation;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.conversation.GroupInfo2;
import cn.jpush.im.android.conversation.UserEntity;
import cn.jpush.im.android.message.ConversationCache;
import cn.jpush.im.android.message.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ConversationManager {

    private static final String TAG = "ConversationManager";
    private static final ConversationManager INSTANCE = new ConversationManager();

    private ConversationManager() {
    }

    public static ConversationManager getInstance() {
        return INSTANCE;
    }

    private static String normalizeAppKey(ConversationType type, String appKey) {
        return type == ConversationType.single ? LocalIMService.appKeyOrDefault(appKey) : null;
    }

    public ConversationImpl getOrCreateConversation(ConversationType type, String targetId, String appKey) {
        return getOrCreateConversation(ConversationCache.currentOwner(), type, targetId, appKey);
    }

    /** The owner's conversation with the target, created when there is none; null for a missing type or target. */
    public ConversationImpl getOrCreateConversation(String owner, ConversationType type, String targetId, String appKey) {
        return obtain(owner, type, targetId, appKey, null, System.currentTimeMillis());
    }

    public ConversationImpl createConversation(ConversationType type, String targetId, String appKey, String displayName, long createTime) {
        return obtain(ConversationCache.currentOwner(), type, targetId, appKey, displayName, createTime);
    }

    private synchronized ConversationImpl obtain(String owner, ConversationType type, String targetId, String appKey,
                                                 String displayName, long createTime) {
        if (type == null || TextUtils.isEmpty(targetId)) {
            Logger.warn(TAG, "no conversation without type and target: " + type + " " + targetId);
            return null;
        }
        appKey = normalizeAppKey(type, appKey);
        ConversationImpl conversation = ConversationCache.get(owner, type, targetId, appKey);
        if (conversation != null) {
            return conversation;
        }
        conversation = type == ConversationType.chatroom ? new ChatRoomConversation() : new ConversationImpl();
        conversation.setType(type);
        conversation.setTargetId(targetId);
        conversation.setTargetAppKey(appKey);
        conversation.setConversationId(ConversationStore.buildConversationId(targetId, appKey));
        conversation.setLastMsgDate(createTime);
        conversation.setTitle(TextUtils.isEmpty(displayName) ? defaultTitle(type, targetId, appKey) : displayName);
        ConversationCache.put(owner, conversation);
        return conversation;
    }

    private static String defaultTitle(ConversationType type, String targetId, String appKey) {
        if (type == ConversationType.single) {
            UserEntity user = LocalIMService.findUser(targetId, appKey);
            return user != null ? user.getDisplayName(true) : targetId;
        }
        if (type == ConversationType.group) {
            try {
                GroupInfo2 group = GroupInfoCache.getInstance().getGroupInfo(Long.parseLong(targetId));
                if (group != null) {
                    return group.getDisplayName(null);
                }
            } catch (NumberFormatException e) {
                Logger.warn(TAG, "group id is not a number: " + targetId);
            }
        }
        return targetId;
    }

    public ConversationImpl getSingleConversation(String username, String appKey) {
        return ConversationCache.get(ConversationCache.currentOwner(), ConversationType.single, username,
                normalizeAppKey(ConversationType.single, appKey));
    }

    public ConversationImpl getGroupConversation(long groupId) {
        return ConversationCache.get(ConversationCache.currentOwner(), ConversationType.group, String.valueOf(groupId), null);
    }

    public ConversationImpl createGroupConversation(long groupId) {
        return getOrCreateConversation(ConversationType.group, String.valueOf(groupId), null);
    }

    /** The logged-in user's conversations, the latest first. */
    public List<ConversationImpl> getConversationList() {
        List<ConversationImpl> list = ConversationCache.all(ConversationCache.currentOwner());
        Collections.sort(list, new Comparator<ConversationImpl>() {
            @Override
            public int compare(ConversationImpl a, ConversationImpl b) {
                return Long.compare(b.getLastMsgDate(), a.getLastMsgDate());
            }
        });
        return list;
    }

    public boolean updateTitle(ConversationType type, String targetId, String appKey, String title) {
        ConversationImpl conversation = ConversationCache.get(ConversationCache.currentOwner(), type, targetId, normalizeAppKey(type, appKey));
        if (conversation == null) {
            return false;
        }
        conversation.setTitle(title);
        return true;
    }

    public boolean updateAvatarPath(ConversationType type, String targetId, String appKey, String avatarPath) {
        ConversationImpl conversation = ConversationCache.get(ConversationCache.currentOwner(), type, targetId, normalizeAppKey(type, appKey));
        if (conversation == null) {
            return false;
        }
        conversation.setAvatarPath(avatarPath);
        return true;
    }

    /** A user's stored profile changed; the conversation with the user reads its target info live, so it holds no copy. */
    public boolean updateUserInfo(String username, String appKey, ContentValues values) {
        Logger.debug(TAG, "user info of " + username + " changed: " + values);
        return getSingleConversation(username, appKey) != null;
    }

    /** After the message changed (taken back), the conversation shows its newest message again. */
    public boolean refreshLatestMessage(ConversationType type, String targetId, String appKey, Message message) {
        ConversationImpl conversation = ConversationCache.get(ConversationCache.currentOwner(), type, targetId, normalizeAppKey(type, appKey));
        if (conversation == null) {
            return false;
        }
        return true;
    }
}
