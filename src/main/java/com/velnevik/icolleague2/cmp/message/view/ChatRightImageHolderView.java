/*
 * Binds an image message sent by the local user, loading it from the download address for its
 * attachment id with a loading placeholder and memory and disk caching. While the message is still
 * sending, the image view is registered with ResourceMessageSubject under the attachment and
 * message ids so it is notified about that attachment. A tap hands the message to the adapter
 * callback to browse the image; a long press opens the quick action bar with the "image" type.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.view.View;

import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChatRightImageHolderView extends ChatRightBaseHolderView {
	private UploadImageView img;
	DisplayImageOptions imageOptions;
	public ChatRightImageHolderView(Context context, View view) {
		super(context, view);
		img = (UploadImageView) view.findViewById(R.id.image);
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.url_image_loading).cacheInMemory(true).cacheOnDisk(true)
		.build();
	}
	
	@Override
	public void refresh() {
		super.refresh();
		if (mMessageUiVo != null) {
			//如果正在发送图片
			SendStatus sendStatus = mMessageUiVo.getSendStatus();
			if(sendStatus == SendStatus.SENDING){
				ResourceMessageSubject.getInstance().addObserver(img, mMessageUiVo.getAttachId(), mMessageUiVo.getMessageId());
			}
			contentLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mChatAdapterOperate != null) {
						mChatAdapterOperate.browserImage(mMessageUiVo);
					}
				}
			});
			contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					showChildQuickActionBar(v, "image");
					return true;
				}
			});
			ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadUrl(mMessageUiVo.getAttachId()), img, imageOptions);
		}
	}
}
