/*
 * Schedules resource tasks grouped by chat and runs them with a small pool of reusable workers.
 * Callers queue tasks per chat through addTask, and the run loop on its own thread picks the next
 * task with peekNextTask, removes it with pullTodoTask and starts a worker on a new thread.
 * Workers report back through notifyProgress and taskFinishedListen, which forward to the owning
 * ICResourceControl and return the worker to the free queue. init and setICResourceControl must be
 * called before run starts or tasks are added.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ICResourceClient implements Runnable {

    /**
     * Workers not currently running a task; init puts two here, so at most two tasks run at once,
     * and a worker comes back only through taskFinishedListen.
     */
    private ConcurrentLinkedQueue<ResourceTaskWorker> freeResourceTaskWorkerQueue;
    /**
     * Pending tasks per chat, touched by addTask callers and the dispatcher thread, so it is only
     * used inside synchronized methods; a chat's entry is dropped once its queue empties.
     */
    private HashMap<String, ResourceTaskSet> resourceTaskSetMap;//key:chatId
    private volatile boolean isRunning;
    private ICResourceControl iCResourceControl;
    /**
     * Chat whose queued tasks are served before any other chat's, whatever their age; null means
     * plain oldest-first order.
     */
    private String firstTaskChatId;

    @Override
    public void finalize() throws Throwable {

    }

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

    /**
     * 关闭如此服务
     */
    public void close() {
        // Only stops dispatch: the run loop exits at its next check, while workers already started
        // keep running.
        isRunning = false;
    }

    public void init() {

        resourceTaskSetMap = new HashMap<>();

        freeResourceTaskWorkerQueue = new ConcurrentLinkedQueue<>();
        freeResourceTaskWorkerQueue.add(new ResourceTaskWorker(this));
        freeResourceTaskWorkerQueue.add(new ResourceTaskWorker(this));
    }

    public void notifyProgress(ResourceTask resourceTask, float progress) {
        iCResourceControl.notifyProgress(resourceTask, progress);

    }

    /**
     * Returns the next task without removing it, or null when nothing is queued. The prioritized
     * chat's head wins if present; otherwise the head with the earliest added time across all
     * chats. Example: heads added at 500, 300 and 300 ms give the first 300 met in iteration
     * order, since a tie does not replace the current pick.
     */
    private synchronized ResourceTask peekNextTask() {

        ResourceTask todoTask = null;

        if (firstTaskChatId != null) {
            ResourceTaskSet firstResourceTaskSet = resourceTaskSetMap.get(firstTaskChatId);
            if (firstResourceTaskSet != null) {
                todoTask = firstResourceTaskSet.getTaskQueue().peek();
            }
        }

        if (todoTask == null) {
            Iterator<Map.Entry<String, ResourceTaskSet>> iter = resourceTaskSetMap.entrySet().iterator();
            // Zero also means nothing has been picked yet, so the first entry seen is always
            // taken.
            long oldTime = 0;
            String taskKey = null;
            while (iter.hasNext()) {
                Map.Entry<String, ResourceTaskSet> entry = iter.next();
                ResourceTaskSet taskSet = entry.getValue();
                ResourceTask resourceTask = taskSet.getTaskQueue().peek();
                long time = resourceTask.getAdded().getTime();
                if (oldTime != 0 && time >= oldTime) {
                    continue;
                } else {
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
     * Removes the head of the task's chat queue, which is expected to be the task just peeked; the
     * lookup uses the task's own chatId, so it must equal the key the task was queued under.
     */
    private synchronized void pullTodoTask(ResourceTask resourceTask) {
        ResourceTaskSet resourceTaskSet = resourceTaskSetMap.get(resourceTask.getChatId());
        resourceTaskSet.getTaskQueue().poll();

        // Dropping the empty set keeps peekNextTask from meeting a chat with no head task.
        if (resourceTaskSet.getTaskQueue().isEmpty()) {
            resourceTaskSetMap.remove(resourceTask.getChatId());
        }
    }

    public void removeFirstChatId() {
        firstTaskChatId = null;
    }

    @Override
    public void run() {

        // Set here, so a close() that happens before this thread begins does not stop it.
        isRunning = true;
        while (true) {

            if (!isRunning) {
                break;
            } else {
                ResourceTask todoTask = peekNextTask();
                // Polls every 100 ms until there is both a task and a free worker, checking
                // isRunning each round.
                while (isRunning && (todoTask == null || freeResourceTaskWorkerQueue.isEmpty())) {

                    try {
                        Thread.sleep(100);
                        todoTask = peekNextTask();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                if (!isRunning) {
                    break;
                }

                ResourceTaskWorker taskWorker = freeResourceTaskWorkerQueue.poll();
                // Removed from the map before the worker starts, so the next peek cannot hand out
                // the same task again.
                pullTodoTask(todoTask);
                taskWorker.setResourceTask(todoTask);
                // Each task gets a new thread; the worker object itself is reused.
                new Thread(taskWorker).start();

            }

        }
    }

    public void setFirstTaskChatId(String chatId) {
        this.firstTaskChatId = chatId;
    }

    public String getFirstTaskChatId() {
        return this.firstTaskChatId;
    }

    public void setICResourceControl(ICResourceControl iCResourceControl) {

        this.iCResourceControl = iCResourceControl;
    }

    /**
     * The worker is put back before the listener is told, so the dispatcher can reuse it right
     * away.
     */
    public void taskFinishedListen(ResourceTaskWorker taskWorker, ResourceTask task) {
        freeResourceTaskWorkerQueue.add(taskWorker);
        iCResourceControl.notifyFinished(task);


    }
}
