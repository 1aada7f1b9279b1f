// Stand-in for the JMessage SDK API (the SDK can't be had): a message of a conversation (the SDK's MessageEntity fills it).
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;

public abstract class Message {

    protected int id;
    protected long serverMessageId;
    protected transient MessageContent content;
    protected transient ContentType contentType;
    protected MessageDirect direct;
    protected MessageStatus status;
    protected long createTime;
    protected String fromID;
    protected String fromName;
    protected String fromAppKey;
    protected ConversationType targetType;
    protected String targetID;
    protected String targetName;
    protected String targetAppKey;
    protected transient Object targetInfo;
    protected transient BasicCallback onSendCompleteCallback;

    public Long getServerMessageId() {
        return serverMessageId;
    }

    public MessageContent getContent() {
        return content;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFromID() {
        return fromID;
    }

    public String getFromAppKey() {
        return fromAppKey;
    }

    public abstract UserInfo getFromUser();

    public ConversationType getTargetType() {
        return targetType;
    }

    public String getTargetID() {
        return targetID;
    }

    public String getTargetAppKey() {
        return targetAppKey;
    }

    /** The target's UserInfo (single conversation) or GroupInfo (group). */
    public Object getTargetInfo() {
        return targetInfo;
    }

    /** Called with the result when the message has been sent. */
    public void setOnSendCompleteCallback(BasicCallback callback) {
        this.onSendCompleteCallback = callback;
    }

    @Override
    public String toString() {
        return "Message{id " + id + ", " + contentType + ", " + direct + ", " + status + ", " + fromID + " -> " + targetID + "}";
    }
}
