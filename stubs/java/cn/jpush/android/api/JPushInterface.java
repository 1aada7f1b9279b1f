// Stand-in for the JPush push SDK (the SDK and its push service can't be had): it keeps the debug flag and logs
// what it is asked; no push channel is opened.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public final class JPushInterface {

    private static final String TAG = "JPushInterface";

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context ctx) {
        if (debugMode) {
            Log.d(TAG, "init: stand-in, no push channel");
        }
    }

    public static void deleteAlias(Context ctx, int sequence) {
        if (debugMode) {
            Log.d(TAG, "deleteAlias, sequence " + sequence);
        }
    }
}
