/*
 * Checks that HolidayUtil counts days as holidays both from its month data and from the ewHolidays
 * list set in UMRemoteConfig.
 */
package com.ixtafen.policy.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.umeng.cconfig.UMRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HolidayUtilTest {
    /**
     * Changes only the day of the month, so every date in the test falls in the current month.
     */
    private static Calendar day(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar;
    }

    @Test
    public void holidaysComeFromTheMonthsDataAndTheOnlineList() throws Exception {
        Calendar eighth = day(8);
        // The 8th of this month, formatted as yyyyMMdd, becomes the online list and is activated
        // before initialize reads it.
        UMRemoteConfig.getInstance().setValue("ewHolidays", "[\"" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(eighth.getTime()) + "\"]");
        UMRemoteConfig.getInstance().activeFetchConfig();
        // days left from another month's data
        Field flag = HolidayUtil.class.getDeclaredField("monthHolidayFlag");
        flag.setAccessible(true);
        // The field is static, so setLong takes null as its target.
        flag.setLong(null, 1L << 6);
        // initialize must replace the stale flag: days 6 and 7 must not be holidays, while days 5
        // and 20 and the listed 8th must be.
        HolidayUtil.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        assertTrue(HolidayUtil.INSTANCE.isHoliday(day(5)));
        assertTrue(HolidayUtil.INSTANCE.isHoliday(day(20)));
        assertFalse(HolidayUtil.INSTANCE.isHoliday(day(6)));
        assertFalse(HolidayUtil.INSTANCE.isHoliday(day(7)));
        assertTrue(HolidayUtil.INSTANCE.isHoliday(eighth));
    }
}
