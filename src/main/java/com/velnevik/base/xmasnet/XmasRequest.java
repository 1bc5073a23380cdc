/*
 * Turns the inherited request data (URL, session, headers, entity map and raw parameter string)
 * into OkHttp requests in three ways. getOkHttpRequestBuilder adds WebView cookies and prefers the
 * raw requestParam, while getOkHttpRequestBuilderByXmas and getOkHttpRequest use only headers and
 * entities. The two builder methods share the cached okHttpRequestBuilder, so whichever runs first
 * fixes its content. getOkHttpRequest caches its own built Request. A non-empty session is added
 * through addCustomsHeader before mapHeaders is copied.
 */
package com.velnevik.base.xmasnet;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class XmasRequest extends BaseRequest{


	/**
	 * Set once by getOkHttpRequest; later calls return this same instance.
	 */
	private Request okHttpRequest;
	/**
	 * Shared by both builder methods; once set, neither rebuilds it.
	 */
	private Request.Builder okHttpRequestBuilder;
	
	public XmasRequest(String requestUrl, String requestName) {
		super(requestUrl, requestName);
	}
	/**
	 * 获取提交请求
	 */
	public Request.Builder getOkHttpRequestBuilder() {

		// Exceptions are ignored. The partly built builder is discarded and null is returned.
		try {
			// The builder is made only on the first call; later calls return it unchanged even if
			// the request fields have changed.
			if (okHttpRequestBuilder == null) {
				if (!TextUtils.isEmpty(session)) {
					addCustomsHeader("xmas-session", session);
				}
				okHttpRequestBuilder = new Request.Builder();
				CookieManager cookieManager = CookieManager.getInstance();
				// The cookies the WebView holds for this URL are copied onto the request.
				String cookie = cookieManager.getCookie(requestUrl);
				if(!TextUtils.isEmpty(cookie)) {
					okHttpRequestBuilder.addHeader("Cookie", cookie);
				} 

				if (mapHeaders != null) {

					for (Map.Entry<String, String> entry : mapHeaders
							.entrySet()) {

						okHttpRequestBuilder.addHeader(entry.getKey(),
								entry.getValue());

					}
				}
				okHttpRequestBuilder.url(requestUrl);

				// A non-empty raw parameter string takes priority; from mapEntities only the
				// upload-filenames entry is read. If mapEntities is null here, the exception is
				// caught and null is returned.
				if(!TextUtils.isEmpty(requestParam)){




					Object files = mapEntities.get("upload-filenames");
					// With files present, the body is multipart and each file becomes an
					// octet-stream part named upload-filenames that carries its file name.
					if(files instanceof File[]){

						MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
						requestBodyBuilder.setType(MultipartBody.FORM);
						for (File file : (File[])files) {
							RequestBody fileRequestDoby = RequestBody.create(MediaType.parse("application/octet-stream"), file);
							requestBodyBuilder.addFormDataPart("upload-filenames", file.getName(), fileRequestDoby);
						}

						// Only a parameter starting with xmas-json= is kept; the text after the
						// last xmas-json= becomes a part, so xmas-json={"a":1} sends {"a":1}. Any
						// other raw parameter is dropped in this branch.
						if(requestParam.startsWith("xmas-json=")){
							String json = requestParam.substring(requestParam.lastIndexOf("xmas-json=") + "xmas-json=".length());
							requestBodyBuilder.addFormDataPart("xmas-json", json);
						}
						okHttpRequestBuilder.post(requestBodyBuilder.build());

					}else{

						// Without files the raw string is posted as-is, so it must already be
						// form-encoded.
						RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), requestParam);
						okHttpRequestBuilder.post(body);

					}
				}else{
					getCustomsEntities();
					// If there are no entities, no body is set and OkHttp's builder stays a GET.
					if (mapEntities != null) {
						// A single String entry is sent as a url-encoded form. Otherwise the body is
						// multipart, and values that are neither String nor File[] are skipped.
						if (mapEntities.size() == 1 && mapEntities.values().iterator().next() instanceof String) {
							FormBody.Builder formBodyBuilder = new FormBody.Builder();

							for (Map.Entry<String, Object> entry : mapEntities
									.entrySet()) {
								formBodyBuilder.add(entry.getKey(),
										(String) entry.getValue());
							}

							okHttpRequestBuilder.post(formBodyBuilder.build());
						} else {
							MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
							requestBodyBuilder.setType(MultipartBody.FORM);

							for (Map.Entry<String, Object> entry : mapEntities
									.entrySet()) {

								Object vObj = entry.getValue();
								if (vObj instanceof String) {
									String fv = (String) entry.getValue();
									requestBodyBuilder.addFormDataPart(
											entry.getKey(), fv);
								} else if (vObj instanceof File[]) {
									String key = entry.getKey();
									for (File file : (File[]) vObj) {
										RequestBody fileRequestDoby = RequestBody.create(
												MediaType.parse("application/octet-stream"),
												file);

										requestBodyBuilder.addFormDataPart(
												key, file.getName(),
												fileRequestDoby);
									}

								}
							}
							
							okHttpRequestBuilder.post(requestBodyBuilder.build());
						}
					}
				}

				okHttpRequestBuilder.tag(this.getClass().getSimpleName());
			} 
		} catch (Exception e) {
			okHttpRequestBuilder = null;
		}

		return okHttpRequestBuilder;
	}
	
	/**
	 * Unlike getOkHttpRequestBuilder, this adds no cookies, ignores requestParam and does not call
	 * getCustomsEntities. Its catch does not reset the builder, so after a failure the partly
	 * built builder stays cached and is returned.
	 */
	public Request.Builder getOkHttpRequestBuilderByXmas() {

		try {
			if (okHttpRequestBuilder == null) {
				if (!TextUtils.isEmpty(session)) {
					addCustomsHeader("xmas-session", session);
				}
				okHttpRequestBuilder = new Request.Builder();
				if (mapHeaders != null) {

					for (Map.Entry<String, String> entry : mapHeaders
							.entrySet()) {

						okHttpRequestBuilder.addHeader(entry.getKey(),
								entry.getValue());

					}
				}
				okHttpRequestBuilder.url(requestUrl);

				if (mapEntities != null) {
					// Any single entry is cast to String, so a lone file array throws here and the
					// form body is never set.
					if (mapEntities.size() == 1) {
						FormBody.Builder formBodyBuilder = new FormBody.Builder();

						for (Map.Entry<String, Object> entry : mapEntities
								.entrySet()) {
							formBodyBuilder.add(entry.getKey(),
									(String) entry.getValue());
						}

						okHttpRequestBuilder.post(formBodyBuilder.build());
					} else {
						MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
						requestBodyBuilder.setType(MultipartBody.FORM);

						for (Map.Entry<String, Object> entry : mapEntities
								.entrySet()) {

							Object vObj = entry.getValue();
							if (vObj instanceof String) {
								String fv = (String) entry.getValue();
								requestBodyBuilder.addFormDataPart(
										entry.getKey(), fv);
							} else if (vObj instanceof File[]) {
								String key = entry.getKey();
								for (File file : (File[]) vObj) {
									RequestBody fileRequestDoby = RequestBody.create(
											MediaType.parse("application/octet-stream"),
											file);

									requestBodyBuilder.addFormDataPart(
											key, file.getName(),
											fileRequestDoby);
								}

							}
						}
						okHttpRequestBuilder.post(requestBodyBuilder.build());
					}
				}
				okHttpRequestBuilder.tag(this.getClass().getSimpleName());

			} 
		} catch (Exception e) {
		}

		return okHttpRequestBuilder;
	}
	/**
	 * Builds a full Request with a local builder and caches only the result. If an exception
	 * occurs, okHttpRequest stays null, null is returned, and the next call tries again.
	 */
	public Request getOkHttpRequest() {

		try {
			if (okHttpRequest == null) {

				if (!TextUtils.isEmpty(session)) {
					addCustomsHeader("xmas-session", session);
				}

				Request.Builder requstBuiler = new Request.Builder();
				if (mapHeaders != null) {

					for (Map.Entry<String, String> entry : mapHeaders
							.entrySet()) {

						requstBuiler.addHeader(entry.getKey(),
								entry.getValue());

					}
				}
				getCustomsEntities();
				requstBuiler.url(requestUrl);
				if (mapEntities != null) {
					// For example, {"a":"1"} posts the form a=1, while {"a":"1","f":File[2]} posts
					// a multipart body with one text part and two file parts named f.
					if (mapEntities.size() == 1) {
						FormBody.Builder formBodyBuilder = new FormBody.Builder();

						for (Map.Entry<String, Object> entry : mapEntities
								.entrySet()) {
							formBodyBuilder.add(entry.getKey(),
									(String) entry.getValue());
						}

						requstBuiler.post(formBodyBuilder.build());
					} else {
						MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
						requestBodyBuilder.setType(MultipartBody.FORM);

						// Values that are neither a String nor a File array add no part.
						for (Map.Entry<String, Object> entry : mapEntities
								.entrySet()) {

							Object vObj = entry.getValue();
							if (vObj instanceof String) {
								String fv = (String) entry.getValue();
								requestBodyBuilder.addFormDataPart(
										entry.getKey(), fv);
							} else if (vObj instanceof File[]) {
								String key = entry.getKey();
								for (File file : (File[]) vObj) {
									RequestBody fileRequestDoby = RequestBody.create(
											MediaType.parse("application/octet-stream"),
											file);

									requestBodyBuilder.addFormDataPart(
											key, file.getName(),
											fileRequestDoby);
								}

							}
						}
						requstBuiler.post(requestBodyBuilder.build());
					}
				}

				requstBuiler.tag(this.getClass().getSimpleName());

				// Cached so that later calls reuse the same Request instead of rebuilding it.
				okHttpRequest = requstBuiler.build();

			} 
		} catch (Exception e) {
		}

		return okHttpRequest;
	}

}
