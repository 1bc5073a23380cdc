/*
 * When a modify-chat response reports success, this sends one local broadcast with the app's
 * update-chat-list action; a failed result sends nothing.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Response;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.context.ICContext;

public class ModifyChatResponseTool {
	public static void processModifyChatResponse(Message message) {
		Response response = message.getResponse();
		if (response.getResultFlag()) {
			try {
				// Any exception from building or sending the broadcast is printed and swallowed,
				// so the caller never sees it.
				LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(new Intent(Constants.getUpdateChatlistReceiverAction(ICContext.getInstance().getAndroidContext())));
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
}
