/*
 * Lists the modules the user follows, with a toggle on each row that turns push messages for that
 * module on or off. The data comes from the constructor, from setData, or from the local database
 * through loadData; the last two replace the whole list and refresh the view. Each row shows an
 * icon, a name and a toggle image chosen from isReceiveMsg. Tapping the toggle shows a progress
 * dialog and sends a refuse request or a receive request with the user name, module id and device
 * token. It passes a null callback and the module itself as an extra argument.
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
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.ReceiveLightAppMessageRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.RefuseLightAppMessageRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息推送应用管理适配器
 */
public class AppMsgPushSetListAdapter extends BaseAdapter {

	/**
	 * Must be an Activity, since getView casts it for inflation; it is also the host for the
	 * progress dialog.
	 */
	private Context context;
	private DisplayImageOptions options;
	private List<ModuleVo> dataList = new ArrayList<ModuleVo>();

	public AppMsgPushSetListAdapter(Context context) {
		this.context = context;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.appstore_app_loadfail).cacheInMemory(true).cacheOnDisk(true).build();
	}
	
	public AppMsgPushSetListAdapter(Context context, List<ModuleVo> dataList) {
		this.context = context;
		this.dataList = dataList;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.appstore_app_loadfail).cacheInMemory(true).cacheOnDisk(true).build();
	}

	public void loadData() {
		// Replaces the list instead of merging into it; a null result would make getCount throw.
		dataList = ICAppStoreDbUtil.getInstance().queryAllConcernedModules();
		notifyDataSetChanged();
	}
	
	public void setData(List<ModuleVo> dataList){
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public ModuleVo getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated once, and recycled rows reuse the holder stored in their tag.
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_app_msg_push, null);
			holder = new ViewHolder();
			holder.appPic = (ImageView) convertView.findViewById(R.id.app_pic_iv);
			holder.appName = (TextView) convertView.findViewById(R.id.app_name_tv);
			holder.toggleButton = (ImageView) convertView.findViewById(R.id.setting_toggle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ModuleVo app = getItem(position);
		// Unlike AppChoiceAdapter, no pending image load is cancelled here, so a recycled row may
		// still receive an earlier icon.
		if (TextUtils.isEmpty(app.getIconUrl())) {
			holder.appPic.setImageResource(R.drawable.appstore_app_loadfail);
		} else {
			ImageLoader.getInstance().displayImage(app.getIconUrl(), holder.appPic, options);
		}
		holder.appName.setText(app.getName());
		// "true" or "1" shows the on image; any other value, such as "false", "0" or "", shows
		// off. The value must not be null.
		if (app.getIsReceiveMsg().equals("true") || app.getIsReceiveMsg().equals("1")) {
			holder.toggleButton.setBackgroundResource(R.drawable.base_turn_on);
		} else {
			holder.toggleButton.setBackgroundResource(R.drawable.base_turn_off);
		}
		// A new listener is set on every bind so that a recycled row acts on the module it
		// currently shows, which is captured as app.
		holder.toggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The user name and token are read from the cache at tap time, not at bind time.
				String username = CacheUtil.getInstance().getUserName();
				String deviceToken = CacheUtil.getInstance().getToken();
				DialogUtil.getInstance().showProgressDialog(context);
				// The state is checked again at tap time: a module that is receiving (for example
				// "1") gets a refuse request, and any other value gets a receive request.
				if (app.getIsReceiveMsg().equals("true") || app.getIsReceiveMsg().equals("1")) {
					AppStoreNetWork.getInstance().sendRequest(new RefuseLightAppMessageRequest(username, app.getId(), deviceToken), null,app);
				}else{
					AppStoreNetWork.getInstance().sendRequest(new ReceiveLightAppMessageRequest(username, app.getId(), deviceToken), null,app);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView appPic;
		TextView appName;
		ImageView toggleButton;
	}

}
