/*
 * Reports the vertical scroll offset to an OnScrollListener, both while the finger is down and
 * during the fling after it lifts. Every touch event stores and reports the current offset.
 * ACTION_UP schedules a check 20 ms later, and each check posts itself again every 5 ms while the
 * offset keeps changing.
 */
package com.velnevik.icolleague2.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class XuantingScrollView extends ScrollView {

	public XuantingScrollView(Context context) {
		super(context, null);
	}

	public XuantingScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XuantingScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private OnScrollListener onScrollListener;
	/**
	 * 主要是用在用户手指离开XuantingScrollView，XuantingScrollView还在继续滑动，我们用来保存Y的距离，然后做比较
	 */
	private int lastScrollY;

	/**
	 * 设置滚动接口
	 * 
	 * @param onScrollListener
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/**
	 * 用于用户手指离开XuantingScrollView的时候获取XuantingScrollView滚动的Y距离，然后回调给onScroll方法中
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			int scrollY = XuantingScrollView.this.getScrollY();
			// 此时的距离和记录下的距离不相等，在隔5毫秒给handler发送消息
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				handler.sendMessageDelayed(handler.obtainMessage(), 5);
			}
			if (onScrollListener != null) {
				onScrollListener.onScroll(scrollY);

			}

		};

	};

	/**
	 * 重写onTouchEvent， 当用户的手在XuantingScrollView上面的时候， 直接将XuantingScrollView滑动的Y方向距离回调给onScroll方法中
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no listener set, lastScrollY is not updated here, so the first check after release
		// compares against an older value.
		if (onScrollListener != null) {
			lastScrollY = this.getScrollY();
			onScrollListener.onScroll(lastScrollY);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			handler.sendMessageDelayed(handler.obtainMessage(), 20);
			break;

		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 滚动的回调接口
	 *
	 */
	public interface OnScrollListener {
		/**
		 * 回调方法， 返回XuantingScrollView滑动的Y方向距离
		 * 
		 * @param scrollY
		 */
		public void onScroll(int scrollY);
	}
}
