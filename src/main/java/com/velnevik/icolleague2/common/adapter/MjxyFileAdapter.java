/*
 * Binds MonopolyMjxyBean attachment entries to the shared file row layout through TextRowAdapter,
 * showing each entry's oldfile.
 */
package com.velnevik.icolleague2.common.adapter;

import android.content.Context;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.MonopolyMjxyBean;

import java.util.List;

/**
 * Attachment rows showing each file's original name.
 */
public class MjxyFileAdapter extends TextRowAdapter<MonopolyMjxyBean.FjFile> {

    public MjxyFileAdapter(Context context, List<MonopolyMjxyBean.FjFile> items) {
        super(context, items, R.layout.mjxy_file_list_item, R.id.mjxy_file_item_name);
    }

    @Override
    protected String rowText(MonopolyMjxyBean.FjFile item) {
        // A null oldfile shows as "null" in the row, because TextRowAdapter concatenates it with
        // an empty string.
        return item.oldfile;
    }
}
