// Stand-in for the JMessage SDK internals (the SDK can't be had): the message that the service pushes as it is sent.
package cn.jpush.im.android.protocol.proto;

import cn.jpush.im.android.protocol.ByteString;

public final class ReceiveProto {

    public static final class RawMessage {

        private long msgId;
        private long fromUid;
        private long createTime;
        private ByteString content;

        public long getMsgId() {
            return msgId;
        }

        public long getFromUid() {
            return fromUid;
        }

        public long getCreateTime() {
            return createTime;
        }

        /** The message body (JSON). */
        public ByteString getContent() {
            return content;
        }
    }
}
