/*
 * Writes one value to the private "share_data" preferences. The typed put is chosen by the value's
 * runtime class.
 */
package chat.utils.photovideo.takevideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the "share_data" preferences, stored by their own type.
 */
public class SPUtils {

    private static final String FILE_NAME = "share_data";

    /**
     * Any other type than String, Integer, Boolean, Float and Long is stored as its toString().
     */
    public static void put(Context context, String key, Object object) {
        // Every call opens its own editor and applies it, so storing several values means several
        // asynchronous commits.
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // A null object ends up here too, because instanceof is false for null, and
            // String.valueOf turns it into the string "null". Any other type is kept only as its
            // text.
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }
}
