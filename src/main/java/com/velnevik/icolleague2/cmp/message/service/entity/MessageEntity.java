/*
 * Serializable holder for one chat message, with a getter and setter per field. Besides the
 * message itself (id, type, content, send time, chat, sender), it carries send, command, handling,
 * ring-shake and download states as enums. It also holds the attachment's file fields next to
 * attachId, plus counters for notices and totals. Enum fields stay null, and booleans and numbers
 * stay false and 0, until they are set, so readers must handle unset states.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

import java.io.Serializable;

/**
 * One row of messagetbl as the store writes it (MessageFactory.buildContentValues).
 */
public class MessageEntity implements Serializable {

    /**
     * Fixed at 1; serialized copies load only while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String messageId;
    /**
     * messageType, ringShakeStatus, chatType, sendStatus, commandType, messageStatus,
     * downloadStatus and mimeType are object-typed enums, so each is null until set rather than
     * holding a default constant.
     */
    private MessageEntityType messageType;
    private String content;
    private long sendTime;
    private RingShakeEntityStatus ringShakeStatus;
    private String chatId;
    private ChatEntityType chatType;
    /**
     * attachId points to an attachment, and fileName, filePath, md5, voiceTime, mimeType and
     * fileSize hold the same kinds of values as AttachEntity, with the same types.
     */
    private String attachId;
    private String senderId;
    private SendEntityStatus sendStatus;
    /**
     * CommandEntityType codes are sparse, for example 210 for SET_CHATING_READ.
     */
    private CommandEntityType commandType;
    /**
     * With no import, MessageStatus here resolves to the type in this entity package, not
     * bean.MessageStatus.
     */
    private MessageStatus messageStatus;
    /**
     * read defaults to false, so a newly built entity counts as unread until setRead(true) is
     * called.
     */
    private boolean read;
    private String fileName;
    private String filePath;
    private String md5;
    private String voiceTime;
    private DownloadEntityStatus downloadStatus;
    private MimeEntityType mimeType;
    private String senderName;
    private int noticeCount;
    private int totalCount;
    /**
     * fileSize is a long, as in AttachEntity, whereas AttachBean carries the size as text.
     */
    private long fileSize;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public MessageEntityType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageEntityType messageType) {
        this.messageType = messageType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public RingShakeEntityStatus getRingShakeStatus() {
        return ringShakeStatus;
    }

    public void setRingShakeStatus(RingShakeEntityStatus ringShakeStatus) {
        this.ringShakeStatus = ringShakeStatus;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public ChatEntityType getChatType() {
        return chatType;
    }

    public void setChatType(ChatEntityType chatType) {
        this.chatType = chatType;
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public SendEntityStatus getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(SendEntityStatus sendStatus) {
        this.sendStatus = sendStatus;
    }

    public CommandEntityType getCommandType() {
        return commandType;
    }

    public void setCommandType(CommandEntityType commandType) {
        this.commandType = commandType;
    }

    public MessageStatus getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(MessageStatus messageStatus) {
        this.messageStatus = messageStatus;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(String voiceTime) {
        this.voiceTime = voiceTime;
    }

    public DownloadEntityStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadEntityStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public MimeEntityType getMimeType() {
        return mimeType;
    }

    public void setMimeType(MimeEntityType mimeType) {
        this.mimeType = mimeType;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

}
