/*
 * Keeps listeners keyed by request class and passes each network result to the listeners
 * registered for the class of the request that produced it. Registration and lookup are
 * synchronized on the singleton. Notification walks an array copy of the listener list outside
 * that lock, so a listener may add or remove itself during a callback without disturbing the loop.
 */
package com.velnevik.icolleague2.utils.net;

import java.util.HashMap;
import java.util.Vector;

import okhttp3.Response;

public class NetWorkObserver {

    private static NetWorkObserver instance;
    /**
     * Each request class maps to its own listener list; a class with no registrations has no
     * entry, and lookups for it return null.
     */
    private HashMap<Class, Vector<NetWorkCallback>> obsMap;

    private NetWorkObserver() {
    }

    public synchronized static NetWorkObserver getInstance() {
        if (instance == null) {
            instance = new NetWorkObserver();
            // init runs under the same lock as creation, so obsMap exists before any caller
            // receives the instance.
            instance.init();
        }
        return instance;
    }

    private void init() {

        obsMap = new HashMap<>();

    }

    public synchronized void clearAllObserver() {
        if (obsMap != null) {
            obsMap.clear();
        }

    }

    /**
     * 添加观察者
     *
     * @param obj          观察者
     * @param requestClass 请求报告类名
     */
    public synchronized void addObserver(NetWorkCallback obj, Class requestClass) {
        Vector<NetWorkCallback> obsVector;// 观察者容器类
        if (obsMap.containsKey(requestClass)) {
            obsVector = obsMap.get(requestClass);
        } else {
            obsVector = new Vector<>();
        }
        // A listener already present for this class is not added twice, so it is notified once per
        // result.
        if (!obsVector.contains(obj)) {
            obsVector.add(obj);
            obsMap.put(requestClass, obsVector);
        }
    }

    /**
     * 移除观察者
     *
     * @param obj          观察者
     * @param requestClass 请求类名
     */
    public synchronized void removeObserver(NetWorkCallback obj, Class requestClass) {

        if (obsMap.containsKey(requestClass)) {
            Vector<NetWorkCallback> obsVector = obsMap.get(requestClass);
            if (obsVector != null && obsVector.contains(obj)) {
                // An emptied list stays in the map; the notifiers then skip it through their
                // isEmpty check.
                obsVector.remove(obj);
                obsMap.put(requestClass, obsVector);
            }

        }

    }

    /**
     * 通知观察者（成功刷新的方法）
     *
     * @param requestClass   请求类名
     * @param responseString 返回数据
     * @param args           自定义参数
     */
    public void successNotifyObserver(Class requestClass, String responseString, Response response, Object... args) {
        Vector<NetWorkCallback> obsVector;
        synchronized (this) {
            obsVector = obsMap.get(requestClass);
        }
        if (obsVector != null) {
            if (!obsVector.isEmpty()) {
                // Iterating over a snapshot lets a listener remove itself inside success;
                // listeners added meanwhile are not called for this result.
                for (NetWorkCallback obs : obsVector.toArray(new NetWorkCallback[0])) {
                    obs.success(responseString, response, args);
                }
            }
        }
    }

    /**
     * 通知观察者（失败刷新的方法）
     *
     * @param errorCode
     * @param message
     * @param args      自定义参数
     */
    public void failNotifyObserver(Class requestClass, int errorCode, String message, Object... args) {
        Vector<NetWorkCallback> obsVector;
        synchronized (this) {
            obsVector = obsMap.get(requestClass);
        }
        if (obsVector != null) {
            if (!obsVector.isEmpty()) {
                // An exception from one listener stops the remaining ones and propagates to the
                // caller, which in NetWork catches it.
                for (NetWorkCallback obs : obsVector.toArray(new NetWorkCallback[0])) {
                    obs.fail(errorCode, message, args);

                }
            }

        }
    }
}
