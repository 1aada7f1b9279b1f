// Stand-in for the JMessage SDK's process-wide state (the SDK can't be had): the application context and the
// notification state that MessageNotifier reads.
package cn.jpush.im.android;

import android.content.Context;

import cn.jpush.im.android.message.Logger;

public final class AppContext {

    public static Context context;

    /** True while notifications are switched off for the whole app. */
    public static boolean notificationDisabled;

    /** Key (target id + app key) of the conversation on screen, whose messages raise no notification. */
    public static String currentConversationKey;

    /** A user's no-disturb flag changed; notifications read it again on the next message. */
    public static void onNoDisturbChanged() {
        Logger.debug("AppContext", "no-disturb changed");
    }
}
