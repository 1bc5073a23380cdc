package com.velnevik.icolleague2.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewPager: one dot per page in the page colour, the current one filled in
 * the fill colour (following the swipe).
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private float mRadius;
	private float mGap;
	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mPageOffset;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mGap = 5 * density;
		mPaintPageFill.setStyle(Paint.Style.FILL);
		mPaintPageFill.setColor(0x88FFFFFF);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(0xFFDDDDDD);
		mPaintStroke.setStrokeWidth(0);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xFFFFFFFF);
	}

	public void setFillColor(int fillColor) {
		mPaintFill.setColor(fillColor);
		invalidate();
	}

	public void setPageColor(int pageColor) {
		mPaintPageFill.setColor(pageColor);
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		mPaintStroke.setStrokeWidth(strokeWidth);
		invalidate();
	}

	public void setRadius(float radius) {
		mRadius = radius;
		requestLayout();
		invalidate();
	}

	/**
	 * Space between two dots, in pixels.
	 */
	public void setmGap(float gap) {
		mGap = gap;
		requestLayout();
		invalidate();
	}

	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		requestLayout();
		invalidate();
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private int getCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float step = mRadius * 2 + mGap;
		float total = count * mRadius * 2 + (count - 1) * mGap;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f + mRadius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * step;
			if (mPaintPageFill.getAlpha() > 0) {
				canvas.drawCircle(cx, cy, mRadius, mPaintPageFill);
			}
			if (mPaintStroke.getStrokeWidth() > 0) {
				canvas.drawCircle(cx, cy, mRadius - mPaintStroke.getStrokeWidth() / 2f, mPaintStroke);
			}
		}
		canvas.drawCircle(left + (mCurrentPage + mPageOffset) * step, cy, mRadius, mPaintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * mRadius * 2 + Math.max(0, count - 1) * mGap + 1);
		int height = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		mPageOffset = 0;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
