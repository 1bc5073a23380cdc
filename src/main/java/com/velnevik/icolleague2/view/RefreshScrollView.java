package com.velnevik.icolleague2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView with pull-to-refresh: pulling down at the top uncovers the head view; released past
 * the head's height it starts a refresh (RefreshListener.startRefresh) until stopRefresh().
 * Scrolling to the bottom asks for more (loadMore). The hint text follows the pull state.
 */
public class RefreshScrollView extends ScrollView {
	private static final String HINT_PULL = "下拉刷新";
	private static final String HINT_RELEASE = "松开刷新";
	private static final String HINT_REFRESHING = "正在刷新...";
	/** Finger distance over head padding. */
	private static final float RATIO = 2f;

	private View headView;
	private int headHeight;
	private RefreshListener listener;
	private float downY = -1;
	private boolean refreshing;
	private String currentHint;

	public RefreshScrollView(Context context) {
		super(context);
	}

	public RefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListsner(RefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * The view shown while pulling; it is hidden (negative top padding) until then.
	 */
	public void setHeadView(View headView) {
		this.headView = headView;
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		if (listener != null) {
			listener.setWidthX(headView.getMeasuredWidth());
		}
		setHeadPadding(-headHeight);
	}

	private void setHeadPadding(int top) {
		if (headView != null) {
			headView.setPadding(headView.getPaddingLeft(), top, headView.getPaddingRight(), headView.getPaddingBottom());
		}
	}

	private void changeHint(String hint) {
		if (!hint.equals(currentHint)) {
			currentHint = hint;
			if (listener != null) {
				listener.hintChange(hint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headView == null || refreshing) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY < 0) {
				downY = ev.getY();
			}
			float distance = (ev.getY() - downY) / RATIO;
			if (getScrollY() == 0 && distance > 0) {
				setHeadPadding((int) distance - headHeight);
				changeHint(distance >= headHeight ? HINT_RELEASE : HINT_PULL);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float pulled = downY < 0 ? 0 : (ev.getY() - downY) / RATIO;
			downY = -1;
			if (getScrollY() == 0 && pulled >= headHeight && headHeight > 0) {
				refreshing = true;
				setHeadPadding(0);
				changeHint(HINT_REFRESHING);
				if (listener != null) {
					listener.startRefresh();
				}
				return true;
			}
			setHeadPadding(-headHeight);
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View child = getChildAt(0);
		if (child != null && t > oldt && t + getHeight() >= child.getMeasuredHeight() && listener != null) {
			listener.loadMore();
		}
	}

	/**
	 * Ends a refresh and hides the head view again.
	 */
	public void stopRefresh() {
		refreshing = false;
		setHeadPadding(-headHeight);
		changeHint(HINT_PULL);
	}

	public interface RefreshListener {
		void startRefresh();

		void loadMore();

		void hintChange(String hint);

		void setWidthX(int headWidth);
	}
}
