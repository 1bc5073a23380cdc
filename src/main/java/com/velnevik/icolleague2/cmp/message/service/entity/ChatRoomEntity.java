/*
 * Holds one chat room's data as a serializable record. It covers the room's identity and creator,
 * a set of message fields (sender, content, time, id, message and MIME type, send status), display
 * settings such as title, picture, order and visibility, and the member list. Every property is a
 * plain private field paired with a getter and setter. Each setter stores the value as given and
 * each getter returns it unchanged, with no validation or side effects. Unset fields keep Java
 * defaults: null for objects, 0 for numbers, false for booleans.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.io.Serializable;
import java.util.List;

public class ChatRoomEntity implements Serializable{

	/**
	 * Fixed serialization id, so streams written by one build of this class still read back while
	 * the id stays the same.
	 */
	private static final long serialVersionUID = -5095816294242946734L;
	
	private String chatId;
	
	private String createrId;
	
	private String senderId;
	
	private String senderName;
	
	private String content;
	
	private long sendTime;
	
	private String messageId;
	
	private String title;
	
	private ChatEntityType chatType;
	
	private MessageEntityType messageType;
	
	private String introduction;
	
	private boolean enabled ;
	
	private boolean isOuterVisible;
	
	/**
	 * Kept as an int rather than a boolean, so the isTop() getter returns the stored number
	 * itself; the shown code gives no meaning to particular values.
	 */
	private int isTop;
	
	private int noticeCount;
	
	private MimeEntityType mimeType;
	
	private String headPicPath;
	
	private long createTime;
	
	private boolean isVisible;
	
	private long lastAction;
	
	/**
	 * Serializing this entity also serializes this list, so the list and every element in it must
	 * be serializable at that point or writing the object fails.
	 */
	private List<IcolleagueProtocol.ChatMember> member;
	
	private String menu;
	
	private int orderNumber;
	
	private boolean isFeedback;

	//聊天是都免打扰
	private boolean isUnDisturb;
	private String chatAtMessageId;
	
	
	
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

	public ChatEntityType getChatType() {
		return chatType;
	}

	public void setChatType(ChatEntityType chatType) {
		this.chatType = chatType;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getNoticeCount() {
		return noticeCount;
	}

	public void setNoticeCount(int noticeCount) {
		this.noticeCount = noticeCount;
	}

	/**
	 * Static accessor for the serialization id; it reads the constant and touches no instance
	 * state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getSenderId() {
		return senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getContent() {
		return content;
	}

	public long getSendTime() {
		return sendTime;
	}

	public String getMessageId() {
		return messageId;
	}

	public MessageEntityType getMessageType() {
		return messageType;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setMessageType(MessageEntityType messageType) {
		this.messageType = messageType;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public boolean isOuterVisible() {
		return isOuterVisible;
	}

	public void setOuterVisible(boolean isOuterVisible) {
		this.isOuterVisible = isOuterVisible;
	}

	/**
	 * Despite the "is" prefix, this returns the int stored by setTop, not a boolean.
	 */
	public int isTop() {
		return isTop;
	}

	public void setTop(int isTop) {
		this.isTop = isTop;
	}

	public String getHeadPicPath() {
		return headPicPath;
	}

	public void setHeadPicPath(String headPicPath) {
		this.headPicPath = headPicPath;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public MimeEntityType getMimeType() {
		return mimeType;
	}

	public void setMimeType(MimeEntityType mimeType) {
		this.mimeType = mimeType;
	}

	public SendEntityStatus getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(SendEntityStatus sendStatus) {
		this.sendStatus = sendStatus;
	}

	/**
	 * Declared after its accessors; Java allows this, so the field's position has no effect on the
	 * getter and setter above.
	 */
	private SendEntityStatus sendStatus;
	
	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public long getLastAction() {
		return lastAction;
	}

	public void setLastAction(long lastAction) {
		this.lastAction = lastAction;
	}

	public List<IcolleagueProtocol.ChatMember> getMember() {
		return member;
	}

	/**
	 * Stores the caller's list object itself, not a copy, so later changes to that list show
	 * through getMember.
	 */
	public void setMember(List<IcolleagueProtocol.ChatMember> member) {
		this.member = member;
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

	public boolean isFeedback() {
		return isFeedback;
	}

	/**
	 * The setter is named setIsFeedback while the getter is isFeedback, so code that looks up
	 * accessors by name must use these exact names.
	 */
	public void setIsFeedback(boolean isFeedback) {
		this.isFeedback = isFeedback;
	}

	public boolean isUnDisturb() {
		return isUnDisturb;
	}

	/**
	 * Same naming split as the feedback flag: setIsUnDisturb writes the value that isUnDisturb
	 * reads.
	 */
	public void setIsUnDisturb(boolean isUnDisturb) {
		this.isUnDisturb = isUnDisturb;
	}

	public String getChatAtMessageId() {
		return chatAtMessageId;
	}

	public void setChatAtMessageId(String chatAtMessageId) {
		this.chatAtMessageId = chatAtMessageId;
	}
}
