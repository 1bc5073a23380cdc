package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The chat's message list. Pulling down while the first row is showing reveals a header; letting
 * go past the threshold asks the listener for older messages (onRefresh) until stopRefresh is
 * called. With load-more enabled, reaching the last row asks for newer ones (onLoadMore).
 */
public class MsgListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** How far, in dp, the finger must pull down before a release loads older messages. */
	private static final int PULL_THRESHOLD_DP = 50;

	private IXListViewListener mListViewListener;
	private TextView mHeaderView;
	private boolean mPullLoadEnable = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private float mLastY = -1;
	private float mPulled = 0;
	private int mThreshold;

	public MsgListView(Context context) {
		super(context);
		init(context);
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MsgListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PULL_THRESHOLD_DP,
				context.getResources().getDisplayMetrics());
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		mHeaderView.setPadding(0, mThreshold / 4, 0, mThreshold / 4);
		mHeaderView.setText("下拉加载更多消息");
		mHeaderView.setVisibility(View.GONE);
		addHeaderView(mHeaderView, null, false);
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
	}

	/** Ends a load of older messages and hides the header. */
	public void stopRefresh() {
		mPullRefreshing = false;
		mPulled = 0;
		mHeaderView.setVisibility(View.GONE);
	}

	/** Ends a load of newer messages. */
	public void stopLoadMore() {
		mPullLoading = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				mPulled = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mLastY == -1) {
					mLastY = ev.getRawY();
				}
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (deltaY > 0 || mPulled > 0)) {
					mPulled = Math.max(0, mPulled + deltaY);
					mHeaderView.setVisibility(mPulled > 0 ? View.VISIBLE : View.GONE);
					mHeaderView.setText(mPulled > mThreshold ? "松开加载更多消息" : "下拉加载更多消息");
				}
				break;
			default:
				mLastY = -1;
				if (!mPullRefreshing && mPulled > mThreshold) {
					startRefresh();
				} else if (!mPullRefreshing) {
					mHeaderView.setVisibility(View.GONE);
				}
				mPulled = 0;
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderView.setText("正在加载…");
		mHeaderView.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mPullLoadEnable && !mPullLoading && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount && mListViewListener != null) {
			mPullLoading = true;
			mListViewListener.onLoadMore();
		}
	}
}
