/*
 * Handles the server's reply to a system-message sync, then replays each returned record through a
 * handler chosen by its type. On success, processSynSysMessageResponse saves the server time and
 * stores the returned chats and then their members locally. It re-requests any chat that still has
 * no local members, runs process on the records, and finally sends an online request. process
 * parses JSON content into beans for the chat-change types and decides after its loop whether to
 * send an update-chat-list broadcast. Both methods are static synchronized, so they share the
 * class lock, and the nested call into process re-enters that lock.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.bean.SetMessageReadBean;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.request.GetChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.OnLineRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberFactory;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Chat;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ChatMember;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MessageRecord;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Response;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.SynSysMessageResponse;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.util.ArrayList;
import java.util.List;

public class SynSysMessageResponseTool{
	/**
	 * 同步消息记录响应
	 * @param message
	 */
	public synchronized static void processSynSysMessageResponse(Message message) {
			// A failed result skips everything below: no time is saved, nothing is stored, no
			// records are processed and no online request is sent.
			Response response = message.getResponse();
			if(response.getResultFlag()) {
				SynSysMessageResponse synSysMessageResponse = response.getSynSysMessage();
				long serviceTime = synSysMessageResponse.getServerTime();
				// A zero server time is replaced by the device clock, so the saved value is always
				// a real timestamp.
				if(serviceTime == 0){
					serviceTime = System.currentTimeMillis();
				}
				// The time is saved as a string under a key prefixed with the current user id, so
				// each user gets a separate entry; for user id u1 and time 1700, the key is
				// u1synSysMessageResponse_serviceTime and the value is "1700".
				CacheUtil.getInstance().saveAppData(CacheUtil.getInstance().getUserId() + "synSysMessageResponse_serviceTime", serviceTime + "");
				List<Chat> chatList = synSysMessageResponse.getChatList();
				// A null or empty chat list skips the storing and re-request steps but still goes
				// on to record processing and the online request below.
				if(chatList != null) {
					if(!chatList.isEmpty()) {
						//先保存会话信息
						List<ChatRoomEntity> chatRoomEntityList = ChatFactory.getInstance().buildChatRoomList(chatList);
						// Chat rows are written before members and before the member check below.
						ChatDBUtil.getInstance().batchAddChatRooms(chatRoomEntityList);

						// Members of every chat are collected into one list so they reach the
						// database in a single batch call; a chat with a null or empty member list
						// adds nothing.
						List<ChatMemberEntity> chatMemberEntityList = new ArrayList<ChatMemberEntity>();
						for(Chat chatVo : chatList) {
							List<ChatMember> chatMemberList = chatVo.getChatMemberList();
							if(chatMemberList != null) {
								if(!chatMemberList.isEmpty()) {
									chatMemberEntityList.addAll(ChatMemberFactory.getInstance().buildChatMemberEntityList(chatMemberList));
								}
							}
						}
						// Members must be saved before the loop below, or every chat just synced
						// would look memberless and be requested again.
						ChatMemberDBUtil.getInstance().batchAllChatMembers(chatMemberEntityList);
						//本地没有成员的会话，重新拉取会话信息
						for(Chat chatVo : chatList) {
							// A chat that still has no member rows after the save gets one
							// get-chat request through IColleagueClient, once for each such chat
							// in the list.
							if (!ChatMemberDBUtil.getInstance().hasMemberByChatRoom(chatVo.getChatId())){
								IColleagueClient.getInstance().sendMessage(GetChatRequestTool.buildGetChatRequestMessage(chatVo.getChatId(),0L));
							}
						}
					}
				}
				// Records are handled only after this response's chats and members are in the
				// database.
				List<MessageRecord> messageRecordList = synSysMessageResponse.getMessageRecordList();

				process(messageRecordList);
				// The online request goes out through NetWork rather than the IColleagueClient
				// used above, and only after every record has been handled.
				Message onlineMessage = OnLineRequestTool.buildOnLineRequestMessage();
				NetWork.getInstance().sendMessage(onlineMessage);
			}
    	}

	/**
	 * 对发过来的消息做处理
	 * @param messageRecordList
	 */
	synchronized public static void process(List<MessageRecord> messageRecordList) {
	                    // A null list does nothing at all, not even the final broadcast.
	                    if (messageRecordList != null) {
	                        // This holds the value from the last handler that assigned it; types that
	                        // don't assign it leave it unchanged. Any positive result sets updated.
	                        long ifUpdateChatRoom = 0;
	                        // For example, records of types 2 and then 117 whose handlers return 3
	                        // and then 0 leave updated true after the first record, and the second
	                        // cannot clear it.
	                        boolean updated = false;
	                        for (MessageRecord messageRecard : messageRecordList) {
	                            // Dispatches on the number of the record's type enum; any number
	                            // not listed falls to default and the record is ignored.
	                            switch (messageRecard.getType().getNumber()) {
	                                // Types 1 and 2 share the chat-message handler, which receives
	                                // the whole record, and its return value feeds the refresh
	                                // decision.
	                                case 1:
	                                case 2:  // 聊天消息
	                                    ifUpdateChatRoom = ChatingMessageIndicationTool.processChatingMessageIndication(messageRecard);
	                                    break;
	                                case 100:  // 新增会话
	                                {
	                                	// Each change-type case parses the record's JSON content
	                                	// on its own with a new Gson, and content that parses to
	                                	// null skips the handler.
	                                	MessageIndicationBean messageIndicationBean = new Gson().fromJson(messageRecard.getContent(), MessageIndicationBean.class);
	                                    if (messageIndicationBean != null) {
	                                        String tChatId = messageIndicationBean.getChatId();
	                                        // Only the chat id is used here; no broadcast is sent
	                                        // and ifUpdateChatRoom keeps its earlier value.
	                                        MessageIndicationTool.procerssAddChat(tChatId);
	                                    }
	                                    break;
	                                }
	                                case 101:  // 移除会话
	                                {
	                                	MessageIndicationBean messageIndicationBean = new Gson().fromJson(messageRecard.getContent(), MessageIndicationBean.class);
	                                    if (messageIndicationBean != null) {
	                                        String chatId = messageIndicationBean.getChatId();
	                                        MessageIndicationTool.processRemoveChat(chatId);
	                                        Intent chatListIntent = new Intent(Constants.getUpdateChatlistReceiverAction(ICContext.getInstance().getAndroidContext()));
	                                        chatListIntent.putExtra("chatId", chatId);
	                                        try {
	                                            // Two broadcasts with the same update-chat-list
	                                            // action go out: first one carrying the removed
	                                            // chat's id, then one without extras. An exception
	                                            // in either is printed and swallowed, so an
	                                            // exception in the first skips the second, and the
	                                            // loop moves on to the next record.
	                                            LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(chatListIntent);
	                                            LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(new Intent(Constants.getUpdateChatlistReceiverAction(ICContext.getInstance().getAndroidContext())));
	                                        }catch (Exception e){
	                                            e.printStackTrace();
	                                        }
	                                    }
	                                    break;
	                                }
	                                case 102:  // 解散会话
	                                {
	                                	MessageIndicationBean messageIndicationBean = new Gson().fromJson(messageRecard.getContent(), MessageIndicationBean.class);
	                                    if (messageIndicationBean != null) {
	                                        String chatId = messageIndicationBean.getChatId();
	                                        // Removes the chat locally as type 101 does, but then
	                                        // sends a chat-list update carrying the chat id
	                                        // together with a close-chat broadcast for that same
	                                        // id.
	                                        MessageIndicationTool.processRemoveChat(chatId);
	                                        Intent chatListIntent = new Intent(Constants.getUpdateChatlistReceiverAction(ICContext.getInstance().getAndroidContext()));
	                                        chatListIntent.putExtra("chatId", chatId);
	                                        
	                                        Intent closeIntent = new Intent(Constants.getCloseChatReceiverAction(ICContext.getInstance().getAndroidContext()));
	                                        closeIntent.putExtra("chatId", chatId);
	                                        // The chat-list update is sent before the close-chat
	                                        // broadcast.
	                                        LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(chatListIntent);
	                                        LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(closeIntent);
	                                    }
	                                    break;
	                                }
	                                case 103:  // 关闭会话
	                                {
	                                	MessageIndicationBean messageIndicationBean = new Gson().fromJson(messageRecard.getContent(), MessageIndicationBean.class);
	                                    if (messageIndicationBean != null) {
	                                        String chatId = messageIndicationBean.getChatId();
	                                        // Removes the chat locally as types 101 and 102 do,
	                                        // but sends only the close-chat broadcast and no
	                                        // chat-list update.
	                                        MessageIndicationTool.processRemoveChat(chatId);
	                                        Intent closeIntent = new Intent(Constants.getCloseChatReceiverAction(ICContext.getInstance().getAndroidContext()));
	                                        closeIntent.putExtra("chatId", chatId);
	                                        //当前聊天室被关闭
	                                        LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(closeIntent);
	                                    }
	                                    break;
	                                }
	                                case 114:  // 修改会话描述
	                                {
	                                	MessageIndicationBean messageIndicationBean = new Gson().fromJson(messageRecard.getContent(), MessageIndicationBean.class);
	                                    if (messageIndicationBean != null) {
	                                        String chatId = messageIndicationBean.getChatId();
	                                        String value = messageIndicationBean.getValue();
	                                        // Types 114, 113 and 116 pass the chat id and the
	                                        // string value to their handlers and do not assign
	                                        // ifUpdateChatRoom.
	                                        MessageIndicationTool.processModifyChatDesc(chatId, value);
	                                    }
	                                    break;
	                                }
	                                case 113:  // 修改会话可见性
	                                {
	                                	MessageIndicationBean messageIndicationBean = new Gson().fromJson(messageRecard.getContent(), MessageIndicationBean.class);
	                                    if (messageIndicationBean != null) {
	                                        String chatId = messageIndicationBean.getChatId();
	                                        String value = messageIndicationBean.getValue();
	                                        MessageIndicationTool.processModifyChatVisible(chatId, value);
	                                    }
	                                    break;
	                                }
	                                case 116:  // 修改会话反馈设置
	                                {
	                                	MessageIndicationBean messageIndicationBean = new Gson().fromJson(messageRecard.getContent(), MessageIndicationBean.class);
	                                    if (messageIndicationBean != null) {
	                                        String chatId = messageIndicationBean.getChatId();
	                                        String value = messageIndicationBean.getValue();
	                                        MessageIndicationTool.processModifyChatFeedback(chatId, value);
	                                    }
	                                    break;
	                                }
	                                case 111:  // 修改成员状态
	                                {
	                                	MessageIndicationBean messageIndicationBean = new Gson().fromJson(messageRecard.getContent(), MessageIndicationBean.class);
	                                    if (messageIndicationBean != null) {
	                                        // Types 111 and 115 pass the whole bean to their
	                                        // handlers instead of only the chat id and value.
	                                        MessageIndicationTool.processModifyMemberStatus(messageIndicationBean);
	                                    }
	                                    break;
	                                }
	                                case 115:  // 修改成员级别
	                                {
	                                	MessageIndicationBean messageIndicationBean = new Gson().fromJson(messageRecard.getContent(), MessageIndicationBean.class);
	                                    if (messageIndicationBean != null) {
	                                        MessageIndicationTool.processModifyMemberLevel(messageIndicationBean);
	                                    }
	                                    break;
	                                }
	                                case 117:  // 修改免打扰
	                                {
	                                	MessageIndicationBean messageIndicationBean = new Gson().fromJson(messageRecard.getContent(), MessageIndicationBean.class);
	                                    if (messageIndicationBean != null) {
	                                        String chatId = messageIndicationBean.getChatId();
	                                        String value = messageIndicationBean.getValue();
	                                        // Types 117, 112 and 110 store their handler's result
	                                        // in ifUpdateChatRoom, so these changes can trigger
	                                        // the list refresh.
	                                        ifUpdateChatRoom = MessageIndicationTool.processModifyChatDnd(chatId, value);
	                                    }
	                                    break;
	                                }
	                                case 112:  // 修改置顶
	                                {
	                                	MessageIndicationBean messageIndicationBean = new Gson().fromJson(messageRecard.getContent(), MessageIndicationBean.class);
	                                    if (messageIndicationBean != null) {
	                                        String chatId = messageIndicationBean.getChatId();
	                                        String value = messageIndicationBean.getValue();
	                                        ifUpdateChatRoom = MessageIndicationTool.processModifyChatTop(chatId, value);
	                                    }
	                                    break;
	                                }
	                                case 110:  // 修改会话名称
	                                {
	                                	MessageIndicationBean messageIndicationBean = new Gson().fromJson(messageRecard.getContent(), MessageIndicationBean.class);
	                                    if (messageIndicationBean != null) {
	                                        String chatId = messageIndicationBean.getChatId();
	                                        String value = messageIndicationBean.getValue();
	                                        ifUpdateChatRoom = MessageIndicationTool.processMotifyChatTitle(chatId, value);
	                                    }
	                                    break;
	                                }
	                                case 120: // 设置消息已读
	                                {
	                                	// Type 120 parses into SetMessageReadBean instead of
	                                	// MessageIndicationBean and does not assign
	                                	// ifUpdateChatRoom.
	                                	SetMessageReadBean setMessageReadBean = new Gson().fromJson(messageRecard.getContent(), SetMessageReadBean.class);
	                                    if (setMessageReadBean != null) {
	                                    	SetMessageReadTool.setMessageRead(setMessageReadBean);
	                                    }
	                                    break;
	                                }
	                                case 300:
	                                	// Types 300, 301, 302, 310, 104, 210 and 200 also send the
	                                	// whole record to the chat-message handler, as types 1 and
	                                	// 2 do.
	                                	ifUpdateChatRoom = ChatingMessageIndicationTool.processChatingMessageIndication(messageRecard);
	                                    break;
	                                case 301:
	                                	ifUpdateChatRoom = ChatingMessageIndicationTool.processChatingMessageIndication(messageRecard);
	                                    break;
	                                case 302:
	                                	ifUpdateChatRoom = ChatingMessageIndicationTool.processChatingMessageIndication(messageRecard);
	                                    break;
	                                case 310:
	                                	ifUpdateChatRoom = ChatingMessageIndicationTool.processChatingMessageIndication(messageRecard);
	                                    break;
	                                case 399: // 第三方消息
	                                	// Third-party content is passed on unparsed, together with
	                                	// the record's message id, and does not assign
	                                	// ifUpdateChatRoom.
	                                	ThirdPartyMessageTool.processThirdPartyMessage(messageRecard.getContent(), messageRecard.getMsgId());
	                                    break;
	                                case 104:
	                                	ifUpdateChatRoom = ChatingMessageIndicationTool.processChatingMessageIndication(messageRecard);
	                                	break;
	                                case 210:
	                                	ifUpdateChatRoom = ChatingMessageIndicationTool.processChatingMessageIndication(messageRecard);
	                                	break;
	                                case 200:
	                                	// Type 200 has no break and falls into default, which only
	                                	// breaks, so it ends the same way as the other
	                                	// chat-message cases.
	                                	ifUpdateChatRoom = ChatingMessageIndicationTool.processChatingMessageIndication(messageRecard);
									default:
	                                break;
	                            }
	                            updated |= ifUpdateChatRoom > 0;
	                        }
	                      // At most one refresh is sent for the whole batch, if any handler's result
	                      // was positive.
	                      if (updated) {
	                              // This broadcast carries no chat id extra, unlike the first
	                              // broadcast sent for type 101.
	                              LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(new Intent(Constants.getUpdateChatlistReceiverAction(ICContext.getInstance().getAndroidContext())));
	                      }
	                    }
	}
}
