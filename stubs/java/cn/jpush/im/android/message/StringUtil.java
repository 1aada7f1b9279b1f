// Stand-in for the JMessage SDK's string helper (the SDK can't be had).
package cn.jpush.im.android.message;

public final class StringUtil {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
