// Stand-in for the JMessage SDK internals (the SDK can't be had): a message as the SDK keeps it; its JSON form is the message body that travels.
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.IMConfig;
import cn.jpush.im.android.LocalIMService;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.jpush.JsonElement;

import java.util.List;

public class MessageEntity extends Message {

    private int version = 1;
    private String msgType;
    private JsonElement msgBody;
    /** 1 when fromName is the name the sender chose to show. */
    private int fromNameType;
    private int senderUserInfoMTime;
    private List<Long> atList;
    private boolean atAll;
    private transient MessageSendingOptions sendingOptions;

    /** The body text of a message whose type is not known here. */
    public transient String rawJson;

    public int getVersion() {
        return version;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDirect(MessageDirect direct) {
        this.direct = direct;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public void setTargetID(String targetID) {
        this.targetID = targetID;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setTargetType(ConversationType targetType) {
        this.targetType = targetType;
    }

    public void setTargetAppKey(String targetAppKey) {
        this.targetAppKey = targetAppKey;
    }

    public void setTargetInfo(Object targetInfo) {
        this.targetInfo = targetInfo;
    }

    public void setFromID(String fromID) {
        this.fromID = fromID;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setFromAppKey(String fromAppKey) {
        this.fromAppKey = fromAppKey;
    }

    public int getFromNameType() {
        return fromNameType;
    }

    public int getSenderUserInfoMTime() {
        return senderUserInfoMTime;
    }

    @Override
    public UserInfo getFromUser() {
        return LocalIMService.findUser(fromID, fromAppKey);
    }

    public String getContentTypeString() {
        return msgType;
    }

    public void setContentTypeString(String msgType) {
        this.msgType = msgType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public JsonElement getContentJson() {
        return msgBody;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setServerMessageId(long serverMessageId) {
        this.serverMessageId = serverMessageId;
    }

    public MessageSendingOptions getSendingOptions() {
        return sendingOptions;
    }

    public void setMessageSendingOptions(MessageSendingOptions options) {
        this.sendingOptions = options;
    }

    /**
     * This setter and setUnreceiptMtime keep nothing in this stub, whereas in the SDK they set the
     * values that a message's getUnreceiptCnt and getUnreceiptMtime return.
     */
    public void setUnreceiptCnt(int unreceiptCnt) {
    }

    public void setUnreceiptMtime(long unreceiptMtime) {
    }

    public boolean isAtMe() {
        return atList != null && atList.contains(IMConfig.getUid());
    }

    public boolean isAtAll() {
        return atAll;
    }

    public BasicCallback getOnSendCompleteCallback() {
        return onSendCompleteCallback;
    }

    /** The copy of a sent message that its receiver keeps. */
    public MessageEntity copyForReceiver() {
        MessageEntity copy = new MessageEntity();
        copy.serverMessageId = serverMessageId;
        copy.content = content;
        copy.contentType = contentType;
        copy.msgType = msgType;
        copy.direct = MessageDirect.receive;
        copy.status = MessageStatus.receive_success;
        copy.createTime = createTime;
        copy.fromID = fromID;
        copy.fromName = fromName;
        copy.fromAppKey = fromAppKey;
        copy.fromNameType = fromNameType;
        copy.targetType = targetType;
        if (targetType == ConversationType.single) {
            // the receiver's conversation is the one with the sender
            copy.targetID = fromID;
            copy.targetName = fromName;
            copy.targetAppKey = fromAppKey;
        } else {
            copy.targetID = targetID;
            copy.targetName = targetName;
            copy.targetAppKey = targetAppKey;
        }
        copy.atList = atList;
        copy.atAll = atAll;
        copy.sendingOptions = sendingOptions;
        return copy;
    }
}
