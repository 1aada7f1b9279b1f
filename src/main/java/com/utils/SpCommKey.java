/*
 * Holds three string key constants, each equal to its own name.
 */
package com.utils;

public class SpCommKey {
    //维护帖子内容
    public static final String FA_H5_BUILDID="FA_H5_BUILDID";

    //维护日报内容模板
    public static final String FA_DAILY_REPORT_BUILDID="FA_DAILY_REPORT_BUILDID";

    //维护留言模板
    public static final String FA_MESSAGE_MODEL_BUILDID="FA_MESSAGE_MODEL_BUILDID";
}
