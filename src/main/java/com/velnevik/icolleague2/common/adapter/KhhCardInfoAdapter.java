/*
 * Turns each bank detail entry into a one-line list row, with the shared TextRowAdapter doing the
 * row inflation and rowText supplying the shown text.
 */
package com.velnevik.icolleague2.common.adapter;

import android.content.Context;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.KhhCardInfoBean;

import java.util.List;

/**
 * Bank names to pick the opening bank from.
 */
public class KhhCardInfoAdapter extends TextRowAdapter<KhhCardInfoBean.Detail> {

    public KhhCardInfoAdapter(Context context, List<KhhCardInfoBean.Detail> items) {
        // Each row inflates textview_list_item and shows its text in the textview_list_item_title
        // view.
        super(context, items, R.layout.textview_list_item, R.id.textview_list_item_title);
    }

    @Override
    protected String rowText(KhhCardInfoBean.Detail item) {
        return item.bankName;
    }
}
