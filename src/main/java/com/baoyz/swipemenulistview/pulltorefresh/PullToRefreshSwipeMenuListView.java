/*
 * Adds pull-to-refresh and load-more to the swipe list by driving the height of a plain TextView
 * header and a footer. onTouchEvent grows the header from vertical moves while the list is at its
 * top and settles it on release. On release, a header at or above the trigger height calls
 * startRefresh, and a shorter one collapses. The list is its own scroll listener and forwards each
 * event to the caller's listener. It starts load-more when scrolling stops on the last row.
 * mPullRefreshing and mPullLoading block repeat callbacks until stopRefresh or setPullLoadEnable
 * resets them.
 */
package com.baoyz.swipemenulistview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.RefreshTime;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.interfaces.IXListViewListener;
import com.baoyz.swipemenulistview.interfaces.OnXScrollListener;


/**
 * Swipe-menu list with pull-down refresh and a "load more" footer: pulling down at the top past the header's
 * height calls IXListViewListener.onRefresh, and stopRefresh ends it; with load-more enabled, reaching or
 * clicking the footer calls onLoadMore; the header shows the last refresh time (RefreshTime).
 */
public class PullToRefreshSwipeMenuListView extends SwipeMenuListView implements AbsListView.OnScrollListener {

    /**
     * The header grows by the finger movement divided by this. A move of 18 px adds 10 px, so the
     * header trails the finger.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListViewListener;
    private AbsListView.OnScrollListener mScrollListener;

    private TextView mHeaderView;
    private TextView mFooterView;
    /**
     * 60 dp in pixels; for example, 120 px at density 2.
     */
    private int mTriggerHeight;

    /**
     * While true, pulls are ignored and the header stays at the trigger height.
     */
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad;
    /**
     * Stays true after onLoadMore until setPullLoadEnable(true) resets it, so no second load
     * starts meanwhile.
     */
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;

    /**
     * -1 means there is no previous point; the next event then becomes the reference, so its delta
     * is 0.
     */
    private float mLastY = -1;
    private boolean mPulling;
    /**
     * The latest total from onScroll, which counts the header and footer rows as ListView does.
     */
    private int mTotalItemCount;

    public PullToRefreshSwipeMenuListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // The list listens to its own scrolls. The override below only stores the caller's
        // listener, so this hook can't be replaced.
        super.setOnScrollListener(this);
        float density = context.getResources().getDisplayMetrics().density;
        mTriggerHeight = (int) (60 * density);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setTextSize(13);
        // The header starts collapsed; its height is the pull distance shown.
        mHeaderView.setHeight(0);
        mHeaderView.setMinHeight(0);
        // Not selectable, so a tap on the header is not an item click.
        addHeaderView(mHeaderView, null, false);

        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setTextSize(13);
        int pad = (int) (12 * density);
        mFooterView.setPadding(0, pad, 0, pad);
        mFooterView.setText("查看更多");
        mFooterView.setVisibility(GONE);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before the adapter is wrapped, so later setAdapter calls don't
        // add it again.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            mFooterView.setVisibility(GONE);
        } else {
            mPullLoading = false;
            mFooterView.setText("查看更多");
            mFooterView.setVisibility(VISIBLE);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        mScrollListener = l;
    }

    private void setHeaderHeight(int height) {
        // Negative heights clamp to 0, for example when the finger pushes back up past the
        // collapsed header.
        mHeaderView.setHeight(Math.max(0, height));
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderView.setText("正在刷新...");
        setHeaderHeight(mTriggerHeight);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    /** Ends a refresh and collapses the header, so that the next pull can start one. */
    public void stopRefresh() {
        mPullRefreshing = false;
        setHeaderHeight(0);
    }

    private void startLoadMore() {
        // Skipped while load-more is disabled or a load is running, so the scroll trigger and the
        // footer click can't start two loads.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (!mPullRefreshing && getFirstVisiblePosition() == 0
                        && (mHeaderView.getHeight() > 0 || deltaY > 0)) {
                    mPulling = true;
                    setHeaderHeight((int) (mHeaderView.getHeight() + deltaY / OFFSET_RADIO));
                    String time = RefreshTime.getRefreshTime(getContext());
                    mHeaderView.setText((mHeaderView.getHeight() >= mTriggerHeight ? "松开刷新" : "下拉刷新")
                            + (time.length() > 0 ? "  最近更新: " + time : ""));
                    // Keeps the list pinned to its first row while the header grows.
                    setSelection(0);
                    // Consuming the move keeps it from the swipe-menu handling and from scrolling.
                    return true;
                }
                break;
            default:
                // Up, cancel and every other action end the gesture and drop the reference point.
                mLastY = -1;
                if (mPulling) {
                    mPulling = false;
                    if (mHeaderView.getHeight() >= mTriggerHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: with 21 rows in total, load-more starts when the list stops with position 20
        // visible.
        if (scrollState == SCROLL_STATE_IDLE && mEnablePullLoad && mTotalItemCount > 0
                && getLastVisiblePosition() == mTotalItemCount - 1) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // A listener that is also an OnXScrollListener is told about every scroll as well.
            if (mScrollListener instanceof OnXScrollListener) {
                ((OnXScrollListener) mScrollListener).onXScrolling(this);
            }
        }
    }
}
