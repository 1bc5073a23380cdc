/*
 * Wraps a TimePickerView that is built and set up once in the constructor with cyclic wheels,
 * cancel allowed and the caller's listener. The year range is kept in fields so that each
 * onDateTimeSelectShow call reapplies it and resets the wheels to the current time before showing.
 * getTime formats a picked Date with a pattern chosen by the picker type. The static helpers parse
 * fixed-pattern strings into epoch milliseconds, written as decimal strings.
 */
package com.velnevik.icolleague2.pickerview.view;

import android.content.Context;

import com.velnevik.icolleague2.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseDateTimeSelect {
	private Context mContext;
	private TimePickerView pvTime;

	/**
	 * 时间起止范围
	 */
	private int startYear = 1900;
	private int endYear = 2100;

	private TimePickerView.Type mSelectDateTimeType;
	private TimePickerView.OnTimeSelectListener mListener;
	private String tag;

	public BaseDateTimeSelect(Context context, TimePickerView.Type type, String tag, TimePickerView.OnTimeSelectListener onTimeSelectListener){
		this.mContext = context;
		this.mSelectDateTimeType = type;
		this.tag = tag;
		this.mListener = onTimeSelectListener;
		// The picker must exist before anything else runs, because setRange and
		// onDateTimeSelectShow dereference pvTime without a null check.
		initTimePickerView();
	}

	private void initTimePickerView() {
		// 时间选择器
		pvTime = new TimePickerView(mContext, mSelectDateTimeType,tag);
		// 循环
		pvTime.setCyclic(true);
		//是否取消
		pvTime.setCancelable(true);
		// 时间选择后回调
		pvTime.setOnTimeSelectListener(mListener);
	}

	public void setRange( int startYear, int endYear) {
		this.startYear = startYear;
		this.endYear = endYear;
		// The new range is applied at once and is also kept, so later show calls reapply it.
		pvTime.setRange(startYear, endYear);
	}

	public String getTime(Date date) {
		SimpleDateFormat format;
		// The pattern matches the fields the type shows: HOURS_MINS gives "HH:mm" and YEAR_MONTH
		// gives "yyyy-MM". Types not listed fall back to the full "yyyy-MM-dd HH:mm".
		switch (mSelectDateTimeType) {
			case ALL:
				format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				break;
			case YEAR_MONTH_DAY:
				format = new SimpleDateFormat("yyyy-MM-dd");
				break;
			case HOURS_MINS:
				format = new SimpleDateFormat("HH:mm");
				break;
			case MONTH_DAY_HOUR_MIN:
				format = new SimpleDateFormat("MM-dd HH:mm");
				break;
			case YEAR_MONTH:
				format = new SimpleDateFormat("yyyy-MM");
				break;
			default:
				format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}
		return format.format(date);
	}

	public void onDateTimeSelectShow() {
		// Each open reapplies the stored range and moves the selection to the current time, so an
		// earlier choice is not kept between openings.
		pvTime.setRange(startYear, endYear);
		pvTime.setTime(new Date());
		pvTime.show();
	}

	/**
	 * 将某个时间字符串转成时间戳
	 *
	 * @param time
	 * @return timestamp
	 */
	public static String getTimestamp(String time) {
		// The input must match "yyyy-MM-dd HH:mm:ss" in the default time zone. On a parse failure
		// or null input the exception is printed and the empty string is returned.
		String timestamp = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date data = sdf.parse(time);
			timestamp = String.valueOf(data.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timestamp;
	}


	public static String getTimestampMin(String time) {
		// Same as getTimestamp, but the seconds are left out of the pattern. Failures also return
		// the empty string.
		String timestamp = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			Date data = sdf.parse(time);
			timestamp = String.valueOf(data.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timestamp;
	}

	/**
	 * 将某个时间字符串转成时间戳
	 *
	 * @param time
	 * @return timestamp
	 */
	public static String getTimestampYearMonth(String time) {
		// Parses a date-only "yyyy-MM-dd" string, so the time is midnight in the default time
		// zone. Failures return the empty string.
		String timestamp = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd");
			Date data = sdf.parse(time);
			timestamp = String.valueOf(data.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timestamp;
	}
}
