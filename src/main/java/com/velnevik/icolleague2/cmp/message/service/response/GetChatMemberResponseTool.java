/*
 * Stores the single chat member carried by a get-chat-member response. It then broadcasts the
 * member-change action through LocalBroadcastManager so local listeners can refresh. Any exception
 * is printed and swallowed. If the failure comes before the broadcast line, no broadcast is sent.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberFactory;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.context.ICContext;

public class GetChatMemberResponseTool {
	
	
	public static void processGetChatMemberResponse(IcolleagueProtocol.Message message){
		try {
			IcolleagueProtocol.Response response = message.getResponse();
			IcolleagueProtocol.GetChatMemberResponse getChatmember = response.getGetChatmember();
			IcolleagueProtocol.ChatMember chatmember = getChatmember.getChatmember();
			ChatMemberEntity chatMemberEntity=ChatMemberFactory.getInstance().buildChatMemberEntity(chatmember);
			ChatMemberDBUtil.getInstance().addChatMember(chatMemberEntity);
			Intent intent=new Intent();
			// The action string is built by Constants from the Android context held by ICContext.
			// The same action is used when member status changes.
			intent.setAction(Constants.getMemberChangeAction( ICContext.getInstance().getAndroidContext()));
			LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
