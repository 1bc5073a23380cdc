/*
 * Member states with the integers stored for them; OUT is 0 and NORMAL is 1, the reverse of their
 * ordinals.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * 成员活动状态：stored in chatmembertbl.active_status (1 normal, 0 out).
 */
public enum ActiveEntityStatus {

    NORMAL(1), OUT(0);

    private int value;

    ActiveEntityStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

}
