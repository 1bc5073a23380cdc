// Stand-in for com.haibin.calendarview.CalendarView (haibin CalendarView library, not served by any registry).
// A month grid (title, week-day row, six rows of days). A tap on a day selects it (listener hears isClick true);
// scrollToCalendar selects a day from code (isClick false); scrollToPre/scrollToNext page the shown month. As in the
// library, setting the date listener reports the selected day (today at first) with isClick false.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CalendarView extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int SELECTED_COLOR = Color.rgb(0x39, 0x9B, 0xFC);

    private final Calendar today;
    private Calendar selected;
    private int shownYear;
    private int shownMonth;
    private boolean fixMode;

    private OnDateSelectedListener dateSelectedListener;
    private OnYearChangeListener yearChangeListener;
    private OnMonthChangeListener monthChangeListener;

    private final TextView title;
    private final LinearLayout grid;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        today = new Calendar(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        selected = today;
        shownYear = today.getYear();
        shownMonth = today.getMonth();

        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(16);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout weekRow = row(context);
        for (String w : WEEK) {
            weekRow.addView(cell(context, w), cellParams());
        }
        addView(weekRow);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showMonth();
    }

    public int getCurYear() {
        return today.getYear();
    }

    public int getCurMonth() {
        return today.getMonth();
    }

    public int getCurDay() {
        return today.getDay();
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    /** Always six week rows, whatever the month's length. */
    public void setFixMode() {
        fixMode = true;
        showMonth();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateSelectedListener = listener;
        if (listener != null && selected != null) {
            listener.onDateSelected(selected, false);
        }
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    /**
     * The shown month changes only through these calls or a selection; the library's view also
     * pages when the user swipes across months, a gesture this stub lacks.
     */
    public void scrollToPre() {
        moveMonth(-1);
    }

    public void scrollToNext() {
        moveMonth(1);
    }

    public void scrollToCalendar(int year, int month, int day) {
        select(new Calendar(year, month, day), false);
    }

    private void moveMonth(int delta) {
        int index = shownYear * 12 + (shownMonth - 1) + delta;
        setShownMonth(index / 12, index % 12 + 1);
    }

    private void setShownMonth(int year, int month) {
        boolean yearChanged = year != shownYear;
        boolean monthChanged = yearChanged || month != shownMonth;
        shownYear = year;
        shownMonth = month;
        showMonth();
        if (monthChanged && monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
        if (yearChanged && yearChangeListener != null) {
            yearChangeListener.onYearChange(year);
        }
    }

    private void select(Calendar day, boolean isClick) {
        selected = day;
        if (day.getYear() != shownYear || day.getMonth() != shownMonth) {
            setShownMonth(day.getYear(), day.getMonth());
        } else {
            showMonth();
        }
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(day, isClick);
        }
    }

    private void showMonth() {
        title.setText(shownYear + "年" + shownMonth + "月");
        grid.removeAllViews();
        Context context = getContext();
        Calendar first = new Calendar(shownYear, shownMonth, 1);
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        int days = c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        int cells = first.getWeek() + days;
        int rows = fixMode ? 6 : (cells + 6) / 7;
        int day = 1 - first.getWeek();
        for (int r = 0; r < rows; r++) {
            LinearLayout row = row(context);
            for (int col = 0; col < 7; col++, day++) {
                TextView tv = cell(context, day >= 1 && day <= days ? String.valueOf(day) : "");
                if (day >= 1 && day <= days) {
                    final Calendar date = new Calendar(shownYear, shownMonth, day);
                    if (date.isSameDay(selected)) {
                        tv.setBackgroundColor(SELECTED_COLOR);
                        tv.setTextColor(Color.WHITE);
                    } else if (date.isSameDay(today)) {
                        tv.setTextColor(SELECTED_COLOR);
                    }
                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            select(date, true);
                        }
                    });
                }
                row.addView(tv, cellParams());
            }
            grid.addView(row);
        }
    }

    private static LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private static TextView cell(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(14);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        return tv;
    }

    private static LayoutParams cellParams() {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
    }
}
