/*
 * Serves the chat screens from local storage by delegating to singleton helpers, keeping no state
 * of its own. Badge methods read or clear counts through ChatDBUtil and MessageDBUtil. Each
 * addXxxMessage method asks MessageFactory to build a MessageEntity and then stores it with
 * MessageDBUtil.addMessageAndInitStatus, returning that call's long result unchanged. Each
 * addXxxAttach method builds an AttachEntity with AttachFactory and stores it with
 * AttachDBUtil.addAttach. The message and attach methods take the same attachId but never call
 * each other, so a caller recording an attachment message makes both calls itself.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

import com.velnevik.icolleague2.cmp.message.service.IChatRoomControlLocalService;
import com.velnevik.icolleague2.cmp.message.service.entity.AttachEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageFactory;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;

import java.io.File;
import java.util.List;

public class ChatRoomControlLocalService implements IChatRoomControlLocalService {




    @Override
    public void clearChatRoomBadgeNum(String chatID) {
        // Returns nothing, so the caller cannot tell from here whether any badge was actually
        // cleared.
        ChatDBUtil.getInstance().clearChatRoomBadgeNum(chatID, null);
    }


    @Override
    public long clearSysMessageBadgeNum() {
        // Passes the helper's long result straight through to the caller.
        return MessageDBUtil.getInstance().updateSysMessageBadgeNum();
    }


    @Override
    public int getTotalBadgeNum() {
        int sysMessageCount = MessageDBUtil.getInstance().queryTotalChatNoticeCount();
        int chatRoomCount = ChatDBUtil.getInstance().queryTotalChatNoticeCount();
        // The total is the sum of the two sources: 3 system notices plus 5 chat-room notices gives
        // 8.
        return sysMessageCount + chatRoomCount;
    }

    @Override
    public ChatRoomVo getChatRoomById(String chatId) {
        return ChatDBUtil.getInstance().queryChatRoomById(chatId);
    }

    /**
     * The only synchronized method here, so two threads calling it on the same instance run one
     * after the other; the other methods take no lock.
     */
    public synchronized List<ChatRoomUiVo> getFragmentChatRoomList() {
        return ChatDBUtil.getInstance().queryFragmentChatRoomList();
    }

    public long addTextMessage(String chatId, ChatEntityType chatType,  String content , String tempMessageId,
                               long sendTime, SendEntityStatus sendStatus) {

        // Both text variants follow the same build-then-store path and differ only in which
        // factory method builds the entity.
        MessageEntity messageEntity = MessageFactory.getInstance().buildTextMessageEntity(chatId, chatType, content, tempMessageId, sendTime, sendStatus);
        return MessageDBUtil.getInstance().addMessageAndInitStatus(messageEntity);
    }


	/**
	 * Builds the entity with buildChatAtTextMessageEntity instead of the plain text builder, then
	 * stores it the same way.
	 */
	public long addChatAtTextMessage(String chatId, ChatEntityType chatType, String content, String tempMessageId,
			long sendTime, SendEntityStatus sendStatus) {
		 MessageEntity messageEntity = MessageFactory.getInstance().
				 buildChatAtTextMessageEntity(chatId, chatType, content, tempMessageId, sendTime, sendStatus);
		return MessageDBUtil.getInstance().addMessageAndInitStatus(messageEntity);
	}


    public long addImageMessage(String chatId, ChatEntityType chatType, String attachId, String fileName, String filePath,String md5, String tempMessageId,
                                long sendTime, SendEntityStatus sendStatus) {

        MessageEntity imageMessageEntity = MessageFactory.getInstance().buildImageMessageEntity(chatId, chatType, attachId, fileName, filePath, md5,tempMessageId, sendTime, sendStatus);
        return MessageDBUtil.getInstance().addMessageAndInitStatus(imageMessageEntity);

    }



    /**
     * Image, video and file attachments each have their own factory builder, and each takes the
     * same four values.
     */
    public long addImageAttach(String attachId, String fileName, String filePath, String md5) {
        AttachEntity entity = AttachFactory.getInstance().buildImageAttachEntity(attachId, fileName, filePath,md5);
        return AttachDBUtil.getInstance().addAttach(entity);
    }

    public long addAudioMessage(String chatId, ChatEntityType chatType, String attachId, String fileName, String filePath,String md5, String  voiceTime, String tempMessageId,
                                long sendTime, SendEntityStatus sendStatus) {

        MessageEntity audioMessageEntity = MessageFactory.getInstance().buildVoiceMessageEntity(chatId, chatType, attachId, fileName, filePath, md5 , voiceTime, tempMessageId, sendTime, sendStatus);
        return MessageDBUtil.getInstance().addMessageAndInitStatus(audioMessageEntity);

    }

    public long addAudioAttach(String attachId, String fileName, String filePath, String md5, String voiceTime) {

        // Audio goes through the general buildAttachEntity with an extra voiceTime value instead
        // of a builder specific to audio.
        AttachEntity entity = AttachFactory.getInstance().buildAttachEntity(attachId, fileName, filePath,md5, voiceTime);
        return AttachDBUtil.getInstance().addAttach(entity);
    }


    public long addVideoMessage(String chatId, ChatEntityType chatType, String attachId, String fileName, String filePath,String md5, String tempMessageId,
                                long sendTime, SendEntityStatus sendStatus) {

        MessageEntity videoMessageEntity = MessageFactory.getInstance().buildVideoMessageEntity(chatId, chatType, attachId, fileName, filePath, md5, tempMessageId, sendTime, sendStatus);
        return MessageDBUtil.getInstance().addMessageAndInitStatus(videoMessageEntity);

    }

    /**
     * Expand and location messages carry no file name, path or md5, and take content as their last
     * parameter, unlike the other add methods.
     */
    public long addExpandMessage(String chatId, ChatEntityType chatType, String attachId,String tempMessageId,
                                 long sendTime, SendEntityStatus sendStatus, String content) {

        MessageEntity expandMessageEntity = MessageFactory.getInstance().buildExpandMessageEntity(chatId, chatType, attachId, tempMessageId, sendTime, sendStatus,content);
        return MessageDBUtil.getInstance().addMessageAndInitStatus(expandMessageEntity);
    }

    public long addLocationMessage(String chatId, ChatEntityType chatType, String attachId, String tempMessageId,
                                   long sendTime, SendEntityStatus sendStatus, String content) {
        MessageEntity locationMessageEntity = MessageFactory.getInstance().buildLocationMessageEntity(chatId, chatType, attachId, tempMessageId, sendTime, sendStatus,content);
        return MessageDBUtil.getInstance().addMessageAndInitStatus(locationMessageEntity);
    }



    public long addVideoAttach(String attachId, String fileName, String filePath, String md5) {
        AttachEntity entity = AttachFactory.getInstance().buildVideoAttachEntity(attachId, fileName, filePath,md5);
        return AttachDBUtil.getInstance().addAttach(entity);
    }

    /**
     * Expand and location attachments are built from the attachId alone.
     */
    public long addExpandAttach(String attachId) {
        AttachEntity entity = AttachFactory.getInstance().buildExpandAttachEntity(attachId);
        return AttachDBUtil.getInstance().addAttach(entity);
    }

    public long addLocationAttach(String attachId) {
        AttachEntity entity = AttachFactory.getInstance().buildLocationAttachEntity(attachId);
        return AttachDBUtil.getInstance().addAttach(entity);
    }

    public long updateChatRoom(String chatId, String content,  String tempMessageId, long sendTime,
                               SendEntityStatus sendStatus, MimeEntityType mimeType) {
        // Passes all six values through in the order received and returns the helper's result.
        return ChatDBUtil.getInstance().updateChatRoom(chatId,content,tempMessageId,sendTime,sendStatus,mimeType);
    }

    public long addFileMessage(String chatId, ChatEntityType chatType, String attachId, String fileName, String filePath,String md5, String tempMessageId, long sendTime, SendEntityStatus sendStatus) {
        MessageEntity fileMessageEntity = MessageFactory.getInstance().buildFileMessageEntity(chatId, chatType, attachId, fileName, filePath, md5, tempMessageId, sendTime, sendStatus);
        // A size of 0 from the factory triggers a fallback read from disk. For example, a
        // 2048-byte file at filePath is stored as 2048. A truly empty file reads as 0 again, and a
        // null filePath would throw NullPointerException from the File constructor.
        if(fileMessageEntity.getFileSize()  == 0){
            fileMessageEntity.setFileSize(FileUtil.getFileSize(new File(filePath)));
        }
        return MessageDBUtil.getInstance().addMessageAndInitStatus(fileMessageEntity);

    }
    public long addFileAttach(String attachId, String fileName, String filePath, String md5) {
        AttachEntity entity = AttachFactory.getInstance().buildFileAttachEntity(attachId, fileName, filePath,md5);
        return AttachDBUtil.getInstance().addAttach(entity);
    }
}
