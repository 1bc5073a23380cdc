package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull-to-refresh scroll view of the company page (banner on top, tabbed lists below); its scroll view is an
 * ObservableScrollView so the page can follow the scroll position.
 */
public class PullToRefreshScrollViewBanner extends PullToRefreshScrollView {

    public PullToRefreshScrollViewBanner(Context context) {
        super(context);
    }

    public PullToRefreshScrollViewBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ObservableScrollView scrollView = new ObservableScrollView(context, attrs);
        scrollView.setId(View.NO_ID);
        return scrollView;
    }
}
