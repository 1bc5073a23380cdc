/*
 * Supplies prebuilt page views to a ViewPager. The pager gets the view at the same index, which is
 * added to the container when the pager asks for it and removed when the pager drops it, and the
 * view itself serves as the page key.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.velnevik.icolleague2.view.JazzyViewPager;

import java.util.List;

/**
 * The pages of the chat's "more" panel, one grid per page, shown in the chat's JazzyViewPager.
 */
public class MorePageAdeapter extends PagerAdapter {

	private List<View> views;
	private JazzyViewPager viewPager;

	public MorePageAdeapter(List<View> views, JazzyViewPager viewPager) {
		this.views = views;
		this.viewPager = viewPager;
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This identity check works because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
