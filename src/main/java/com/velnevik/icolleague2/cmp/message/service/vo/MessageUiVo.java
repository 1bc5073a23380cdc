/*
 * Holds one message for the chat screens, from identity and content through chat, sender, send and
 * read state to attachment details and counts, each field behind a plain getter and setter with no
 * checks. Because it is Serializable, it can be written out whole: the public currentTime field
 * goes with it, but the transient uploadTask is left out and reads back as null. Unset strings and
 * enums are null, numbers 0 and flags false.
 */
package com.velnevik.icolleague2.cmp.message.service.vo;

import java.io.Serializable;
import com.velnevik.icolleague2.cmp.message.service.bean.CommandType;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageType;
import com.velnevik.icolleague2.cmp.message.service.bean.RingShakeStatus;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTask;
import com.velnevik.icolleague2.utils.cmp.clouddisk.DownloadStatus;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;

/**
 * 界面消息：one message as the chat screens show it (built from messagetbl or from a server record).
 */
public class MessageUiVo implements Serializable {

    /**
     * Kept fixed so serialized copies still read back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 界面刷新时间 of the row.
     */
    public long currentTime;
    /**
     * 上传任务 of a message being sent with an attachment; not kept when the object is serialized.
     */
    public transient ResourceTask uploadTask;

    private String messageId;
    private String tempMessageId;
    private MessageType messageType;
    private String content;
    private String contentFormat;
    /**
     * Send time as a long; 0 when unset.
     */
    private long sendTime;
    /**
     * Null until set; callers reading it must handle null.
     */
    private RingShakeStatus ringShakeStatus;
    private String chatId;
    private ChatType chatType;
    /**
     * Attachment id. The attachment's name, path, checksum, voice length, size and download state
     * are held in this object as well, so one object carries a message together with its file.
     */
    private String attachId;
    private String senderId;
    private SendStatus sendStatus;
    private CommandType commandType;
    /**
     * Plain int status, unlike the enum sendStatus; this class gives its values no meaning.
     */
    private int messageStatus;
    /**
     * Primitive flag, so a message is unread until setRead(true) is called.
     */
    private boolean read;
    private String fileName;
    private String filePath;
    private String md5;
    /**
     * Voice length kept as text, not a number.
     */
    private String voiceTime;
    /**
     * Size as a long; 0 when unset.
     */
    private long fileSize;
    /**
     * Uses DownloadStatus, a different type from the DownloadEntityStatus of AttachUiVo, so
     * copying between the two needs a conversion.
     */
    private DownloadStatus downloadStatus;
    private MimeType mimeType;
    private String senderName;
    /**
     * The two counts are separate ints with no relation enforced; e.g. totalCount can be set below
     * noticeCount.
     */
    private int noticeCount;
    private int totalCount;
    /**
     * The field name starts with is, so the setter is setIsAudioRead and the getter is
     * isAudioRead.
     */
    private boolean isAudioRead;
    private String title;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setTempMessageId(String tempMessageId) {
        this.tempMessageId = tempMessageId;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentFormat(String contentFormat) {
        this.contentFormat = contentFormat;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public RingShakeStatus getRingShakeStatus() {
        return ringShakeStatus;
    }

    public void setRingShakeStatus(RingShakeStatus ringShakeStatus) {
        this.ringShakeStatus = ringShakeStatus;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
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

    public SendStatus getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(SendStatus sendStatus) {
        this.sendStatus = sendStatus;
    }

    public CommandType getCommandType() {
        return commandType;
    }

    public void setCommandType(CommandType commandType) {
        this.commandType = commandType;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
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

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Null until setDownloadStatus is called.
     */
    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public MimeType getMimeType() {
        return mimeType;
    }

    public void setMimeType(MimeType mimeType) {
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

    /**
     * Separate from the read flag: each is set on its own.
     */
    public boolean isAudioRead() {
        return isAudioRead;
    }

    public void setIsAudioRead(boolean isAudioRead) {
        this.isAudioRead = isAudioRead;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
