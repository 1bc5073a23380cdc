/*
 * Turns a remote chat search response into ChatRoomVo objects that hold only each chat's id and
 * title. The results are kept in static fields that every call replaces, and the response's result
 * flag is not checked.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ChatForSearch;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Response;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.SearchChatResponse;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;

import java.util.ArrayList;
import java.util.List;

public class SearchNetResponseTool {

	private static List<ChatForSearch> chatList;
	private static List<ChatRoomVo> chatRoomList;

	/**
	 * 远程搜索聊天返回
	 * @param message
	 */
	public static void searchNetResponse(Message message) {
		Response response = message.getResponse();
		SearchChatResponse searchResp = response.getSearchChat();
		// A new list is made on each call, so results from an earlier search are dropped rather
		// than merged.
		chatRoomList = new ArrayList<ChatRoomVo>();
		chatList = searchResp.getChatList();
		// Each ChatForSearch becomes one ChatRoomVo in the same order, so an empty result leaves
		// chatRoomList empty.
		for(int i = 0; i < chatList.size(); i++) {
			ChatRoomVo vo = new ChatRoomVo();
			ChatForSearch chatForSearch = chatList.get(i);
			vo.setChatId(chatForSearch.getChatId());
			vo.setTitle(chatForSearch.getTitle());
			chatRoomList.add(vo);
		}
	}

}
