/*
 * Pages an already built list of RelativeLayout pages in a ViewPager. Each page is added to the
 * container when shown and removed when destroyed, so the same view can be added again later.
 */
package com.velnevik.icolleague2.icinit.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * 广告页(服务端下发的引导图)ViewPager的适配器，每页显示一个已构建好的页面
 */
public class AdvertisingAdapter extends PagerAdapter {

    private ArrayList<RelativeLayout> mPageList;

    public AdvertisingAdapter(ArrayList<RelativeLayout> pageList) {
        super();
        this.mPageList = pageList;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages, so the pager asks instantiateItem for none.
        return mPageList == null ? 0 : mPageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout page = mPageList.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
