package com.baoyz.swipemenulistview;

/**
 * Fills the swipe menu of each row (the list's own name for interfaces.SwipeMenuCreator).
 */
public interface SwipeMenuCreator extends com.baoyz.swipemenulistview.interfaces.SwipeMenuCreator {
}
