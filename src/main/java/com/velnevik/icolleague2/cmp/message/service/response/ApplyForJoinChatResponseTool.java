package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

public class ApplyForJoinChatResponseTool {

	/**
	 * Answer to an application to join a chat (38). Nothing is stored: once the owner accepts, the
	 * server pushes a JoinChat record that adds the chat.
	 */
	public static void JoinChatResponse(IcolleagueProtocol.Message message) {
		IcolleagueProtocol.Response response = message.getResponse();
		LogUtil.getInstance().printICLog(LogLevel.DEBUG, "申请入群响应 resultFlag=" + response.getResultFlag()
				+ (response.hasErrorDescription() ? " " + response.getErrorDescription() : ""));
	}
}
