/*
 * Stores all message records carried by a chatting-message response in one batch write. The
 * records are converted to entities by MessageFactory and passed to batchAddMessages. A null or
 * empty list does nothing. Any exception from building or writing is printed and logged with the
 * record count, and is not rethrown.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageFactory;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.log.LogUtil;

import java.util.List;

public class ChatingMessageResponseTool {
	
	public static void processChatingMessageRespons(IcolleagueProtocol.Message message){
		IcolleagueProtocol.Response response = message.getResponse();
		IcolleagueProtocol.ChatingMessageResponse chatingMessageResponse = response.getChatingMessage();
		List<IcolleagueProtocol.MessageRecord> messageRecordList = chatingMessageResponse.getMessageRecordList();
		int entityCount=0;
		//收信处理
		if (null != messageRecordList && !messageRecordList.isEmpty()) {
			try {
				List<MessageEntity> messageEntityList=MessageFactory.getInstance().buildMessageEntityList(messageRecordList);
				MessageDBUtil.getInstance().batchAddMessages(messageEntityList);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.getInstance().errorLog("数据库写入异常：》 "+e.toString()+"\t/n messageRecordList.size:"+messageRecordList.size()+"\tMessageEntityList.size:"+entityCount);
			}
		}
	}


}
