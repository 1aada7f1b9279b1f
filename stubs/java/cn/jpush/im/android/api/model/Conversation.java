// Stand-in for the JMessage SDK API (the SDK can't be had): a conversation with a user or a group, and its messages (the SDK's ConversationImpl holds them).
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.conversation2.ConversationManager;
import cn.jpush.im.android.message.FeatureFlags;

import java.io.File;
import java.util.List;

public abstract class Conversation {

    /** The single conversation of the logged-in user with a user, created when there is none; null before login. */
    public static Conversation createSingleConversation(String username, String appKey) {
        // While FeatureFlags reports this name off, the stub gives null even after login, a gate
        // the SDK's createSingleConversation does not have.
        if (!FeatureFlags.isEnabled("createSingleConversation")) {
            return null;
        }
        return ConversationManager.getInstance().getOrCreateConversation(ConversationType.single, username, appKey);
    }

    public abstract String getId();

    public abstract ConversationType getType();

    public abstract String getTargetId();

    public abstract String getTargetAppKey();

    public abstract String getTitle();

    public abstract File getAvatarFile();

    public abstract String getExtra();

    public abstract long getLastMsgDate();

    public abstract int getUnReadMsgCnt();

    public abstract boolean resetUnreadCount();

    /** The target's UserInfo (single conversation) or GroupInfo (group). */
    public abstract Object getTargetInfo();

    public abstract Message getLatestMessage();

    /** All messages, oldest first. */
    public abstract List<Message> getAllMessage();

    /** The message with this server id. */
    public abstract Message getMessage(long serverMessageId);

    /** A new outgoing message, stored in this conversation until it is sent with JMessageClient.sendMessage. */
    public abstract Message createSendMessage(MessageContent content);
}
