// Stand-in for com.haibin.calendarview.Calendar (haibin CalendarView library, not served by any registry).
// One day: year, month (1-12), day, and week day (0 = Sunday .. 6 = Saturday).
package com.haibin.calendarview;

import java.io.Serializable;

/**
 * Unlike the library's Calendar, which has a public constructor and setters, this stub's days are
 * made only in-package and never change.
 */
public final class Calendar implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int year;
    private final int month;
    private final int day;
    private final int week;

    Calendar(int year, int month, int day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        this.year = c.get(java.util.Calendar.YEAR);
        this.month = c.get(java.util.Calendar.MONTH) + 1;
        this.day = c.get(java.util.Calendar.DAY_OF_MONTH);
        this.week = c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getWeek() {
        return week;
    }

    boolean isSameDay(Calendar other) {
        return other != null && year == other.year && month == other.month && day == other.day;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
