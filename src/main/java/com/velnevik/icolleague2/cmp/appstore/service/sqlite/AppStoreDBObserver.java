/*
 * Keeps a list of change listeners for each database name and calls each listener's onChange when
 * that name is notified. A single shared instance owns the map, which getInstance creates together
 * with it.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import com.velnevik.icolleague2.cmp.appstore.service.IAppStoreDBObserver;

import java.util.HashMap;
import java.util.Vector;

/**
 * 数据库变更postnotice实现类
 */
public class AppStoreDBObserver {
	private static AppStoreDBObserver instance;
	private HashMap<String, Vector<IAppStoreDBObserver>> obsMap;

	private AppStoreDBObserver() {
	}

	public synchronized static AppStoreDBObserver getInstance() {
		if (instance == null) {
			instance = new AppStoreDBObserver();
			instance.init();
		}
		return instance;
	}

	private void init() {
		obsMap = new HashMap<String, Vector<IAppStoreDBObserver>>();
	}

	/**
	 * A listener already registered under the name is not added again, so repeated calls have no
	 * further effect.
	 */
	public synchronized void addObserver(IAppStoreDBObserver obs, String dbName) {
		Vector<IAppStoreDBObserver> obsVector;
		if (obsMap.containsKey(dbName)) {
			obsVector = obsMap.get(dbName);
		} else {
			obsVector = new Vector<IAppStoreDBObserver>();
		}
		if (!obsVector.contains(obs)) {
			obsVector.add(obs);
			obsMap.put(dbName, obsVector);
		}
	}

	public void removeObserver(IAppStoreDBObserver obs, String dbName) {
		if (obsMap.containsKey(dbName)) {
			Vector<IAppStoreDBObserver> obsVector = obsMap.get(dbName);
			if (obsVector != null) {
				if (obsVector.contains(obs)) {
					obsVector.remove(obs);
					obsMap.put(dbName, obsVector);
				}
			}
		}

	}

	/**
	 * Listeners are called in the order they were added, on the caller's thread. Names with no
	 * listeners are ignored.
	 */
	public void notifyObserver(String dbName) {
		if (obsMap.containsKey(dbName)) {
			Vector<IAppStoreDBObserver> obsVector = obsMap.get(dbName);
			if (!obsVector.isEmpty()) {
				for (IAppStoreDBObserver obs : obsVector)
					obs.onChange();
			}
		}
	}
}
