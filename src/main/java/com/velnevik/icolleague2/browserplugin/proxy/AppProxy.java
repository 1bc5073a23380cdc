/*
 * Abstract contract for an app proxy: initialize with an app id and parameters, report the outcome
 * via callback, then format URLs, expose local ports and close.
 */
package com.velnevik.icolleague2.browserplugin.proxy;

import android.content.Context;

import java.util.Map;

public abstract class AppProxy {
	
	/**
	 * 初始化应用代理
	 * 
	 * */
	public abstract void initialize(Context context, String appId, Map<String,Object> params,AppProxyInitCallback callback);
	public abstract String formatUrl(String url);
	public abstract int getLocalPort();
	public abstract int getLocalPort(String tag);
	public abstract boolean close();

}
