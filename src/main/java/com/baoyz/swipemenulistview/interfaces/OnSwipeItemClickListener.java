/*
 * Callback reporting a tapped swipe menu item together with its host view, its menu and the item
 * index.
 */
package com.baoyz.swipemenulistview.interfaces;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.view.PullToRefreshSwipeMenuView;

public interface OnSwipeItemClickListener {
	void onItemClick(PullToRefreshSwipeMenuView view, SwipeMenu menu, int index);
}
