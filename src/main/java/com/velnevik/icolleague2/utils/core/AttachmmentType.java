package com.velnevik.icolleague2.utils.core;

/**
 * 附件类型, with the numbers of the protocol's AttachmmentType (sent as the upload's "type").
 */
public enum AttachmmentType {

    TEXT(1), AUDIO(2), IMAGE(3), VIDEO(4), APPLICATION(5), Location(100), RICHTEXT(102);

    private int value;

    AttachmmentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
