/*
 * Draws the scan overlay from getFrame, the same rectangle that callers can read to match the scan
 * area. onDraw dims the four strips around the square and draws two bars at each corner. The tip
 * text is drawn only when it is non-empty, and setTipText redraws the view.
 */
package com.lanretia.qrcode.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Scan window drawn over the camera preview: the area outside the central square is dimmed, the square gets
 * corner marks, and the tip text is written under it.
 */
public class FinderView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private String tipText = "";

	public FinderView(Context context) {
		super(context);
	}

	public FinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTipText(String tipText) {
		// Null is stored as empty, so onDraw skips the text.
		this.tipText = tipText == null ? "" : tipText;
		invalidate();
	}

	/** The scan square in view coordinates. */
	public Rect getFrame() {
		int width = getWidth();
		int height = getHeight();
		int size = Math.min(width, height) * 3 / 5;
		// The square is 3/5 of the shorter side, centred horizontally, with a third of the spare
		// height above it. On 1080x1920 the size is 648 and the top is (1920-648)/3 = 424, giving
		// (216, 424) to (864, 1072). The same Rect is returned on each call, so a held reference
		// changes with the next call.
		frame.set((width - size) / 2, (height - size) / 3, (width + size) / 2, (height - size) / 3 + size);
		return frame;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect f = getFrame();
		int width = getWidth();
		int height = getHeight();
		float density = getResources().getDisplayMetrics().density;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, f.top, paint);
		canvas.drawRect(0, f.top, f.left, f.bottom, paint);
		canvas.drawRect(f.right, f.top, width, f.bottom, paint);
		canvas.drawRect(0, f.bottom, width, height, paint);

		int corner = (int) (16 * density);
		int thick = (int) (3 * density);
		paint.setColor(Color.rgb(0x39, 0x9B, 0xFC));
		// Each corner mark is two bars, 16 dp long and 3 dp thick; for example, 48 px by 9 px at
		// density 3.
		canvas.drawRect(f.left, f.top, f.left + corner, f.top + thick, paint);
		canvas.drawRect(f.left, f.top, f.left + thick, f.top + corner, paint);
		canvas.drawRect(f.right - corner, f.top, f.right, f.top + thick, paint);
		canvas.drawRect(f.right - thick, f.top, f.right, f.top + corner, paint);
		canvas.drawRect(f.left, f.bottom - thick, f.left + corner, f.bottom, paint);
		canvas.drawRect(f.left, f.bottom - corner, f.left + thick, f.bottom, paint);
		canvas.drawRect(f.right - corner, f.bottom - thick, f.right, f.bottom, paint);
		canvas.drawRect(f.right - thick, f.bottom - corner, f.right, f.bottom, paint);

		if (tipText.length() > 0) {
			paint.setColor(Color.WHITE);
			paint.setTextSize(14 * density);
			paint.setTextAlign(Paint.Align.CENTER);
			// Horizontally centred, with its baseline 32 dp below the square.
			canvas.drawText(tipText, width / 2f, f.bottom + 32 * density, paint);
		}
	}
}
