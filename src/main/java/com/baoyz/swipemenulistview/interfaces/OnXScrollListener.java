/*
 * Scroll listener that adds onXScrolling to the standard list scroll callbacks.
 */
package com.baoyz.swipemenulistview.interfaces;

import android.view.View;
import android.widget.AbsListView;

public interface OnXScrollListener extends AbsListView.OnScrollListener {

    void onXScrolling(View view);
}
