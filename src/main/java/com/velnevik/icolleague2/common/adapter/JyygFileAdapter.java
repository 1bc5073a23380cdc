/*
 * Binds trade-preview attachment entries to the shared file row layout through TextRowAdapter, one
 * ygFileInfo per row.
 */
package com.velnevik.icolleague2.common.adapter;

import android.content.Context;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.BusinessListInfoBean;

import java.util.List;

/**
 * Attachment rows of a trade preview, showing each file's description.
 */
public class JyygFileAdapter extends TextRowAdapter<BusinessListInfoBean.TextList> {

    public JyygFileAdapter(Context context, List<BusinessListInfoBean.TextList> items) {
        super(context, items, R.layout.mjxy_file_list_item, R.id.mjxy_file_item_name);
    }

    @Override
    protected String rowText(BusinessListInfoBean.TextList item) {
        // A null ygFileInfo shows as the text "null", because TextRowAdapter prefixes the result
        // with an empty string.
        return item.ygFileInfo;
    }
}
