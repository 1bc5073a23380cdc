/*
 * Builds a tagged POST to the receive-light-app-message URL with the given username, moduleId and
 * deviceToken as form fields, and no device type. The arguments are also kept for the getters.
 * Only headers can change after construction, and they must be added before getRequest.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class ReceiveLightAppMessageRequest implements NetWorkRequest {

	private Request.Builder rqtBuilder;
	private Object webCallBack;
	/**
	 * These are used only by the getters; the form body was already built from the constructor
	 * arguments.
	 */
	private String username;
	private String moduleId;
	private String deviceToken;
	public ReceiveLightAppMessageRequest(String username, String moduleId, String deviceToken) {
		this.username = username;
		this.moduleId = moduleId;
		this.deviceToken = deviceToken;
		FormBody.Builder mFormBody = new FormBody.Builder();
		mFormBody.add("username", username);
		mFormBody.add("moduleId", moduleId);
		mFormBody.add("deviceToken", deviceToken);
		// Tagging with the simple class name lets OkHttp calls for this request be found by that
		// string.
		rqtBuilder = new Request.Builder()
				.url(ConfigUtil.getInst().getReceiveLightAppMessage())
				.tag(this.getClass().getSimpleName())
				.post(mFormBody.build());
	}

	@Override
	public Request getRequest() {
		Request request = rqtBuilder.build();
		return request;
	}

	public String getUsername() {
		return username;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	@Override
	public void addHeader(String name, String value) {
		rqtBuilder.addHeader(name, value);
	}

	public void setWebCallBack(Object call) {
		this.webCallBack = call;
	}

	public Object getWebCallBack() {
		return this.webCallBack;
	}

}
