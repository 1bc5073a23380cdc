/*
 * Callback marking the start and the end of a swipe on one list row.
 */
package com.baoyz.swipemenulistview.interfaces;

public interface OnSwipeListener {

	void onSwipeStart(int position);

	void onSwipeEnd(int position);

}
