/*
 * Row holder for a received red-packet message; refresh shows nothing beyond what the base class
 * binds.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.view.View;

public class ChatLeftRedPacketHolderView extends ChatLeftBaseHolderView {

	public ChatLeftRedPacketHolderView(Context context, View itemView) {
		super(context, itemView);
	}

	@Override
	public void refresh() {
		super.refresh();
		if (mMessageUiVo != null) {
			
		}
	}
}
