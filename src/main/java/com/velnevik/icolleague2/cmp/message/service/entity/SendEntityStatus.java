/*
 * Gives each send state its stored integer: 0 for failure, 1 for success and 2 while still
 * sending.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * 发送状态：stored in messagetbl.send_status.
 */
public enum SendEntityStatus {

    SEND_FAIL(0), SEND_SUCCESS(1), SENDING(2);

    private int value;

    SendEntityStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

}
