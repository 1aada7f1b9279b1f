// Stand-in for the JMessage SDK internals (the SDK can't be had): ends the login state of this device.
package cn.jpush.im.android.helpers;

import cn.jpush.im.android.IMConfig;

public final class SessionHelper {

    public static void clearLoginState() {
        IMConfig.setSession(0L, null);
    }
}
