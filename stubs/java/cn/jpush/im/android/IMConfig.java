// Stand-in for the JMessage SDK's session settings (the SDK can't be had): who is logged in, and the
// notification and contact flags.
package cn.jpush.im.android;

import android.content.Context;

public final class IMConfig {

    /** Notification effects: bit 1 sound, bit 2 vibration, bit 4 lights; the top bit marks a no-disturb time. */
    private static int notificationFlags = 1 | 2 | 4;
    private static int noDisturbGlobal;
    private static int contactFlag;
    private static long uid;
    private static String userName;

    private IMConfig() {
    }

    public static Context getContext() {
        return AppContext.context;
    }

    public static long getUid() {
        return uid;
    }

    public static String getUserName() {
        return userName;
    }

    /** Called by the login and logout of the IM stand-in. */
    public static synchronized void setSession(long newUid, String newUserName) {
        uid = newUid;
        userName = newUserName;
    }

    public static int getNoDisturbGlobal() {
        return noDisturbGlobal;
    }

    public static int getNotificationFlags() {
        return notificationFlags;
    }

    public static void setContactFlag(int flag) {
        contactFlag = flag;
    }
}
