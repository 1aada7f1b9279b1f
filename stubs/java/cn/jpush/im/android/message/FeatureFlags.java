// Stand-in for the JMessage SDK's readiness checks (the SDK can't be had): an operation, named by its label,
// may run once the SDK has a context and a user is logged in; results are handed to callbacks here too.
package cn.jpush.im.android.message;

import cn.jpush.im.android.AppContext;
import cn.jpush.im.android.IMConfig;
import cn.jpush.im.android.LocalIMService;
import cn.jpush.im.api.BasicCallback;

public final class FeatureFlags {

    public static boolean isEnabled(String label) {
        if (AppContext.context == null || IMConfig.getUid() == 0L) {
            Logger.warn("FeatureFlags", "not ready: " + label);
            return false;
        }
        return true;
    }

    public static boolean isReady(String label) {
        return isEnabled(label);
    }

    public static boolean checkEnabled(String label, BasicCallback callback) {
        if (isEnabled(label)) {
            return true;
        }
        notifyResult(callback, LocalIMService.NOT_LOGGED_IN, "not initialised or not logged in");
        return false;
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static void notifyResult(BasicCallback callback, int code, String msg) {
        if (callback != null) {
            callback.deliverResult(code, msg);
        }
    }

    public static void invokeCallback(BasicCallback callback, int code, String msg) {
        notifyResult(callback, code, msg);
    }
}
