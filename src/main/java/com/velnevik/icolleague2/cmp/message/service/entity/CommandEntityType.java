/*
 * Command codes a message row can carry, each paired with the integer stored for it. The values
 * are sparse and grouped, such as 1–2, 100–104, 110–115, 200–201, 210–212, 300–302 and 310, so
 * match them by value, not by ordinal.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * 命令类型：same codes as bean.CommandType; stored in messagetbl.command_type (-1 none).
 */
public enum CommandEntityType {

    CHATING(1), CHATING_AT(2),
    JOIN_CHAT(100), QUIT_CHAT(101), KICK_CHAT(102), DISSOLVE_CHAT(103), INTERACTIVE_HANDLE(104),
    CHANGE_TITLE(110), CHANGE_MEMBER_STATUS(111), CHANGE_TOP(112),
    CHANGE_SEARCHABLE(113), CHANGE_DESC(114), CHANGE_MANAGER_LEVEL(115),
    NOTIFY(200), SHAKE_NOTIFY(201),
    SET_CHATING_READ(210), SET_CHAT_INTERACTIVE_READ(211), SET_FRIEND_INTERACTIVE_READ(212),
    TRANSFER_CHAT(300), INVIT(301), APPLY(302),
    ADD_FRIENDS(310);

    private int value;

    CommandEntityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

}
