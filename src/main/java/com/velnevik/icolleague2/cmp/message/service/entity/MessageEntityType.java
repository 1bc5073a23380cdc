/*
 * Maps each message kind to the integer kept in the message_type column; getValue returns that
 * number for storage.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * 消息类型：stored in messagetbl.message_type.
 */
public enum MessageEntityType {

    INFO(0), NOTIFY(1), COMMAND(2), INTERACTIVE(3);

    private int value;

    MessageEntityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

}
