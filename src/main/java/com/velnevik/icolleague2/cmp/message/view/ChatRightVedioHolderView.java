/*
 * Renders an outgoing video message as a thumbnail loaded from the attachment's "scale" download
 * URL. A tap hands the message to the adapter's browserImage, and a long press opens the
 * quick-action bar with "video".
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChatRightVedioHolderView extends ChatRightBaseHolderView {

    private ImageView mImageView;
    private DisplayImageOptions mVedioOptions;

    public ChatRightVedioHolderView(Context context, View itemView) {
        super(context, itemView);
        mImageView = (ImageView) itemView.findViewById(R.id.video_image);
        // A default background shows while loading. Thumbnails are cached in memory only, not on
        // disk.
        mVedioOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.base_video_default_bg).cacheInMemory(true).cacheOnDisk(false)
                .build();
    }

    @Override
    public void refresh() {
        super.refresh();
        // With no bound message nothing is loaded or rebound.
        if(mMessageUiVo != null){
            ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadUrl(mMessageUiVo.getAttachId(), "scale"), mImageView, mVedioOptions);
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no adapter callback set, the tap does nothing.
                    if(mChatAdapterOperate != null){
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
