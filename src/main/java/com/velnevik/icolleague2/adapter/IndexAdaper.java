/*
 * List adapter for a column of index characters, one row per IndexItem. Each row shows the item's
 * character and also stores the item in a view tag under R.id.tag_first, so code holding only the
 * row view can get its item back.
 */
package com.velnevik.icolleague2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.bean.IndexItem;
import com.velnevik.icolleague2.base.R;

import java.util.ArrayList;
import java.util.List;

public class IndexAdaper extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<IndexItem> indexItemList;
	
	public IndexAdaper(Context context){
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
		
	/**
	 * Copies the entries into the adapter's own list, so later changes to the caller's list are
	 * not seen; it does not call notifyDataSetChanged.
	 */
	public void setIndexItemList(List<IndexItem> indexItemList) {
		if (this.indexItemList == null) {
			this.indexItemList = new ArrayList<IndexItem>();
		}
		this.indexItemList.clear();
		this.indexItemList.addAll(indexItemList);
	}

	@Override
	public int getCount() {
		// Returns 0 until setIndexItemList has been called.
		return indexItemList == null ? 0 : indexItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return indexItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.base_sort_index_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.index_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			IndexItem indexItem = indexItemList.get(position);
			holder.name.setText(indexItem.getCharactor());
			// A keyed tag is used so that the ViewHolder stored with setTag(holder) is not
			// overwritten.
			convertView.setTag(R.id.tag_first, indexItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	private class ViewHolder {
		TextView name;
	}
}
