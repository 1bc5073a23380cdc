/*
 * Shows a list of File objects as rows with an icon and the file name, and reuses recycled rows
 * through a ViewHolder kept in the row view's tag. Folders get the folder icon, and other files
 * get the icon that BaseUtil.getFileImageRes picks from the file name.
 */
package com.velnevik.icolleague2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.utils.BaseUtil;

import java.io.File;
import java.util.List;

/**
 * Rows of files and folders (an extracted archive): the type icon and the name.
 * The list is the caller's; notifyDataSetChanged after changing it.
 */
public class BaseFileAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final List<File> mDatas;

	public BaseFileAdapter(Context context, List<File> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	@Override
	public int getCount() {
		// A null list gives no rows, so getItem and getView are then never called.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes whenever the caller reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.base_file_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.base_file_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.base_file_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		File file = mDatas.get(position);
		holder.name.setText(file.getName());
		// isDirectory asks the file system at each bind, so an entry deleted after the list was
		// built returns false and gets a file icon.
		if (file.isDirectory()) {
			holder.icon.setImageResource(R.drawable.base_file_folder);
		} else {
			holder.icon.setImageResource(BaseUtil.getFileImageRes(file.getName()));
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
