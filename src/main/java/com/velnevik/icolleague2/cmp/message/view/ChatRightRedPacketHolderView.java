/*
 * Binds an outgoing red packet message by running only the shared base refresh, adding no views or
 * listeners of its own.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.view.View;

/**
 * 我发出的红包消息的holder view
 */
public class ChatRightRedPacketHolderView extends ChatRightBaseHolderView {


    public ChatRightRedPacketHolderView(Context context, View convertView) {
        super(context, convertView);
    }

    @Override
    public void refresh() {
        super.refresh();


    }

}
