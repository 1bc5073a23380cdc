/*
 * Hosts a tab strip over a swipeable pager of file lists for local file selection. onCreateView
 * inflates the layout, findViews looks up the pager and tabs, and initData attaches a
 * FilePagerAdapter in "local" mode and styles the strip.
 */
package com.velnevik.icolleague2.cmp.message.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnevik.icolleague2.cmp.message.adapter.FilePagerAdapter;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.view.CustomViewPager;
import com.velnevik.icolleague2.view.PagerSlidingTabStrip;

/**
 * 本地文件选择
 */

public class LocalFileChoiceFragment extends Fragment {
    private CustomViewPager viewPager;
    private PagerSlidingTabStrip tabs;

    private FilePagerAdapter mFilePagerAdapter;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_file_choice,container,false);
        findViews(view);
        initData();
        return view;
    }

    private void findViews(View view) {
        viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.sliding_tabs);
    }

    private void initData() {
        // The child fragment manager makes the pager's page fragments belong to this fragment
        // rather than to the activity.
        FragmentManager fragmentManager= getChildFragmentManager();
        mFilePagerAdapter =new FilePagerAdapter(getActivity(),fragmentManager,"local");
        viewPager.setAdapter(mFilePagerAdapter);
        // Keeps up to three pages on each side of the current one in memory.
        viewPager.setOffscreenPageLimit(3);
        tabs.setViewPager(viewPager);
        tabs.setTabBackground(R.drawable.trip_background_tab);
        tabs.setShouldExpand(true);
        // The size passed is the DisplayUtil.dip2px result for 15.0.
        tabs.setTextSize(DisplayUtil.dip2px(getActivity(), 15.0F));
        tabs.setUnderlineHeight(0);
        tabs.setIndicatorHeight(0);
        tabs.setTextColor(getResources().getColor(R.color.light_black_Color));
        tabs.setTabBackground(R.color.transparent);
        tabs.setSelectedTextColorResource(R.color.blue_Color);
        tabs.setScanScroll(true);
    }
}
