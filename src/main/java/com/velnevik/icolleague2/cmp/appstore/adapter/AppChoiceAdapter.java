/*
 * Binds a list of AppInfoVo entries to rows that show each app's icon and name. It reuses the
 * push-setting row layout with the toggle hidden. Icons load through Universal Image Loader with
 * memory and disk caching, and a placeholder shows while they load.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AppChoiceAdapter extends BaseAdapter {

	/**
	 * Must be an Activity, since getView casts it to get the layout inflater.
	 */
	private Context context;
	private DisplayImageOptions options;
	/**
	 * With the one-argument constructor this stays empty, so getCount returns 0.
	 */
	private List<AppInfoVo> dataList = new ArrayList<AppInfoVo>();

	public AppChoiceAdapter(Context context) {
		this.context = context;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.appstore_app_loadfail).cacheInMemory(true).cacheOnDisk(true).build();
	}
	
	/**
	 * The list is held by reference and must not be null, because getCount calls size on it.
	 */
	public AppChoiceAdapter(Context context, List<AppInfoVo> dataList) {
		this.context = context;
		this.dataList = dataList;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.appstore_app_loadfail).cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public AppInfoVo getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and view lookups happen only for new rows; recycled rows get their cached
		// holder back from the view tag.
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.appstore_msg_push_item, null);
			holder = new ViewHolder();
			holder.appPic = (RoundedImageView) convertView.findViewById(R.id.app_pic_iv);
			holder.appName = (TextView) convertView.findViewById(R.id.app_name_tv);
			holder.toggleButton = (ImageView) convertView.findViewById(R.id.setting_toggle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AppInfoVo app = getItem(position);
		// Cancelling is needed because a recycled row may still have a pending load for the
		// previous app's icon, which would otherwise replace the placeholder when it finishes.
		if (TextUtils.isEmpty(app.getIconUrl())) {
			ImageLoader.getInstance().cancelDisplayTask(holder.appPic);
			holder.appPic.setImageResource(R.drawable.appstore_app_loadfail);
		} else {
			ImageLoader.getInstance().displayImage(app.getIconUrl(), holder.appPic, options);
		}
		// Hidden on every bind because the shared layout includes a toggle that this list does not
		// use.
		holder.toggleButton.setVisibility(View.GONE);
		holder.appName.setText(app.getAppName());
		return convertView;
	}

	class ViewHolder {
		RoundedImageView appPic;
		TextView appName;
		ImageView toggleButton;
	}

}
