/*
 * Process-wide registry that routes resource task messages to observers. Observers are kept per
 * key built from an attachment id and a message id; registering and removing run under the
 * instance lock, while notifyObservers holds the lock only for the lookup and calls the observers
 * outside it.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 资源任务主题：observers register for one attachment of one message (the temporary attachment id
 * the task carries, and the message id) and hear of that task's progress and end.
 */
public class ResourceMessageSubject {
    private static ResourceMessageSubject instance;

    /**
     * Each list is a CopyOnWriteArrayList, so observers added or removed while notifyObservers
     * iterates do not disturb the running loop, which walks its own snapshot.
     */
    private final Map<String, List<IResourceObserver>> observers = new HashMap<String, List<IResourceObserver>>();

    private ResourceMessageSubject() {
    }

    public static synchronized ResourceMessageSubject getInstance() {
        if (instance == null) {
            instance = new ResourceMessageSubject();
        }
        return instance;
    }

    private String getKey(String attachId, String messageId) {
        // String concatenation turns a null id into "null", e.g. (null, "m1") gives "null_m1", so
        // a lookup with the same nulls still matches.
        return attachId + "_" + messageId;
    }

    public synchronized void addObserver(IResourceObserver observer, String attachId, String messageId) {
        if (observer == null) {
            return;
        }
        String key = getKey(attachId, messageId);
        List<IResourceObserver> list = observers.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<IResourceObserver>();
            observers.put(key, list);
        }
        // An observer already listed under the key is not added a second time; the check uses
        // equals.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(String attachId, String messageId) {
        observers.remove(getKey(attachId, messageId));
    }

    public synchronized void removeObserver(String attachId, String messageId, IResourceObserver observer) {
        List<IResourceObserver> list = observers.get(getKey(attachId, messageId));
        if (list != null) {
            list.remove(observer);
        }
    }

    public synchronized void clearAllObserver() {
        observers.clear();
    }

    /**
     * 通知观察者：by the task's temporary attachment id, else by its attachment id.
     */
    public void notifyObservers(ResourceMessage resourceMessage) {
        List<IResourceObserver> list;
        synchronized (this) {
            list = observers.get(getKey(resourceMessage.getTempAttachId(), resourceMessage.getMessageId()));
            if (list == null) {
                list = observers.get(getKey(resourceMessage.getAttachId(), resourceMessage.getMessageId()));
            }
        }
        if (list == null) {
            return;
        }
        // Observers run on the caller's thread without this subject's lock held, so other threads
        // can register or remove observers meanwhile.
        for (IResourceObserver observer : list) {
            observer.notifyMessage(resourceMessage);
        }
    }
}
