package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.cmp.message.service.util.alg.ALGContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class HandShakeIndicationTool {

	/**
	 * Keeps what the server's handshake announces for this connection; NetWork clears it again on
	 * disconnect.
	 */
	public static void processHandShakeIndication(IcolleagueProtocol.Message message) {
		if (message.hasIndication() && message.getIndication().hasHandShake()) {
			ALGContext.getInstance().setAlgPojo(message.getIndication().getHandShake());
		}
	}
}
