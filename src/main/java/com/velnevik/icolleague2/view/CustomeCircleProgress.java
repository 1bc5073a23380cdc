/*
 * Draws a circular progress ring sized to the smaller side of the view. It has a grey full circle,
 * a coloured arc that starts at twelve o'clock and sweeps clockwise in proportion to progress over
 * max, and the whole-number percentage centred inside. setProgress clamps the value and requests a
 * redraw, and onDraw works out the geometry again from the current size each time.
 */
package com.velnevik.icolleague2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular upload progress: a light ring with the done part drawn over it and the percentage
 * inside.
 */
public class CustomeCircleProgress extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	/**
	 * Always positive, because setMaxProgress ignores zero and negative values, so the divisions
	 * in onDraw never divide by zero.
	 */
	private int mMaxProgress = 100;
	private int mProgress = 0;
	private float mStrokeWidth;
	private float mTextSize;

	public CustomeCircleProgress(Context context) {
		this(context, null);
	}

	public CustomeCircleProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Stroke and text sizes are dp values turned into pixels: on a density 2 screen the ring is 8
	 * px wide and the text is 28 px.
	 */
	public CustomeCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = getResources().getDisplayMetrics().density;
		mStrokeWidth = 4 * density;
		mTextSize = 14 * density;
	}

	public void setMaxProgress(int maxProgress) {
		if (maxProgress > 0) {
			mMaxProgress = maxProgress;
		}
	}

	public void setProgress(int progress) {
		// Clamped to the range 0 to max, so 150 with max 100 is stored as 100 and -5 as 0.
		mProgress = Math.max(0, Math.min(progress, mMaxProgress));
		// postInvalidate may be called from a thread other than the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// Too small to fit the stroke, since the oval would have zero or negative size.
		if (size <= mStrokeWidth) {
			return;
		}
		// Centres the square in the view and insets it by half the stroke, so the stroke's outer
		// edge touches the square: a 100x60 view with an 8 px stroke gives size 60 and an oval
		// from (24,4) to (76,56).
		float left = (getWidth() - size) / 2 + mStrokeWidth / 2;
		float top = (getHeight() - size) / 2 + mStrokeWidth / 2;
		mOval.set(left, top, left + size - mStrokeWidth, top + size - mStrokeWidth);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setColor(0xFFDDDDDD);
		canvas.drawArc(mOval, -90, 360, false, mPaint);
		mPaint.setColor(0xFF0066FF);
		// The sweep is proportional: progress 25 of 100 gives 90 degrees clockwise from the top.
		canvas.drawArc(mOval, -90, 360f * mProgress / mMaxProgress, false, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(0);
		mPaint.setTextSize(mTextSize);
		mPaint.setColor(0xFF333333);
		// Integer division truncates, so 2 of 3 shows 66%.
		String text = (mProgress * 100 / mMaxProgress) + "%";
		// Centres the text horizontally by its measured width; adding a third of the text size
		// moves the baseline down so the glyphs sit near the vertical centre.
		canvas.drawText(text, getWidth() / 2f - mPaint.measureText(text) / 2, getHeight() / 2f + mTextSize / 3, mPaint);
	}
}
