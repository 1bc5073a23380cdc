package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;

/**
 * The picture of an image bubble. While its upload runs (the holder registers it with
 * ResourceMessageSubject under the attach and message id) the part not yet sent is shaded and the
 * percentage is written over it; when the upload ends the shade goes and it stops observing.
 */
public class UploadImageView extends ImageView implements IResourceObserver {

	/** Upload progress 0-100, or -1 when no upload is shown. */
	private float mProgress = -1;
	private final Paint mShadePaint = new Paint();
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public UploadImageView(Context context) {
		super(context);
		init();
	}

	public UploadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UploadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mShadePaint.setColor(Color.argb(0x88, 0, 0, 0));
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
	}

	@Override
	public void notifyMessage(final ResourceMessage resourceMessage) {
		if (resourceMessage == null || resourceMessage.getMethod() != ResourceTaskMethod.UPLOAD) {
			return;
		}
		// Uploads report from their worker thread; the view is changed on the UI thread.
		post(new Runnable() {
			@Override
			public void run() {
				if (resourceMessage.isFinish()) {
					mProgress = -1;
					ResourceMessageSubject.getInstance().removeObserver(resourceMessage.getAttachId(),
							resourceMessage.getMessageId(), UploadImageView.this);
				} else {
					mProgress = Math.max(0, Math.min(100, resourceMessage.getProgress()));
				}
				invalidate();
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mProgress >= 0) {
			int w = getWidth();
			int h = getHeight();
			float top = h * mProgress / 100f;
			canvas.drawRect(0, top, w, h, mShadePaint);
			canvas.drawText((int) mProgress + "%", w / 2f, h / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2,
					mTextPaint);
		}
	}
}
