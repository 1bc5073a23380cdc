/*
 * Callback reporting which menu item, by index, was tapped in which list row.
 */
package com.baoyz.swipemenulistview.interfaces;

import com.baoyz.swipemenulistview.SwipeMenu;

public interface OnMenuItemClickListener {
	void onMenuItemClick(int position, SwipeMenu menu, int index);
}
