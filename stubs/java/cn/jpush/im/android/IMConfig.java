// Stand-in for the JMessage SDK's session settings (the SDK can't be had): who is logged in (kept in the app's
// storage across restarts until logout, as the SDK keeps its login), and the notification and contact flags.
package cn.jpush.im.android;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.im.android.conversation.UserEntity;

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
        restore();
        return uid;
    }

    public static String getUserName() {
        restore();
        return userName;
    }

    /** Called by the login and logout of the IM stand-in. */
    public static synchronized void setSession(long newUid, String newUserName) {
        uid = newUid;
        userName = newUserName;
        if (getContext() != null) {
            session().edit().putString("userName", newUserName).apply();
        }
    }

    /** In a new process, the user logged in before is found again at the chat service. */
    private static synchronized void restore() {
        if (userName == null && getContext() != null) {
            userName = session().getString("userName", null);
            UserEntity user = userName == null ? null : LocalIMService.findUser(userName, null);
            uid = user == null ? 0L : user.getUserID();
        }
    }

    private static SharedPreferences session() {
        return getContext().getSharedPreferences("jmessage_session", Context.MODE_PRIVATE);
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
