/*
 * Adds swipe-to-reveal menus to the rows of a ListView. MenuAdapter wraps the caller's adapter and
 * puts each row's view inside a MenuRow. When a row is built for the first time, the creator fills
 * a new SwipeMenu for it, and a non-empty menu becomes a PullToRefreshSwipeMenuView behind the
 * row's content. Touch handling runs in a fixed order. startTouch records the down point and the
 * touched row, a move past the slop that is mostly horizontal starts a swipe, later moves drag
 * that row's content, and up or cancel settles the row open or closed. mTouchRow and mOpenRow are
 * shared by the touch code and the rows, and touching another row closes the open one first.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.baoyz.swipemenulistview.view.PullToRefreshSwipeMenuView;

/**
 * ListView whose rows open a swipe menu: a swipe to the left on a row shows the buttons the menu creator made for
 * it; a click on a button goes to the OnMenuItemClickListener with the row's adapter position, and closes the menu.
 */
public class SwipeMenuListView extends ListView {

    /** Clicks on a button of a row's swipe menu (the list's own name for interfaces.OnMenuItemClickListener). */
    public interface OnMenuItemClickListener extends com.baoyz.swipemenulistview.interfaces.OnMenuItemClickListener {
    }

    /** Start and end of a swipe on a row (the list's own name for interfaces.OnSwipeListener). */
    public interface OnSwipeListener extends com.baoyz.swipemenulistview.interfaces.OnSwipeListener {
    }

    /**
     * The creator is asked only when a new MenuRow is built, not on every bind, so a change here
     * reaches only rows built later.
     */
    private com.baoyz.swipemenulistview.interfaces.SwipeMenuCreator mMenuCreator;
    private com.baoyz.swipemenulistview.interfaces.OnMenuItemClickListener mOnMenuItemClickListener;
    private com.baoyz.swipemenulistview.interfaces.OnSwipeListener mOnSwipeListener;

    /**
     * Distance in pixels that a horizontal move must exceed before it counts as a swipe.
     */
    private final int mTouchSlop;
    /**
     * The down point; every drag offset is measured from it, not from the previous move.
     */
    private float mDownX;
    private float mDownY;
    /**
     * List position under the down point, as pointToPosition gives it, and passed to the swipe
     * listener; INVALID_POSITION when the touch is on no row.
     */
    private int mTouchPosition = INVALID_POSITION;
    /**
     * The row under the current touch; null when the touched child is not a MenuRow, such as a
     * header or footer view.
     */
    private MenuRow mTouchRow;
    /**
     * The row left open by the last swipe; startTouch closes it when the next touch lands
     * elsewhere.
     */
    private MenuRow mOpenRow;
    /**
     * True from the move that passes the slop until the following up or cancel.
     */
    private boolean mSwiping;

    public SwipeMenuListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(com.baoyz.swipemenulistview.interfaces.SwipeMenuCreator menuCreator) {
        this.mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(
            com.baoyz.swipemenulistview.interfaces.OnMenuItemClickListener onMenuItemClickListener) {
        this.mOnMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(com.baoyz.swipemenulistview.interfaces.OnSwipeListener onSwipeListener) {
        this.mOnSwipeListener = onSwipeListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wrapping makes every row a MenuRow; a null adapter is passed through unwrapped so the
        // list can be cleared.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down is also recorded here because when a child consumes it, onTouchEvent never sees
        // it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            // Returning true takes the rest of the gesture from the child, so later moves arrive
            // at onTouchEvent.
            beginSwipe();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Needed when no child took the down: then the intercept method is not called for
                // the moves, and the swipe must start here.
                if (!mSwiping && isHorizontalSwipe(ev)) {
                    beginSwipe();
                }
                if (mSwiping) {
                    // Example: a closed row with a 200 px menu and a finger 80 px left of the down
                    // point gives dx -80, so the content shifts 80 px and the menu shows.
                    mTouchRow.drag(ev.getX() - mDownX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // Example: menu 200 px, closed row, release at dx -120; -120 is below -100, so
                    // the row opens and becomes mOpenRow.
                    boolean open = mTouchRow.finishDrag(ev.getX() - mDownX);
                    mOpenRow = open ? mTouchRow : null;
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchPosition);
                    }
                    // The list gets a cancel instead of an up, so the release of a swipe is not
                    // handled as a click on the row.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        // A child index is the position minus the first visible position; for example, position 12
        // with first visible 10 is child 2.
        mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        View child = mTouchPosition == INVALID_POSITION ? null : getChildAt(mTouchPosition - getFirstVisiblePosition());
        MenuRow row = child instanceof MenuRow ? (MenuRow) child : null;
        // Touching the open row keeps it open, so a new drag starts from minus the menu width.
        // Touching any other row or empty space closes it.
        if (mOpenRow != null && mOpenRow != row) {
            mOpenRow.close();
            mOpenRow = null;
        }
        mTouchRow = row;
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        // Rows without a menu, or with a total menu width of 0, never swipe, so the gesture stays
        // a normal scroll or click.
        if (mTouchRow == null || !mTouchRow.hasMenu()) {
            return false;
        }
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // The horizontal move must also be larger than the vertical one. A move of dx 20 and dy 25
        // stays a scroll even when it is past the slop.
        return dx > mTouchSlop && dx > dy;
    }

    private void beginSwipe() {
        // Both the intercept method and onTouchEvent can call this, so the guard makes
        // onSwipeStart fire once per gesture.
        if (!mSwiping) {
            mSwiping = true;
            if (mOnSwipeListener != null) {
                mOnSwipeListener.onSwipeStart(mTouchPosition);
            }
        }
    }

    /** A row: the adapter's view with the menu buttons behind its right end. */
    class MenuRow extends FrameLayout {
        private View mContentView;
        private final PullToRefreshSwipeMenuView mMenuView;
        private boolean mOpen;

        /**
         * menuView is null when there is no creator or the menu is empty. The menu is added before
         * the content so the content is drawn over it. The menu sits at the end edge, where moving
         * the content left reveals it.
         */
        MenuRow(View contentView, PullToRefreshSwipeMenuView menuView) {
            super(contentView.getContext());
            mMenuView = menuView;
            if (menuView != null) {
                menuView.setVisibility(GONE);
                addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                        Gravity.END));
                menuView.setOnSwipeItemClickListener(new com.baoyz.swipemenulistview.interfaces.OnSwipeItemClickListener() {
                    @Override
                    public void onItemClick(PullToRefreshSwipeMenuView view, SwipeMenu menu, int index) {
                        // The position reported is the one the last getView set on the menu view,
                        // so it follows recycling.
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(view.getPosition(), menu, index);
                        }
                        close();
                        // mOpenRow is cleared only when it is this row, so the tracking of another
                        // row is left alone.
                        if (mOpenRow == MenuRow.this) {
                            mOpenRow = null;
                        }
                    }
                });
            }
            setContentView(contentView);
        }

