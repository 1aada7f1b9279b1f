// Stand-in for the Youdao translation SDK, which can't be had: its text helper, used by the
// dictionary parser as an "is empty" test.
package com.youdao.sdk.ydofflinetranslate.other;

public class d {

    /**
     * true for null or "".
     */
    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }
}
