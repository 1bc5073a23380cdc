/*
 * Maps each message category to a fixed integer code from 0 to 3.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

public enum MessageType {

/**
     * 普通消息类型
     */
    INFO(0),

    /**
     * 通知消息类型
     */
    NOTIFY(1),

    /**
     * 命令消息类型
     */
    COMMAND(2),

    /**
     * 互动消息类型
     */
    INTERACTIVE(3);

    private int value;
    MessageType(int value) {
        this.value = value;
    }

    /**
     * Returns the declared code, which for this enum happens to match the ordinal.
     */
    public int getVlaue() {
        return this.value;
    }

}
