/*
 * Keeps the pull-to-refresh layout from taking gestures that move sideways, so that a horizontally
 * scrolling child such as a ViewPager keeps them. ACTION_DOWN records the start point and clears
 * the flag. The first ACTION_MOVE whose horizontal distance is at least its vertical one sets the
 * flag. From then until ACTION_UP or ACTION_CANCEL, every move returns false without asking the
 * parent class.
 */
package com.velnevik.icolleague2.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/*********************************************************
 *            类功能描述
 * 下拉刷新，处理与ViewPager横向滑动的冲突问题
 ********************************************************/
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    private float startY;
    private float startX ;
    // 记录viewPager是否拖拽的标记
    private boolean mIsVpDragger;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        switch (ev.getAction()){
            //按下的时候，记录初始坐标
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                startX = ev.getX();
                mIsVpDragger = false;//默认没有拖拽
                break;
            //如果ViewPager在拖拽，就不允许下拉刷新
            case MotionEvent.ACTION_MOVE:
                if(mIsVpDragger){
                    return  false;
                }
                //如果不在拖拽，记录当前的坐标，比较是否为翻页
                float endY = ev.getY();
                float endX = ev.getX();
                float distanceX = Math.abs(endX-startX);
                float distanceY = Math.abs(endY-startY);
                // Equal distances count as sideways, including a move with no displacement. For
                // example, down at (100,200) then a move to (130,210) gives 30 ≥ 10, so this
                // gesture is not intercepted.
                if (distanceX >= distanceY) {
                    mIsVpDragger = true;//ViewPager处于拖拽的状态
                    return  false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsVpDragger = false;
                break;
        }
        // Down, up and cancel events and mostly vertical moves still reach SwipeRefreshLayout,
        // which decides whether to start a refresh.
        intercept = super.onInterceptTouchEvent(ev);
        return  intercept;
    }
}
