package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.request.SynSysMessageRequestTool;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.log.LogUtil;

public class InitResponseTool {

	/**
	 * Answer to the init request of a new connection. A user who is still logged in (a token is
	 * cached) syncs again at once with that token: the sync response sends the online request, and
	 * its answer (8) lets the queued requests go out on the new connection. Without a token the
	 * connection waits for a log-in.
	 */
	public static void processInitResponse(IcolleagueProtocol.Message message) {
		if (message.hasResponse() && message.getResponse().hasResultFlag() && !message.getResponse().getResultFlag()) {
			LogUtil.getInstance().infoLog("init fail:" + message.getResponse().getErrorDescription());
			return;
		}
		if (CacheUtil.getInstance().isLogin()) {
			IcolleagueProtocol.Message synSysMessageRequest = SynSysMessageRequestTool.bulidSynSysMessageRequest();
			NetWork.getInstance().sendMessage(synSysMessageRequest);
		}
	}
}
