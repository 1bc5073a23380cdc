package com.velnevik.icolleague2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download progress (0-100) over a video: a grey ring, a white arc for the progress and the
 * percentage in the middle.
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;
	private int roundColor = 0x66FFFFFF;
	private int roundProgressColor = 0xFFFFFFFF;
	private int textColor = 0xFFFFFFFF;
	private float roundWidth;
	private float textSize;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		roundWidth = 3 * density;
		textSize = 12 * density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centre = getWidth() / 2;
		int radius = (int) (Math.min(getWidth(), getHeight()) / 2 - roundWidth / 2);
		if (radius <= 0) {
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(centre, getHeight() / 2, radius, paint);

		paint.setColor(roundProgressColor);
		oval.set(centre - radius, getHeight() / 2 - radius, centre + radius, getHeight() / 2 + radius);
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		String text = (int) (progress * 100f / max) + "%";
		float textWidth = paint.measureText(text);
		canvas.drawText(text, centre - textWidth / 2, getHeight() / 2 + textSize / 3, paint);
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * Values are clamped to 0..max.
	 */
	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}
}
