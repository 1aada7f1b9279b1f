// Stand-in for the JMessage SDK internals (the SDK can't be had): lets go of the messages kept for the user who is logged in.
package cn.jpush.im.android.helpers;

import cn.jpush.im.android.message.ConversationCache;

public final class MessageHelper {

    public static void release() {
        ConversationCache.clearCurrent();
    }
}
