/*
 * Checks DateUtil's conversions between the server's compact digit times, display patterns and
 * epoch milliseconds, and its comparison of a millisecond time with today.
 */
package com.velnevik.icolleague2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The time texts the XHB screens read from the server and show or sort by. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilTest {

    @Test
    public void xhbServerTimesBecomeReadable() {
        assertEquals("2020-12-15 09:30:05", DateUtil.getXhbDateY_M_D_H_M_S("20201215093005"));
        // An 8-digit date-only value is completed with midnight.
        assertEquals("2020-12-15 00:00:00", DateUtil.getXhbDateY_M_D_H_M_S("20201215"));
        assertEquals("2020-12-15 09:30", DateUtil.getXhbDate("20201215093005"));
        // A value already in display form comes back unchanged.
        assertEquals("2020-12-15 09:30", DateUtil.getXhbDate("2020-12-15 09:30"));
    }

    @Test
    public void screenFormatsConvertAndOrder() {
        assertEquals("09:30:05", DateUtil.stringToString("2020-12-15 09:30:05", "yyyy-MM-dd HH:mm:ss", "HH:mm:ss"));
        assertEquals("12月15日 09:30", DateUtil.stringToString("2020-12-15 09:30", "yyyy-MM-dd HH:mm", "MM月dd日 HH:mm"));
        String format = "yyyy年MM月dd日 HH时mm分";
        assertTrue(DateUtil.stringToLong("2020年12月15日 09时30分", format)
                < DateUtil.stringToLong("2020年12月15日 10时00分", format));
        // Both dates parse in the same default zone, so the gap is exactly two days: 2 × 24 × 3600
        // × 1000 = 172800000 ms.
        assertEquals(2L * 24 * 3600 * 1000,
                DateUtil.stringToLong("2020-12-17", "yyyy-MM-dd") - DateUtil.stringToLong("2020-12-15", "yyyy-MM-dd"));
        // Text that does not fit the pattern gives 0 from stringToLong, and stringToString returns
        // it as it was given.
        assertEquals(0L, DateUtil.stringToLong("15.12.2020", "yyyy-MM-dd"));
        assertEquals("bad", DateUtil.stringToString("bad", "yyyy-MM-dd", "MM-dd"));
    }

    @Test
    public void compareDayTellsTodayFromEarlier() {
        // The current millisecond time gives -1, one two days back gives 1, and an empty value
        // gives 0.
        assertEquals(-1, DateUtil.compareDay(String.valueOf(System.currentTimeMillis())));
        assertEquals(1, DateUtil.compareDay(String.valueOf(System.currentTimeMillis() - 2L * 24 * 3600 * 1000)));
        assertEquals(0, DateUtil.compareDay(""));
    }
}
