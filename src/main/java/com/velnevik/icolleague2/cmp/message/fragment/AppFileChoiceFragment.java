/*
 * Hosts a tabbed pager of file lists. onCreate reads the "fromType" argument. onCreateView
 * inflates the layout, finds the pager and tab strip, and then calls initData. initData builds a
 * FilePagerAdapter on the child fragment manager with that fromType, binds the tab strip to the
 * pager and styles the strip.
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

public class AppFileChoiceFragment extends Fragment {
    private CustomViewPager viewPager;
    private PagerSlidingTabStrip tabs;
    private FilePagerAdapter mFilePagerAdapter;
    /**
     * Stays null when no arguments are given; it is passed to the pager adapter unchanged.
     */
    private String fromType;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            fromType=getArguments().getString("fromType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_choice, container, false);
        findViews(view);
        initData();
        return view;
    }

    private void findViews(View view) {
        viewPager = (CustomViewPager)view.findViewById(R.id.viewpager);
        tabs = (PagerSlidingTabStrip)view.findViewById(R.id.sliding_tabs);
    }
    private void initData() {
        // The child fragment manager is used because the pages are nested inside this fragment,
        // not inside the activity.
        FragmentManager fragmentManager = getChildFragmentManager();
        mFilePagerAdapter = new FilePagerAdapter(getActivity(),fragmentManager,fromType);
        viewPager.setAdapter(mFilePagerAdapter); // 设置适配器
        // The strip is bound only after the pager has its adapter, since it builds its tabs from
        // that pager.
        tabs.setViewPager(viewPager);
        // 设置tabs的基本属性:
        tabs.setTabBackground(R.drawable.trip_background_tab);
        tabs.setShouldExpand(true);
        // 15dp is converted to pixels for the tab text size.
        tabs.setTextSize(DisplayUtil.dip2px(getActivity(), 15));
        // With zero underline and indicator heights, the selected tab is shown only by the blue
        // text color.
        tabs.setUnderlineHeight(0);
        tabs.setIndicatorHeight(0);
        tabs.setTextColor(getResources().getColor(R.color.light_black_Color));
        tabs.setTabBackground(R.color.transparent);
        tabs.setSelectedTextColorResource(R.color.blue_Color);
        tabs.setScanScroll(true);
    }


}
