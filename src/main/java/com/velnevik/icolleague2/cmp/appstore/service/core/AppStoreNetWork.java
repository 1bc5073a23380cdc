/*
 * Singleton network client for the app store that wraps every callback so a successful response
 * body goes to NetWorkProcesser, which updates the local cache and database, before the caller's
 * success runs. Failures skip processing and go straight to the caller, and the caller's callback
 * may be null.
 */
package com.velnevik.icolleague2.cmp.appstore.service.core;

import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.Response;

/**
 * 网络访问
 */
public class AppStoreNetWork extends NetWork {
	protected static AppStoreNetWork instance;

	private AppStoreNetWork() {}

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized AppStoreNetWork getInstance() {
		if (instance == null) {
			instance = new AppStoreNetWork();
		}
		return instance;
	}

	@Override
	public void progressData(NetWorkRequest request, String responseString) {
		NetWorkProcesser.getInstance().process(request, responseString);
	}

	/**
	 * NetWork itself never calls progressData, so every request sent through this instance hands
	 * its response to progressData first and then to the caller's callback.
	 */
	@Override
	public void sendRequest2(final NetWorkRequest baseRequest, final NetWorkCallback baseCallback, final Object... args) {
		super.sendRequest2(baseRequest, new NetWorkCallback() {
			@Override
			public void success(String responseString, Response response, Object... params) {
				// Processing runs before the caller's success, so a caller reading the database
				// there sees the updated records.
				progressData(baseRequest, responseString);
				if (baseCallback != null) {
					baseCallback.success(responseString, response, params);
				}
			}

			@Override
			public void fail(int code, String message, Object... params) {
				if (baseCallback != null) {
					baseCallback.fail(code, message, params);
				}
			}
		}, args);
	}

}
