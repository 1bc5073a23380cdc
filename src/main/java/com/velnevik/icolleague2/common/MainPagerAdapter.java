/*
 * Supplies the main screen's tabs. The constructor takes the tab list from InitConfig once and
 * finds the starting tab. getItem maps an item id to a fragment class name, builds the fragment by
 * reflection, gives it the title and the showWaterMark flag, and caches it by position.
 * getDefaultIndex and getCurrentIndexById let the activity choose which tab to show.
 */
package com.velnevik.icolleague2.common;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager of the main screen. Each module item of init-android.xml (InitConfig.modelValue) becomes
 * one tab, its fragment chosen by the item's id.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * The constructor replaces this with the config's own list, by reference, whenever that list
     * is not null.
     */
    public List<MenuItemNav> menuItems = new ArrayList<MenuItemNav>();
    /**
     * Fragments are cached by position as a string, such as "0".
     */
    public Map<String, BaseFragment> fragments = new HashMap<String, BaseFragment>();
    /**
     * This stays 0, the first tab, when no item is marked defaultshow.
     */
    private int defaultIndex = 0;

    public MainPagerAdapter(FragmentManager fm, MainActivity activity) {
        super(fm);
        // A null config leaves the empty list, so the pager has zero tabs.
        if (InitConfig.getInstance().modelValue != null) {
            menuItems = InitConfig.getInstance().modelValue;
        }
        // The first item marked defaultshow is the tab shown first.
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).defaultShow) {
                defaultIndex = i;
                break;
            }
        }
    }

    public Map<String, BaseFragment> getFragments() {
        return fragments;
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }

    /**
     * Position of the tab with this module id, or -1 when no tab has it.
     */
    public int getCurrentIndexById(String id) {
        for (int i = 0; i < menuItems.size(); i++) {
            // For example, with ids [xhb_home, xhb_mine], "xhb_mine" gives 1.
            if (TextUtils.equals(menuItems.get(i).id, id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public BaseFragment getItem(int position) {
        // A position that was built before returns the cached instance, so each tab is created at
        // most once per adapter.
        BaseFragment fragment = fragments.get("" + position);
        if (fragment == null) {
            MenuItemNav item = menuItems.get(position);
            // An unknown id falls back to the home tab.
            String className = "com.velnevik.icolleague2.fragment.XhbHomeFragment";
            // A switch on a null String throws NullPointerException, so a null id skips the switch
            // and keeps the home class.
            if (item.id != null) {
                switch (item.id) {
                    case "xhb_home":
                        className = "com.velnevik.icolleague2.fragment.XhbHomeFragment";
                        break;
                    case "xhb_hall":
                        className = "com.velnevik.icolleague2.fragment.XhbHallFragment";
                        break;
                    case "xhb_notice":
                        className = "com.velnevik.icolleague2.fragment.XhbNoticeFragment";
                        break;
                    case "xhb_mine":
                        className = "com.velnevik.icolleague2.fragment.XhbMineFragment";
                        break;
                    case "chat_icolleague2":
                        className = "com.velnevik.icolleague2.cmp.message.fragment.MessageFragment";
                        break;
                    case "appstore_icolleague2":
                        className = "com.velnevik.icolleague2.cmp.appstore.fragment.AppStoreFragment";
                        break;
                }
            }
            // If reflection fails, getItem returns null and nothing is cached, so the next call
            // for that position tries again.
            fragment = getClass(className);
            if (fragment == null) {
                return null;
            }
            // The arguments are set before the fragment is cached and handed to the pager, so the
            // fragment can read them when it is created.
            Bundle bundle = new Bundle();
            bundle.putString("title", item.title);
            bundle.putBoolean("showWaterMark", item.showWaterMark);
            fragment.setArguments(bundle);
            fragments.put("" + position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // This guard keeps the count at 0 if the public list field is later set to null.
        return menuItems == null ? 0 : menuItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return menuItems.get(position).title;
    }

    /**
     * Needs a public no-argument constructor. If the class cannot be built, the stack trace is
     * printed and null is returned.
     */
    private BaseFragment getClass(String className) {
        BaseFragment baseFragment = null;
        try {
            // This loads the class by its full name and calls its no-argument constructor. The
            // cast assumes the class is a BaseFragment.
            Class<?> clazz = Class.forName(className);
            baseFragment = (BaseFragment) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return baseFragment;
    }
}
