// Stand-in for the JMessage SDK internals (the SDK can't be had): the message that the service pushes as it is sent.
package cn.jpush.im.android.protocol.proto;

import cn.jpush.im.android.protocol.ByteString;

public final class ReceiveProto {

    private ReceiveProto() {
    }

    public static final class RawMessage {

        private final long msgId;
        private final long fromUid;
        private final long createTime;
        private final ByteString content;

        public RawMessage(long msgId, long fromUid, long createTime, String content) {
            this.msgId = msgId;
            this.fromUid = fromUid;
            this.createTime = createTime;
            this.content = ByteString.copyFromUtf8(content);
        }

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
