/*
 * Wraps a TimePickerView dialog. The constructor creates the picker once with the chosen Type, a
 * tag and the caller's listener, and onDateTimeSelectShow opens it at a start time. The year range
 * is kept in fields as well as passed to the picker, so it is applied again on every show. getTime
 * formats a picked Date with the pattern that matches the same Type. getTimestamp turns a full
 * date-time string into epoch milliseconds.
 */
package com.velnevik.icolleague2.util;

import android.content.Context;

import com.velnevik.icolleague2.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 选择日期
 * 
 */
public class DateTimeSelect {

	/* TimePicker */
	private TimePickerView pvTime;
	private Context mContext;
	private TimePickerView.OnTimeSelectListener mListener;
	private TimePickerView.Type mSelectDateTimeType;
	/**
	 * These defaults stay in force until setRange is called, and the range is applied again each
	 * time the dialog is shown.
	 */
	private int startYear = 1900;
	private int endYear = 2100;
	private String tag;

	public DateTimeSelect(Context context, TimePickerView.Type selectDateTimeType,
			String tag, TimePickerView.OnTimeSelectListener listener) {
		mContext = context;
		mSelectDateTimeType = selectDateTimeType;
		this.tag = tag;
		mListener = listener;

		initTimePickerView();
	}

	/**
	 * 初始化参数
	 */
	private void initTimePickerView() {
		pvTime = new TimePickerView(mContext, mSelectDateTimeType, tag);
		pvTime.setCyclic(true);
		pvTime.setCancelable(true);
		pvTime.setOnTimeSelectListener(mListener);
	}

	/**
	 * 设置选择Dialog的年份范围
	 * 
	 * @param startYear
	 * @param endYear
	 */
	public void setRange(int startYear, int endYear) {
		this.startYear = startYear;
		this.endYear = endYear;
		pvTime.setRange(startYear, endYear);
	}

	public String getTime(Date date) {
		SimpleDateFormat format;
		// Type values not listed fall back to the full date-and-minute pattern; a null type throws
		// at the switch.
		switch (mSelectDateTimeType) {
		case ALL:
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			break;
		case YEAR_MONTH_DAY:
			format = new SimpleDateFormat("yyyy-MM-dd");
			break;
		case YEAR_MONTH:
			format = new SimpleDateFormat("yyyy-MM");
			break;
		case MONTH_DAY_HOUR_MIN:
			format = new SimpleDateFormat("MM-dd HH:mm");
			break;
		case HOURS_MINS:
			format = new SimpleDateFormat("HH:mm");
			break;
		default:
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			break;
		}
		return format.format(date);
	}

	/**
	 * 显示dialog
	 * 
	 * @param date 默认时间
	 */
	public void onDateTimeSelectShow(Date date) {
		pvTime.setRange(startYear, endYear);
		// A null date opens the picker at the current time.
		if (date != null) {
			pvTime.setTime(date);
		} else {
			pvTime.setTime(new Date());// 当前时间
		}
		pvTime.setTitle("时间选择");
		pvTime.show();
	}
	
	
	/**
	 * 将时间转换为时间戳
	 * @param timeStr 时间字符串
	 * @return 时间戳
	 */
	public static String getTimestamp(String timeStr){
		String time = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = format.parse(timeStr);
			// 时间转时间戳
			long timestamp = date.getTime();
			time = String.valueOf(timestamp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
}
