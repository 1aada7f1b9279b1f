/*
 * Reads and writes ints in one private preferences file; every call looks the file up again by
 * name.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in the "share_data" preferences, such as the build ids of the unpacked H5
 * bundles.
 */
public class SharePrefUtils {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveInt(Context context, String key, int value) {
        // apply writes to disk in the background, but a following getInt already sees the new
        // value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }
}
