// Stand-in for the JMessage SDK internals (the SDK can't be had): a message that the service hands over when this device syncs, with its notification settings.
package cn.jpush.im.android.protocol.proto;

import cn.jpush.im.android.protocol.ByteString;

public final class SyncProto {

    private SyncProto() {
    }

    public static final class Notification {

        private final boolean enabled;
        private final ByteString title;
        private final ByteString text;
        private final ByteString atPrefix;

        public Notification(boolean enabled, String title, String text, String atPrefix) {
            this.enabled = enabled;
            this.title = ByteString.copyFromUtf8(title);
            this.text = ByteString.copyFromUtf8(text);
            this.atPrefix = ByteString.copyFromUtf8(atPrefix);
        }

        public boolean getEnabled() {
            return enabled;
        }

        public ByteString getTitle() {
            return title;
        }

        public ByteString getText() {
            return text;
        }

        public ByteString getAtPrefix() {
            return atPrefix;
        }
    }

    public static final class SyncMessageBody {

        private final ByteString msgBody;
        private final Notification notification;

        public SyncMessageBody(String msgBody, Notification notification) {
            this.msgBody = ByteString.copyFromUtf8(msgBody);
            this.notification = notification;
        }

        /** The message body (JSON). */
        public ByteString getMsgBody() {
            return msgBody;
        }

        public Notification getNotification() {
            return notification;
        }
    }

    public static final class MsgOption {

        private final boolean noNotification;

        public MsgOption(boolean noNotification) {
            this.noNotification = noNotification;
        }

        public boolean getNoNotification() {
            return noNotification;
        }
    }

    public static final class SyncMessage {

        private final long msgId;
        private final int msgType;
        private final long fromUid;
        private final long createTime;
        private final SyncMessageBody content;
        private final MsgOption msgOption;

        public SyncMessage(long msgId, int msgType, long fromUid, long createTime, SyncMessageBody content, MsgOption msgOption) {
            this.msgId = msgId;
            this.msgType = msgType;
            this.fromUid = fromUid;
            this.createTime = createTime;
            this.content = content;
            this.msgOption = msgOption;
        }

        public long getMsgId() {
            return msgId;
        }

        public int getMsgType() {
            return msgType;
        }

        public long getFromUid() {
            return fromUid;
        }

        public long getCreateTime() {
            return createTime;
        }

        public SyncMessageBody getContent() {
            return content;
        }

        public MsgOption getMsgOption() {
            return msgOption;
        }
    }
}
