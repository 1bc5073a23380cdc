/*
 * A TextView that counts down using a Handler on the main looper. setTimes loads the remaining
 * milliseconds and the step, then posts message 0. Each message 0 subtracts one step and posts
 * itself again after that step, showing the time in red once it is at most five minutes, until the
 * time runs out and the finish listener fires. stop clears the run flag, so the next tick posts
 * message 1 one second later, which also calls the finish listener. Detaching the view removes
 * pending ticks.
 */
package com.velnevik.icolleague2.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

public class TimeTextView extends TextView{
	private OnFinishListener mOnFinishListener;
	private OnStartListener mOnStartListener;
	
	public TimeTextView(Context context) {
		super(context);
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Remaining milliseconds, reduced by timeLemit on each tick.
	 */
	long Time;
	/**
	 * Tick interval in milliseconds, 1000 unless setTimes changes it.
	 */
	private long timeLemit = 1000;

	/*
	 * 是否显示数字
	 */
	private boolean isShowTv = true;
	/*
	 * 是否继续计时
	 */
	private boolean run = true;

	@SuppressLint("NewApi")
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (run) {
					if (Time > 0) {

						// 300000 ms is five minutes; above that the text is not touched here.
						if (Time <= 300000) {
							if (isShowTv) {
								setTextColor(Color.parseColor("#ff0000"));
								setText(longToString(Time));
							}
						}

						// Example: Time 3500 with step 1000 shows 3500, 2500, 1500 and 500 on
						// successive ticks; the value then drops to -500, so the next tick
						// finishes.
						Time = Time - timeLemit;

						handler.sendEmptyMessageDelayed(0, timeLemit);

					} else {

						if (mOnFinishListener != null) {
							mOnFinishListener.onFinish();
						}

						handler.removeMessages(0);
					}
				} else {
					// After stop, the finish report comes as message 1 one second later, not at
					// once.
					handler.sendEmptyMessageDelayed(1, 1000);
					
					handler.removeMessages(0);
				}

				break;
			case 1:
				if (mOnFinishListener != null) {
					mOnFinishListener.onFinish();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeMessages(0);
	}

	@SuppressLint("NewApi")
	public void setTimes(long mT, long limit) {
		this.Time = mT;
		this.timeLemit = limit;
		this.run = true;
		// Cancels a pending finish from an earlier stop. Message 0 restarts only when Time is
		// positive, so a zero or negative time starts nothing.
		handler.removeMessages(1);
		if (Time > 0) {
			handler.removeMessages(0);
			handler.sendEmptyMessage(0);
		}
	}

	public void stop() {
		this.run = false;
	}

	public void setShowTv(boolean show) {
		this.isShowTv = show;
	}

	/**
	 * Formats only the minutes and seconds within the hour, each padded to two digits. Example:
	 * 125000 ms gives M = 2 and S = 5, so "02分05秒"; hours are dropped, so 3725000 ms also gives
	 * "02分05秒".
	 */
	public static String longToString(long data) {
		long M = data % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) / (1000 * 60);
		long S = data % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) % (1000 * 60)
				/ (1000);
		String mm = M + "";
		if (("" + M).length() == 1) {
			mm = "0" + M;
		}
		String ss = S + "";
		if (("" + S).length() == 1) {
			ss = "0" + S;
		}
		String str = mm + "分" + ss + "秒";
		return str;
	}

	public void setOnFinishListenerListener(OnFinishListener onFinishListener) {
		this.mOnFinishListener = onFinishListener;
	}

	public void setOnStartListener(OnStartListener onStartListener) {
		this.mOnStartListener = onStartListener;
	}
	
	public interface OnFinishListener {
		public void onFinish();
	}

	public interface OnStartListener {
		public void onStart();
	}
}
