/*
 * Keeps one process-wide map from each protocol message type to its observers and forwards a
 * message to every observer of its type. Registration, removal and lookup hold the instance lock,
 * but delivery runs outside it over a copy-on-write list. An observer can therefore add or remove
 * observers while being called without blocking or breaking the loop, and such changes apply from
 * the next message.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 消息主题：observers register for a message type and get every processed message of that type.
 */
public class MessageSubject {
    private static MessageSubject instance;

    /**
     * This is a plain HashMap, so every access goes through the instance lock.
     */
    private final Map<IcolleagueProtocol.MSG, List<IMessageObserver>> observers =
            new HashMap<IcolleagueProtocol.MSG, List<IMessageObserver>>();

    private MessageSubject() {
    }

    public static synchronized MessageSubject getInstance() {
        if (instance == null) {
            instance = new MessageSubject();
        }
        return instance;
    }

    public synchronized void addObserver(IMessageObserver observer, IcolleagueProtocol.MSG type) {
        if (observer == null || type == null) {
            return;
        }
        List<IMessageObserver> list = observers.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<IMessageObserver>();
            observers.put(type, list);
        }
        // Registering the same observer twice for a type is ignored, so it is called once per
        // message.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(IMessageObserver observer, IcolleagueProtocol.MSG type) {
        List<IMessageObserver> list = observers.get(type);
        if (list != null) {
            list.remove(observer);
        }
    }

    public synchronized void clearAllObserver() {
        // Drops every list; a notify already in progress keeps iterating the list it fetched
        // before the clear.
        observers.clear();
    }

    /**
     * 通知所有注册了该消息类型的观察者
     */
    public void notifyObservers(IcolleagueProtocol.Message message) {
        if (message == null) {
            return;
        }
        List<IMessageObserver> list;
        synchronized (this) {
            list = observers.get(message.getType());
        }
        if (list == null) {
            return;
        }
        for (IMessageObserver observer : list) {
            observer.receive(message);
        }
    }
}
