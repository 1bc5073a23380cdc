package com.velnevik.icolleague2.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velnevik.icolleague2.view.PagerSlidingTabStrip;

/**
 * Tab strip of the notice-detail and company pages: the shared text tab strip over a ViewPager.
 */
public class PagerSlidingTabStrip1 extends PagerSlidingTabStrip {

    public PagerSlidingTabStrip1(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
