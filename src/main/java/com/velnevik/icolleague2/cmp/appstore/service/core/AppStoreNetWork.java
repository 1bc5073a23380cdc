package com.velnevik.icolleague2.cmp.appstore.service.core;

import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

/**
 * 网络访问
 */
public class AppStoreNetWork extends NetWork {
	protected static AppStoreNetWork instance;

	private AppStoreNetWork() {}

	public static synchronized AppStoreNetWork getInstance() {
		if (instance == null) {
			instance = new AppStoreNetWork();
		}
		return instance;
	}

	/**
	 * Every response from this network instance goes to NetWorkProcesser, which chooses its
	 * handling by request type.
	 */
	@Override
	public void progressData(NetWorkRequest request, String responseString) {
		NetWorkProcesser.getInstance().process(request, responseString);
	}

}
