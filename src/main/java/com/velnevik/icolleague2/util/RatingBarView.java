/*
 * Builds five star ImageViews in a horizontal LinearLayout when constructed and keeps the number
 * of filled stars in starCount. setStar is the one place that updates the count and redraws the
 * stars, for calls from code and for taps. A tap acts only while mClickable is true, and then
 * passes the new count to the listener.
 */
package com.velnevik.icolleague2.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnevik.icolleague2.R;

/**
 * Row of five stars. setStar(n) fills the first n; when the view is clickable a tap on star i
 * fills i stars and reports the count to the listener.
 */
public class RatingBarView extends LinearLayout {
	private static final int STAR_COUNT = 5;
	/**
	 * Kept apart from the View's own clickable state, which this class's setClickable override
	 * never changes, so the stars ignore taps until setClickable(true) is called.
	 */
	private boolean mClickable = false;
	private int starCount = 0;
	private OnRatingChangeListener onRatingChangeListener;

	public RatingBarView(Context context) {
		this(context, null);
	}

	public RatingBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// 20 dp and 4 dp converted to pixels for the current screen, for example 40 px and 8 px at
		// density 2.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		for (int i = 0; i < STAR_COUNT; i++) {
			// Copied to a final local so each listener keeps its own star; tapping the third star
			// (index 2) sets 3 stars.
			final int index = i;
			ImageView star = new ImageView(context);
			LayoutParams lp = new LayoutParams(size, size);
			lp.rightMargin = margin;
			star.setLayoutParams(lp);
			star.setImageResource(R.drawable.shared_rating_star_off);
			star.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickable) {
						setStar(index + 1);
						if (onRatingChangeListener != null) {
							onRatingChangeListener.onRatingChange(starCount);
						}
					}
				}
			});
			addView(star);
		}
	}

	@Override
	public void setClickable(boolean clickable) {
		this.mClickable = clickable;
	}

	public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
		this.onRatingChangeListener = onRatingChangeListener;
	}

	/**
	 * Fills the first starCount stars (clamped to 0..5).
	 */
	public void setStar(int starCount) {
		// Example: -2 becomes 0 and 7 becomes 5. The loop relies on the five stars being the only
		// children, in the order they were added.
		this.starCount = Math.max(0, Math.min(starCount, STAR_COUNT));
		for (int i = 0; i < STAR_COUNT; i++) {
			((ImageView) getChildAt(i)).setImageResource(i < this.starCount
					? R.drawable.shared_rating_star_on : R.drawable.shared_rating_star_off);
		}
	}

	public interface OnRatingChangeListener {
		void onRatingChange(float ratingCount);
	}
}
