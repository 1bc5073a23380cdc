/*
 * Builds a pager of file lists, one FileListFragment per category tab. The constructor fixes five
 * localized tab titles, in an order that depends on whether fromType is "local". getItem turns a
 * title back into a file type key by comparing it with the same string resources. It passes that
 * key and fromType to a new fragment and caches the fragment by position.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.velnevik.icolleague2.cmp.message.fragment.FileListFragment;
import com.velnevik.icolleague2.message.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * For "local" the order is av, document, image, application, other; for any other value, null
     * included, it is all, document, image, av, other.
     */
    private List<String> mTitles;
    /**
     * Keyed by position as a string; once created, a page's fragment is returned for that position
     * on every later call.
     */
    private Map<String, FileListFragment> fragments = new HashMap<String, FileListFragment>();
    private String fromType;
    private Context context;

    public FilePagerAdapter(Context context, FragmentManager fm,
                            String fromType) {
        super(fm);
        this.context = context;
        this.mTitles = new ArrayList<>();

        if (TextUtils.equals(fromType, "local")) {
            this.mTitles.add(context.getString(R.string.base_label_av));
            this.mTitles.add(context.getString(R.string.base_label_document));
            this.mTitles.add(context.getString(R.string.base_label_image));
            this.mTitles.add(context.getString(R.string.base_label_application));
            this.mTitles.add(context.getString(R.string.base_label_other));
        } else {
            this.mTitles.add(context.getString(R.string.base_label_all));
            this.mTitles.add(context.getString(R.string.base_label_document));
            this.mTitles.add(context.getString(R.string.base_label_image));
            this.mTitles.add(context.getString(R.string.base_label_av));
            this.mTitles.add(context.getString(R.string.base_label_other));
        }
        this.fromType = fromType;
    }

    @Override
    public Fragment getItem(int position) {
        FileListFragment fragment;
        if (fragments.get("" + position) != null) {
            fragment = fragments.get("" + position);
        } else {
            // Example: in local mode position 3 holds the application label and gets "apk", while
            // in the other mode position 3 holds the av label and gets "video". A title matching
            // no label keeps "all".
            String fileType = "all";
            if (TextUtils.equals(mTitles.get(position),
                    context.getString(R.string.base_label_all))) {
                fileType = "all";
            } else if (TextUtils.equals(mTitles.get(position),
                    context.getString(R.string.base_label_document))) {
                fileType = "file";
            } else if (TextUtils.equals(mTitles.get(position),
                    context.getString(R.string.base_label_image))) {
                fileType = "image";
            } else if (TextUtils.equals(mTitles.get(position),
                    context.getString(R.string.base_label_av))) {
                fileType = "video";
            } else if (TextUtils.equals(mTitles.get(position),
                    context.getString(R.string.base_label_application))) {
                fileType = "apk";
            } else if (TextUtils.equals(mTitles.get(position),
                    context.getString(R.string.base_label_other))) {
                fileType = "other";
            }
            Bundle bundle = new Bundle();
            bundle.putString("fileType", fileType);
            // The fragment receives both keys as its arguments.
            bundle.putString("fromType", fromType);
            fragment = new FileListFragment();
            fragment.setArguments(bundle);

            fragments.put("" + position, fragment);
        }

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Fragment f = (Fragment) super
                .instantiateItem(container, position);
        return f;
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    /**
     * 获取指定位置的标题
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed, so notifyDataSetChanged drops and re-adds all pages;
        // getItem then serves them from the cache.
        return POSITION_NONE;
    }
}
