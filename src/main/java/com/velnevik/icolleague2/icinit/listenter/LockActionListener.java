package com.velnevik.icolleague2.icinit.listenter;

import com.velnevik.icolleague2.icinit.util.ICLockStatus;

/**
 * 锁屏动作监听器，锁屏状态改变时由ICLockManager通知
 */
public interface LockActionListener {

    /**
     * 锁屏状态发生改变
     * @param lockStatus 锁屏状态值
     */
    void onLockAction(ICLockStatus lockStatus);
}
