/*
 * Member roles with stored integers starting at 1: OWNER 1, ADMIN 2, LEAGUER 3, each one above its
 * ordinal.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * 成员级别：stored in chatmembertbl.member_level.
 */
public enum MemberEntityLevel {

    OWNER(1), ADMIN(2), LEAGUER(3);

    private int value;

    MemberEntityLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

}