        View getContentView() {
            return mContentView;
        }

        void setContentView(View contentView) {
            // When the adapter hands back the same recycled content, the row is left as it is;
            // otherwise the old content is swapped out.
            if (contentView == mContentView) {
                return;
            }
            if (mContentView != null) {
                removeView(mContentView);
            }
            mContentView = contentView;
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            // Keeps the content's own height request; content without layout params wraps its
            // height.
            int height = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
            addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }

        void setPosition(int position) {
            if (mMenuView != null) {
                mMenuView.setPosition(position);
            }
            // A recycled row always starts closed at its new position, so a menu opened on the old
            // item does not show on the new one.
            close();
        }

        boolean hasMenu() {
            return mMenuView != null && mMenuView.getMenuWidth() > 0;
        }

        void drag(float dx) {
            int width = mMenuView.getMenuWidth();
            float start = mOpen ? -width : 0;
            // The offset is clamped between -width and 0. With an open 200 px menu, a drag 50 px
            // further left gives -250, clamped to -200; a drag 300 px right gives 100, clamped to
            // 0.
            float x = Math.max(-width, Math.min(0, start + dx));
            // The menu is only visible while part of it is uncovered.
            mMenuView.setVisibility(x < 0 ? VISIBLE : GONE);
            mContentView.setTranslationX(x);
        }

        /** Opens when dragged past half the menu's width, else closes; returns whether it is open. */
        boolean finishDrag(float dx) {
            int width = mMenuView.getMenuWidth();
            float start = mOpen ? -width : 0;
            float x = start + dx;
            // Example: menu 200 px, open row (start -200) dragged 60 px right gives -140, still
            // below -100, so the row stays open.
            if (x < -width / 2f) {
                open();
            } else {
                close();
            }
            return mOpen;
        }

        void open() {
            mOpen = true;
            mMenuView.setVisibility(VISIBLE);
            mContentView.setTranslationX(-mMenuView.getMenuWidth());
        }

        void close() {
            mOpen = false;
            // close also runs for rows without a menu, through setPosition, hence the null checks.
            if (mMenuView != null) {
                mMenuView.setVisibility(GONE);
            }
            if (mContentView != null) {
                mContentView.setTranslationX(0);
            }
        }
    }

    /** Wraps the caller's adapter so that each row is a MenuRow with the menu made for its view type. */
    class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            // The wrapped adapter gets the previous content view to recycle, never the MenuRow
            // itself.
            View content = mAdapter.getView(position, row == null ? null : row.getContentView(), parent);
            if (row == null) {
                PullToRefreshSwipeMenuView menuView = null;
                if (mMenuCreator != null) {
                    // Each newly built row gets its own SwipeMenu; a recycled row keeps the menu
                    // it was built with.
                    SwipeMenu menu = new SwipeMenu(getContext());
                    mMenuCreator.create(menu);
                    // An empty menu makes no menu view, so hasMenu is false and the row never
                    // swipes.
                    if (!menu.getMenuItems().isEmpty()) {
                        menuView = new PullToRefreshSwipeMenuView(menu);
                    }
                }
                row = new MenuRow(content, menuView);
            } else {
                row.setContentView(content);
            }
            row.setPosition(position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types pass through, so the list only hands back a recycled MenuRow for content
            // of the same type.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
