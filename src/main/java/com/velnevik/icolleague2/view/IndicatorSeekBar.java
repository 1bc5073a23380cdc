package com.velnevik.icolleague2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar that also reports where its thumb sits (x offset in pixels, from the bar's left edge),
 * so an indicator label can follow it.
 */
public class IndicatorSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
	private OnIndicatorSeekBarChangeListener mListener;

	public IndicatorSeekBar(Context context) {
		this(context, null);
	}

	public IndicatorSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		super.setOnSeekBarChangeListener(this);
	}

	public void setOnSeekBarChangeListener(OnIndicatorSeekBarChangeListener listener) {
		mListener = listener;
	}

	/**
	 * x of the thumb's centre: the track runs between the paddings.
	 */
	private float getIndicatorOffset(int progress) {
		int max = getMax() <= 0 ? 1 : getMax();
		int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		return getPaddingLeft() + trackWidth * (float) progress / max;
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Before layout the width is 0; report again once the bar is laid out.
		post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onProgressChanged(IndicatorSeekBar.this, getProgress(), getIndicatorOffset(getProgress()));
				}
			}
		});
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (mListener != null) {
			mListener.onProgressChanged(seekBar, progress, getIndicatorOffset(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (mListener != null) {
			mListener.onStartTrackingTouch(seekBar);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mListener != null) {
			mListener.onStopTrackingTouch(seekBar);
		}
	}

	public interface OnIndicatorSeekBarChangeListener {
		void onProgressChanged(SeekBar seekBar, int progress, float indicatorOffset);

		void onStartTrackingTouch(SeekBar seekBar);

		void onStopTrackingTouch(SeekBar seekBar);
	}
}
