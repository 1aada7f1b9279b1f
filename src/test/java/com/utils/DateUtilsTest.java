/*
 * Formats one parsed instant under both cached languages and round-trips it through the full
 * offset form, with the zone fixed to Asia/Shanghai.
 */
package com.utils;

import com.dorderia.familyapp.AppTestBase;
import com.sn.main.SNManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The moment filter's dates follow the cached language; full dates written with an offset read
 * back as the same instant.
 */
public class DateUtilsTest extends AppTestBase {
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
    public void filterDateFollowsLanguageAndFullDateRoundTrips() {
        SNManager $ = new SNManager(app());
        Date date = DateUtils.getDate("2019-05-03T20:05:00.000Z");
        useCache("en", false);
        // 20:05 UTC on May 3 is already 04:05 on May 4 at UTC+8, so the filter date shows the next
        // day.
        assertEquals("May 04, 2019", DateUtils.getMomentFilterDate($, date));
        useCache("zh-Hans", true);
        assertEquals("2019年05月04日", DateUtils.getMomentFilterDateIsChina(date, $));

        assertEquals("2019-05-04T04:05:00.000+0800", DateUtils.getFullDate(date));
        assertEquals(date, DateUtils.formatRatingPeriodDate(DateUtils.getFullDate(date)));
        // A date without the T separator and milliseconds does not parse: getDate gives null and
        // the notification formatter gives an empty string.
        assertNull(DateUtils.getDate("2019-05-04 04:05"));
        assertEquals("", DateUtils.formatNotificationCreateTimeByAm("2019-05-04 04:05"));
    }
}
