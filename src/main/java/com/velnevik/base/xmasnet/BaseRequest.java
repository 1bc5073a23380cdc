package com.velnevik.base.xmasnet;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the xmas gateway: the address is the domain plus the method (the method may be
 * null), headers in mapHeaders, body entities in mapEntities. Business parameters collected with
 * addBizParam are sent as the entity "xmas-json" = {"biz": ...}; when the server configuration
 * asks for encryption (xmas-encryptdata "true") the biz text is JQEncrypt-encoded and the reply
 * is decoded the same way (isBizEncrypted).
 */
public class BaseRequest {
	public static final String ENTITY_XMAS_JSON = "xmas-json";

	protected String session;
	protected String requestUrl;
	protected String requestName;
	protected String requestParam;
	protected Map<String, String> mapHeaders = new LinkedHashMap<>();
	protected Map<String, Object> mapEntities = new LinkedHashMap<>();
	public JSONObject bizObj = new JSONObject();
	private boolean needUrlEncode = true;
	private int requestCode;
	private Object webCallBack;

	public BaseRequest(String requestUrl, String requestName) {
		this.requestName = requestName;
		this.requestUrl = requestName == null ? requestUrl : requestUrl + requestName;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getRequestParam() {
		return requestParam;
	}

	/**
	 * A ready-made body (form-encoded, or "xmas-json=..." with upload files); it takes the place
	 * of the business parameters.
	 */
	public void setRequestParam(String requestParam) {
		this.requestParam = requestParam;
	}

	public void addCustomsHeader(String key, String value) {
		mapHeaders.put(key, value);
	}

	public void addCustomsEntity(String key, String value) {
		mapEntities.put(key, value);
	}

	public void addCustomsEntity(String key, File[] files) {
		mapEntities.put(key, files);
	}

	public void addBizParam(String key, String value) {
		try {
			bizObj.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Object getBizParam(String key) {
		return bizObj.opt(key);
	}

	/**
	 * The business parameters as JSON text.
	 */
	public String getBizParam() {
		return bizObj.toString();
	}

	/**
	 * Whether the xmas-json entity is URL-encoded (UTF-8) before it is sent; off for multipart
	 * uploads.
	 */
	public void setNeedUrlEncode(boolean needUrlEncode) {
		this.needUrlEncode = needUrlEncode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setWebCallBack(Object webCallBack) {
		this.webCallBack = webCallBack;
	}

	public Object getWebCallBack() {
		return webCallBack;
	}

	/**
	 * Whether the gateway traffic is JQEncrypt-encoded (server.xml xmas-encryptdata "true").
	 */
	public boolean isBizEncrypted() {
		return TextUtils.equals("true", ServerConfig.getInstance().encryptdata);
	}

	/**
	 * Puts the business parameters into mapEntities as "xmas-json"; nothing when there are none.
	 */
	public Map<String, Object> getCustomsEntities() {
		if (bizObj.length() > 0) {
			try {
				JSONObject xmasJson = new JSONObject();
				if (isBizEncrypted()) {
					xmasJson.put("biz", JQEncrypt.encrypt(bizObj.toString()));
				} else {
					xmasJson.put("biz", bizObj);
				}
				String value = xmasJson.toString();
				if (needUrlEncode) {
					value = URLEncoder.encode(value, "UTF-8");
				}
				mapEntities.put(ENTITY_XMAS_JSON, value);
			} catch (JSONException | UnsupportedEncodingException | RuntimeException e) {
				e.printStackTrace();
			}
		}
		return mapEntities;
	}
}
