/*
 * Describes one member of a chat for display: which chat and contact it links, the user and
 * contact names, role level, activity status, last-action time and an outer flag. getUserId and
 * getMemberLevel read the same fields as getContactId and getLevel, so setting contactId or level
 * changes both getters of each pair. The enums give the integer codes through getValue.
 */
package com.velnevik.icolleague2.utils.cmp.message;

import java.io.Serializable;

/**
 * 会话成员 (a row of chatmembertbl for the UI).
 */
public class ChatMemberVo implements Serializable {

    /**
     * Fixed so that a serialized member stays readable after compatible changes.
     */
    private static final long serialVersionUID = 1L;

    private String chatId;
    private String contactId;
    private String userName;
    private String contactName;
    /**
     * Both enums are null until set; getValue gives the stored integer code, e.g. ADMIN is 2 and
     * OUT is 0.
     */
    private MemberLevel level;
    private ActiveStatus activeStatus;
    private long lastAction;
    private boolean outer;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    /** The member's user id (its contact id). */
    public String getUserId() {
        return contactId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public MemberLevel getLevel() {
        return level;
    }

    public void setLevel(MemberLevel level) {
        this.level = level;
    }

    /**
     * Returns the same field as getLevel; either getter sees a change made through setLevel.
     */
    public MemberLevel getMemberLevel() {
        return level;
    }

    public ActiveStatus getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(ActiveStatus activeStatus) {
        this.activeStatus = activeStatus;
    }

    public long getLastAction() {
        return lastAction;
    }

    public void setLastAction(long lastAction) {
        this.lastAction = lastAction;
    }

    /**
     * Returns false until setOuter(true) is called.
     */
    public boolean getIsOuter() {
        return outer;
    }

    public void setOuter(boolean outer) {
        this.outer = outer;
    }
}
