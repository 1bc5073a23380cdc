/*
 * Lists single app messages, either all stored messages or those of one app code. Each row shows
 * an icon, a sender name, the title, the body and the send time, and all of its text is greyed
 * once the message is read. A message with a module code takes its icon and name from the module
 * record; any other message uses its app record. Icon URLs that are found are kept in a map for
 * the life of the adapter, so a code that resolves is queried only once.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgListTimeAdapter extends BaseAdapter {

	/**
	 * Empty until loadData runs, so getCount starts at zero.
	 */
	private List<AppMsgVo> dataList=new ArrayList<AppMsgVo>(1);

	private Context context;
	/**
	 * Module codes and app codes share this one map; a code whose record is missing is never
	 * stored, so it is queried again on each bind.
	 */
	private Map<String, String> appIconUrlCache = new HashMap<String, String>();

	private DisplayImageOptions options;

	public MsgListTimeAdapter(Context context) {
		this.context = context;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.appstore_oa_load_fail).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	/**
	 * A null or empty code loads every stored message, so loadData(null) and loadData("") give the
	 * same list; any other code loads only that app's messages.
	 */
	public void loadData(String code) {
		if (!TextUtils.isEmpty(code)) {
			dataList = ICAppStoreDbUtil.getInstance().queryAppMsgByAppCode(code);
		} else {
			dataList = ICAppStoreDbUtil.getInstance().queryAllAppMsg();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public AppMsgVo getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = ((Activity)context).getLayoutInflater().inflate(
					R.layout.appstore_msg_list_time_item, null);
			viewHolder = new ViewHolder();
			viewHolder.headPic = (RoundedImageView) convertView
					.findViewById(R.id.header_pic_iv);
			viewHolder.appName = (TextView) convertView.findViewById(R.id.app_name_tv);
			viewHolder.msgTitle = (TextView) convertView.findViewById(R.id.msg_title_tv);
			viewHolder.msgContent = (TextView) convertView.findViewById(R.id.msg_content_tv);
			viewHolder.msgSendTime = (TextView) convertView.findViewById(R.id.msg_time_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AppMsgVo msg = getItem(position);
		if (!TextUtils.isEmpty(msg.getModuleCode())) {
			if (appIconUrlCache.containsKey(msg.getModuleCode())) {
				ImageLoader.getInstance().displayImage(
						appIconUrlCache.get(msg.getModuleCode()), viewHolder.headPic, options);
			} else {
				ModuleVo app = ICAppStoreDbUtil.getInstance().queryAppModuleByCode(msg.getModuleCode());
				if (app != null) {
					appIconUrlCache.put(msg.getModuleCode(), app.getIconUrl());
					ImageLoader.getInstance().displayImage(app.getIconUrl(), viewHolder.headPic, options);
				} else {
					// A missing module record uses a different fallback drawable from a missing
					// app record below; setting it also clears the icon left by a recycled row.
					viewHolder.headPic.setImageResource(R.drawable.appstore_app_loadfail);
				}
			}

			viewHolder.appName.setText(msg.getModuleName());
		} else {
			if (appIconUrlCache.containsKey(msg.getAppCode())) {
				ImageLoader.getInstance().displayImage(
						appIconUrlCache.get(msg.getAppCode()), viewHolder.headPic, options);
			} else {
				AppInfoVo app = ICAppStoreDbUtil.getInstance().queryAppInfoByCode(msg.getAppCode());
				if (app != null) {
					appIconUrlCache.put(msg.getAppCode(), app.getIconUrl());
					ImageLoader.getInstance().displayImage(app.getIconUrl(), viewHolder.headPic, options);
				} else {
					viewHolder.headPic.setImageResource(R.drawable.appstore_oa_load_fail);
				}
			}

			viewHolder.appName.setText(msg.getAppName());
		}
		viewHolder.msgTitle.setText(msg.getTitle());

		// Appending an empty string passes setText a String even when the body is null, which then
		// shows as the text null.
		viewHolder.msgContent.setText(msg.getBody() + "");
		// Formats the send time as year-month-day hour:minute.
		viewHolder.msgSendTime.setText(DateUtil.long2String(msg.getSendTime(),
				"yyyy-MM-dd HH:mm"));//设置消息发送时间
		// Both branches set all four colours because rows are recycled. Read messages grey every
		// text; unread ones use a dark shade for title and name and a medium shade for body and
		// time.
		if(msg.isRead()){
			viewHolder.msgTitle.setTextColor(Color.parseColor("#999999"));
		    viewHolder.msgContent.setTextColor(Color.parseColor("#999999"));
		    viewHolder.msgSendTime.setTextColor(Color.parseColor("#999999"));
		    viewHolder.appName.setTextColor(Color.parseColor("#999999"));
		}else{
			viewHolder.msgTitle.setTextColor(Color.parseColor("#333333"));
		    viewHolder.msgContent.setTextColor(Color.parseColor("#666666"));
		    viewHolder.msgSendTime.setTextColor(Color.parseColor("#666666"));
		    viewHolder.appName.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}

	class ViewHolder {
		RoundedImageView headPic;
		TextView appName;
		TextView msgTitle;
		TextView msgContent;
		TextView msgSendTime;
	}

}
