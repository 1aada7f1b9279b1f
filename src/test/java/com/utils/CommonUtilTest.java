/*
 * Checks the CommonUtil and EmojiFilter text helpers and the date formatters. The default time
 * zone is fixed to Asia/Shanghai (UTC+8) before each test and restored after, so formatted times
 * do not depend on the machine. The language comes from the cached settings written by useCache.
 */
package com.utils;

import com.dorderia.familyapp.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The text rules of comments and messages: escapes are read back, emoji filtered, e-mail addresses checked,
 * and server times show in the cached language.
 */
public class CommonUtilTest extends AppTestBase {
    static final String TYPED = "Great day \uD83D\uDE00!";
    private TimeZone zone;

    @Before
    public void inShanghai() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void escapesAreReadAndEmojiFiltered() {
        assertEquals("path\\u0041", CommonUtil.unicodeEmojiToString("path\\u0041"));
        assertEquals("pathA 你", CommonUtil.handleUnicodeToString("path\\u0041 \\u4f60"));
        assertEquals("", CommonUtil.unicodeEmojiToString(null));

        assertTrue(EmojiFilter.containsEmoji(TYPED));
        assertEquals("Great day !", EmojiFilter.filterEmoji(TYPED));
        assertFalse(EmojiFilter.containsEmoji("你好, Lily"));
    }

    @Test
    public void emailAddressesAreChecked() {
        assertTrue(CommonUtil.isCorrentEmail(" anna@example.com "));
        assertTrue(CommonUtil.isCorrentEmail("mary.lee@school.example.org"));
        assertFalse(CommonUtil.isCorrentEmail("anna@example"));
        assertFalse(CommonUtil.isCorrentEmail("86-13800000000"));
        assertFalse(CommonUtil.isCorrentEmail(null));
    }

    @Test
    public void serverTimesShowInTheCachedLanguage() {
        useCache("en", false);
        // 07:05 UTC plus eight hours is 15:05 local time, shown as 3:05 PM. The +0800 input names
        // the same instant, so both give the same text.
        assertEquals("May 03, 2019 3:05 PM", CommonUtil.getMyDate("2019-05-03T07:05:00.000Z"));
        assertEquals("May 03, 2019 3:05 PM", CommonUtil.getMyDate("2019-05-03T15:05:00.000+0800"));
        assertEquals("Fri, May 03, 2019", CommonUtil.getTimeLineDate("2019-05-03T07:05:00.000Z"));
        assertEquals("", CommonUtil.getMyDate("yesterday"));
        useCache("zh-Hans", true);
        assertEquals("2019年05月03日 下午 3:05", CommonUtil.getMyDate("2019-05-03T07:05:00.000Z"));
        assertEquals("05月03日 下午03:05", CommonUtil.getCommentCreateDate("2019-05-03T07:05:00.000Z"));

        // 1556867100000 ms is 2019-05-03 07:05 UTC, which is 15:05 in Shanghai. An empty input
        // gives an empty string.
        assertEquals("2019-05-03 15:05", TimeConverterUtil.getDateToString("1556867100000", "yyyy-MM-dd HH:mm"));
        assertEquals("", TimeConverterUtil.getDateToString("", "yyyy-MM-dd HH:mm"));
    }
}
