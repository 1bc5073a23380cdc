/*
 * Lists public accounts, showing each account's name, description and avatar. The avatar is loaded
 * by Universal Image Loader from a URL built from the account id. An optional section header shows
 * the account's sort key. setDataList swaps in a new list and refreshes the view; null becomes an
 * empty list, so getCount never sees null.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.bean.PublicAccountBean;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BusinessNoAdapter extends BaseAdapter{
	private List<PublicAccountBean> dataList;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	
	public BusinessNoAdapter(Context context,List<PublicAccountBean> dataList){
		inflater = LayoutInflater.from(context);
		setDataList(dataList);
		// The same default avatar is shown while loading, for an empty URI and on failure. Loaded
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mine_default_man).showImageForEmptyUri(R.drawable.mine_default_man).showImageOnFail(R.drawable.mine_default_man).cacheInMemory(true).cacheOnDisk(true)
				.build();
	}
	
	/**
	 * Stores the given list itself, so later changes the caller makes to it appear once the
	 * adapter is notified again.
	 */
	public void setDataList(List<PublicAccountBean> dataList){
		if(dataList == null){
			this.dataList = new ArrayList<PublicAccountBean>();
		}else{
			this.dataList = dataList;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
			return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflated without a parent, so the item layout's root params are not applied.
			convertView = inflater.inflate(R.layout.activity_business_no_item, null);
			viewHolder = new ViewHolder();
			viewHolder.personalIndex = (TextView) convertView.findViewById(R.id.personal_index);
			viewHolder.itemSortLl = (LinearLayout) convertView.findViewById(R.id.item_contact_sort_ll);
			viewHolder.headPicIv = (RoundedImageView) convertView.findViewById(R.id.item_contact_head_img);
			viewHolder.contentTv = (TextView) convertView.findViewById(R.id.message_fragment_content_tv);
			viewHolder.titleTv = (TextView) convertView.findViewById(R.id.message_fragment_title_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PublicAccountBean iMessagePublicAccountBean = dataList.get(position);
		String title = iMessagePublicAccountBean.name;
		if (!TextUtils.isEmpty(title)) {
			viewHolder.titleTv.setText(title);
		}
		// When showIndex is set, the header shows the sort key. Otherwise the header is GONE, so
		// it takes no space in a recycled row.
		if(iMessagePublicAccountBean.showIndex){
			viewHolder.personalIndex.setText(iMessagePublicAccountBean.sortKey);
			viewHolder.itemSortLl.setVisibility(View.VISIBLE);
		}else{
			viewHolder.itemSortLl.setVisibility(View.GONE);
		}
		//显示头像
		String url = ConfigUtil.getInst().getDownloadPublicNumHeadUrl(iMessagePublicAccountBean.id);
		// The URL depends only on the account id; the options supply the placeholder while loading
		// and on failure.
		ImageLoader.getInstance().displayImage(url, viewHolder.headPicIv, options);
		// The description is cleared when empty, so a recycled row does not keep the previous
		// account's text.
		if (!TextUtils.isEmpty(iMessagePublicAccountBean.des)) {
			viewHolder.contentTv.setText(iMessagePublicAccountBean.des);
		}else{
			viewHolder.contentTv.setText("");
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView personalIndex;
		TextView contentTv;
		TextView titleTv;
		RoundedImageView headPicIv;
		LinearLayout itemSortLl;
	}
	
}
