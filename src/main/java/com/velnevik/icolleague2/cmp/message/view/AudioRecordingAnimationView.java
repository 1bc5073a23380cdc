package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The level meter shown while a voice message is recorded: a row of bars, as many lit as the last
 * volume the recorder reported (updateAnim) allows.
 */
public class AudioRecordingAnimationView extends View {

	private static final int BAR_COUNT = 7;
	/** The volume at which every bar is lit. */
	private static final int MAX_VOLUME = 100;

	private int mVolume = 0;
	private final Paint mOnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mOffPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AudioRecordingAnimationView(Context context) {
		super(context);
		init();
	}

	public AudioRecordingAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AudioRecordingAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mOnPaint.setColor(Color.WHITE);
		mOffPaint.setColor(Color.argb(0x55, 0xff, 0xff, 0xff));
	}

	/** Shows the given recording volume (0 or less: silent; MAX_VOLUME or more: all bars). */
	public void updateAnim(int volume) {
		mVolume = Math.max(0, Math.min(MAX_VOLUME, volume));
		invalidate();
	}

	/** The number of bars lit for the current volume. */
	public int getLitBars() {
		return (int) Math.ceil(mVolume * BAR_COUNT / (double) MAX_VOLUME);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		float slot = h / (float) BAR_COUNT;
		int lit = getLitBars();
		// Bars grow wider from the bottom up, the lowest lit first.
		for (int i = 0; i < BAR_COUNT; i++) {
			float bottom = h - i * slot;
			float top = bottom - slot * 0.6f;
			float right = w * (i + 2) / (float) (BAR_COUNT + 1);
			canvas.drawRect(0, top, right, bottom, i < lit ? mOnPaint : mOffPaint);
		}
	}
}
