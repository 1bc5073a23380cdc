/*
 * Renders the articles of one public-account message as a list. With more than one item, the first
 * uses a large top layout and the rest a compact layout with the picture on the right. A single
 * item uses a normal layout with title, date and summary. Each layout has its own holder: setBean
 * gives it the article and refresh fills the views. All holders share the adapter's image options
 * and the time passed to setSendTime. The holder constructors cast the context to Activity to size
 * images from screen width, so the context must be an Activity.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.MessagePublicAccountBean;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BusinessNumContentAdapter extends BaseAdapter {
	/**
	 * getViewTypeCount reports this, so the list keeps a separate recycle pool for each of the
	 * three types 0..2.
	 */
	private final int VIEW_TYPE_COUNT = 3;
	private final int VIEW_TYPE_NOR = 0;
	private final int VIEW_TYPE_TOP = 1;
	private final int VIEW_TYPE_RIGHT = 2;
	private List<MessagePublicAccountBean> mItemArrayList;

	private Context context;
	private LayoutInflater mMyAdapterInflater;
	/**
	 * Message time shared by all rows; only the normal layout displays it.
	 */
	private long sendTime;
	/**
	 * options serve the normal and right images; optionsTop serves the top image with a different
	 * failure drawable. Both stay null if the context is null.
	 */
	private DisplayImageOptions options, optionsTop;

	public BusinessNumContentAdapter(Context con, List<MessagePublicAccountBean> data) {
		context = con;
		mMyAdapterInflater = LayoutInflater.from(context);
		mItemArrayList = data;
		if (null != con) {
			options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.img_default_error).cacheInMemory(true)
					.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
			optionsTop = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.base_video_default_bg).cacheInMemory(true)
					.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
		}
	}

	/**
	 * Unlike the constructor, this replaces null with an empty list. It does not call
	 * notifyDataSetChanged, so the caller must.
	 */
	public void setmItemArrayList(List<MessagePublicAccountBean> mItemArrayList) {
		if(mItemArrayList == null) {
			this.mItemArrayList = new ArrayList<MessagePublicAccountBean>();
		} else {
			this.mItemArrayList = mItemArrayList;
		}
	}
	
	public void setSendTime(long time) {
		this.sendTime = time;
	}

	@Override
	public int getCount() {
		return mItemArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// For example, with 3 items position 0 is TOP and positions 1 and 2 are RIGHT. With 1
		// item, or a null list, the type is NOR.
		int type = VIEW_TYPE_NOR;
		if (mItemArrayList != null) {
			int size = mItemArrayList.size();
			if(size > 1) {
				if(position == 0) {
					type = VIEW_TYPE_TOP;
				} else {
					type = VIEW_TYPE_RIGHT;
				}
			} else {
				type = VIEW_TYPE_NOR;
			}
		}
		return type;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception during inflation or binding is only printed, and convertView is returned
		// as it stands.
		try {
		MessagePublicAccountBean data = mItemArrayList.get(position);
		int type = getItemViewType(position);
		ViewHolder holder = null;
		TopViewHolder topHolder = null;
		RightViewHolder rightHolder = null;
		if (convertView == null) {
			switch (type) {
			case VIEW_TYPE_NOR:
				convertView = mMyAdapterInflater.inflate(R.layout.dataline_public_account_inner_item2, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
				break;
			case VIEW_TYPE_TOP:
				convertView = mMyAdapterInflater.inflate(R.layout.dataline_public_account_inner_item, null);
				topHolder = new TopViewHolder(convertView);
				convertView.setTag(topHolder);
				break;
			case VIEW_TYPE_RIGHT:
				convertView = mMyAdapterInflater.inflate(R.layout.dataline_public_account_inner_item3, null);
				rightHolder = new RightViewHolder(convertView);
				convertView.setTag(rightHolder);
				break;
			}
		} else {
			// The list recycles only views of the same type returned by getItemViewType, so the
			// tag always holds the holder class that matches the type.
			switch (type) {
			case VIEW_TYPE_NOR:
				holder = (ViewHolder) convertView.getTag();
				break;
			case VIEW_TYPE_TOP:
				topHolder = (TopViewHolder) convertView.getTag();
				break;
			case VIEW_TYPE_RIGHT:
				rightHolder = (RightViewHolder) convertView.getTag();
				break;
			}
		}

		switch (type) {
		case VIEW_TYPE_NOR:
			holder.setBean(data);
			holder.refresh();
			break;
		case VIEW_TYPE_TOP:
			topHolder.setBean(data);
			topHolder.refresh();
			break;
		case VIEW_TYPE_RIGHT:
			rightHolder.setBean(data);
			rightHolder.refresh();
			break;
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Builds a date label from a millisecond time, adding the year only when it differs from the
	 * current year. For example, 5 March of the current year gives "3" plus the month label, then
	 * "5" plus the day label. A time of zero or less, or any exception, yields "" or the partial
	 * text built so far.
	 */
	public String getStringDayFormatResult(long time) {
		String result = "";
		if (time > 0) {
			try {
				Date date = new Date(time);
				Calendar cNow = Calendar.getInstance();
				Calendar cReceiverDate = Calendar.getInstance();
				cReceiverDate.setTime(date);

				if (cNow.get(Calendar.YEAR) != cReceiverDate.get(Calendar.YEAR)) {
					result += cReceiverDate.get(Calendar.YEAR) + ICContext.getInstance().getAndroidContext().getString(R.string.util_label_pickerview_year);
				}

				// Date.getMonth is zero-based, hence the +1; getDate is the day of the month.
				result += (date.getMonth() + 1) + ICContext.getInstance().getAndroidContext().getString(R.string.util_label_pickerview_month) + date.getDate() + ICContext.getInstance().getAndroidContext().getString(R.string.util_label_pickerview_day);
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * Binds a compact row: the summary text and an image loaded with options.
	 */
	public class RightViewHolder {
		RoundedImageView itemIv;
		TextView itemDesTv;
		private MessagePublicAccountBean bean;

		public void setBean(MessagePublicAccountBean b) {
			bean = b;
		}

		public RightViewHolder(View convertView) {
			itemIv = (RoundedImageView) convertView.findViewById(R.id.image_right);
			itemDesTv = (TextView) convertView.findViewById(R.id.right_des);
		}

		public void refresh() {
			if (bean != null) {
				itemDesTv.setText(bean.summary);
                ImageLoader.getInstance().displayImage(bean.picUrl, itemIv, options);
			}
		}

	}

	public class ViewHolder {
		RoundedImageView itemIv;
		TextView itemTitleTv;
		TextView itemTimeTv;
		TextView itemDesTv;
		private MessagePublicAccountBean bean;

		public void setBean(MessagePublicAccountBean b) {
			bean = b;
		}

		public ViewHolder(View convertView) {
			itemIv = (RoundedImageView) convertView.findViewById(R.id.one_image);
			itemTitleTv = (TextView) convertView.findViewById(R.id.one_title);
			itemTimeTv = (TextView) convertView.findViewById(R.id.one_time);
			itemDesTv = (TextView) convertView.findViewById(R.id.one_des);
			// The image height is half of the screen width less 60dp. For example, a 1080px screen
			// at 3x density gives (1080 - 180) / 2 = 450px.
			LinearLayout.LayoutParams imageps = (android.widget.LinearLayout.LayoutParams) itemIv.getLayoutParams();
			int screenWidth = DisplayUtil.getWidthPixel((Activity) context);
			int width = DisplayUtil.dip2px(context, 60);
			imageps.height = (screenWidth - width) / 2;
			itemIv.setLayoutParams(imageps);
		}

		public void refresh() {
			if(bean != null) {
				itemTitleTv.setText(bean.title);
				itemTimeTv.setText(getStringDayFormatResult(sendTime));
				itemDesTv.setText(bean.summary);
                ImageLoader.getInstance().displayImage(bean.picUrl, itemIv, options);
			}
		}
		

	}
	
	/**
	 * Binds the first row of a multi-article message: the summary over an image loaded with
	 * optionsTop.
	 */
	public class TopViewHolder {
		RoundedImageView itemIv;
		TextView itemDesTv;
		RelativeLayout mLayout;
		private MessagePublicAccountBean bean;

		public void setBean(MessagePublicAccountBean b) {
			bean = b;
		}

		public TopViewHolder(View convertView) {
			itemIv = (RoundedImageView) convertView.findViewById(R.id.image_top);
			itemDesTv = (TextView) convertView.findViewById(R.id.top_title);
			mLayout = (RelativeLayout) convertView.findViewById(R.id.top_layout);
			// The whole top container uses the same height formula as the normal layout's image,
			// (screen width - 60dp) / 2.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayout.getLayoutParams();
			int screenWidth = DisplayUtil.getWidthPixel((Activity) context);
			int width = DisplayUtil.dip2px(context, 60);
			params.height = (screenWidth - width) / 2;
			mLayout.setLayoutParams(params);
		}
		
		public void refresh() {
			if(bean != null) {
				itemDesTv.setText(bean.summary);
                ImageLoader.getInstance().displayImage(bean.picUrl, itemIv, optionsTop);
			}
		}
		
	}
}
