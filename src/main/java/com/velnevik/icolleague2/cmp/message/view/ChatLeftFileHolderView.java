/*
 * Binds a received file message by showing its name, a size text and an icon chosen from the file
 * name. A tap hands the message to the chat adapter's download handler, and a long press opens the
 * quick-action bar with the "application" type.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.FileUtil;

public class ChatLeftFileHolderView extends ChatLeftBaseHolderView {

	private ImageView fileImage;
	private TextView fileNameTv, fileSizeTv;
	private TextView fileStatus;

	public ChatLeftFileHolderView(Context context, View itemView) {
		super(context, itemView);
		fileImage = (ImageView) itemView.findViewById(R.id.file_image);
		fileNameTv = (TextView) itemView.findViewById(R.id.file_name);
		fileSizeTv = (TextView) itemView.findViewById(R.id.file_size);
		fileStatus = (TextView) itemView.findViewById(R.id.file_status);
	}

	@Override
	public void refresh() {
		super.refresh();
		if (mMessageUiVo != null) {
			// The size text comes from FileUtil.getFolderSize applied to the message's file size
			// value.
			fileSizeTv.setText(FileUtil.getFolderSize(mMessageUiVo.getFileSize()));
			fileNameTv.setText(mMessageUiVo.getFileName());
			contentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Without an attached adapter callback the tap does nothing.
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
