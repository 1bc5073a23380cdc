/*
 * Supplies pages for a fragment pager from a list of title strings. Each title picks which
 * fragment to build, passing along the shared viewPager and parts of listBean. Each page is built
 * once and cached in mapFragment by position, and later calls return the cached page.
 */
package com.velnevik.icolleague2.common.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.bean.MonopolyListInfoBean;
import com.velnevik.icolleague2.common.view.SignViewPager;
import com.velnevik.icolleague2.fragment.MonopolyJjfwxyFragment;
import com.velnevik.icolleague2.fragment.MonopolyMjXyFragment;
import com.velnevik.icolleague2.fragment.MonopolyNoticeFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonopolyListAdapter extends FragmentPagerAdapter {

    private final List<String> titles;
	/**
	 * Keys are positions turned into strings, so "0" holds page 0.
	 */
	private Map<String, BaseFragment> mapFragment=new HashMap<>();
    SignViewPager viewPager;
    MonopolyListInfoBean listBean;

	public MonopolyListAdapter(FragmentManager fm) {
        super(fm);
        titles=new ArrayList<>();
    }

    public MonopolyListAdapter(FragmentManager fm, List<String> titles, SignViewPager viewPager, MonopolyListInfoBean listBean) {
        super(fm);
        this.titles = titles;
        this.viewPager=viewPager;
        this.listBean=listBean;
    }

    @Override
	public BaseFragment getItem(int arg0) {
		// A missing entry triggers construction. A title matching no case leaves _fragment null;
		// that null is stored and returned, and the next call tries again.
		if (mapFragment.get(arg0+"") == null) {
            BaseFragment _fragment = null;
            switch (titles.get(arg0)) {
                case "竞价公告":
                    _fragment = MonopolyNoticeFragment.newInstance(titles.get(arg0),viewPager,listBean);
                    break;
                case "卖家协议":
                    // This case reads listBean.data.pp.wtid, so listBean and its nested fields
                    // must be non-null whenever this title is present.
                    _fragment = MonopolyMjXyFragment.newInstance(titles.get(arg0),viewPager,listBean.data.pp.wtid);
                    break;
                case "竞价服务协议":
                    _fragment = MonopolyJjfwxyFragment.newInstance(titles.get(arg0),viewPager);
                    break;
                default:
                    break;
            }
            mapFragment.put(arg0+"",_fragment);
        }
        return mapFragment.get(arg0+"");
	}

    @Override
    public CharSequence getPageTitle(int position) {
        // A position beyond the titles gets its number as title, so position 4 shows "4".
        return titles != null && position < titles.size() ? titles.get(position) : position + "";
    }

    @Override
	public int getCount() {
        // With empty titles the count falls back to the cache size. For the one-argument
        // constructor both are empty, so the count is 0.
        return titles != null && titles.size() > 0 ? titles.size() : mapFragment.size();
	}
}
