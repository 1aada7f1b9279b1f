/*
 * Sends debug and error lines to logcat, all under the one fixed tag LogUtils.
 */
package chat.utils.photovideo.takevideo.utils;

import android.util.Log;

/**
 * Log lines under one tag.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
