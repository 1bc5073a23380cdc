/*
 * Supplies the tab pages of a company detail screen, choosing each page's fragment by its tab
 * title and building it on first request. Fragments are cached in a map keyed by the position as a
 * string, so later getItem calls for that position return the same instance. Every page receives
 * the shared SignViewPager and the seller; the company overview page also gets the industry code.
 */
package com.velnevik.icolleague2.common.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.common.view.SignViewPager;
import com.velnevik.icolleague2.fragment.CpanyInfoJJGGFragment;
import com.velnevik.icolleague2.fragment.CpanyInfoJYYGFragment;
import com.velnevik.icolleague2.fragment.CpanyInfoZYGKFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 企业详情中查看快产标签viewpage
 *
 */
public class CompanyListAdapter extends FragmentPagerAdapter {
    private final List<String> titles;
    private Map<String, BaseFragment> mapFragment = new HashMap<String, BaseFragment>();
    SignViewPager viewPager;
    String seller;
    String industryCode;

    /**
     * With this constructor titles is empty, so getCount falls back to the cache size, which
     * starts at zero.
     */
    public CompanyListAdapter(FragmentManager fm) {
        super(fm);
        this.titles = new ArrayList<>();
    }

    public CompanyListAdapter(FragmentManager fm, List<String> titles, SignViewPager signPager, String seller, String hzhydm) {
        super(fm);
        this.titles = titles;
        viewPager = signPager;
        this.seller = seller;
        industryCode = hzhydm;
    }

    @Override
    public BaseFragment getItem(int position) {
        if (mapFragment.get(position + "") == null) {
            BaseFragment fragment = null;
            // Selection is by exact title text; a title matching no case leaves fragment null, and
            // that null is cached for the position.
            switch (titles.get(position)) {
                case "企业概况":
                    fragment = CpanyInfoZYGKFragment.newInstance(viewPager, seller, industryCode);
                    break;
                case "竞价公告":
                    fragment = CpanyInfoJJGGFragment.newInstance(viewPager, "竞价公告", seller);
                    break;
                case "交易预告":
                    fragment = CpanyInfoJYYGFragment.newInstance(viewPager, "交易预告", seller);
                    break;
            }
            mapFragment.put(position + "", fragment);
        }

        return mapFragment.get(position + "");
    }


    @Override
    public int getCount() {
        return titles != null && titles.size() > 0 ? titles.size() : mapFragment.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles != null && position < titles.size()) {
            return titles.get(position);
        } else {
            // Positions beyond the title list show their own number; for example, position 3 shows
            // "3".
            return position + "";
        }
    }
}
