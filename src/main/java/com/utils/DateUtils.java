/*
 * Parses server timestamps and formats dates as display strings. Timestamps are parsed in GMT with
 * a UK locale. Output uses getLocale(), a fixed US or China locale, or the device default locale,
 * and is always written in the device time zone, since no output formatter sets a zone. A failed
 * parse is printed and gives null for Date results or "" for String results. Each method builds
 * new SimpleDateFormat objects on every call, so no formatter is shared.
 */
package com.utils;

import com.dorderia.familyapp.MainApplication;
import com.dorderia.familyapp.models.Cache;
import com.sn.main.SNManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils{

    /**
     * The quoted 'Z' is a literal letter, so this pattern reads no zone from the text; each parser
     * that uses it sets GMT itself, which makes a trailing Z mean UTC.
     */
    private static String patternFull = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * An unquoted Z reads and writes a numeric offset such as +0800, so the text itself fixes the
     * instant.
     */
    public static String patternFullZ = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    public static String patternFullCourse = "yyyy-MM-dd'T'HH:mm:ss";
    public static String patternDate = "MM/dd/yyyy";
    public static String patternDateCN = "yyyy年MM月dd日";
    private static String patternFullS = "MM/dd HH:mm";
    public static String patternAMDate = "MMM dd, hh:mm a";
    public static String patternAMDateCN = "MM月dd日 ahh:mm ";
    public static String patternAMTime = "hh:mm a";
    public static String patternAMTimeForEN = "h:mm a";
    public static String patternAMTimeForCH = "a h:mm";
    public static String patterMomentFilterDate = "MMM dd, yyyy";
    public static String patterMomentPublicTimeEn = "EEE, MMM dd, yyyy";
    public static String patterMomentPublicTimeCN = "yyyy年MM月dd日 EEE";
    public static String patternMomentTimeCN = "yyyy年MM月dd日 a h:mm";
    public static String patternMomentTimeEn = "MMM dd, yyyy h:mm a";


    /**
     * Only an exact zh_CN match picks CHINA; a device set to zh_TW or plain zh still gets US month
     * names and AM/PM markers.
     */
    private static Locale getLocale() {
        Locale curLocale = MainApplication.getApplication().getResources().getConfiguration().locale;
        return   curLocale.equals(Locale.SIMPLIFIED_CHINESE) ? Locale.CHINA : Locale.US;
    }


    /**
     * Formats in the device's default time zone, with the locale chosen by getLocale().
     */
    public static String getSimpleDate(long date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern,getLocale());

        return format.format(new Date(date));
    }
    public static String getSimpleDate(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern,getLocale());
        return format.format(date);
    }
    /**
     * Has no null check, unlike getFullDate(Date), which returns "" for a null date.
     */
    public static String getSimpleDate(Date date) {
        return getSimpleDate(date.getTime(), patternDate
                );
    }

    /**
     * The output carries the device offset, for example "+0800" on a UTC+8 device, in the form
     * that formatMomentListItemTimeForCNorEN2 and the fallback in formatRatingPeriodDate read
     * back.
     */
    public static String getFullDate(long date) {
        return getSimpleDate(date, patternFullZ);
    }


    public static String getFullDate(Date date) {
        return date == null ? "" : getSimpleDate(date.getTime(), patternFullZ);
    }

    /**
     * Needs millisecond precision and a trailing literal Z; text without the .SSS part, or with a
     * numeric offset in place of Z, fails and gives null.
     */
    public static Date getDate(String strFullDate) {
        SimpleDateFormat fullFormat;
        Date result = null;
        try {
            fullFormat = new SimpleDateFormat(patternFull, Locale.UK);
            fullFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            result = fullFormat.parse(strFullDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads second-precision text with no zone as GMT; parse(String) ignores anything after the
     * seconds, so a timestamp that also has milliseconds and a Z still parses here.
     */
    public static Date getCourseDate(String strFullDate) {
        SimpleDateFormat fullFormat;
        Date result = null;
        try {
            fullFormat = new SimpleDateFormat(patternFullCourse, Locale.UK);
            fullFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            result = fullFormat.parse(strFullDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The pattern follows the cached language setting, but month names still follow the device
     * locale through getLocale().
     */
    public static String getMomentFilterDate(SNManager snManager,Date date){
        // The cached Chinese flag picks yyyy年MM月dd日, otherwise MMM dd, yyyy; the cache lookup runs
        // even when date is null.
        boolean isChinese= Cache.instance(SNManager.instence(snManager)).getCurrentCache().isChinese();
        return date == null ? "" : getSimpleDate(date.getTime(),isChinese?patternDateCN: patterMomentFilterDate);
    }

    /**
     * Returns the same result as getMomentFilterDate, with the two arguments in the other order.
     */
    public static String getMomentFilterDateIsChina(Date date,SNManager snManager){
        boolean isChinese= Cache.instance(SNManager.instence(snManager)).getCurrentCache().isChinese();
        return date == null ? "" : getSimpleDate(date.getTime(),isChinese?patternDateCN: patterMomentFilterDate);
    }

    /**
     * Shows only the clock time, in the device zone and default locale: "T08:30:00.000Z" on a
     * UTC+8 device set to English gives "04:30 PM"; any exception gives "".
     */
    public static String formatMomentListItemTime(String dateStr) {
        SimpleDateFormat fullFormat;
        SimpleDateFormat simpleFormat;
        String result = "";
        try {
            fullFormat = new SimpleDateFormat(patternFull, Locale.UK);
            fullFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

            Date date = fullFormat.parse(dateStr);
            simpleFormat = new SimpleDateFormat(patternAMTime);
            result = simpleFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Only the pattern depends on isChina, so the AM/PM marker text still follows the device
     * default locale; the same 08:30 GMT on a UTC+8 device gives "4:30 PM" for English.
     */
    public static String formatMomentListItemTimeForCNorEN(String dateStr,boolean isChina) {
        SimpleDateFormat fullFormat;
        SimpleDateFormat simpleFormat;
        String result = "";
        try {
            fullFormat = new SimpleDateFormat(patternFull, Locale.UK);
            fullFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

            Date date = fullFormat.parse(dateStr);
            simpleFormat = new SimpleDateFormat(isChina?patternAMTimeForCH:patternAMTimeForEN);
            result = simpleFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Here the locale goes with the pattern, US for English and CHINA for Chinese, so month names
     * and the AM/PM marker match isChina whatever the device locale is.
     */
    public static String formatMomentItemTimeForCNorEN(String dateStr,boolean isChina) {
        SimpleDateFormat fullFormat;
        SimpleDateFormat simpleFormat;
        String result = "";
        try {
            fullFormat = new SimpleDateFormat(patternFull, Locale.UK);
            fullFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

            Date date = fullFormat.parse(dateStr);
            simpleFormat = new SimpleDateFormat(patternMomentTimeEn,Locale.US);

            if (isChina){
                simpleFormat = new SimpleDateFormat(patternMomentTimeCN,Locale.CHINA);
            }
            result = simpleFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Reads the numeric-offset form that getFullDate writes, where the offset in the text fixes
     * the instant: "T16:30:00.000+0800" is 08:30 UTC and shows as "4:30 PM" on a UTC+8 English
     * device.
     */
    public static String formatMomentListItemTimeForCNorEN2(String dateStr,boolean isChina) {
        SimpleDateFormat fullFormat;
        SimpleDateFormat simpleFormat;
        String result = "";
        try {
            fullFormat = new SimpleDateFormat(patternFullZ, Locale.UK);
            fullFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

            Date date = fullFormat.parse(dateStr);
            simpleFormat = new SimpleDateFormat(isChina?patternAMTimeForCH:patternAMTimeForEN);
            result = simpleFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Tries the literal-Z form first and the numeric-offset form second, and returns null only if
     * both fail.
     */
    public static Date formatRatingPeriodDate(String strFullDate) {
        SimpleDateFormat fullFormat;
        Date result = null;
        try {
            fullFormat = new SimpleDateFormat(patternFull, Locale.UK);
            fullFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            result = fullFormat.parse(strFullDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // The fallback parses with getLocale(), not UK.
            fullFormat = new SimpleDateFormat(patternFullZ, getLocale());
            try {
                result = fullFormat.parse(strFullDate);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }



    /**
     * Gives the same clock text as formatMomentListItemTime, except that the AM/PM locale comes
     * from getLocale() and not from the device default.
     */
    public static String formatNotificationCreateTimeByAm(String dateStr) {
        // A time that getDate can't read gives "", as the other formatters here do.
        Date date = getDate(dateStr);
        return date == null ? "" : getSimpleDate(date, patternAMTime);
    }

    /**
     * Shows month/day and a 24-hour time in the device zone, so 08:30 GMT on a UTC+8 device has
     * "16:30" as its time part.
     */
    public static String getChildSummaryDate(String dateStr) {
        SimpleDateFormat fullFormat;
        SimpleDateFormat simpleFormat;
        String result = "";
        try {
            fullFormat = new SimpleDateFormat(patternFull, Locale.UK);
            fullFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

            Date date = fullFormat.parse(dateStr);
            simpleFormat = new SimpleDateFormat(patternFullS);
            result = simpleFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }



}
