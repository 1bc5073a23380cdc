/*
 * Binds a received image message by loading its attachment through the shared ImageLoader, with a
 * loading placeholder and memory and disk caching. A tap asks the chat adapter to browse the
 * image, and a long press opens the quick-action bar as "image".
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.view.View;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChatLeftImageHolderView extends ChatLeftBaseHolderView {

	private UploadImageView img;
	DisplayImageOptions imageOptions;

	public ChatLeftImageHolderView(Context context, View convertView) {
		super(context, convertView);
		img = (UploadImageView) convertView.findViewById(R.id.image);
		// Built once per holder and reused on every refresh.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.url_image_loading).cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public void refresh() {
		super.refresh();
		if (mMessageUiVo != null) {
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

			// The URL comes from ConfigUtil for the message's attachment id; displayImage replaces
			// any earlier load on this reused view.
			String url = ConfigUtil.getInst().getDownloadUrl(mMessageUiVo.getAttachId());
			ImageLoader.getInstance().displayImage(url, img, imageOptions);

		}
	}

}
