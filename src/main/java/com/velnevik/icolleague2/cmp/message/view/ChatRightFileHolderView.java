/*
 * Binds a file message sent by the local user: refresh fills in the name, a formatted size and an
 * icon chosen from the file name. It then wires the bubble so a tap asks the adapter callback to
 * download the file and a long press opens the quick action bar with the "application" type.
 * Listeners are set anew on each refresh, so a recycled row acts on the message it currently
 * holds.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.FileUtil;

public class ChatRightFileHolderView extends ChatRightBaseHolderView {
	
	private ImageView mImageView;
	private TextView fileNameTv;
	private TextView fileSizeTv;
	private TextView fileStatus;
	private ImageView fileImage;
	
	public ChatRightFileHolderView(Context context, View view) {
		super(context, view);
		mImageView = (ImageView) view.findViewById(R.id.video_image);
		fileImage = (ImageView) view.findViewById(R.id.file_image);
		fileNameTv = (TextView) view.findViewById(R.id.file_name);
		fileSizeTv = (TextView) view.findViewById(R.id.file_size);
		fileStatus = (TextView) view.findViewById(R.id.file_status);
	}
	
	@Override
	public void refresh() {
		super.refresh();
		if (mMessageUiVo != null) {
			fileSizeTv.setText(FileUtil.getFolderSize(mMessageUiVo.getFileSize()));
			fileNameTv.setText(mMessageUiVo.getFileName());
			
			contentLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The callback is optional; without it a tap does nothing.
					if (mChatAdapterOperate != null) {
						mChatAdapterOperate.adapterDownloadFile(mMessageUiVo);
					}
				}
			});
			
			contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					showChildQuickActionBar(v, "application");
					return true;
				}
			});
			
			fileImage.setImageResource(BaseUtil.getFileImageRes(mMessageUiVo.getFileName()));
		}
	}
}
