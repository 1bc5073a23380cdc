/*
 * Lays out all adapter items in a single row and scrolls them horizontally by shifting the
 * children's positions rather than scrolling the view. Every adapter change rebuilds all children
 * through resetViews. onMeasure sizes each child at its natural width. onLayout sums those widths
 * to find the scroll limit, applies any pending selection, then places each child at its left
 * offset minus mScrollX. A GestureDetector fed from dispatchTouchEvent turns drags into scrollToX
 * calls and taps into item clicks.
 */
package com.velnevik.icolleague2.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List laid out from left to right that scrolls horizontally (the chosen members of a new group).
 * Every adapter item gets a child view; a tap on one calls the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Current horizontal offset in pixels, kept between 0 and mMaxScrollX.
	 */
	private int mScrollX = 0;
	/**
	 * Total content width minus the view width, worked out again in each layout; it is 0 when
	 * everything fits.
	 */
	private int mMaxScrollX = 0;
	/**
	 * Item to bring into view at the next layout, or -1 for none; it needs measured widths, so it
	 * waits for onLayout.
	 */
	private int mPendingSelection = -1;
	/**
	 * The same views as the layout children, in adapter order; no views are recycled.
	 */
	private final List<View> mChildren = new ArrayList<>();
	private GestureDetector mGesture;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetViews();
		}

		@Override
		public void onInvalidated() {
			resetViews();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is needed for the detector to deliver later scroll and
				// tap events.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so dragging left by 10 px adds
				// 10 and moves the content left.
				scrollToX(mScrollX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect rect = new Rect();
				// The child index equals the adapter position because every item has a child, in
				// order.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Unregistering the old adapter stops its changes from rebuilding this list.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		resetViews();
	}

	private void resetViews() {
		removeAllViewsInLayout();
		mChildren.clear();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// No convertView is passed, so the adapter builds every item anew on each rebuild.
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// Default: each item keeps its own width and fills the height.
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				// addViewInLayout skips the layout request for each child; the requestLayout below
				// triggers one pass for all.
				addViewInLayout(child, -1, params, true);
				mChildren.add(child);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so that the item at position is visible (a position past the end scrolls to the end).
	 */
	@Override
	public void setSelection(int position) {
		mPendingSelection = position;
		requestLayout();
	}

	private void scrollToX(int x) {
		mScrollX = Math.max(0, Math.min(x, mMaxScrollX));
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children may be at most the given height, or unbounded when the parent sets no limit;
		// width is always unbounded so each item takes its natural width.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
				MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
		int maxChildHeight = 0;
		for (View child : mChildren) {
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// Without an exact height, the row is as tall as its tallest child plus vertical
			// padding.
			setMeasuredDimension(getMeasuredWidth(), maxChildHeight + getPaddingTop() + getPaddingBottom());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int totalWidth = getPaddingLeft();
		for (View child : mChildren) {
			totalWidth += child.getMeasuredWidth();
		}
		totalWidth += getPaddingRight();
		// Children of 120, 80 and 150 px with 10 px padding on each side give 370; in a 300 px
		// view the row can scroll 70 px.
		mMaxScrollX = Math.max(0, totalWidth - (right - left));
		// Clamps an offset that may exceed the new limit after items were removed or the view
		// grew.
		mScrollX = Math.min(mScrollX, mMaxScrollX);
		if (mPendingSelection >= 0) {
			int x = getPaddingLeft();
			// x becomes the left edge of the selected item: with 10 px padding and widths 120 and
			// 80, position 2 gives 210, then it is clamped to the limit.
			for (int i = 0; i < mChildren.size() && i < mPendingSelection; i++) {
				x += mChildren.get(i).getMeasuredWidth();
			}
			mScrollX = Math.max(0, Math.min(x, mMaxScrollX));
			mPendingSelection = -1;
		}
		int x = getPaddingLeft() - mScrollX;
		for (View child : mChildren) {
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event even if a child handled it, so drags over clickable items
		// still scroll.
		return mGesture.onTouchEvent(ev) || handled;
	}
}
