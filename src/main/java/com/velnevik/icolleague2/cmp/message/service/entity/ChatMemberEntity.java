/*
 * Serializable holder for one member of one chat, keyed by chatId and contactId. It has an
 * enum-typed role and active state, a last-action time, an outer flag and a display name.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

import java.io.Serializable;

/**
 * One row of chatmembertbl.
 */
public class ChatMemberEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String chatId;
    private String contactId;
    /**
     * level and activeStatus are enums whose getValue gives the stored integers, for example 2 for
     * ADMIN and 0 for OUT.
     */
    private MemberEntityLevel level;
    private ActiveEntityStatus activeStatus;
    /**
     * lastAction is a plain long and stays 0 until it is set.
     */
    private long lastAction;
    private boolean outer;
    private String userName;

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

    public MemberEntityLevel getLevel() {
        return level;
    }

    public void setLevel(MemberEntityLevel level) {
        this.level = level;
    }

    public ActiveEntityStatus getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(ActiveEntityStatus activeStatus) {
        this.activeStatus = activeStatus;
    }

    public long getLastAction() {
        return lastAction;
    }

    public void setLastAction(long lastAction) {
        this.lastAction = lastAction;
    }

    public void setOuter(boolean outer) {
        this.outer = outer;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
