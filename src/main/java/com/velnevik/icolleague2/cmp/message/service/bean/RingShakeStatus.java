/*
 * Maps ring and vibrate settings to codes 0 to 3, where 3 is the combination of ring and vibrate.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * @Title 铃声震动状态
 */
public enum RingShakeStatus {
/**
     * 默认
     */
    DEFAULT(0),
    /**
     * 铃声
     */
    RING(1),
    /**
     * 震动
     */
    SHAKE(2),
    /**
     * 铃声+震动
     */
    SHAKE_AND_RING(3);

    private int value;
    RingShakeStatus(int value) {
        this.value = value;
    }

    public int getVlaue() {
        return this.value;
    }

}
