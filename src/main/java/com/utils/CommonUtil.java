/*
 * Converts chat text between typed characters and the escaped form sent to the server, using
 * EmojiFilter to decide what counts as emoji, and formats server time stamps for display. Both
 * decoders share decode and escapeAt, which read six-character escapes and join surrogate escapes
 * into one code point. The three date helpers share format, which parses through DateUtils and
 * picks a Chinese or US pattern from the cached user language.
 */
package com.utils;

import chat.application.JGApplication;

import com.dorderia.familyapp.models.Cache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text helpers. Emoji are sent to the server as escapes ("\\ud83d\\ude00", one per UTF-16 unit)
 * and turned back into characters for display.
 */
public class CommonUtil {

    /**
     * Requires a local part, at least one domain label and a final label of two or more letters;
     * the input is trimmed first, so surrounding spaces still pass.
     */
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * Outgoing text: every emoji is written as \\uXXXX escapes, the rest stays as typed. Null
     * gives "".
     */
    public static String unicodeStringToEmoji(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder buf = new StringBuilder(text.length());
        // Walks by code point, not by char, so a supplementary emoji such as U+1F600 is tested
        // whole and written as two escapes, one per surrogate.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (EmojiFilter.isEmojiCharacter(codePoint)) {
                for (char c : Character.toChars(codePoint)) {
                    buf.append(String.format(Locale.US, "\\u%04x", (int) c));
                }
            } else {
                buf.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return buf.toString();
    }

    /**
     * Incoming text: escapes that stand for an emoji become that emoji; other escapes stay as
     * they are. Null gives "".
     */
    public static String unicodeEmojiToString(String text) {
        return decode(text, true);
    }

    /**
     * Incoming text: every \\uXXXX escape becomes its character. Null gives "".
     */
    public static String handleUnicodeToString(String text) {
        return decode(text, false);
    }

    /**
     * Null gives false instead of an exception.
     */
    public static boolean isCorrentEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * A moment's publish time or a notification's time, e.g. "May 03, 2019 3:05 PM" or
     * "2019年05月03日 下午 3:05". Server times look like "2019-05-03T07:05:00.000Z" (GMT) or
     * carry an offset; text that doesn't parse gives "".
     */
    public static String getMyDate(String dateStr) {
        return format(dateStr, DateUtils.patternMomentTimeEn, DateUtils.patternMomentTimeCN);
    }

    /**
     * The day shown on the moments time line, e.g. "Fri, May 03, 2019" or "2019年05月03日 星期五".
     */
    public static String getTimeLineDate(String dateStr) {
        return format(dateStr, DateUtils.patterMomentPublicTimeEn, DateUtils.patterMomentPublicTimeCN);
    }

    /**
     * A comment's time, e.g. "May 03, 03:05 PM" or "05月03日 下午03:05".
     */
    public static String getCommentCreateDate(String dateStr) {
        return format(dateStr, DateUtils.patternAMDate, DateUtils.patternAMDateCN).trim();
    }

    /**
     * Formats in the device zone, with the Chinese pattern when the cached language is Chinese.
     */
    private static String format(String dateStr, String patternEn, String patternCN) {
        if (dateStr == null || dateStr.length() == 0) {
            return "";
        }
        Date date = DateUtils.formatRatingPeriodDate(dateStr);
        if (date == null) {
            return "";
        }
        // Any RuntimeException from the cache lookup leaves English in place, so formatting never
        // fails for lack of a cache.
        boolean chinese = false;
        try {
            Cache cache = Cache.instance(JGApplication.$).getCurrentCache();
            chinese = cache != null && cache.isChinese();
        } catch (RuntimeException e) {
            // No cache or language yet: English.
        }
        // A new formatter per call, because a shared SimpleDateFormat is not thread-safe.
        return chinese ? new SimpleDateFormat(patternCN, Locale.CHINA).format(date)
                : new SimpleDateFormat(patternEn, Locale.US).format(date);
    }

    private static String decode(String text, boolean emojiOnly) {
        if (text == null) {
            return "";
        }
        StringBuilder buf = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            // A char that starts no escape is copied as is and the scan moves on by one char.
            int first = escapeAt(text, i);
            if (first < 0) {
                buf.append(text.charAt(i));
                i++;
                continue;
            }
            int codePoint = first;
            int length = 6;
            if (Character.isHighSurrogate((char) first)) {
                int second = escapeAt(text, i + 6);
                if (second >= 0 && Character.isLowSurrogate((char) second)) {
                    codePoint = Character.toCodePoint((char) first, (char) second);
                    length = 12;
                }
            }
            if (emojiOnly && !EmojiFilter.isEmojiCharacter(codePoint)) {
                buf.append(text, i, i + length);
            } else {
                buf.appendCodePoint(codePoint);
            }
            i += length;
        }
        return buf.toString();
    }

    /**
     * The UTF-16 unit of a \\uXXXX escape starting at index, or -1 when there is none.
     */
    private static int escapeAt(String text, int index) {
        if (index + 6 > text.length() || text.charAt(index) != '\\' || text.charAt(index + 1) != 'u') {
            return -1;
        }
        try {
            return Integer.parseInt(text.substring(index + 2, index + 6), 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
