// Stand-in for me.imid.swipebacklayout.lib.SwipeBackLayout (SwipeBackLayout library, not served by any registry).
// Only what the project calls: EDGE_LEFT and setEdgeTrackingEnabled, plus what SwipeBackActivity needs
// (including the project's build's setBypassedView: a view whose touches never start a swipe).
// A frame that wraps the activity's window content; a drag that starts at the enabled left edge moves the
// content with the finger and, when released past a third of the width, finishes the activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;

    private static final float FINISH_FRACTION = 1f / 3f;

    private Activity mActivity;
    private View mContentView;
    private int mEdgeFlags = EDGE_LEFT;
    private boolean mEnable = true;
    private final int mEdgeSize;
    private final int mTouchSlop;

    private int mTrackingEdge;
    private float mDownX;
    private boolean mDragging;
    private View mBypassedView;
    private final int[] mLocation = new int[2];

    public SwipeBackLayout(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mEdgeSize = (int) (20 * density + 0.5f);
        mTouchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        mEdgeFlags = edgeFlags;
    }

    /** Touches that start on this view (null: none) are left to it, never taken for a swipe. */
    public void setBypassedView(View view) {
        mBypassedView = view;
    }

    private boolean isOnBypassedView(MotionEvent ev) {
        if (mBypassedView == null || !mBypassedView.isShown()) {
            return false;
        }
        mBypassedView.getLocationOnScreen(mLocation);
        float x = ev.getRawX();
        float y = ev.getRawY();
        return x >= mLocation[0] && x < mLocation[0] + mBypassedView.getWidth()
                && y >= mLocation[1] && y < mLocation[1] + mBypassedView.getHeight();
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    /** Moves the window's content into this layout and puts this layout in its place. */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor.getChildCount() == 0) {
            return;
        }
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mContentView = decorChild;
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Slides the content out and finishes the activity. */
    private void scrollToFinishActivity() {
        if (mContentView != null) {
            mContentView.setTranslationX(getWidth());
        }
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    private int edgeAt(float x) {
        return (mEdgeFlags & EDGE_LEFT) != 0 && x <= mEdgeSize ? EDGE_LEFT : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable || mContentView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mTrackingEdge = isOnBypassedView(ev) ? 0 : edgeAt(mDownX);
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTrackingEdge != 0 && distance(ev) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnable || mContentView == null || mTrackingEdge == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragging = true;
                move(distance(ev));
                return true;
            case MotionEvent.ACTION_UP:
                float d = distance(ev);
                int size = getWidth();
                if (mDragging && size > 0 && d > size * FINISH_FRACTION) {
                    scrollToFinishActivity();
                } else {
                    move(0);
                }
                mDragging = false;
                mTrackingEdge = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                move(0);
                mDragging = false;
                mTrackingEdge = 0;
                return true;
            default:
                return true;
        }
    }

    private float distance(MotionEvent ev) {
        return mTrackingEdge == EDGE_LEFT ? Math.max(0, ev.getX() - mDownX) : 0;
    }

    private void move(float d) {
        mContentView.setTranslationX(mTrackingEdge == EDGE_LEFT ? d : 0);
    }
}
