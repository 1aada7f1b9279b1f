/*
 * Formats a count of seconds as a minutes-and-seconds clock string for display.
 */
package com.utils;

import java.util.Locale;

public class ComUtils {

    /**
     * Formats whole seconds as minutes and seconds, e.g. 65 gives "01:05" and 3725 gives "62:05".
     */
    public static String getTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Locale.US keeps the digits ASCII whatever the device language.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
