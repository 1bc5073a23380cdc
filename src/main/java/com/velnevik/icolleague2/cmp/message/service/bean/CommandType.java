/*
 * Lists the command codes carried by messages, grouped as chat, system, settings-change, notify,
 * mark-read, transfer/invite and friend commands, each paired with a fixed integer code.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

public enum CommandType {

    //普通消息
    CHATING(1), CHATING_AT(2),
    //系统消息
    JOIN_CHAT(100), QUIT_CHAT(101), KICK_CHAT(102), DISSOLVE_CHAT(103), INTERACTIVE_HANDLE(104),
    //系统通知设置
    CHANGE_TITLE(110), CHANGE_MEMBER_STATUS(111), CHANGE_TOP(112),
    CHANGE_SEARCHABLE(113), CHANGE_DESC(114), CHANGE_MANAGER_LEVEL(115),
    //通知
    NOTIFY(200), SHAKE_NOTIFY(201),
    //置已读
    SET_CHATING_READ(210), SET_CHAT_INTERACTIVE_READ(211), SET_FRIEND_INTERACTIVE_READ(212),
    //转移/邀请
    TRANSFER_CHAT(300), INVIT(301), APPLY(302),
    //添加好友
    ADD_FRIENDS(310);

    private int value;

    CommandType(int value) {
        this.value = value;
    }

    /**
     * Returns the fixed protocol code, for example 104 for INTERACTIVE_HANDLE, not the ordinal;
     * the codes have gaps between groups, so the ordinal cannot stand in for them.
     */
    public int getVlaue() {
        return this.value;
    }

}
