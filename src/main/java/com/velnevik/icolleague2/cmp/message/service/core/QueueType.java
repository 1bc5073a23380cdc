package com.velnevik.icolleague2.cmp.message.service.core;

/**
 * 发送队列类型：FIRST goes before NORMAL.
 */
public enum QueueType {
    FIRST, NORMAL
}
