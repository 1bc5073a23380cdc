package com.velnevik.icolleague2.utils.cmp.message;

/**
 * 成员级别 (twin of the service's MemberEntityLevel: 1 owner, 2 admin, 3 member).
 */
public enum MemberLevel {

    OWNER(1), ADMIN(2), LEAGUER(3);

    private int value;

    MemberLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
