/*
 * Holds four lock-free concurrent queues of untyped objects, created once and shared process-wide.
 * Callers fetch a queue and offer to it or poll it directly, and clearQueueMessage empties all
 * four.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 队列上下文：the two request queues (first, normal) the sender drains and the two response queues
 * the dispatcher drains. Filled and emptied by different threads.
 */
public class QueueContext {
    private static QueueContext instance;

    /**
     * The element type is Object, so producers and consumers must agree on what goes into each
     * queue.
     */
    private final Queue<Object> firstRequestQueue = new ConcurrentLinkedQueue<Object>();
    private final Queue<Object> normalRequestQueue = new ConcurrentLinkedQueue<Object>();
    private final Queue<Object> firstResponseQueue = new ConcurrentLinkedQueue<Object>();
    private final Queue<Object> normalResponseQueue = new ConcurrentLinkedQueue<Object>();

    private QueueContext() {
    }

    public static synchronized QueueContext getInstance() {
        if (instance == null) {
            instance = new QueueContext();
        }
        return instance;
    }

    public Queue<Object> getFirstRequestQueue() {
        return firstRequestQueue;
    }

    public Queue<Object> getNormalRequestQueue() {
        return normalRequestQueue;
    }

    public Queue<Object> getFirstResponseQueue() {
        return firstResponseQueue;
    }

    public Queue<Object> getNormalResponseQueue() {
        return normalResponseQueue;
    }

    /**
     * 清除所有队列消息
     */
    public void clearQueueMessage() {
        // Each queue is cleared separately, not atomically across the four, so an item offered
        // concurrently may survive in one of them.
        firstRequestQueue.clear();
        normalRequestQueue.clear();
        firstResponseQueue.clear();
        normalResponseQueue.clear();
    }
}
