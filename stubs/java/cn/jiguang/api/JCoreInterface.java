// Stand-in for the JCore SDK interface (the SDK can't be had): the app key and uid the IM stand-in works under,
// and the activity pause/resume notices.
package cn.jiguang.api;

import android.content.Context;

import cn.jpush.im.android.IMConfig;

public final class JCoreInterface {

    /** The app key that LoginActivity registers chat users under. */
    private static final String APP_KEY = "YOUR_JPUSH_APP_KEY";

    public static String getAppKey() {
        return APP_KEY;
    }

    /** The uid of the user logged in to the IM stand-in, 0 when nobody is. */
    public static long getUid() {
        return IMConfig.getUid();
    }

    /** The activity lifecycle notices only feed the SDK's usage statistics, which the stand-in has none of. */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
