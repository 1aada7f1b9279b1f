// Stand-in for the JMessage SDK internals (the SDK can't be had): orders of SDK objects.
package cn.jpush.im.android.message;

import cn.jpush.im.android.conversation.MessageEntity;

import java.util.Comparator;

public final class Comparators {

    /** Oldest message first; the server id settles equal times. */
    public static class MessageComparator implements Comparator<MessageEntity> {

        @Override
        public int compare(MessageEntity a, MessageEntity b) {
            int byTime = Long.compare(a.getCreateTime(), b.getCreateTime());
            if (byTime != 0) {
                return byTime;
            }
            long sa = a.getServerMessageId() == null ? 0L : a.getServerMessageId();
            long sb = b.getServerMessageId() == null ? 0L : b.getServerMessageId();
            return Long.compare(sa, sb);
        }
    }
}
