/*
 * Send states with stored codes whose order differs from the declaration order.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * @Title: 消息发送状态
 */
public enum SendStatus {
    /**
     * 发送失败
     */
    SEND_FAIL(0),
    /**
     * 发送中
     */
    SENDING(2),
    /**
     * 发送成功
     */
    SEND_SUCCESS(1);

    /**
     * SENDING is declared second but stores 2 while SEND_SUCCESS stores 1, so callers must use
     * getVlaue() rather than ordinal() for the stored code.
     */
    private int value;
    SendStatus(int value) {
        this.value = value;
    }

    public int getVlaue() {
        return this.value;
    }
}
