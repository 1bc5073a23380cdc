package com.velnevik.icolleague2.icinit.util;

/**
 * 锁屏状态值，由ICLockManager.notifyAllListener交给各LockActionListener
 * (no caller names a state yet)
 */
public enum ICLockStatus {
}
