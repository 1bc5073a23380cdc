/*
 * Supplies the pages of a tabbed chat-room pager, one fragment per navigation item. getItem maps
 * the item's id to a fragment class name and creates the fragment by reflection. It passes the
 * item title and the choose flag as arguments, attaches the shared callback and caches the
 * instance by position, so later requests get the same object. setItemStyle and setSelected colour
 * tab labels from each item's configured colours, or from fixed defaults.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnevik.icolleague2.FragmentCallback;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRoomPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * A null items argument is replaced by an empty list, so getCount returns 0 instead of
     * failing.
     */
    public List<MenuItemNav> mItems = new ArrayList<MenuItemNav>();
    /**
     * Created fragments keyed by position as a string, e.g. "2"; getFragments exposes the live map
     * to callers.
     */
    private Map<String, BaseFragment> fragments = new HashMap<String, BaseFragment>();
    private List<View> listView = new ArrayList<View>();
    private int defaultIndex = 0;

    private FragmentCallback fragmentCallback;

    private boolean isChoose;

    public ChatRoomPagerAdapter(FragmentManager fm, List<MenuItemNav> items, FragmentCallback callback, boolean
            isChoose) {
        super(fm);
        this.fragmentCallback = callback;
        if (items == null) {
            mItems = new ArrayList<>();
        }
        else {
            mItems = items;
        }
        this.isChoose = isChoose;
    }

    public Map<String, BaseFragment> getFragments() {
        return fragments;
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment;
        // The key is only the position, so a cached fragment is reused even if mItems changed
        // after it was made.
        if (fragments.get("" + position) != null) {
            fragment = fragments.get("" + position);
        }
        else {
            // Used when the id is null or matches no case below, so unknown ids open the
            // recent-chat page.
            String className = "com.velnevik.icolleague2.cmp.message.fragment.RecentChatFragment";
            MenuItemNav contactsNav = mItems.get(position);

            if (contactsNav.id != null) {
                switch (contactsNav.id) {
                    case "recent":
                        className = "com.velnevik.icolleague2.cmp.message.fragment.RecentChatFragment";
                        break;
                    case "officeAccount": // 公众号
                    case "businessNo": // 工作号
                        className = "com.velnevik.icolleague2.cmp.message.fragment.BusinessNoFragment";
                        break;
                    case "discuss":
                        className = "com.velnevik.icolleague2.cmp.message.fragment.DiscussionChatFragment";
                        break;
                    case "group":
                        className = "com.velnevik.icolleague2.cmp.message.fragment.GroupChatFragment";
                        break;
                }
            }

            fragment = getClass(className);
            Bundle bundle = new Bundle();
            bundle.putString("title", contactsNav.title);
            // Every page gets the same isChoose value.
            bundle.putBoolean("IS_CHOOSE", isChoose);
            fragment.setArguments(bundle);
            fragment.setFragmentCallback(fragmentCallback);
            fragments.put("" + position, fragment);

        }

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final BaseFragment f = (BaseFragment) super.instantiateItem(container, position);
        return f;
    }

    @Override
    public int getCount() {
        return mItems.size();

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;

    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed, so notifyDataSetChanged removes and re-adds all pages;
        // getItem then returns them from the cache.
        return POSITION_NONE;
    }

    /**
     * Calls the class's public no-argument constructor; if the class is missing or cannot be
     * instantiated, the exception is printed and null is returned.
     */
    private BaseFragment getClass(String className) {
        BaseFragment baseFragment = null;
        try {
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

    /**
     * Both configured colours must be set for them to be used, otherwise #339ffb marks checked and
     * #535353 unchecked. A malformed colour makes parseColor throw; the catch prints it, leaving
     * the new text with the old colour.
     */
    public void setItemStyle(View view, boolean check, int position) {
        try {
            TextView tv = (TextView) view.findViewById(R.id.textView);
            tv.setText(mItems.get(position).title);
            if (!TextUtils.isEmpty(mItems.get(position).textNorColor) && !TextUtils.isEmpty(mItems.get
                    (position).textSelColor)) {
                if (check) {
                    tv.setTextColor(Color.parseColor(mItems.get(position).textSelColor));
                }
                else {
                    tv.setTextColor(Color.parseColor(mItems.get(position).textNorColor));
                }
            }
            else {
                if (check) {
                    tv.setTextColor(Color.parseColor("#339ffb"));
                }
                else {
                    tv.setTextColor(Color.parseColor("#535353"));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the view whose index equals position is styled as checked.
     */
    public void setSelected(int position) {
        try {
            int count = listView.size();
            for (int i = 0; i < count; i++) {
                View view = listView.get(i);
                setItemStyle(view, i == position, i);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
