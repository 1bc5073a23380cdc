package com.velnevik.icolleague2.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Connectivity receiver (registered by the main screen for CONNECTIVITY_ACTION) that hands each
 * change of the network type to the registered screens: onChange(WIFI, MOBILE, NONE, old, new).
 */
public class XhbNetCheckReceiver extends BroadcastReceiver {
	public static final int NET_NONE = 0;
	public static final int NET_WIFI = 1;
	public static final int NET_MOBILE = 2;
	/** Before the first broadcast the status is unknown, so the first one is always handed on. */
	private static final int NET_UNKNOWN = -1;

	private static XhbNetCheckReceiver instance;
	private final List<OnNetWorkChange> listeners = new ArrayList<>();
	private int status = NET_UNKNOWN;

	public static synchronized XhbNetCheckReceiver getInstance() {
		if (instance == null) {
			instance = new XhbNetCheckReceiver();
		}
		return instance;
	}

	public synchronized void setOnNetWorkChange(OnNetWorkChange onChange) {
		if (onChange != null && !listeners.contains(onChange)) {
			listeners.add(onChange);
		}
	}

	public synchronized void delOnNetWorkChange(OnNetWorkChange onChange) {
		listeners.remove(onChange);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int newStatus = NET_NONE;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			newStatus = info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_MOBILE;
		}
		int oldStatus = status;
		if (oldStatus == newStatus) {
			return;
		}
		status = newStatus;
		List<OnNetWorkChange> copy;
		synchronized (this) {
			copy = new ArrayList<>(listeners);
		}
		for (OnNetWorkChange l : copy) {
			l.onChange(NET_WIFI, NET_MOBILE, NET_NONE, oldStatus, newStatus);
		}
	}

	public interface OnNetWorkChange {
		void onChange(int wifi, int mobile, int none, int oldStatus, int newStatus);
	}
}
