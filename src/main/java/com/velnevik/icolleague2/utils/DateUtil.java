/*
 * Converts between millisecond times, Date objects and formatted text, and turns a time into a
 * label relative to the device's current day. Every formatter is a fresh SimpleDateFormat in the
 * default locale and time zone. The relative labels all measure from startOfDay. Parse failures
 * are absorbed: the text methods hand back their input, and the others return 0 or null.
 */
package com.velnevik.icolleague2.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for lists, chats and the XHB screens.
 */
public class DateUtil {

    /**
     * One day in milliseconds. The relative labels step back from local midnight by whole
     * multiples of it.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** 毫秒 → 指定格式 */
    public static String long2String(long time, String format) {
        // A new formatter is made per call because SimpleDateFormat keeps mutable state and is not
        // thread-safe.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }

    /** 指定格式的时间文字 → 毫秒；解析失败为 0 */
    public static long stringToLong(String time, String format) {
        Date date = getStringToDate(time, format);
        // A failed parse and the epoch both come back as 0.
        return date == null ? 0 : date.getTime();
    }

    /** 指定格式的时间文字 → Date；解析失败为 null */
    public static Date getStringToDate(String time, String format) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            // Parsing stops at the end of the pattern, so trailing text after a valid match is
            // ignored rather than rejected.
            return new SimpleDateFormat(format, Locale.getDefault()).parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 时间文字换格式；解析失败时原样返回 */
    public static String stringToString(String time, String inFormat, String outFormat) {
        Date date = getStringToDate(time, inFormat);
        if (date == null) {
            return time;
        }
        return new SimpleDateFormat(outFormat, Locale.getDefault()).format(date);
    }

    /** "yyyy-MM-dd HH:mm"（文件的修改时间） */
    public static String getLongTimeToStringResult(long time) {
        return long2String(time, "yyyy-MM-dd HH:mm");
    }

    /** "yyyy-MM-dd" */
    public static String getYearMonDayTime(long time) {
        return long2String(time, "yyyy-MM-dd");
    }

    /**
     * Local midnight of the day containing time, in the default time zone.
     */
    private static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** 按时间远近分组的标题：今天、昨天、一周内、一个月内、更早 */
    public static String getRecentFormatTime(long time) {
        // Checks run newest first, so each label covers only what the earlier ones missed.
        // Example: a time 20 hours before midnight is at or after today - DAY and gives "昨天". One
        // 3 days before midnight fails the first two checks and gives "一周内". Future times count as
        // today.
        long today = startOfDay(System.currentTimeMillis());
        if (time >= today) {
            return "今天";
        } else if (time >= today - DAY) {
            return "昨天";
        } else if (time >= today - 7 * DAY) {
            return "一周内";
        } else if (time >= today - 30 * DAY) {
            return "一个月内";
        }
        return "更早";
    }

    /** 会话列表时间：今天 "HH:mm"，昨天 "昨天"，今年 "MM-dd"，更早 "yyyy-MM-dd" */
    public static String getChatTime(long time) {
        long now = System.currentTimeMillis();
        long today = startOfDay(now);
        // Any time from midnight on, including future ones, shows as clock time.
        if (time >= today) {
            return long2String(time, "HH:mm");
        } else if (time >= today - DAY) {
            return "昨天";
        }
        // The current year is read before setTimeInMillis moves the calendar to the message time.
        // Swapping these two steps would compare the message year with itself.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.setTimeInMillis(time);
        if (c.get(Calendar.YEAR) == year) {
            return long2String(time, "MM-dd");
        }
        return long2String(time, "yyyy-MM-dd");
    }

    /**
     * XHB server time without separators → Date: "yyyyMMddHHmmss" (14 digits), "yyyyMMdd"
     * (8 digits) or milliseconds since 1970.
     */
    private static Date parseXhbTime(String time) {
        String t = time.trim();
        try {
            // Length alone picks the layout: 14 characters as a full timestamp, 8 as date only,
            // anything else as a millisecond count. A non-numeric value throws and yields null.
            if (t.length() == 14) {
                return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(t);
            } else if (t.length() == 8) {
                return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(t);
            }
            return new Date(Long.parseLong(t));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** XHB 时间 → "yyyy-MM-dd HH:mm:ss"；已是带 "-" 的文字或无法解析时原样返回 */
    public static String getXhbDateY_M_D_H_M_S(String time) {
        // Text that already holds "-" is taken as formatted and passed through untouched. A
        // negative millisecond count also contains "-" and is passed through the same way.
        if (TextUtils.isEmpty(time) || time.contains("-")) {
            return time;
        }
        Date date = parseXhbTime(time);
        return date == null ? time : long2String(date.getTime(), "yyyy-MM-dd HH:mm:ss");
    }

    /** XHB 时间 → "yyyy-MM-dd HH:mm"；已是带 "-" 的文字或无法解析时原样返回 */
    public static String getXhbDate(String time) {
        if (TextUtils.isEmpty(time) || time.contains("-")) {
            return time;
        }
        Date date = parseXhbTime(time);
        return date == null ? time : long2String(date.getTime(), "yyyy-MM-dd HH:mm");
    }

    /**
     * Compares the day of a stored time (milliseconds as text) with today: -1 when it is today
     * (or later), 1 when it is an earlier day, 0 when there is no valid time.
     */
    public static int compareDay(String millis) {
        if (TextUtils.isEmpty(millis)) {
            return 0;
        }
        long time;
        try {
            time = Long.parseLong(millis.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
        // Example: midnight or any later time gives -1, and one millisecond before midnight gives
        // 1.
        return time >= startOfDay(System.currentTimeMillis()) ? -1 : 1;
    }
}
