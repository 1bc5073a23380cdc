/*
 * Shows a received video message as a thumbnail loaded from the attachment's "scale" download URL.
 * Each refresh binds a click that hands the message to the adapter's browserImage, and a
 * long-click that opens the "video" quick action bar.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 描述：视频消息
 *
 */
public class ChatLeftVedioHolderView extends ChatLeftBaseHolderView {

	private ImageView mImageView;
	
	private DisplayImageOptions mVedioOptions;
	
	public ChatLeftVedioHolderView(Context context, View view) {
		super(context, view);
		
		mImageView = (ImageView) view.findViewById(R.id.video_image);
		
		// A default background shows while the thumbnail loads. The image is cached in memory but
		// not on disk.
		mVedioOptions = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.base_video_default_bg)
				.cacheInMemory(true)
				.cacheOnDisk(false).build();
	}

	/**
	 *描述：刷新数据
	 */
	@Override
	public void refresh() {
		super.refresh();
		
		if (mMessageUiVo != null) {
			ImageLoader.getInstance().displayImage(
					ConfigUtil.getInst().getDownloadUrl(mMessageUiVo.getAttachId(), "scale"),
					mImageView, mVedioOptions);
			contentLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With no adapter callback set, a tap does nothing.
					if(mChatAdapterOperate != null) {
						mChatAdapterOperate.browserImage(mMessageUiVo);
					}
				}
			});

			contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showChildQuickActionBar(v, "video");
					return true;
				}
			});
		}
	}

}
