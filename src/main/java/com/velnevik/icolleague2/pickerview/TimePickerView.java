/*
 * Builds a dialog of five number wheels at the bottom of the screen, all set up in the
 * constructor. Type decides which wheels are visible, and a change of year or month sets the day
 * wheel's maximum to that month's length. The confirm button reads all five wheels into a Date,
 * passes it with the constructor's tag to the listener, then closes the dialog. Call setRange
 * before setTime, because setTime clamps the year to the current range, which defaults to 1900
 * through 2100.
 */
package com.velnevik.icolleague2.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.pickerview.utils.PickerViewAnimateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Date/time picker sliding up from the bottom: wheels for the fields of its Type, a title, and a
 * confirm button that hands the picked date and the caller's tag to the listener.
 */
public class TimePickerView {
	public enum Type {
		ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date, String tag);
	}

	private final Dialog dialog;
	private final Type type;
	private final String tag;
	private final TextView tvTitle;
	private final NumberPicker year, month, day, hour, minute;
	private OnTimeSelectListener timeSelectListener;
	private int startYear = 1900;
	private int endYear = 2100;

	public TimePickerView(Context context, Type type, String tag) {
		this.type = type;
		this.tag = tag;
		View root = LayoutInflater.from(context).inflate(R.layout.pickerview_time, null);
		tvTitle = (TextView) root.findViewById(R.id.tvTitle);
		year = (NumberPicker) root.findViewById(R.id.year);
		month = (NumberPicker) root.findViewById(R.id.month);
		day = (NumberPicker) root.findViewById(R.id.day);
		hour = (NumberPicker) root.findViewById(R.id.hour);
		minute = (NumberPicker) root.findViewById(R.id.min);

		month.setMinValue(1);
		month.setMaxValue(12);
		hour.setMinValue(0);
		hour.setMaxValue(23);
		minute.setMinValue(0);
		minute.setMaxValue(59);
		day.setMinValue(1);
		year.setMinValue(startYear);
		year.setMaxValue(endYear);
		NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayRange();
			}
		};
		year.setOnValueChangedListener(dayRange);
		month.setOnValueChangedListener(dayRange);
		updateDayRange();

		// Wheels per type: ALL shows all five; YEAR_MONTH_DAY shows year, month and day;
		// HOURS_MINS shows hour and minute; MONTH_DAY_HOUR_MIN shows all but the year; YEAR_MONTH
		// shows year and month.
		boolean showYear = type == Type.ALL || type == Type.YEAR_MONTH_DAY || type == Type.YEAR_MONTH;
		boolean showMonth = type != Type.HOURS_MINS;
		boolean showDay = type == Type.ALL || type == Type.YEAR_MONTH_DAY || type == Type.MONTH_DAY_HOUR_MIN;
		boolean showTime = type == Type.ALL || type == Type.HOURS_MINS || type == Type.MONTH_DAY_HOUR_MIN;
		year.setVisibility(showYear ? View.VISIBLE : View.GONE);
		month.setVisibility(showMonth ? View.VISIBLE : View.GONE);
		day.setVisibility(showDay ? View.VISIBLE : View.GONE);
		hour.setVisibility(showTime ? View.VISIBLE : View.GONE);
		minute.setVisibility(showTime ? View.VISIBLE : View.GONE);

		dialog = new Dialog(context, R.style.customDialog);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Only a result of -1 matters here; for any other result the window gets the
			// PickerViewAnimation style, whatever resource was returned.
			int anim = PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true);
			if (anim != -1) {
				window.setWindowAnimations(R.style.PickerViewAnimation);
			}
		}

		root.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the dialog closes; without a listener, confirm only
				// closes the dialog.
				if (timeSelectListener != null) {
					timeSelectListener.onTimeSelect(getDate(), TimePickerView.this.tag);
				}
				dismiss();
			}
		});
	}

	private void updateDayRange() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// The wheel counts months from 1 and Calendar counts them from 0, hence the -1. Month 4
		// gives 30 days, and February gives 29 in a leap year and 28 otherwise.
		c.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/**
	 * The picked date; fields the type does not show keep the values set by setTime.
	 */
	private Date getDate() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Seconds are set to 0 and clear zeroes the milliseconds, so two picks of the same minute
		// give equal Dates.
		c.set(year.getValue(), month.getValue() - 1, day.getValue(), hour.getValue(), minute.getValue(), 0);
		return c.getTime();
	}

	/**
	 * Years offered by the year wheel.
	 */
	public void setRange(int startYear, int endYear) {
		// The bounds are kept so that setTime can clamp against them.
		this.startYear = startYear;
		this.endYear = endYear;
		year.setMinValue(startYear);
		year.setMaxValue(endYear);
	}

	public void setTime(Date date) {
		Calendar c = Calendar.getInstance();
		// A null date leaves the calendar at the current time.
		if (date != null) {
			c.setTime(date);
		}
		// A year outside startYear..endYear is pulled to the nearer end, so 1850 shows as 1900
		// under the default range.
		year.setValue(Math.max(startYear, Math.min(endYear, c.get(Calendar.YEAR))));
		month.setValue(c.get(Calendar.MONTH) + 1);
		// The day range is updated before the day is set, so a 31st can be set once the month
		// allows 31 days.
		updateDayRange();
		day.setValue(c.get(Calendar.DAY_OF_MONTH));
		hour.setValue(c.get(Calendar.HOUR_OF_DAY));
		minute.setValue(c.get(Calendar.MINUTE));
	}

	/**
	 * Whether the wheels wrap around at their ends.
	 */
	public void setCyclic(boolean cyclic) {
		year.setWrapSelectorWheel(cyclic);
		month.setWrapSelectorWheel(cyclic);
		day.setWrapSelectorWheel(cyclic);
		hour.setWrapSelectorWheel(cyclic);
		minute.setWrapSelectorWheel(cyclic);
	}

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.timeSelectListener = listener;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		// Checking isShowing first makes a second dismiss call harmless.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}
}
