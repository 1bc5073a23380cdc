/*
 * Draws the scanner overlay on every onDraw, sizing the scan box from the view's current size. The
 * screen outside the box is filled with a dim colour, and the box gets a green 2 px outline.
 */
package com.lanretia.qrcode.zbar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Viewfinder of the ZBar scanner: dims the preview around the central scan box and outlines the box.
 */
public class ViewfinderView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();

	public ViewfinderView(Context context) {
		super(context);
	}

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The box is 3/5 of the shorter side and centred. On 1080x1920 the size is 648, giving the
		// box (216, 636) to (864, 1284).
		int size = Math.min(width, height) * 3 / 5;
		frame.set((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		// Four strips cover everything outside the box, so the box itself is left undimmed.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(2);
		canvas.drawRect(frame, paint);
	}
}
