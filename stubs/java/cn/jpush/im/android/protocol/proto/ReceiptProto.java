// Stand-in for the JMessage SDK internals (the SDK can't be had): how many receivers have not yet received a sent message.
package cn.jpush.im.android.protocol.proto;

public final class ReceiptProto {

    public static final class MessageReceipt {

        private int unreceiptCount;
        private long mtime;

        public int getUnreceiptCount() {
            return unreceiptCount;
        }

        public long getMtime() {
            return mtime;
        }
    }
}
