/*
 * Holds one chat for the chat list and chat settings: the chat's own details, fields about a
 * message kept with it, counters, flags, and the open settings used by fixed top rows. Every field
 * has a plain getter and setter with no checks or defaults beyond Java's, so unset strings and
 * enums are null, numbers 0 and flags false. Because the class is Serializable, each field's type
 * must stay serializable.
 */
package com.velnevik.icolleague2.cmp.message.service.vo;

import java.io.Serializable;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageType;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;

/**
 * 界面会话：one chatroomtbl row as the chat list and the chat settings show it.
 */
public class ChatRoomUiVo implements Serializable {

    /**
     * Kept fixed so serialized copies still read back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String chatId;
    private String createrId;
    private String title;
    /**
     * Null until set; callers that switch on it must handle null first.
     */
    private ChatType chatType;
    /**
     * Stored as a long time value; 0 when never set.
     */
    private long lastAction;
    private boolean enabled;
    private String headPicPath;
    /**
     * Plain int with no bounds check; 0 when unset.
     */
    private int noticeCount;
    /**
     * Sender, content, send time, id and type of a message are kept with the chat, beside the
     * chat's own title and creator.
     */
    private String senderId;
    private String senderName;
    private String content;
    private long sendTime;
    private String messageId;
    private MessageType messageType;
    private String introduction;
    /**
     * Separate from visible below; the two flags are set and read independently.
     */
    private boolean outerVisible;
    /**
     * is_top as stored: above 0 means the chat is pinned.
     */
    private int top;
    /**
     * Creation time as a long, separate from lastAction and sendTime.
     */
    private long createTime;
    private MimeType mimeType;
    /**
     * Send status of that message; null until set.
     */
    private SendStatus sendStatus;
    private boolean visible;
    /**
     * Menu kept as a single string; its format is not parsed here.
     */
    private String menu;
    /**
     * Order value kept as a plain int; the class does no sorting by it.
     */
    private int orderNumber;
    /**
     * Unsent text for the chat; null until set.
     */
    private String draftContent;
    /**
     * These field names start with is, so the setters are setIsFeedback and setIsUnDisturb; code
     * that matches accessors by property name must use these names.
     */
    private boolean isFeedback;
    private boolean isUnDisturb;
    private String chatAtMessageId;
    /**
     * Kind of red dot as free text; no values are checked here.
     */
    private String redDotType;
    /**
     * Only the fixed top rows of the chat list (init-android.xml <chat><top-item>) have these:
     * how a tap opens them (open-browser, open-innerapp), the address and the app code.
     */
    private String openType;
    private String openUrl;
    private String appcode;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public long getLastAction() {
        return lastAction;
    }

    public void setLastAction(long lastAction) {
        this.lastAction = lastAction;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getHeadPicPath() {
        return headPicPath;
    }

    public void setHeadPicPath(String headPicPath) {
        this.headPicPath = headPicPath;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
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

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public boolean isOuterVisible() {
        return outerVisible;
    }

    public void setOuterVisible(boolean outerVisible) {
        this.outerVisible = outerVisible;
    }

    /**
     * Returns the stored int, not a boolean, so callers compare it with 0; e.g. 1 means pinned and
     * 0 means not.
     */
    public int isTop() {
        return top;
    }

    /**
     * Stores any int as given; nothing keeps it at 0 or 1.
     */
    public void setTop(int top) {
        this.top = top;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public MimeType getMimeType() {
        return mimeType;
    }

    public void setMimeType(MimeType mimeType) {
        this.mimeType = mimeType;
    }

    public SendStatus getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(SendStatus sendStatus) {
        this.sendStatus = sendStatus;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getMenu() {
        return menu;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getDraftContent() {
        return draftContent;
    }

    public void setDraftContent(String draftContent) {
        this.draftContent = draftContent;
    }

    public boolean isFeedback() {
        return isFeedback;
    }

    /**
     * Named setIsFeedback to match the isFeedback field.
     */
    public void setIsFeedback(boolean isFeedback) {
        this.isFeedback = isFeedback;
    }

    public boolean isUnDisturb() {
        return isUnDisturb;
    }

    public void setIsUnDisturb(boolean isUnDisturb) {
        this.isUnDisturb = isUnDisturb;
    }

    public String getChatAtMessageId() {
        return chatAtMessageId;
    }

    public void setChatAtMessageId(String chatAtMessageId) {
        this.chatAtMessageId = chatAtMessageId;
    }

    public String getRedDotType() {
        return redDotType;
    }

    public void setRedDotType(String redDotType) {
        this.redDotType = redDotType;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getAppcode() {
        return appcode;
    }

    public void setAppcode(String appcode) {
        this.appcode = appcode;
    }

}
