// Stand-in for the JMessage SDK internals (the SDK can't be had): a conversation as the SDK keeps it, with its messages in memory.
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.IMConfig;
import cn.jpush.im.android.LocalIMService;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation2.GroupInfoCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConversationImpl extends Conversation {

    private String conversationId;
    private ConversationType type;
    private String targetId;
    private String targetAppKey;
    private String title;
    private String avatarPath;
    private String ownerUsername;
    private String ownerAppKey;
    private String extra;
    private long lastMsgDate;
    private long readMsgId;
    private int unReadMsgCnt;
    private final List<MessageEntity> messages = new ArrayList<>();
    private int nextLocalId = 1;

    public ConversationImpl() {
    }

    @Override
    public String getId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public ConversationType getType() {
        return type;
    }

    public void setType(ConversationType type) {
        this.type = type;
    }

    @Override
    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    @Override
    public String getTargetAppKey() {
        return targetAppKey;
    }

    public void setTargetAppKey(String targetAppKey) {
        this.targetAppKey = targetAppKey;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public File getAvatarFile() {
        if (avatarPath == null) {
            return null;
        }
        File file = new File(avatarPath);
        return file.exists() ? file : null;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public String getOwnerUsername() {
        return ownerUsername;
    }

    public void setOwnerUsername(String ownerUsername) {
        this.ownerUsername = ownerUsername;
    }

    public String getOwnerAppKey() {
        return ownerAppKey;
    }

    public void setOwnerAppKey(String ownerAppKey) {
        this.ownerAppKey = ownerAppKey;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSenderName(String senderName) {
    }

    @Override
    public long getLastMsgDate() {
        return lastMsgDate;
    }

    public void setLastMsgDate(long lastMsgDate) {
        this.lastMsgDate = lastMsgDate;
    }

    public long getReadMsgId() {
        return readMsgId;
    }

    public void setReadMsgId(long readMsgId) {
        this.readMsgId = readMsgId;
    }

    @Override
    public synchronized int getUnReadMsgCnt() {
        return unReadMsgCnt;
    }

    public synchronized void setUnReadMsgCnt(int unReadMsgCnt) {
        this.unReadMsgCnt = unReadMsgCnt;
    }

    @Override
    public synchronized boolean resetUnreadCount() {
        unReadMsgCnt = 0;
        return true;
    }

    /**
     * Neither this setter nor setLatestText keeps its argument in this stub, whereas the SDK's
     * conversation stores the latest message's type and text for getLatestType and getLatestText.
     */
    public void setLatestType(ContentType latestType) {
    }

    public void setLatestText(String latestText) {
    }

    @Override
    public Object getTargetInfo() {
        if (type == ConversationType.single) {
            return LocalIMService.findUser(targetId, targetAppKey);
        }
        try {
            return GroupInfoCache.getInstance().getGroupInfo(Long.parseLong(targetId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public synchronized Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    @Override
    public synchronized List<Message> getAllMessage() {
        return new ArrayList<Message>(messages);
    }

    @Override
    public synchronized Message getMessage(long serverMessageId) {
        for (MessageEntity m : messages) {
            if (m.getServerMessageId() != null && m.getServerMessageId() == serverMessageId) {
                return m;
            }
        }
        return null;
    }

    @Override
    public Message createSendMessage(MessageContent content) {
        if (content == null || IMConfig.getUid() == 0L) {
            return null;
        }
        UserInfo me = LocalIMService.findUser(IMConfig.getUid());
        MessageEntity m = new MessageEntity();
        m.setDirect(MessageDirect.send);
        m.setStatus(MessageStatus.created);
        m.setContent(content);
        m.setContentType(content.getContentType());
        m.setContentTypeString(String.valueOf(content.getContentType()));
        m.setFromID(me.getUserName());
        m.setFromAppKey(me.getAppKey());
        m.setFromName(me.getDisplayName(false));
        m.setTargetType(type);
        m.setTargetID(targetId);
        m.setTargetAppKey(targetAppKey);
        m.setTargetName(title);
        m.setCreateTime(System.currentTimeMillis());
        m.setTargetInfo(getTargetInfo());
        addMessage(m);
        return m;
    }

    /** Stores a received message once (by server id) and counts it as unread when asked. */
    public synchronized MessageEntity saveReceivedMessage(MessageEntity message, boolean countAsUnread) {
        Message existing = message.getServerMessageId() == null || message.getServerMessageId() == 0L
                ? null : getMessage(message.getServerMessageId().longValue());
        if (existing != null) {
            return (MessageEntity) existing;
        }
        addMessage(message);
        if (countAsUnread) {
            unReadMsgCnt++;
        }
        return message;
    }

    /** Stores a batch of roamed messages; returns those that were new. */
    public synchronized List<MessageEntity> roamMessages(long key, List<MessageEntity> batch, Collection<Long> seqSet,
                                                         Collection<Long> needReceipt, MessageEntity lastMessage, int unreadCnt) {
        List<MessageEntity> added = new ArrayList<>();
        for (MessageEntity m : batch) {
            if (saveReceivedMessage(m, false) == m) {
                added.add(m);
            }
        }
        unReadMsgCnt += unreadCnt;
        return added;
    }

    /** A received message, such as a group notice, stored in this conversation. */
    public synchronized Message createReceiveMessage(MessageContent content, String fromId, String fromAppKey, String fromName,
                                                     long createTime, long serverMessageId, String fromType) {
        MessageEntity m = new MessageEntity();
        m.setDirect(MessageDirect.receive);
        m.setStatus(MessageStatus.receive_success);
        m.setContent(content);
        m.setContentType(content.getContentType());
        m.setContentTypeString(String.valueOf(content.getContentType()));
        m.setFromID(fromId);
        m.setFromAppKey(fromAppKey);
        m.setFromName(fromName);
        m.setTargetType(type);
        m.setTargetID(targetId);
        m.setTargetAppKey(targetAppKey);
        m.setCreateTime(createTime);
        m.setServerMessageId(serverMessageId);
        m.setTargetInfo(getTargetInfo());
        return saveReceivedMessage(m, false);
    }

    public synchronized void updateMessageContent(MessageEntity message, MessageContent content) {
        message.setContent(content);
    }

    public void updateMessageStatus(MessageEntity message, MessageStatus status) {
        message.setStatus(status);
    }

    public synchronized void addMember(long serverMessageId, long createTime) {
    }

    /** Replaces a taken-back message's content with the notice. */
    public synchronized void retractMessage(MessageEntity message, PromptContent prompt) {
        message.setContent(prompt);
        message.setContentType(ContentType.prompt);
        message.setContentTypeString(String.valueOf(ContentType.prompt));
    }

    public synchronized void markMessageRetracted(long serverMessageId, long time) {
    }

    private void addMessage(MessageEntity message) {
        message.setId(nextLocalId++);
        messages.add(message);
        lastMsgDate = Math.max(lastMsgDate, message.getCreateTime());
    }

    @Override
    public String toString() {
        return "Conversation{" + type + " " + targetId + "/" + targetAppKey + ", " + title + ", unread " + unReadMsgCnt + "}";
    }
}
