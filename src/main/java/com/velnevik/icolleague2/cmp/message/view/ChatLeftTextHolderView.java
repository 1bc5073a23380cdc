package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;

/**
 * Left-side row for a text message. The adapter renders the text; a long press opens the quick
 * action bar as "text".
 */
public class ChatLeftTextHolderView extends ChatLeftBaseHolderView {

	private TextView contentTv;

	public ChatLeftTextHolderView(Context context, View convertView) {
		super(context, convertView);
		contentTv = (TextView) convertView.findViewById(R.id.chat_content_tv);
	}

	@Override
	public void refresh() {
		super.refresh();
		if (mMessageUiVo != null) {
			if (mChatAdapterOperate != null) {
				mChatAdapterOperate.setTextMsg(mMessageUiVo, contentTv, true);
			} else {
				contentTv.setText(mMessageUiVo.getContent());
			}
			contentTv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showChildQuickActionBar(v, "text");
					return true;
				}
			});
		}
	}

}
