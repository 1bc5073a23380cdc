/*
 * Binds one list row per app from the database query for push-enabled apps that have messages.
 * Each row shows the app's icon, its name and the body of its latest message. loadData or setData
 * replaces the whole list and redraws the view. Each bind in getView also queries the database for
 * that app's latest message.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MsgListAppAdapter extends BaseAdapter {

	/**消息推送列表数据集**/
	private List<AppInfoVo> dataList = new ArrayList<AppInfoVo>(1);
	/**获取app最新消息缓存**/
	private Map<String, AppMsgVo> latestMsgCache;

	private DisplayImageOptions options;

	private Context context;

	/**
	 * The context must be an Activity, because getView casts it to get a layout inflater.
	 */
	public MsgListAppAdapter(Context context) {
		initImageOptions();
		this.context = context;
	}

	/**
	 * The query runs on the calling thread before the view is told to redraw.
	 */
	public void loadData() {
		dataList = ICAppStoreDbUtil.getInstance().queryPushEnableAndHasMsgApps();
		notifyDataSetChanged();
	}

	public void setData(List<AppInfoVo> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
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
		ViewHolder viewHolder;
		// Recycled rows reuse the holder kept in their tag, so findViewById runs only when a row
		// is first inflated.
		if (convertView == null) {
			convertView = ((Activity)context).getLayoutInflater().inflate(
					R.layout.appstore_msg_list_app_item, null);
			viewHolder = new ViewHolder();
			viewHolder.headPicIv = (RoundedImageView) convertView
					.findViewById(R.id.message_fragment_header_pic_iv);
			viewHolder.contentTv = (TextView) convertView
					.findViewById(R.id.message_fragment_content_tv);
			viewHolder.timeTv = (TextView) convertView
					.findViewById(R.id.message_fragment_time_tv);
			viewHolder.titleTv = (TextView) convertView
					.findViewById(R.id.message_fragment_title_tv);
			viewHolder.newMsgIv = (ImageView) convertView
					.findViewById(R.id.message_fragment_newmessage_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AppInfoVo appInfo = getItem(position);
		// The message is found by the app's latest message id on every bind; with no match the
		// content is cleared so a recycled row doesn't keep another app's body.
		AppMsgVo msgInfo = ICAppStoreDbUtil.getInstance().queryMessageByMessageId(appInfo.getLatestMsgID());
		ImageLoader.getInstance().displayImage(
				appInfo.getIconUrl(), viewHolder.headPicIv, options);
		viewHolder.titleTv.setText(appInfo.getAppName());
		if (msgInfo != null) {
			viewHolder.contentTv.setText(msgInfo.getBody());
		} else {
			viewHolder.contentTv.setText("");
		}
		return convertView;
	}

	@SuppressLint("NewApi")
	private void initImageOptions() {
		// One drawable serves as both the loading image and the empty-URI image; icons are cached
		// in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.appstore_oa_load_fail)
				.showImageForEmptyUri(R.drawable.appstore_oa_load_fail)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	class ViewHolder {
		RoundedImageView headPicIv;
		TextView contentTv;
		TextView timeTv;
		TextView titleTv;
		ImageView newMsgIv;
	}

}
