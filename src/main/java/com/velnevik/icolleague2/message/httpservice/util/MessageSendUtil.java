/*
 * Sends chat messages from a screen and builds MessageUiVo records for display. sendExpandMessage
 * checks the network, shows a progress dialog and, for a private contact without a known room,
 * creates a temporary local room and a server CreateChat request before continuing with
 * sendExpandAttach. sendExpandAttach writes the message, attachment and room preview locally as
 * SENDING, registers an upload observer keyed by temp attach id and temp message id, then submits
 * an upload task; the observer sends the message or queues a delayed task and swaps temp ids for
 * the server attach id. sendTextMessage registers a Say_Response observer, sends, then writes
 * locally. The singleton's two observer fields always hold the observer made by the latest call.
 */
package com.velnevik.icolleague2.message.httpservice.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.bean.CommandType;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageStatus;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageType;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.core.DelayMessagesProcessTask;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.QueueType;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.request.CreatePrivateChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTask;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.httpservice.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.AttachmmentType;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.CreateChatResponse;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Response;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.SayResponse;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;
import com.velnevik.icolleague2.view.CustomDialog;

import java.io.File;
import java.util.Date;

/**
 * 消息发送工具
 */
public class MessageSendUtil {
	
	/**
	 * Shared instance, created on the first getInstance call and then reused by every caller.
	 */
	private static MessageSendUtil mInstance;
	/**
	 * Overwritten by every sendExpandMessage and sendTextMessage call, even when the new observer
	 * is never registered; an earlier observer stays registered with MessageSubject until it
	 * removes itself.
	 */
	private IMessageObserver messageObserver ;
	/**
	 * Overwritten by each sendExpandAttach call; an observer clears it during its own cleanup only
	 * if the field still refers to that observer.
	 */
	private IResourceObserver iResourceObserver;
	
