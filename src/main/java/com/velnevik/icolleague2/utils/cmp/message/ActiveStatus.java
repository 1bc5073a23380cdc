package com.velnevik.icolleague2.utils.cmp.message;

/**
 * 成员活动状态 (twin of the service's ActiveEntityStatus: 1 normal, 0 out).
 */
public enum ActiveStatus {

    NORMAL(1), OUT(0);

    private int value;

    ActiveStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
