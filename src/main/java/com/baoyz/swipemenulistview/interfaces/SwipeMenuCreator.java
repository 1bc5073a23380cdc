/*
 * Callback that is handed a SwipeMenu so the implementer can set it up.
 */
package com.baoyz.swipemenulistview.interfaces;

import com.baoyz.swipemenulistview.SwipeMenu;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
