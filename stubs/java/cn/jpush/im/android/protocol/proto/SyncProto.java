// Stand-in for the JMessage SDK internals (the SDK can't be had): a message that the service hands over when this device syncs, with its notification settings.
package cn.jpush.im.android.protocol.proto;

import cn.jpush.im.android.protocol.ByteString;

public final class SyncProto {

    public static final class Notification {

        private boolean enabled;
        private ByteString title;
        private ByteString text;
        private ByteString atPrefix;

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

        private ByteString msgBody;
        private Notification notification;

        /** The message body (JSON). */
        public ByteString getMsgBody() {
            return msgBody;
        }

        public Notification getNotification() {
            return notification;
        }
    }

    public static final class MsgOption {

        private boolean noNotification;

        public boolean getNoNotification() {
            return noNotification;
        }
    }

    public static final class SyncMessage {

        private long msgId;
        private int msgType;
        private long fromUid;
        private long createTime;
        private SyncMessageBody content;
        private MsgOption msgOption;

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
