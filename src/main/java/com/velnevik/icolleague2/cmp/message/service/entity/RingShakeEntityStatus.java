/*
 * Assigns each ring and vibration setting the integer that getValue returns for storage in
 * ring_shake_status.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * 铃声震动状态：stored in messagetbl.ring_shake_status.
 */
public enum RingShakeEntityStatus {

    DEFAULT(0), RING(1), SHAKE(2), SHAKE_AND_RING(3);

    private int value;

    RingShakeEntityStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

}
