/*
 * Formats epoch-millisecond times, given as numbers or as text, with a SimpleDateFormat pattern
 * chosen by the caller.
 */
package com.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeConverterUtil {

    /**
     * Formats a time in milliseconds with the pattern, in the default locale and time zone.
     */
    public static String getDateToString(long milliseconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(milliseconds));
    }

    /**
     * The same for milliseconds held in a string; null or non-numeric text gives "".
     */
    public static String getDateToString(String milliseconds, String pattern) {
        try {
            // Null text throws at trim and bad digits throw NumberFormatException; an invalid
            // pattern also throws. All of these are RuntimeExceptions, so each gives "".
            return getDateToString(Long.parseLong(milliseconds.trim()), pattern);
        } catch (RuntimeException e) {
            return "";
        }
    }
}
