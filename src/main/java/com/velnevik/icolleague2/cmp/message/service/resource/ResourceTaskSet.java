package com.velnevik.icolleague2.cmp.message.service.resource;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 资源任务集合：the tasks of one chat, run in the order they were added.
 */
public class ResourceTaskSet {
    private final Queue<ResourceTask> taskQueue = new ConcurrentLinkedQueue<ResourceTask>();

    public void addTask(ResourceTask task) {
        taskQueue.add(task);
    }

    public Queue<ResourceTask> getTaskQueue() {
        return taskQueue;
    }
}
