package com.velnevik.icolleague2.adapter;

import android.content.Context;

import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;

import java.util.List;

/**
 * Menu rows (icon and name per MoreMenuItemBean) of the app-store "more" popup: the same rows as
 * the browser "more" menu, so it is that adapter under this name.
 */
public class BaseMenuAdapter extends BaseMoreMenuItemAdapter {

	public BaseMenuAdapter(Context context, List<MoreMenuItemBean> items) {
		super(context, items);
	}
}
