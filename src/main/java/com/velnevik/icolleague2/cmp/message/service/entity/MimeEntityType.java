/*
 * Assigns each content kind its stored integer: TEXT to LOCATION run 0 to 5, but EXPANDTEXT jumps
 * to 102, so the values are not contiguous.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * 消息内容类型：stored in messagetbl.mime_type and attachtbl.mime_type.
 */
public enum MimeEntityType {

    TEXT(0), AUDIO(1), IMAGE(2), VIDEO(3), APPLICATION(4), LOCATION(5), EXPANDTEXT(102);

    private int value;

    MimeEntityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

}
