/*
 * Queues resource transfer tasks per chat and runs a dispatcher loop that hands them to pooled
 * workers, each on a new thread. Callers add tasks under a chat id. run polls every 100 ms and
 * takes the head of the priority chat's set if one is set, otherwise the oldest head across all
 * chats, then removes it and starts a free worker. The worker hands itself back through
 * taskFinishedListen, which is what frees it for the next task. Progress and completion go to the
 * observer given to init. init must run before tasks are added or the loop scans, since it creates
 * the map and the worker queue.
 */
package com.velnevik.icolleague2.utils.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ICResourceClient implements Runnable {


    private static final int THREAD_COUNT = 1;


    /**
     * Written by close from another thread and read by the dispatcher loop; volatile makes the
     * stop visible without holding the lock.
     */
    private volatile boolean isRunning;
    /**
     * Idle workers; init puts exactly one in, so at most one transfer runs at a time. A worker
     * leaves the queue when dispatched and returns in taskFinishedListen.
     */
    private ConcurrentLinkedQueue<ResourceTaskWorker> freeResourceTaskWorkerQueue;

    private NetResourceObserver netResourceObserver;


    private ICResourceControl iCResourceControl;

    private String sessionKey;
    /**
     * Chat whose tasks are served before any other; null means plain oldest-first order across
     * chats.
     */
    private String firstTaskChatId;


    /**
     * Pending tasks keyed by chat id; a plain HashMap, so every access to it goes through the
     * synchronized methods.
     */
    private HashMap<String, ResourceTaskSet> resourceTaskSetMap;


    @Override
    public void finalize() throws Throwable {
    }


    /**
     * Shares the lock with the dispatcher's map access. Tasks for one chat keep their insertion order in that
     * chat's set.
     */
    public synchronized void addTask(String chatId, ResourceTask task) {
        ResourceTaskSet resourceTaskSet = resourceTaskSetMap.get(chatId);
        if (resourceTaskSet == null) {
            ResourceTaskSet newTaskSet = new ResourceTaskSet();
            newTaskSet.addTask(task);
            resourceTaskSetMap.put(chatId, newTaskSet);
        } else {
            resourceTaskSet.addTask(task);
            resourceTaskSetMap.put(chatId, resourceTaskSet);
        }
    }

    public void close() {
        // Only stops the dispatcher loop, which notices within one 100 ms sleep; a transfer
        // already running on its worker thread carries on.
        isRunning = false;
    }


    public void init(NetResourceObserver netResourceObserver) {
        // Calling init again replaces the map and the worker queue, dropping any pending tasks and
        // idle workers.
        resourceTaskSetMap = new HashMap<String, ResourceTaskSet>();
        freeResourceTaskWorkerQueue = new ConcurrentLinkedQueue<ResourceTaskWorker>();
        freeResourceTaskWorkerQueue.add(new ResourceTaskWorker(this));
        this.netResourceObserver = netResourceObserver;

    }

    public void notifyProgress(ResourceTask resourceTask, float value) {
        // Called from worker threads; with no observer the update is simply dropped.
        if (netResourceObserver != null) {
            netResourceObserver.notifyProgress(resourceTask, value);
        }
    }

    private synchronized ResourceTask peekNextTask() {
        // Returns the next task without removing it, or null when nothing is pending.
        ResourceTask todoTask = null;

        if (firstTaskChatId != null) {
            ResourceTaskSet firstResourceTaskSet = resourceTaskSetMap.get(firstTaskChatId);
            if (firstResourceTaskSet != null) {
                todoTask = firstResourceTaskSet.getTaskQueue().peek();
            }
        }

        // 没有优先会话的任务时，取最早加入的任务
        if (todoTask == null) {
            Iterator<Map.Entry<String, ResourceTaskSet>> iter = resourceTaskSetMap.entrySet().iterator();
            long oldTime = 0;
            String taskKey = null;
            while (iter.hasNext()) {
                Map.Entry<String, ResourceTaskSet> entry = iter.next();
                ResourceTaskSet taskSet = entry.getValue();
                ResourceTask resourceTask = taskSet.getTaskQueue().peek();
                long time = resourceTask.getAdded().getTime();
                // Keeps the strictly earliest head, with 0 meaning none seen yet. Heads added at
                // 500, 300 and 300 ms give the 300 from whichever set the HashMap iterates first,
                // since later equal times are skipped.
                if (oldTime != 0 && time >= oldTime) continue;
                {
                    oldTime = time;
                    taskKey = entry.getKey();
                }

            }
            if (taskKey != null) {
                todoTask = resourceTaskSetMap.get(taskKey).getTaskQueue().peek();
            }

        }
        return todoTask;
    }

    /**
     * Drops the chat's set once its queue empties. This keeps every set in the map non-empty,
     * which the scan in peekNextTask relies on when it reads the head.
     */
    private synchronized void pullTodoTask(ResourceTask resourceTask) {
        ResourceTaskSet resourceTaskSet = resourceTaskSetMap.get(resourceTask.getChatId());
        resourceTaskSet.getTaskQueue().poll();
        if (resourceTaskSet.getTaskQueue().isEmpty()) {
            resourceTaskSetMap.remove(resourceTask.getChatId());
        }
    }

    public void removeFirstChatId() {
        // Puts the dispatcher back to oldest-first order across chats.
        firstTaskChatId = null;
    }


    @Override
    public void run() {


        isRunning = true;

        while (isRunning) {
            // Peek and remove are separate locked calls; this loop is the only caller of
            // pullTodoTask, so the peeked task is still the head of its chat's set when it is
            // pulled.
            ResourceTask todoTask = peekNextTask();
            // Waits until there is both a task and a free worker, rechecking every 100 ms; an
            // interrupt is only printed and the wait goes on.
            while (isRunning && (todoTask == null || freeResourceTaskWorkerQueue.isEmpty())) {
                try {
                    Thread.sleep(100);
                    todoTask = peekNextTask();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!isRunning) {
                break;
            }
            // Non-null because the wait saw the queue non-empty and only this thread takes from
            // it.
            ResourceTaskWorker taskWorker = freeResourceTaskWorkerQueue.poll();
            pullTodoTask(todoTask);
            taskWorker.setResourceTask(todoTask);
            // Each dispatch starts a fresh thread while the worker object itself is reused.
            new Thread(taskWorker).start();
        }

    }


    public void setFirstTaskChatId(String chatId) {
        this.firstTaskChatId = chatId;
    }

    public String getFirstTaskChatId() {
        return firstTaskChatId;
    }

    /**
     * Workers call this when a transfer ends, successful or not; putting the worker back is what
     * lets run dispatch the next task.
     */
    public void taskFinishedListen(ResourceTaskWorker taskWorker, ResourceTask task) {
        freeResourceTaskWorkerQueue.add(taskWorker);
        if (netResourceObserver != null) {
            netResourceObserver.notifyFinished(task);
        }
    }


}
