/*
 * Handles a server logout indication under a class-wide lock. It always logs the message with the
 * encrypted token. Only when the cache reports a logged-in user does it clear queued outgoing
 * messages, disconnect, and blank the token. It then broadcasts a session-timeout action, but only
 * if the network is connected.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.log.LogUtil;

public class LogoutIndicationTool {

	public synchronized static void processLogoutIndication(IcolleagueProtocol.Message message) {
		LogUtil.getInstance().infoLog("Message : processLogoutIndication icTokenEncrypt = "
				+ JQEncrypt.encrypt(CacheUtil.getInstance().getToken()) + " messge =   " + message.toString());
		// When no user is logged in, the call only logs.
		if (CacheUtil.getInstance().isLogin()) {
			IColleagueClient.getInstance().clearQueueMessage();
			NetWork.getInstance().disConnect();
			CacheUtil.getInstance().setToken("");
			try {
				// Without a network connection the local session is still cleared, but no listener
				// is told about it. Errors raised while broadcasting are printed and swallowed.
				if (NetWorkUtil.isNetworkConnected(ICContext.getInstance().getAndroidContext())) {
					Intent intent = new Intent (Constants.getSessionTimeOutReceiverAction(ICContext.getInstance().getAndroidContext()));
					LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

}