	/**
	 * Lazy creation: the first call builds the instance and later calls return the same one.
	 */
	public static MessageSendUtil getInstance(){
		if(null == mInstance){
			mInstance = new MessageSendUtil();
		}
		return mInstance;
	}
	/**
	 * 发送扩展消息 
	 */
	public void sendExpandMessage(int chatType, final String chatId, final String content, final Activity activity, final String warnSucessText, 
			final String warnErrorText){
		
		// tempMessageId keys the local message and upload task; tempid is used only as the
		// temporary room id when a private room must be created.
		final String tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
		final String tempid = UUIDBuilder.getInstance().getRandomUUID();
		// Network state is checked once, before any observer or local record is created.
		final boolean netWorkFlag = NetWorkUtil.isNetworkConnected(activity);
		
		// The progress dialog is shown only when connected. It is cancelled by the upload
		// observer's cleanup, when room creation fails with warnErrorText set, or for an unknown chat type.
		if(netWorkFlag){
			DialogUtil.getInstance().showProgressDialog(activity);
		}else{
			//网络不可用
			Toast.makeText(activity, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
			// Offline: only a toast is shown; nothing is written locally and no observer is
			// registered.
			return ;
		}
		//创建聊天响应监听器
		messageObserver = new IMessageObserver() {
			
			@Override
			public void receive(Message msg) {
				Response response = msg.getResponse();
				// Only type number 10 is handled; its CreateChat part carries the chat whose temp
				// id must equal tempid for this observer to act.
				switch (msg.getType().getNumber()) {
				case 10:
					CreateChatResponse createChatResponse = response.getCreateChat();
					//从本地回调
					if(null != createChatResponse.getChat() && 
							TextUtils.equals(createChatResponse.getChat().getTempId(), tempid)){
						// On success the server's real chat id replaces tempid for the upload; the
						// progress dialog stays open until the upload observer's cleanup cancels
						// it.
						if(response.getResultFlag()){
							sendExpandAttach(activity, createChatResponse.getChat().getChatId(), tempMessageId, content, warnSucessText, warnErrorText);
						}else{
							//创建房间失败，退出
							if(!TextUtils.isEmpty(warnErrorText)){
								try{
									// Dialog, toast and finish are posted with runOnUiThread,
									// which runs them at once when already on the UI thread; any
									// exception from posting is swallowed.
									activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											DialogUtil.getInstance().cancelProgressDialog();
											Toast.makeText(activity, warnErrorText, Toast.LENGTH_SHORT).show();
											if(!activity.isFinishing())activity.finish();
										}
									});
								}catch(Exception e){

								}
							}
						}
					}
					else{
						// A response for some other temp room returns early, so this observer
						// stays registered and keeps waiting.
						return;
					}
					// A CreateChat response for this temp room ends this observer's life, so it
					// reacts to one response only.
					try{
						// Removal errors are ignored so the field reset and break still run.
						MessageSubject.getInstance().removeObserver(this, MSG.CreateChat_Response);
					}catch(Exception e){}
					if(messageObserver == this) messageObserver = null;
					break;
				default:
					break;
				}
			}
		};
		// Types 3 and 4 use chatId directly as the room id; type 1 treats chatId as a contact id
		// and resolves a room first; any other value only cancels the dialog.
		switch (chatType) {
		case 3:
		case 4:
			sendExpandAttach(activity, chatId, tempMessageId, content, warnSucessText, warnErrorText);
			break;
		case 1:
			// Looks up a room whose creator id equals chatId; for example, a found room with chat
			// id "r1" sends straight to "r1" and the CreateChat observer is never registered.
			ChatRoomVo vo = ChatDBUtil.getInstance().queryChatRoomByCreaterId(chatId);
			if(null != vo && !TextUtils.isEmpty(vo.getChatId())){
				sendExpandAttach(activity, vo.getChatId(), tempMessageId, content, warnSucessText, warnErrorText);
				return ;
			}
			// tempid becomes the room id and chatId the creator id, with an empty title. The real
			// id comes back in the CreateChat response.
			// The observer is registered before the create request is sent, so the response cannot
			// arrive unobserved.
			MessageSubject.getInstance().addObserver(messageObserver, MSG.CreateChat_Response);
			createLocalTempChatRoom(tempid, chatId, "");
			// receive compares the response chat's temp id with this same tempid to recognise the
			// reply.
			Message privateChat = CreatePrivateChatRequestTool.buildCreatePrivateChatRequestMessage(tempid, chatId);
			IColleagueClient.getInstance().sendMessage(privateChat, QueueType.FIRST);
			break;
		default:
			// Unknown types send nothing; messageObserver was already replaced above even though
			// it is not registered.
			DialogUtil.getInstance().cancelProgressDialog();
			break;
			
		}
	}
	/**
	* 发送扩展消息 .<p>
	* 1 先添加本地文件，消息和更新聊天室<p>
	* 2 调用上传接口<p>
	* 
	* @param activity
	* @param chatId
	* @param tempMessageId
	* @param content
	* @param warnSucessText
	* @param warnErrorText 
	 */
	public void sendExpandAttach(final Activity activity, final String chatId, final String tempMessageId, final String content, 
			final String warnSucessText, 
			final String warnErrorText){
		// tempAttachId is fresh per call; it keys the local attach row, the upload task and the
		// observer registration until the server attach id replaces it.
		final String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
		// One timestamp is shared by the message row and the room update so both show the same
		// send time.
		final long tempSendTime = System.currentTimeMillis();
		
		//添加扩展文件、消息、房间
		MessageBizControl.getInstance().getUiControlBizServiceContext()
			.getChatRoomControlBizService().getChatRoomControlLocalService()
				.addExpandMessage(chatId, ChatEntityType.COLLEAGUE, tempAttachId, tempMessageId, tempSendTime, SendEntityStatus.SENDING, content);
		// The attach row is created under the temp attach id already linked to the message written
		// just above.
		MessageBizControl.getInstance().getUiControlBizServiceContext()
			.getChatRoomControlBizService().getChatRoomControlLocalService().addExpandAttach(tempAttachId);
		// The room preview now shows this content as an EXPANDTEXT message with SENDING status.
		MessageBizControl.getInstance().getUiControlBizServiceContext()
			.getChatRoomControlBizService().getChatRoomControlLocalService()
				.updateChatRoom(chatId, content, tempMessageId, tempSendTime, SendEntityStatus.SENDING, MimeEntityType.EXPANDTEXT);
		//封装资源服务任务
		ResourceTask task = new ResourceTask();
		// The task carries both ids so the upload result can be matched back to this message and
		// attachment.
		task.setAdded(new Date());
		task.setMessageId(tempMessageId);
		task.setChatId(chatId);
		task.setTempAttachId(tempAttachId);
		// No source file is set; the content itself travels via setCont with mime type RICHTEXT.
		task.setSourceFilePath("");
		task.setMethod(ResourceTaskMethod.UPLOAD);
		task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
		task.setMimeType(AttachmmentType.RICHTEXT);
		task.setCont(content);
		
		//3 设置上传接口文件观察者
		iResourceObserver = new IResourceObserver() {
			
			@Override
			public void notifyMessage(ResourceMessage resourceMessage) {
				// Notifications for any other temp attach id skip to the final else, which
				// finishes the activity; the cleanup below still runs for them.
				if(TextUtils.equals(tempAttachId, resourceMessage.getTempAttachId())){
					if(resourceMessage.isSuccess()){
						// A successful notification for a method other than UPLOAD does nothing
						// beyond the shared cleanup.
						if(resourceMessage.getMethod().equals(ResourceTaskMethod.UPLOAD)){
							// These locals shadow the method parameters, taking the ids from the
							// notification rather than from the call.
							final String chatId = resourceMessage.getChatId();
							final String tempMessageId = resourceMessage.getMessageId();
							String attachId = resourceMessage.getAttachId();
							
							//5 调用发送消息接口发送消息
							if(!resourceMessage.isRetry()){
								MessageBizControl.getInstance().getUiControlBizServiceContext()
									.getChatRoomControlBizService().getChatRoomControlNetService()
										.sendAttachMessage(chatId, tempMessageId, attachId, resourceMessage.getContent());
							}else{
								DelayMessagesProcessTask delayTask = new DelayMessagesProcessTask(tempMessageId,chatId);
								delayTask.execute();
							}
							//6 更新本地文件和消息
							MessageDBUtil.getInstance().updateAttachMessage(tempMessageId, attachId);
							AttachDBUtil.getInstance().updateAttach(tempAttachId, attachId);
							// With an empty warnSucessText no toast appears and the activity stays
							// open; only the dialog is cancelled by cleanup.
							if(!TextUtils.isEmpty(warnSucessText)){
								try{
									activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(activity, warnSucessText, Toast.LENGTH_SHORT).show();

											if(!activity.isFinishing()) activity.finish();
										}
									});
								}catch(Exception e){

								}
							}
						}
					}else{
						// Failed upload: toast and finish only when warnErrorText is non-empty;
						// the progress dialog is cancelled by the cleanup either way.
						if(!TextUtils.isEmpty(warnErrorText)){
							try{
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(activity, warnErrorText, Toast.LENGTH_SHORT).show();
										if(!activity.isFinishing()) activity.finish();
									}
								});
							}catch(Exception e){

							}
						}
					}
				}else{
					// Finishes only if not already finishing, which avoids a second finish call.
					if(!activity.isFinishing()) activity.finish();
				}
				// Cleanup runs after every notification: this observer is removed, the field
				// cleared if it still holds it, and the dialog cancelled.
				try{
					//4 上传完成后，移除观察者，取消进度条
					ResourceMessageSubject.getInstance().removeObserver(tempAttachId, tempMessageId, this);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(iResourceObserver == this) iResourceObserver = null;
				DialogUtil.getInstance().cancelProgressDialog();
			}
		};
		// Registered under the same temp attach id and message id pair that removeObserver uses,
		// and before the upload is submitted so the result cannot arrive unobserved.
		ResourceMessageSubject.getInstance().addObserver(iResourceObserver, tempAttachId, tempMessageId);
		//2 提交上传任务
		MessageBizControl.getInstance().getIcResourceControl().upload(chatId, task);
	}
	/**
	 * 发送文本消息
	 * 
	 * @param chatId
	 * @param content
	 */
	public void sendTextMessage(final Activity activity, final String chatId, final String content, final String warnSuccessText, final String warnErrorText){
		// Offline: a dialog offering the system settings appears, and nothing is sent or stored.
		if(!NetWorkUtil.isNetworkConnected(activity)){
			OpenDialog(activity);
			return ;
		}
		
		// tempMessageId is the client-side id the Say response must echo back; tempSendTime is the
		// local send time until the server's replaces it.
		final String tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
		final long tempSendTime = System.currentTimeMillis();
		
		// The observer handles one Say response for this message and then removes itself, on
		// success or failure.
		messageObserver = new IMessageObserver() {
			@Override
			public void receive(Message msg) {
				Response response = msg.getResponse();
				
				switch (msg.getType().getNumber()) {
				// Type number 4 carries the Say part of the response.
				case 4:
					SayResponse sayResponse = msg.getResponse().getSay();
					boolean isSuccess = false;
					
					// A Say response for another message breaks out without removal, keeping this
					// observer registered.
					if(TextUtils.equals(tempMessageId, sayResponse.getTempId())){
						
					}else{
						break;
					}
					isSuccess = response.getResultFlag();
					if (isSuccess) {//发送成功
						// On success the server message id and send time are stored with
						// SEND_SUCCESS status.
						String messageId = sayResponse.getMsgId();
						long sendTime = sayResponse.getSendTime();
						// 更新本地聊天记录数据
						MessageDBUtil.getInstance().updateSendMessage(messageId, sendTime, SendEntityStatus.SEND_SUCCESS);
						//可以放在finish的时候
						try{
							MessageSubject.getInstance().removeObserver(this, MSG.Say_Response);
						}catch(Exception e){}
						if(messageObserver == this) messageObserver = null;
						// Unlike the expand path, neither the success nor the error toast finishes
						// the activity.
						if(!TextUtils.isEmpty(warnSuccessText)){
							try{
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(activity, warnSuccessText, Toast.LENGTH_SHORT).show();
									}
								});
							}catch(Exception e){

							}
						}
					}else{ //发送失败
						// On failure the observer is removed and the error toast shown only if
						// warnErrorText is non-empty; no local update is made here.
						try{
							MessageSubject.getInstance().removeObserver(this, MSG.Say_Response);
						}catch(Exception e){}
						if(messageObserver == this) messageObserver = null;
						if(!TextUtils.isEmpty(warnErrorText)){
							try{
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(activity, warnErrorText, Toast.LENGTH_SHORT).show();
									}
								});
							}catch(Exception e){

							}
						}
					}
					break;
				default:
					break;
				}
				
			}
		};
		
		// Registered before the network send so a fast Say response is not missed.
		MessageSubject.getInstance().addObserver(messageObserver, MSG.Say_Response);
		
		//发消息
		MessageBizControl.getInstance()
					.getUiControlBizServiceContext()
					.getChatRoomControlBizService()
					.getChatRoomControlNetService()
					.sendTextMessage(chatId, tempMessageId, content);
		//添加文本消息及房间
		MessageBizControl.getInstance()
					.getUiControlBizServiceContext()
					.getChatRoomControlBizService()
					.getChatRoomControlLocalService()
					.addTextMessage(chatId, ChatEntityType.COLLEAGUE, content, tempMessageId, tempSendTime, SendEntityStatus.SENDING);
		
		// Network send, local message and room preview all share tempMessageId and tempSendTime;
		// the preview is marked TEXT and SENDING.
		MessageBizControl.getInstance()
					.getUiControlBizServiceContext()
					.getChatRoomControlBizService()
					.getChatRoomControlLocalService()
					.updateChatRoom(chatId, content, tempMessageId, tempSendTime, SendEntityStatus.SENDING, MimeEntityType.TEXT);
						
	}
	
	
	/**
	 * 设置消息状态为未读
	 * 
	 * @param messageUiVo
	 * @return
	 */
	public MessageUiVo setMessageUnReadStatus(MessageUiVo messageUiVo, ChatRoomVo roomVo) {
		// A null message is returned as null; otherwise the same instance is marked UNREAD and
		// returned.
		if (messageUiVo != null){
			messageUiVo.setMessageStatus(MessageStatus.UNREAD.getValue());
		}
		return messageUiVo;
	}
	//构造文本MessageUiVo
	public MessageUiVo buildTextMessageUiVo(String chatId, String content, String tempMessageId, long sendTime, SendStatus sendStatus){
		// Every builder sets the same base fields: COLLEAGUE chat type, INFO message type, the
		// cached user id as sender, and the given status and time.
		MessageUiVo messageUiVo = new MessageUiVo();
		
		messageUiVo.setChatId(chatId);
		messageUiVo.setChatType(ChatType.COLLEAGUE);
		messageUiVo.setContent(content);
		messageUiVo.setMessageId(tempMessageId);
		messageUiVo.setMessageType(MessageType.INFO);
		messageUiVo.setSenderId(CacheUtil.getInstance().getUserId());
		messageUiVo.setSendStatus(sendStatus);
		messageUiVo.setSendTime(sendTime);
		messageUiVo.setMimeType(MimeType.TEXT);
		return messageUiVo;
	}
	//@文本消息
	public MessageUiVo buildChatAtTextMessageUiVo(String chatId, String content, String tempMessageId, long sendTime, SendStatus sendStatus){
		// Same as the text builder, plus the CHATING_AT command type for messages that mention
		// someone.
		MessageUiVo messageUiVo = new MessageUiVo();

		messageUiVo.setChatId(chatId);
		messageUiVo.setChatType(ChatType.COLLEAGUE);
		messageUiVo.setContent(content);
		messageUiVo.setMessageId(tempMessageId);
		messageUiVo.setCommandType(CommandType.CHATING_AT);
		messageUiVo.setMessageType(MessageType.INFO);
		messageUiVo.setSenderId(CacheUtil.getInstance().getUserId());
		messageUiVo.setSendStatus(sendStatus);
		messageUiVo.setSendTime(sendTime);
		messageUiVo.setMimeType(MimeType.TEXT);
		return messageUiVo;
	}
	
	/**
	 * Image messages carry no content text; the attachment id, file name, path and md5 describe
	 * the picture.
	 */
	public MessageUiVo buildImageMessageUiVo(String chatId, String tempMessageId, long sendTime, SendStatus sendStatus, String attachId, 
			String fileName, String filePath, String md5){
		MessageUiVo messageUiVo = new MessageUiVo();
		messageUiVo.setChatId(chatId);
		messageUiVo.setChatType(ChatType.COLLEAGUE);
		messageUiVo.setMessageId(tempMessageId);
		messageUiVo.setMessageType(MessageType.INFO);
		messageUiVo.setSenderId(CacheUtil.getInstance().getUserId());
		messageUiVo.setSendStatus(sendStatus);
		messageUiVo.setSendTime(sendTime);
		messageUiVo.setMimeType(MimeType.IMAGE);
		
		messageUiVo.setAttachId(attachId);
		messageUiVo.setFileName(fileName);
		messageUiVo.setFilePath(filePath);
		messageUiVo.setMd5(md5);
		return messageUiVo;
	}
	
	/**
	 * Audio adds voiceTime, kept as the string passed in, to the image-style attachment fields.
	 */
	public MessageUiVo buildAudioMessageUiVo(String chatId, String tempMessageId, long sendTime, SendStatus sendStatus, String attachId, 
			String fileName, String filePath, String md5, String voiceTime){
		MessageUiVo messageUiVo = new MessageUiVo();
		messageUiVo.setChatId(chatId);
		messageUiVo.setChatType(ChatType.COLLEAGUE);
		messageUiVo.setMessageId(tempMessageId);
		messageUiVo.setMessageType(MessageType.INFO);
		messageUiVo.setSenderId(CacheUtil.getInstance().getUserId());
		messageUiVo.setSendStatus(sendStatus);
		messageUiVo.setSendTime(sendTime);
		messageUiVo.setMimeType(MimeType.AUDIO);
		
		messageUiVo.setAttachId(attachId);
		messageUiVo.setFileName(fileName);
		messageUiVo.setFilePath(filePath);
		messageUiVo.setMd5(md5);
		messageUiVo.setVoiceTime(voiceTime);
		return messageUiVo;
	}
	
	/**
	 * Same fields as the image builder with mime type VIDEO.
	 */
	public MessageUiVo buildVideoMessageUiVo(String chatId, String tempMessageId, long sendTime, SendStatus sendStatus, String attachId, 
			String fileName, String filePath, String md5){
		MessageUiVo messageUiVo = new MessageUiVo();
		messageUiVo.setChatId(chatId);
		messageUiVo.setChatType(ChatType.COLLEAGUE);
		messageUiVo.setMessageId(tempMessageId);
		messageUiVo.setMessageType(MessageType.INFO);
		messageUiVo.setSenderId(CacheUtil.getInstance().getUserId());
		messageUiVo.setSendStatus(sendStatus);
		messageUiVo.setSendTime(sendTime);
		messageUiVo.setMimeType(MimeType.VIDEO);
		
		messageUiVo.setAttachId(attachId);
		messageUiVo.setFileName(fileName);
		messageUiVo.setFilePath(filePath);
		messageUiVo.setMd5(md5);
		return messageUiVo;
	}
	
	//文件消息
	public MessageUiVo buildFileMessageUiVo(String chatId, String tempMessageId, long sendTime, SendStatus sendStatus, String attachId, 
			String fileName, String filePath, String md5){
		MessageUiVo messageUiVo = new MessageUiVo();
		messageUiVo.setChatId(chatId);
		messageUiVo.setChatType(ChatType.COLLEAGUE);
		messageUiVo.setMessageId(tempMessageId);
		messageUiVo.setMessageType(MessageType.INFO);
		messageUiVo.setSenderId(CacheUtil.getInstance().getUserId());
		messageUiVo.setSendStatus(sendStatus);
		messageUiVo.setSendTime(sendTime);
		messageUiVo.setMimeType(MimeType.APPLICATION);
		
		messageUiVo.setAttachId(attachId);
		messageUiVo.setFileName(fileName);
		messageUiVo.setFilePath(filePath);
		// File size is read from disk at build time, so filePath must name the file; a null path
		// makes the File constructor throw NullPointerException.
		messageUiVo.setFileSize(FileUtil.getFileSize(new File(filePath)));

		messageUiVo.setMd5(md5);
		return messageUiVo;
	}
	
	//定位消息
	public MessageUiVo buildLocationMessageUiVo(String chatId, String content, String tempMessageId, long sendTime, SendStatus sendStatus){
		// Location data travels in content as given, with mime type LOCATION.
		MessageUiVo messageUiVo = new MessageUiVo();
		
		messageUiVo.setChatId(chatId);
		messageUiVo.setChatType(ChatType.COLLEAGUE);
		messageUiVo.setContent(content);
		messageUiVo.setMessageId(tempMessageId);
		messageUiVo.setMessageType(MessageType.INFO);
		messageUiVo.setSenderId(CacheUtil.getInstance().getUserId());
		messageUiVo.setSendStatus(sendStatus);
		messageUiVo.setSendTime(sendTime);
		messageUiVo.setMimeType(MimeType.LOCATION);
		return messageUiVo;
	}
	
	//扩展消息
	public MessageUiVo buildExpandMessageUiVo(String chatId, String content, String tempMessageId, long sendTime, SendStatus sendStatus){
		// Same shape as the text builder but with mime type EXPANDTEXT, matching the local rows
		// sendExpandAttach writes.
		MessageUiVo messageUiVo = new MessageUiVo();
		
		messageUiVo.setChatId(chatId);
		messageUiVo.setChatType(ChatType.COLLEAGUE);
		messageUiVo.setContent(content);
		messageUiVo.setMessageId(tempMessageId);
		messageUiVo.setMessageType(MessageType.INFO);
		messageUiVo.setSenderId(CacheUtil.getInstance().getUserId());
		messageUiVo.setSendStatus(sendStatus);
		messageUiVo.setSendTime(sendTime);
		messageUiVo.setMimeType(MimeType.EXPANDTEXT);
		return messageUiVo;
	}
	//打开对话框
	private void OpenDialog(final Context context){
		// Cancel only dismisses the dialog; confirm opens the system settings and then dismisses.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		customBuilder.setTitle(R.string.base_dialog_notifyTitle).setMessage(R.string.base_toast_no_network)
		.setNegativeButton(R.string.base_label_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						//判断android版本
						if (Build.VERSION.SDK_INT > 10 ) {
							intent = new Intent(
									android.provider.Settings.ACTION_SETTINGS);
						} else {
							intent = new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						}
						// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
						// Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						dialog.dismiss();
					}
				});
		customBuilder.create().show();
	}
	
	/*begin*************是否解耦与防止引用过深*************************begin*/
	//创建本地临时房间
	private void createLocalTempChatRoom(String chatId,String contactId, String contactName){
		// Builds a visible, enabled private room whose chat id is the given temp id and whose
		// creator is the contact, with zero notices, not pinned, last action now, and stores it
		// through ChatFactory's entity conversion.
		ChatRoomVo chatRoomVo = new ChatRoomVo();
		
		chatRoomVo.setChatId(chatId);
		chatRoomVo.setChatType(ChatType.PRIVATE);
		chatRoomVo.setCreaterId(contactId);
		chatRoomVo.setEnabled(true);
		chatRoomVo.setLastAction(System.currentTimeMillis());
		chatRoomVo.setNoticeCount(0);
		chatRoomVo.setTitle(contactName);
		chatRoomVo.setTop(0);
		chatRoomVo.setVisible(true);
		
		ChatDBUtil.getInstance().addChatRoom(ChatFactory.getInstance().setChatRoomEntity(chatRoomVo));
	}
	/*end*************是否解耦与防止引用过深*************************end*/
}
