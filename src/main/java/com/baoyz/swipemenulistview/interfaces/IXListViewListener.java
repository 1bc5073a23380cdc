/*
 * Callback pair a list calls when the user asks to refresh or to load more.
 */
package com.baoyz.swipemenulistview.interfaces;

public interface IXListViewListener {

    void onRefresh();

    void onLoadMore();

}
