/*
 * Holds what the chat list shows for one conversation: identity, type and creator, title,
 * introduction and avatar, timestamps and unread count, the last message's sender and content, pin
 * order, display flags, a draft and a do-not-disturb flag. The five last-message values are both
 * public fields and properties, but each pair is one field, so a direct write and a setter write
 * give the same result. Two setters, setSenderId and setSender_id, write the one sender field, so
 * either spelling fills it. There is no logic beyond storage: nothing here sorts, derives or
 * validates values, and callers compute sortKey and showIndex.
 */
package com.velnevik.icolleague2.utils.cmp.message;

import java.io.Serializable;

/**
 * 会话 (a row of the chat list, read by ChatFactory.setChatRoomVo). The last message's content,
 * time, id, type and @-message id are public fields as well as properties; sortKey and showIndex
 * serve the letter-index lists.
 */
public class ChatRoomVo implements Serializable {

    /**
     * Fixed so that a serialized chat stays readable after compatible edits.
     */
    private static final long serialVersionUID = 1L;

    /** 排序字母（拼音首字母，"Z#" 排最后） */
    public String sortKey;
    /** 是否显示分组字母 */
    public boolean showIndex;
    /**
     * Written directly by some code and through setSendTime by other code; both paths reach this
     * one field, and its accessors add no logic.
     */
    public long sendTime;
    public String content;
    public String messageId;
    /**
     * null until set; the integer code comes from MimeType.getVlaue, e.g. IMAGE gives 2.
     */
    public MimeType mimeType;
    public String chatAtMessageId;
    private String chatId;
    private ChatType chatType;
    private String createrId;
    private String title;
    /**
     * lastAction, createTime and sendTime are plain longs that default to 0 when unset, and this
     * class does not convert them.
     */
    private long lastAction;
    /**
     * Defaults to 0, so a chat built without a count shows no unread notices.
     */
    private int noticeCount;
    private String headPicPath;
    private String senderName;
    private String introduction;
    private long createTime;
    private String menu;
    private int orderNumber;
    private String redDotType;
    private String senderId;
    /**
     * An int, not a flag: isTop returns this stored number, so callers test it against 0 rather
     * than treating it as a boolean.
     */
    private int top;
    private boolean enabled;
    /**
     * enabled, visible and outerVisible default to false, so a chat built without setting them
     * reads as disabled and hidden.
     */
    private boolean visible;
    private boolean outerVisible;
    private String draft;
    /**
     * Exposed through isFeedback and setIsFeedback; the flag defaults to false.
     */
    private boolean isFeedback;
    private boolean isUnDisturb;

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

    public long getLastAction() {
        return lastAction;
    }

    public void setLastAction(long lastAction) {
        this.lastAction = lastAction;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public String getHeadPicPath() {
        return headPicPath;
    }

    public void setHeadPicPath(String headPicPath) {
        this.headPicPath = headPicPath;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public String getRedDotType() {
        return redDotType;
    }

    public void setRedDotType(String redDotType) {
        this.redDotType = redDotType;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    /**
     * Same effect as setSenderId: both assign senderId, so the later call wins.
     */
    public void setSender_id(String senderId) {
        this.senderId = senderId;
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

    public MimeType getMimeType() {
        return mimeType;
    }

    public void setMimeType(MimeType mimeType) {
        this.mimeType = mimeType;
    }

    public String getChatAtMessageId() {
        return chatAtMessageId;
    }

    public void setChatAtMessageId(String chatAtMessageId) {
        this.chatAtMessageId = chatAtMessageId;
    }

    /** 置顶序号（0 为不置顶） */
    public int isTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isOuterVisible() {
        return outerVisible;
    }

    public void setOuterVisible(boolean outerVisible) {
        this.outerVisible = outerVisible;
    }

    /** 草稿 */
    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public boolean isFeedback() {
        return isFeedback;
    }

    public void setIsFeedback(boolean isFeedback) {
        this.isFeedback = isFeedback;
    }

    /** 消息免打扰 */
    public boolean isUnDisturb() {
        return isUnDisturb;
    }

    public void setIsUnDisturb(boolean isUnDisturb) {
        this.isUnDisturb = isUnDisturb;
    }
}
