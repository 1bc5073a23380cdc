/*
 * Builds the GET request for the current advertisement from ConfigUtil's URL, tagged with the
 * class's simple name. Headers go onto the shared builder, so add them before calling getRequest.
 */
package com.velnevik.icolleague2.util;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.Request;

public class ICCheckAdvertisingRequst implements NetWorkRequest {

	private Request.Builder requestBuilder = new Request.Builder()
			.url(ConfigUtil.getInst().getCheckAdvertisingUrl())
			.tag(getClass().getSimpleName())
			.get();

	@Override
	public Request getRequest() {
		return requestBuilder.build();
	}

	@Override
	public void addHeader(String key, String value) {
		requestBuilder.addHeader(key, value);
	}

}
