package com.velnevik.icolleague2.utils.cmp.message;

/**
 * 消息内容类型 for the UI, with the codes of the service's MimeEntityType.
 */
public enum MimeType {

    TEXT(0), AUDIO(1), IMAGE(2), VIDEO(3), APPLICATION(4), LOCATION(5), EXPANDTEXT(102);

    private int value;

    MimeType(int value) {
        this.value = value;
    }

    public int getVlaue() {
        return value;
    }
}
