/*
 * List adapter for the rows of a "more" popup menu. Each row shows the item's name, applies its
 * text color when one is given, looks up its icon by drawable name at run time, and hides the
 * divider on the last row.
 */
package com.velnevik.icolleague2.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;

import java.util.ArrayList;
import java.util.List;

public class BaseMoreMenuItemAdapter extends BaseAdapter {

	private Context mContext;
	private List<MoreMenuItemBean> mItems;
	private LayoutInflater inflater;
	private Resources resources;

	/**
	 * A null list becomes an empty list, so getCount and getView never see null; it does not call
	 * notifyDataSetChanged.
	 */
	public void setmItems(List<MoreMenuItemBean> mItems) {
		if (mItems == null) {
			this.mItems = new ArrayList<MoreMenuItemBean>();
		} else {
			this.mItems = mItems;
		}
	}

	public BaseMoreMenuItemAdapter(Context mContext,
			List<MoreMenuItemBean> mItems) {
		super();
		setmItems(mItems);
		this.mContext = mContext;
		this.resources = mContext.getResources();
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		HolderView holderView;
       
		if (convertView == null) {
			// Inflating with a null parent means the row's root does not receive the layout params
			// declared in the XML.
			convertView = inflater.inflate(
					R.layout.popuwindow_base_more_menu_item, null);
			holderView = new HolderView();
			holderView.imageView = (ImageView) convertView
					.findViewById(R.id.base_item_icon_iv);
			holderView.nameTv = (TextView) convertView
					.findViewById(R.id.base_item_name_tv);
			holderView.lineView = convertView
					.findViewById(R.id.diver_line);
			convertView.setTag(holderView);
        } else {
			holderView = (HolderView) convertView.getTag();
          
           }

          
		// The divider is set in both branches because a recycled row may have had it hidden.
		if(position==mItems.size()-1){
			holderView.lineView.setVisibility(View.GONE);
		}else{
			holderView.lineView.setVisibility(View.VISIBLE);
		}
	
		MoreMenuItemBean menuItem = mItems.get(position);
		holderView.nameTv.setText(menuItem.name);

		// Color.parseColor takes strings such as "#RRGGBB" and throws on malformed input; a color
		// is applied only when the item has one.
		if (!TextUtils.isEmpty(menuItem.textColor)) {
			holderView.nameTv.setTextColor(Color
					.parseColor(menuItem.textColor));
		}

		// getIdentifier looks up the "package:drawable/name" form in the app's own package and
		// returns 0 when no such drawable exists; in that case the icon is not set.
		int indentify = resources.getIdentifier(mContext.getPackageName()
				+ ":drawable/" + menuItem.iconIdName, null, null);
		if (indentify!=0) {// 获取当前资源 如果不存在，则默认 正常显示；
			try{
				holderView.imageView.setImageResource(indentify);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		return convertView;
	}

	public class HolderView {
		public ImageView imageView;
		public TextView nameTv;
		public View lineView;
	}

}
