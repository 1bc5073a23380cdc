/*
 * Binds MineAttMjBean.Data entries to the one-line text row layout through TextRowAdapter, showing
 * sellerName. It uses the same entry type that MineAttMjListAdapter lists.
 */
package com.velnevik.icolleague2.common.adapter;

import android.content.Context;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.MineAttMjBean;

import java.util.List;

/**
 * Sellers found by the seller search, one name per row.
 */
public class TextViewAdapter extends TextRowAdapter<MineAttMjBean.Data> {

    public TextViewAdapter(Context context, List<MineAttMjBean.Data> items) {
        super(context, items, R.layout.textview_list_item, R.id.textview_list_item_title);
    }

    @Override
    protected String rowText(MineAttMjBean.Data item) {
        // A null sellerName shows as "null" because of TextRowAdapter's empty-string prefix.
        return item.sellerName;
    }
}
