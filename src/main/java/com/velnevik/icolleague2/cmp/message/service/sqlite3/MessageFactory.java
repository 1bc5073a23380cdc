/*
 * Converts chat messages between four shapes: entities built on the device for outgoing text,
 * media, rich and location messages; protocol MessageRecord objects received over the network;
 * ContentValues rows written to SQLite; and MessageUiVo objects read back from Cursor rows for
 * display. The outgoing builders and bulidMessageEntity(MessageRecord) produce entities,
 * buildContentValues flattens an entity into named columns, and bulidMessageUiVo reads the same
 * column names back. A set of lookup methods maps between integer codes, protocol enums and the
 * entity and UI enums, each falling back to a fixed default when nothing matches. The class keeps
 * no per-call state, so one shared instance serves every caller.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.bean.AttachBean;
import com.velnevik.icolleague2.cmp.message.service.bean.CommandType;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageType;
import com.velnevik.icolleague2.cmp.message.service.bean.RingShakeStatus;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.CommandEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.DownloadEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.RingShakeEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.util.MessageUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;

import java.util.ArrayList;
import java.util.List;

public class MessageFactory {
    /**
     * Created on first use by getInstance; it is the class's only field, so sharing the instance
     * carries no data from one call to the next.
     */
    private static MessageFactory instance;

    /**
     * Private so that getInstance is the only way to get an object.
     */
    private MessageFactory() {
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance;
     * every later call still takes the lock.
     */
    public static synchronized MessageFactory getInstance() {
        if (instance == null) {
            instance = new MessageFactory();
        }
        return instance;
    }

    /**
     * Flattens an entity into a ContentValues row keyed by column name. Null enum fields are
     * replaced with defaults. Null or empty string fields are left out of the row. Numeric fields
     * are always written. Derived display text goes into contentFormat for chat commands and for
     * EXPANDTEXT messages. The column names written here must match those bulidMessageUiVo reads.
     */
    public ContentValues buildContentValues(MessageEntity message) {
        ContentValues values = new ContentValues();
        String messageId = message.getMessageId();
        MessageEntityType messageEntityType = message.getMessageType();
        int messageType;
        if (messageEntityType == null) {
            messageType = MessageEntityType.INFO.getValue();
        } else {
            messageType = messageEntityType.getValue();
        }
        String content = message.getContent();
        long sendTime = message.getSendTime();
        RingShakeEntityStatus ringShakeEntityStatus = message.getRingShakeStatus();
        // The starting 0 is always overwritten by one of the two branches below.
        int ringShakeStatus = 0;
        if (ringShakeEntityStatus == null) {
            ringShakeStatus = RingShakeEntityStatus.DEFAULT.getValue();
        } else {
            ringShakeStatus = ringShakeEntityStatus.getValue();
        }
        String chatId = message.getChatId();
        String attachId = message.getAttachId();
        String senderId = message.getSenderId();
        SendEntityStatus sendEntityStatus = message.getSendStatus();
        int sendStatus;
        if (sendEntityStatus == null) {
            sendStatus = SendEntityStatus.SENDING.getValue();
        } else {
            sendStatus = sendEntityStatus.getValue();
        }
        CommandEntityType commandEntityType = message.getCommandType();
        int commandType;
        if (commandEntityType == null) {
            // -1 is stored when the entity has no command type; on read-back, any value that no
            // CommandType constant uses becomes CHATING.
            commandType = -1;
        } else {
            commandType = commandEntityType.getValue();
        }

        MessageStatus messageStatus = message.getMessageStatus();
        int inviteStatus;
        if (messageStatus == null) {
            // A null status is stored as IGNORE, whereas getMessageStatus turns unknown codes into
            // NONE.
            inviteStatus = MessageStatus.IGNORE.getValue();
        } else {
            inviteStatus = messageStatus.getValue();
        }

        // The flag is stored as an integer, true as 1 and false as 0, and bulidMessageUiVo treats
        // only 1 as read.
        int readStaus;
        if (message.isRead()) {
            readStaus = 1;
        } else {
            readStaus = 0;
        }
        // Chat type has no null fallback, unlike the enums above, so the entity must have one set
        // before this call.
        int chatType = message.getChatType().getValue();

        String fileName = message.getFileName();
        String filePath = message.getFilePath();
        String md5 = message.getMd5();
        String voiceTime = message.getVoiceTime();
        DownloadEntityStatus downloadStatus = message.getDownloadStatus();
        // Download status and mime type are written only when present; with no mime type, the
        // EXPANDTEXT summary below is skipped entirely.
        MimeEntityType mimeEntityType = message.getMimeType();
        String senderName = message.getSenderName();
        int noticeCount = message.getNoticeCount();
        int totalCount = message.getTotalCount();
        long fileSize = message.getFileSize();
        // Null and empty strings are both skipped, which leaves the column out of the row. On an
        // insert the column then takes its table default; on an update it keeps its old value.
        if (!TextUtils.isEmpty(messageId)) {
            values.put("message_id", messageId);
        }
        values.put("message_type", messageType);

        if (!TextUtils.isEmpty(content)) {
            values.put("content", content);
        }
        // The numeric columns are always written, even when zero.
        values.put("send_time", sendTime);
        values.put("ring_shake_status", ringShakeStatus);
        if (!TextUtils.isEmpty(chatId)) {
            values.put("chat_id", chatId);
        }
        values.put("chat_type", chatType);
        if (!TextUtils.isEmpty(attachId)) {
            values.put("attach_id", attachId);
        }
        if (!TextUtils.isEmpty(senderId)) {
            values.put("sender_id", senderId);
        }
        values.put("send_status", sendStatus);
        // command_type is always written, so a row read back always has a code to decode.
        values.put("command_type", commandType);


        // For plain and @-mention chat messages, a display copy of the content goes into
        // contentFormat. The outer test uses CommandType's numbers and the inner one uses
        // CommandEntityType's, so changing either enum's values changes which messages reach this
        // code.
        if (CommandType.CHATING_AT.getVlaue() == commandType || CommandType.CHATING.getVlaue() == commandType) {
            String contentFormat = message.getContent();
            if (CommandEntityType.CHATING_AT.getValue() == commandType) {
                // @-mention content is passed through BaseUtil.getFormatUserToName before it is
                // stored; plain chat content is stored as is.
                contentFormat = BaseUtil.getFormatUserToName(contentFormat);
            }
            // If formatting gives null or empty text, contentFormat is left out.
            if (!TextUtils.isEmpty(contentFormat)) {
                values.put("contentFormat", contentFormat);
            }
        }

        values.put("message_status", inviteStatus);
        values.put("is_read", readStaus);

        if (!TextUtils.isEmpty(fileName)) {
            values.put("file_name", fileName);
        }
        if (!TextUtils.isEmpty(filePath)) {
            values.put("file_path", filePath);
        }
        // file_size is written even for messages with no file, unlike file name and path, which
        // are written only when non-empty.
        values.put("file_size", fileSize);
        if (!TextUtils.isEmpty(md5)) {
            values.put("md5", md5);
        }
        if (!TextUtils.isEmpty(voiceTime)) {
            values.put("voice_time", voiceTime);
        }
        // Written only when set, so an update of an entity that has no download status leaves the
        // stored column as it was.
        if (downloadStatus != null) {
            values.put("download_status", downloadStatus.getVlaue());
        }

        if (mimeEntityType != null) {
            values.put("mime_type", mimeEntityType.getValue());

            // EXPANDTEXT content is JSON. A one-line summary is built from its data part and
            // stored in contentFormat. Because put overwrites the same key, the summary replaces
            // any value the chat branch wrote.
            if (mimeEntityType.getValue() == MimeEntityType.EXPANDTEXT.getValue()) {
                StringBuffer stringBuffer = new StringBuffer();

                // The top-level type field decides how the summary is built.
                String type = MessageUtil.getStringFromJson(content,  "type");
                switch (type) {
                    // For news, data is read as an array, and its title and summary are joined
                    // with no separator; for example, title "X" and summary "Y" give "XY".
                    case "news":
                        stringBuffer.append(MessageUtil.getStringFromJsonArray(MessageUtil.getStringFromJson(content,  "data"), "title") +
                                MessageUtil.getStringFromJsonArray(MessageUtil.getStringFromJson(content,  "data"), "summary"));
                        break;
                    // webShare uses only the title inside data.
                    case "webShare":
                        stringBuffer.append(MessageUtil.getStringFromJson(MessageUtil.getStringFromJson(content,  "data"),"title"));
                        break;
                    // appstore puts data's leftDes in square brackets before the title; for
                    // example, leftDes "X" and title "Y" give "[X]Y".
                    case "appstore":
                        stringBuffer.append("[" + MessageUtil.getStringFromJson(MessageUtil.getStringFromJson(content,  "data"),"leftDes") + "]" +
                                MessageUtil.getStringFromJson(MessageUtil.getStringFromJson(content,  "data"),"title"));
                        break;
                    // wcShare uses the content field inside data.
                    case "wcShare":
                        stringBuffer.append(MessageUtil.getStringFromJson(MessageUtil.getStringFromJson(content,  "data"),"content"));
                        break;
                    // These types add nothing to the buffer, as does any type not listed, so they
                    // produce no contentFormat from this block.
                    case "xiaoyu":
                        break;
                    case "card":
                        break;
                    case "template_text":
                        break;
                    case "template_richtext":
                        break;
                }
                // An empty summary is not written, so whatever the chat branch put, or nothing at
                // all, stays in contentFormat.
                if (stringBuffer.length() > 0)
                    values.put("contentFormat", stringBuffer.toString());
            }
        }
        if (!TextUtils.isEmpty(senderName)) {
            values.put("sender_name", senderName);
        }
        // notice_count is always written, even when 0, whereas total_count below is written only
        // when positive.
        values.put("notice_count", noticeCount);
        if (totalCount > 0) {
            values.put("total_count", totalCount);
        }

        return values;

    }

    /**
     * Creates an outgoing plain-text entity whose sender is the current user, read from CacheUtil
     * at call time. The caller supplies a temporary message id, the send time and the send status.
     * Content is set only when non-empty, so an empty message leaves content unset, and
     * buildContentValues then writes no content column.
     */
    public MessageEntity buildTextMessageEntity(String chatId, ChatEntityType chatType, String content, String tempMessageId, long sendTime, SendEntityStatus sendStatus) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);
        if (!TextUtils.isEmpty(content)) {
            messageEntity.setContent(content);
        }
        messageEntity.setMessageId(tempMessageId);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.TEXT);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        return messageEntity;
    }

    /**
     * Same as buildTextMessageEntity but tags the entity with command type CHATING_AT. That tag
     * makes buildContentValues pass the content through BaseUtil.getFormatUserToName into
     * contentFormat.
     */
    public MessageEntity buildChatAtTextMessageEntity(String chatId, ChatEntityType chatType, String content, String tempMessageId, long sendTime, SendEntityStatus sendStatus) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);

        if (!TextUtils.isEmpty(content)) {
            messageEntity.setContent(content);
        }
        messageEntity.setMessageId(tempMessageId);
        messageEntity.setCommandType(CommandEntityType.CHATING_AT);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.TEXT);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        return messageEntity;
    }

    /**
     * Builds an outgoing image entity that points to an attachment id, file name, local path and
     * md5 supplied by the caller; no content is set. The file, voice and video builders below
     * differ only in mime type and, for voice, the duration string.
     */
    public MessageEntity buildImageMessageEntity(String chatId, ChatEntityType chatType, String attachId, String fileName, String filePath, String md5, String tempMessageId, long sendTime, SendEntityStatus sendStatus) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);
        messageEntity.setMessageId(tempMessageId);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.IMAGE);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        messageEntity.setAttachId(attachId);
        messageEntity.setMd5(md5);
        messageEntity.setFileName(fileName);
        messageEntity.setFilePath(filePath);
        return messageEntity;
    }

    /**
     * File attachments get mime type APPLICATION; the rest matches the image builder.
     */
    public MessageEntity buildFileMessageEntity(String chatId, ChatEntityType chatType, String attachId, String fileName, String filePath, String md5, String tempMessageId, long sendTime, SendEntityStatus sendStatus) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);
        messageEntity.setMessageId(tempMessageId);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.APPLICATION);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        messageEntity.setAttachId(attachId);
        messageEntity.setMd5(md5);
        messageEntity.setFileName(fileName);
        messageEntity.setFilePath(filePath);
        return messageEntity;
    }

    /**
     * Also sets voiceTime, kept as a string, which buildContentValues writes to voice_time only
     * when non-empty.
     */
    public MessageEntity buildVoiceMessageEntity(String chatId, ChatEntityType chatType, String attachId, String fileName, String filePath, String md5, String voiceTime, String tempMessageId, long sendTime, SendEntityStatus sendStatus) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);
        messageEntity.setMessageId(tempMessageId);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.AUDIO);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        messageEntity.setAttachId(attachId);
        messageEntity.setMd5(md5);
        messageEntity.setFileName(fileName);
        messageEntity.setFilePath(filePath);
        messageEntity.setVoiceTime(voiceTime);
        return messageEntity;
    }

    /**
     * Same as the image builder except for mime type VIDEO.
     */
    public MessageEntity buildVideoMessageEntity(String chatId, ChatEntityType chatType, String attachId, String fileName, String filePath, String md5, String tempMessageId, long sendTime, SendEntityStatus sendStatus) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);
        messageEntity.setMessageId(tempMessageId);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.VIDEO);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        messageEntity.setAttachId(attachId);
        messageEntity.setMd5(md5);
        messageEntity.setFileName(fileName);
        messageEntity.setFilePath(filePath);
        return messageEntity;
    }

    /**
     * Builds an outgoing EXPANDTEXT entity whose content is the JSON that buildContentValues later
     * turns into a contentFormat summary. Unlike the text builders, content is set even when null
     * or empty.
     */
    public MessageEntity buildExpandMessageEntity(String chatId,
                                                  ChatEntityType chatType, String attachId,
                                                  String tempMessageId, long sendTime, SendEntityStatus sendStatus, String content) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);
        messageEntity.setMessageId(tempMessageId);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.EXPANDTEXT);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        messageEntity.setAttachId(attachId);
        messageEntity.setContent(content);
        return messageEntity;
    }


    /**
     * Location data travels in content, which is set as given, with mime type LOCATION.
     */
    public MessageEntity buildLocationMessageEntity(String chatId,
                                                    ChatEntityType chatType, String attachId,
                                                    String tempMessageId, long sendTime, SendEntityStatus sendStatus, String content) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setChatId(chatId);
        messageEntity.setChatType(chatType);
        messageEntity.setMessageId(tempMessageId);
        messageEntity.setMessageType(MessageEntityType.INFO);
        messageEntity.setMimeType(MimeEntityType.LOCATION);
        messageEntity.setSenderId(CacheUtil.getInstance().getUserId());
        messageEntity.setSendStatus(sendStatus);
        messageEntity.setSendTime(sendTime);
        messageEntity.setAttachId(attachId);
        messageEntity.setContent(content);
        return messageEntity;
    }

    /**
     * Converts a received protocol record into an entity for storage. Sender, chat, time, status
     * and counts are copied from the record, and the entity is always marked SEND_SUCCESS.
     * Attachment metadata is parsed from the attachment's JSON content. Mime type comes from the
     * attachment type, or is TEXT when there is no attachment.
     */
    public MessageEntity bulidMessageEntity(IcolleagueProtocol.MessageRecord messageRecord) {
        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setContent(messageRecord.getContent());
        if (messageRecord.hasAttachment()) {
            IcolleagueProtocol.Attachment attachment = messageRecord.getAttachment();
            messageEntity.setAttachId(attachment.getAttachId());
            messageEntity.setMimeType(getMimeEntityType(attachment.getAttachmentType()));
            // For rich text and location, the attachment's content replaces the record's own
            // content set above, so the EXPANDTEXT summary in buildContentValues reads the
            // attachment JSON.
            if (attachment.getAttachmentType().equals(IcolleagueProtocol.AttachmmentType.RICHTEXT)
                    || attachment.getAttachmentType().equals(IcolleagueProtocol.AttachmmentType.Location)) {
                messageEntity.setContent(attachment.getContent());
            }
            // Parsing is best effort: any exception is swallowed, and fields set before it stay
            // set. For example, a fileSize of "12KB" makes Long.parseLong throw after the file
            // name is set, so md5 and voice time stay unset. Gson returns null for empty input,
            // and the NullPointerException that follows is swallowed too.
            try {
                Gson gson = new Gson();
                AttachBean attachBean = gson.fromJson(attachment.getContent(), AttachBean.class);
                String fileSize = attachBean.getFileSize();
                messageEntity.setFileName(attachBean.getFileName());
                if (!TextUtils.isEmpty(fileSize))
                    messageEntity.setFileSize(Long.parseLong(fileSize));
                messageEntity.setMd5(attachBean.getMd5());
                messageEntity.setVoiceTime(attachBean.getTime());
            } catch (Exception e) {
            }
        } else {
            // With no attachment, the file fields stay unset and the message is treated as plain
            // text.
            messageEntity.setMimeType(MimeEntityType.TEXT);
        }
        // The protocol enum's number is mapped through getMessageStatus(int), so an unknown number
        // becomes NONE.
        messageEntity.setMessageStatus(getMessageStatus(messageRecord.getMessageStatus().getNumber()));
        // The record's unread count becomes noticeCount and its read count becomes totalCount.
        messageEntity.setNoticeCount(messageRecord.getUnread());
        messageEntity.setTotalCount(messageRecord.getReadCount());
        messageEntity.setChatId(messageRecord.getChatId());
        messageEntity.setMessageType(getMessageEntityType(messageRecord.getMessageType()));
        messageEntity.setMessageId(messageRecord.getMsgId());
        // Chat type mapping is delegated to ChatFactory.
        messageEntity.setChatType(ChatFactory.getInstance().getChatEntityType(messageRecord.getChatType()));
        IcolleagueProtocol.MessageRecord.Type type = messageRecord.getType();
        messageEntity.setCommandType(getCommandEntityType(type));
        messageEntity.setSendTime(messageRecord.getSendtime());
        messageEntity.setSenderId(messageRecord.getUserId());
        messageEntity.setSenderName(messageRecord.getUserName());
        messageEntity.setSendStatus(SendEntityStatus.SEND_SUCCESS);
        messageEntity.setSendTime(messageRecord.getSendtime());
        return messageEntity;
    }

    /**
     * Converts records in order, skipping any whose send time is not later than the last operation
     * time CacheUtil holds for that record's chat. With a last time of 1000, a record sent at 1000
     * is dropped and one sent at 1001 is kept. The time is looked up for each record, so records
     * from different chats are each checked against their own chat.
     */
    public List<MessageEntity> buildMessageEntityList(List<IcolleagueProtocol.MessageRecord> messageRecordList) {
        List<MessageEntity> messageEntityList = new ArrayList<>();
        for (IcolleagueProtocol.MessageRecord messageRecord : messageRecordList) {
            long time = CacheUtil.getInstance().getLastChatRoomOperateTime(messageRecord.getChatId());
            if(time < messageRecord.getSendtime()) {
                messageEntityList.add(bulidMessageEntity(messageRecord));
            }
        }
        return messageEntityList;
    }

    /**
     * Builds a partial entity holding only id, message type and mime type, read by column
     * position. The cursor's query must therefore put message_id at index 0, message_type at 1 and
     * mime_type at 19. All other fields stay unset.
     */
    public MessageEntity bulidMessageEntity(Cursor cursor) {
        MessageEntity messageEntity = new MessageEntity();

        messageEntity.setMessageId(cursor.getString(0));
        messageEntity.setMessageType(getMessageEntityType(cursor.getInt(1)));
        messageEntity.setMimeType(getMimeEntityType(cursor.getInt(19)));
        return messageEntity;
    }


    /**
     * Rebuilds a display object from a full row, reading each column by the names
     * buildContentValues writes, plus audio_read, which that method never writes. Integer codes
     * are turned back into enums by the lookup methods below, each with its own default for
     * unknown codes.
     */
    public MessageUiVo bulidMessageUiVo(Cursor cursor) {
        MessageUiVo messageVo = new MessageUiVo();
        messageVo.setMessageId(cursor.getString(cursor.getColumnIndex("message_id")));
        messageVo.setMessageType(getMessageType(cursor.getInt(cursor.getColumnIndex("message_type"))));
        messageVo.setContent(cursor.getString(cursor.getColumnIndex("content")));
        // Holds the derived text from buildContentValues, or null when none was written for the
        // row.
        messageVo.setContentFormat(cursor.getString(cursor.getColumnIndex("contentFormat")));

        messageVo.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
        messageVo.setRingShakeStatus(getRingShakeStatus(cursor.getInt(cursor.getColumnIndex("ring_shake_status"))));
        messageVo.setChatId(cursor.getString(cursor.getColumnIndex("chat_id")));
        messageVo.setChatType(getChatType(cursor.getInt(cursor.getColumnIndex("chat_type"))));
        messageVo.setAttachId(cursor.getString(cursor.getColumnIndex("attach_id")));
        messageVo.setSenderId(cursor.getString(cursor.getColumnIndex("sender_id")));
        messageVo.setSendStatus(getSendStatus(cursor.getInt(cursor.getColumnIndex("send_status"))));
        messageVo.setCommandType(getCommandType(cursor.getInt(cursor.getColumnIndex("command_type"))));
        // message_status stays a raw int here, whereas the entity holds a MessageStatus.
        messageVo.setMessageStatus(cursor.getInt(cursor.getColumnIndex("message_status")));
        // Only 1 counts as true; any other stored value reads as false, and the same rule applies
        // to audio_read below.
        messageVo.setRead(cursor.getInt(cursor.getColumnIndex("is_read")) == 1);
        messageVo.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
        messageVo.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
        messageVo.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        messageVo.setVoiceTime(cursor.getString(cursor.getColumnIndex("voice_time")));
        messageVo.setFileSize(cursor.getLong(cursor.getColumnIndex("file_size")));
        // Decoding of download status is delegated to AttachFactory.
        messageVo.setDownloadStatus(AttachFactory.getInstance().getDownloadStatus(cursor.getInt(cursor.getColumnIndex("download_status"))));
        messageVo.setMimeType(getMimeType(cursor.getInt(cursor.getColumnIndex("mime_type"))));
        messageVo.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
        messageVo.setNoticeCount(cursor.getInt(cursor.getColumnIndex("notice_count")));
        messageVo.setIsAudioRead(cursor.getInt(cursor.getColumnIndex("audio_read")) == 1);
        messageVo.setTotalCount(cursor.getInt(cursor.getColumnIndex("total_count")));
        return messageVo;
    }

    /**
     * Builds a display object straight from a received record, without going through the database.
     * It mirrors bulidMessageEntity but produces UI enums. As there, the message is marked
     * SEND_SUCCESS and attachment metadata is parsed on a best-effort basis.
     */
    public MessageUiVo buildMessageUiVo(IcolleagueProtocol.MessageRecord messageRecord) {
        MessageUiVo vo = new MessageUiVo();
        String content = messageRecord.getContent();
        if (!TextUtils.isEmpty(content)) {
            vo.setContent(content);
        }
        vo.setChatId(messageRecord.getChatId());
        vo.setMessageId(messageRecord.getMsgId());
        vo.setChatType(getChatType(messageRecord.getChatType()));
        MessageEntityType messageEntityType = getMessageEntityType(messageRecord.getMessageType());
        // The message type goes from protocol enum to entity enum, then to its int value, then to
        // MessageType. Any entity value outside 0 to 3 therefore ends up as INFO.
        vo.setMessageType(getMessageType(messageEntityType.getValue()));
        // Command type is resolved from the protocol number; a number that no CommandType constant
        // uses becomes CHATING.
        vo.setCommandType(getInstance().getCommandType(messageRecord.getType().getNumber()));
        vo.setSenderId(messageRecord.getUserId());
        vo.setSenderName(messageRecord.getUserName());
        vo.setSendStatus(SendStatus.SEND_SUCCESS);
        vo.setSendTime(messageRecord.getSendtime());
        vo.setTitle(messageRecord.getTitle());
        if (messageRecord.hasAttachment()) {
            IcolleagueProtocol.Attachment attachment = messageRecord.getAttachment();
            IcolleagueProtocol.AttachmmentType attachmentType = attachment.getAttachmentType();
            // As in bulidMessageEntity, rich text and location take the attachment's content.
            if (attachment.getAttachmentType().equals(IcolleagueProtocol.AttachmmentType.RICHTEXT)
                    || attachment.getAttachmentType().equals(IcolleagueProtocol.AttachmmentType.Location)) {
                vo.setContent(attachment.getContent());
            }
            vo.setAttachId(attachment.getAttachId());
            // Same best-effort parse as in bulidMessageEntity; a failure part way leaves the later
            // fields unset.
            try {
                Gson gson = new Gson();
                AttachBean attachBean = gson.fromJson(attachment.getContent(), AttachBean.class);
                String fileSize = attachBean.getFileSize();
                vo.setFileName(attachBean.getFileName());
                if (!TextUtils.isEmpty(fileSize))
                    vo.setFileSize(Long.parseLong(fileSize));
                vo.setMd5(attachBean.getMd5());
                vo.setVoiceTime(attachBean.getTime());
            } catch (Exception e) {
            }
            // Set after the try block, so the mime type is kept even when parsing fails.
            vo.setMimeType(getMimeType(attachmentType));
        } else {
            vo.setMimeType(MimeType.TEXT);
        }
        vo.setSenderName(messageRecord.getUserName());
        vo.setNoticeCount(messageRecord.getUnread());
        vo.setTotalCount(messageRecord.getReadCount());
        // Unknown status numbers become NONE, and the value stored is NONE's int.
        vo.setMessageStatus(getMessageStatus(messageRecord.getMessageStatus().getNumber()).getValue());
        return vo;
    }

    /**
     * Maps the protocol chat type by testing each known value in turn. Anything not matched
     * becomes DEPART, whereas the int overload below falls back to PRIVATE.
     */
    public ChatType getChatType(IcolleagueProtocol.ChatType chatType) {
        ChatType chatType1 = chatType.equals(IcolleagueProtocol.ChatType.Colleague) ? ChatType.COLLEAGUE :
                (chatType.equals(IcolleagueProtocol.ChatType.Discuss) ? ChatType.DISCUSS :
                        chatType.equals(IcolleagueProtocol.ChatType.Private) ? ChatType.PRIVATE :
                                chatType.equals(IcolleagueProtocol.ChatType.Subscribe) ? ChatType.SUBSCRIBE :
                                        (chatType.equals(IcolleagueProtocol.ChatType.Sys) ? ChatType.SYS : ChatType.DEPART));
        return chatType1;
    }

    /**
     * Decodes a stored message_type code. Any code outside 0 to 3 gives INFO, the same as 0; for
     * example, 7 gives INFO.
     */
    public MessageEntityType getMessageEntityType(int msgType) {
        MessageEntityType messageType = MessageEntityType.INFO;
        switch (msgType) {
            case 0:
                messageType = MessageEntityType.INFO;
                break;
            case 1:
                messageType = MessageEntityType.NOTIFY;
                break;
            case 2:
                messageType = MessageEntityType.COMMAND;
                break;
            case 3:
                messageType = MessageEntityType.INTERACTIVE;
                break;
        }
        return messageType;
    }

    /**
     * Decodes a stored mime code for display. Codes 0 to 5 and 102 are recognised. Anything else,
     * such as 6, falls back to TEXT, so a message with an unknown code is shown as text.
     */
    public MimeType getMimeType(int mimeTypeValue) {
        MimeType mimeType = MimeType.TEXT;
        switch (mimeTypeValue) {
            case 0:
                mimeType = MimeType.TEXT;
                break;
            case 1:
                mimeType = MimeType.AUDIO;
                break;
            case 2:
                mimeType = MimeType.IMAGE;
                break;
            case 3:
                mimeType = MimeType.VIDEO;
                break;
            case 4:
                mimeType = MimeType.APPLICATION;
                break;
            case 5:
                mimeType = MimeType.LOCATION;
                break;
            case 102:
                mimeType = MimeType.EXPANDTEXT;
                break;
        }
        return mimeType;
    }

    /**
     * Maps the protocol attachment type to the entity mime type. RICHTEXT becomes EXPANDTEXT, and
     * any type not listed becomes TEXT.
     */
    public MimeEntityType getMimeEntityType(IcolleagueProtocol.AttachmmentType attachmmentType) {
        return attachmmentType.equals(IcolleagueProtocol.AttachmmentType.AUDIO) ? MimeEntityType.AUDIO :
                (attachmmentType.equals(IcolleagueProtocol.AttachmmentType.IMAGE) ? MimeEntityType.IMAGE :
                        attachmmentType.equals(IcolleagueProtocol.AttachmmentType.VIDEO) ? MimeEntityType.VIDEO :
                                attachmmentType.equals(IcolleagueProtocol.AttachmmentType.APPLICATION) ? MimeEntityType.APPLICATION :
                                        attachmmentType.equals(IcolleagueProtocol.AttachmmentType.Location) ? MimeEntityType.LOCATION :
                                                attachmmentType.equals(IcolleagueProtocol.AttachmmentType.RICHTEXT) ? MimeEntityType.EXPANDTEXT : MimeEntityType.TEXT);
    }

    /**
     * Same mapping as getMimeEntityType(AttachmmentType) but to the UI enum; the two chains must
     * list the same types to give matching results.
     */
    public MimeType getMimeType(IcolleagueProtocol.AttachmmentType attachmmentType) {
        return attachmmentType.equals(IcolleagueProtocol.AttachmmentType.AUDIO) ? MimeType.AUDIO :
                (attachmmentType.equals(IcolleagueProtocol.AttachmmentType.IMAGE) ? MimeType.IMAGE :
                        attachmmentType.equals(IcolleagueProtocol.AttachmmentType.VIDEO) ? MimeType.VIDEO :
                                attachmmentType.equals(IcolleagueProtocol.AttachmmentType.APPLICATION) ? MimeType.APPLICATION :
                                        attachmmentType.equals(IcolleagueProtocol.AttachmmentType.Location) ? MimeType.LOCATION :
                                                attachmmentType.equals(IcolleagueProtocol.AttachmmentType.RICHTEXT) ? MimeType.EXPANDTEXT : MimeType.TEXT);
    }

    /**
     * Decodes the stored mime_type column for entities, with the same codes and TEXT fallback as
     * getMimeType(int).
     */
    public MimeEntityType getMimeEntityType(int mimeTypeValue) {
        MimeEntityType mimeType = MimeEntityType.TEXT;
        switch (mimeTypeValue) {
            case 0:
                mimeType = MimeEntityType.TEXT;
                break;
            case 1:
                mimeType = MimeEntityType.AUDIO;
                break;
            case 2:
                mimeType = MimeEntityType.IMAGE;
                break;
            case 3:
                mimeType = MimeEntityType.VIDEO;
                break;
            case 4:
                mimeType = MimeEntityType.APPLICATION;
                break;
            case 5:
                mimeType = MimeEntityType.LOCATION;
                break;
            case 102:
                mimeType = MimeEntityType.EXPANDTEXT;
                break;
        }
        return mimeType;
    }


    /**
     * UI counterpart of getMessageEntityType(int): codes outside 0 to 3 give INFO.
     */
    public MessageType getMessageType(int msgType) {
        MessageType messageType = MessageType.INFO;
        switch (msgType) {
            case 0:
                messageType = MessageType.INFO;
                break;
            case 1:
                messageType = MessageType.NOTIFY;
                break;
            case 2:
                messageType = MessageType.COMMAND;
                break;
            case 3:
                messageType = MessageType.INTERACTIVE;
                break;
        }
        return messageType;
    }

    /**
     * Decodes ring_shake_status; unknown codes become DEFAULT, so 4, for example, gives DEFAULT.
     */
    private RingShakeStatus getRingShakeStatus(int status) {
        RingShakeStatus ringShakeStatus = RingShakeStatus.DEFAULT;
        switch (status) {
            case 0:
                ringShakeStatus = RingShakeStatus.DEFAULT;
                break;
            case 1:
                ringShakeStatus = RingShakeStatus.RING;
                break;
            case 2:
                ringShakeStatus = RingShakeStatus.SHAKE;
                break;
            case 3:
                ringShakeStatus = RingShakeStatus.SHAKE_AND_RING;
                break;
        }
        return ringShakeStatus;
    }

    /**
     * Decodes the stored chat_type code. Biz, APP, TOP and WC can only come from these codes,
     * because the protocol overload never returns them. Unknown codes, including 0, become
     * PRIVATE.
     */
    private ChatType getChatType(int type) {
        ChatType chatType = ChatType.PRIVATE;
        switch (type) {
            case 1:
                chatType = ChatType.PRIVATE;
                break;
            case 2:
                chatType = ChatType.DEPART;
                break;
            case 3:
                chatType = ChatType.COLLEAGUE;
                break;
            case 4:
                chatType = ChatType.DISCUSS;
                break;
            case 5:
                chatType = ChatType.SYS;
                break;
            case 6:
                chatType = ChatType.SUBSCRIBE;
                break;
            case 7:
                chatType = ChatType.Biz;
                break;
            case 101:
                chatType = ChatType.APP;
                break;
            case 102:
                chatType = ChatType.TOP;
                break;
            case 103:
                chatType = ChatType.WC;
                break;
        }
        return chatType;
    }


    /**
     * Decodes send_status. Any code other than 0 and 2 counts as success, so an unexpected code
     * such as 5 is shown as sent.
     */
    public SendStatus getSendStatus(int status) {
        SendStatus sendStatus = SendStatus.SEND_SUCCESS;
        switch (status) {
            case 0:
                sendStatus = SendStatus.SEND_FAIL;
                break;
            case 1:
                sendStatus = SendStatus.SEND_SUCCESS;
                break;
            case 2:
                sendStatus = SendStatus.SENDING;
                break;
        }
        return sendStatus;
    }

    /**
     * Decodes message status codes 0 to 6; anything else becomes NONE, the same as code 0.
     */
    public MessageStatus getMessageStatus(int status) {
        MessageStatus messageStatus = MessageStatus.NONE;
        switch (status) {
            case 0:
                messageStatus = MessageStatus.NONE;
                break;
            case 1:
                messageStatus = MessageStatus.ACCEPT;
                break;
            case 2:
                messageStatus = MessageStatus.REFUSE;
                break;
            case 3:
                messageStatus = MessageStatus.IGNORE;
                break;
            case 4:
                messageStatus = MessageStatus.CANCEL;
                break;
            case 5:
                messageStatus = MessageStatus.READ;
                break;
            case 6:
                messageStatus = MessageStatus.UNREAD;
                break;
        }
        return messageStatus;
    }

    /**
     * Entity counterpart of getSendStatus, with the same codes and the same SEND_SUCCESS default.
     */
    public SendEntityStatus getSendEntityStatus(int status) {
        SendEntityStatus sendStatus = SendEntityStatus.SEND_SUCCESS;
        switch (status) {
            case 0:
                sendStatus = SendEntityStatus.SEND_FAIL;
                break;
            case 1:
                sendStatus = SendEntityStatus.SEND_SUCCESS;
                break;
            case 2:
                sendStatus = SendEntityStatus.SENDING;
                break;
        }
        return sendStatus;
    }

    /**
     * Compares from the constant side, so a null argument matches nothing and returns INFO, as
     * does any value not listed.
     */
    public MessageEntityType getMessageEntityType(IcolleagueProtocol.MessageType messageType) {
        return IcolleagueProtocol.MessageType.Command.equals(messageType) ? MessageEntityType.COMMAND :
                IcolleagueProtocol.MessageType.Info.equals(messageType) ? MessageEntityType.INFO :
                        IcolleagueProtocol.MessageType.Inter_active.equals(messageType) ? MessageEntityType.INTERACTIVE :
                                IcolleagueProtocol.MessageType.Notify.equals(messageType) ? MessageEntityType.NOTIFY : MessageEntityType.INFO;
    }


    /**
     * Finds the CommandType whose number equals commandValue, checking constants in a fixed order
     * so that the first match wins. With no match it returns CHATING.
     */
    private CommandType getCommandType(int commandValue) {
        return CommandType.CHATING.getVlaue() == commandValue ? CommandType.CHATING :
                CommandType.CHATING_AT.getVlaue() == commandValue ? CommandType.CHATING_AT :
                        CommandType.JOIN_CHAT.getVlaue() == commandValue ? CommandType.JOIN_CHAT :
                                CommandType.QUIT_CHAT.getVlaue() == commandValue ? CommandType.QUIT_CHAT :
                                        CommandType.KICK_CHAT.getVlaue() == commandValue ? CommandType.KICK_CHAT :
                                                CommandType.DISSOLVE_CHAT.getVlaue() == commandValue ? CommandType.DISSOLVE_CHAT :
                                                        CommandType.INTERACTIVE_HANDLE.getVlaue() == commandValue ? CommandType.INTERACTIVE_HANDLE :
                                                                CommandType.CHANGE_TITLE.getVlaue() == commandValue ? CommandType.CHANGE_TITLE :
                                                                        CommandType.CHANGE_MEMBER_STATUS.getVlaue() == commandValue ? CommandType.CHANGE_MEMBER_STATUS :
                                                                                CommandType.CHANGE_TOP.getVlaue() == commandValue ? CommandType.CHANGE_TOP :
                                                                                        CommandType.CHANGE_SEARCHABLE.getVlaue() == commandValue ? CommandType.CHANGE_SEARCHABLE :
                                                                                                CommandType.CHANGE_DESC.getVlaue() == commandValue ? CommandType.CHANGE_DESC :
                                                                                                        CommandType.CHANGE_MANAGER_LEVEL.getVlaue() == commandValue ? CommandType.CHANGE_MANAGER_LEVEL :
                                                                                                                CommandType.NOTIFY.getVlaue() == commandValue ? CommandType.NOTIFY :
                                                                                                                        CommandType.SHAKE_NOTIFY.getVlaue() == commandValue ? CommandType.SHAKE_NOTIFY :
                                                                                                                                CommandType.SET_CHATING_READ.getVlaue() == commandValue ? CommandType.SET_CHATING_READ :
                                                                                                                                        CommandType.SET_CHAT_INTERACTIVE_READ.getVlaue() == commandValue ? CommandType.SET_CHAT_INTERACTIVE_READ :
                                                                                                                                                CommandType.SET_FRIEND_INTERACTIVE_READ.getVlaue() == commandValue ? CommandType.SET_FRIEND_INTERACTIVE_READ :
                                                                                                                                                        CommandType.TRANSFER_CHAT.getVlaue() == commandValue ? CommandType.TRANSFER_CHAT :
                                                                                                                                                                CommandType.INVIT.getVlaue() == commandValue ? CommandType.INVIT :
                                                                                                                                                                        CommandType.APPLY.getVlaue() == commandValue ? CommandType.APPLY :
                                                                                                                                                                                CommandType.ADD_FRIENDS.getVlaue() == commandValue ? CommandType.ADD_FRIENDS : CommandType.CHATING;
    }

    /**
     * Maps the protocol record type to the entity command type. Because equals is called on the
     * constant, a null type is handled without error. A null or unlisted type becomes CHATING, so
     * an entity from bulidMessageEntity never has a null command type.
     */
    public CommandEntityType getCommandEntityType(IcolleagueProtocol.MessageRecord.Type type) {
        return IcolleagueProtocol.MessageRecord.Type.Chating.equals(type) ? CommandEntityType.CHATING :
                IcolleagueProtocol.MessageRecord.Type.Chating_AT.equals(type) ? CommandEntityType.CHATING_AT :
                        IcolleagueProtocol.MessageRecord.Type.JoinChat.equals(type) ? CommandEntityType.JOIN_CHAT :
                                IcolleagueProtocol.MessageRecord.Type.QuitChat.equals(type) ? CommandEntityType.QUIT_CHAT :
                                        IcolleagueProtocol.MessageRecord.Type.KickChat.equals(type) ? CommandEntityType.KICK_CHAT :
                                                IcolleagueProtocol.MessageRecord.Type.Dissolve_Chat.equals(type) ? CommandEntityType.DISSOLVE_CHAT :
                                                        IcolleagueProtocol.MessageRecord.Type.InterActive_Handle.equals(type) ? CommandEntityType.INTERACTIVE_HANDLE :
                                                                IcolleagueProtocol.MessageRecord.Type.ChangeTitle.equals(type) ? CommandEntityType.CHANGE_TITLE :
                                                                        IcolleagueProtocol.MessageRecord.Type.ChangeMemberStatus.equals(type) ? CommandEntityType.CHANGE_MEMBER_STATUS :
                                                                                IcolleagueProtocol.MessageRecord.Type.ChangeTop.equals(type) ? CommandEntityType.CHANGE_TOP :
                                                                                        IcolleagueProtocol.MessageRecord.Type.ChangeSearchable.equals(type) ? CommandEntityType.CHANGE_SEARCHABLE :
                                                                                                IcolleagueProtocol.MessageRecord.Type.ChangeDesc.equals(type) ? CommandEntityType.CHANGE_DESC :
                                                                                                        IcolleagueProtocol.MessageRecord.Type.ChangeManagerLevel.equals(type) ? CommandEntityType.CHANGE_MANAGER_LEVEL :
                                                                                                                IcolleagueProtocol.MessageRecord.Type.Notify.equals(type) ? CommandEntityType.NOTIFY :
                                                                                                                        IcolleagueProtocol.MessageRecord.Type.ShakeNotify.equals(type) ? CommandEntityType.SHAKE_NOTIFY :
                                                                                                                                IcolleagueProtocol.MessageRecord.Type.SetChatingRead.equals(type) ? CommandEntityType.SET_CHATING_READ :
                                                                                                                                        IcolleagueProtocol.MessageRecord.Type.SetChatInterActiveRead.equals(type) ? CommandEntityType.SET_CHAT_INTERACTIVE_READ :
                                                                                                                                                IcolleagueProtocol.MessageRecord.Type.SetFriendInterActiveRead.equals(type) ? CommandEntityType.SET_FRIEND_INTERACTIVE_READ :
                                                                                                                                                        IcolleagueProtocol.MessageRecord.Type.Transfer_Chat.equals(type) ? CommandEntityType.TRANSFER_CHAT :
                                                                                                                                                                IcolleagueProtocol.MessageRecord.Type.Invit.equals(type) ? CommandEntityType.INVIT :
                                                                                                                                                                        IcolleagueProtocol.MessageRecord.Type.Apply.equals(type) ? CommandEntityType.APPLY :
                                                                                                                                                                                IcolleagueProtocol.MessageRecord.Type.AddFriends.equals(type) ? CommandEntityType.ADD_FRIENDS : CommandEntityType.CHATING;
    }
}
