/*
 * Lets web content upload local files through a JavaScript bridge call. execute parses the call's
 * JSON parameter, optionally encrypts the biz field of the extra request data, and passes
 * everything to uploadFile, which sends one FileXmasUploadRequest carrying all file paths. The JS
 * method is kept in a field because the network callbacks, run later on the UI thread, read it to
 * report back to the page. Parse and encryption errors are reported at once via loadError, and
 * execute returns true in every case.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;
import com.velnevik.icolleague2.browserplugin.request.FileXmasUploadRequest;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传插件
 */
public class XmasFileUploadPlugin extends EMMJSPlugin {

	/**
	 * Shared with the async callbacks, which read it when they run and so report to whichever call
	 * was stored last; set to null once a success reply is handled.
	 */
	EMMJSMethod method;

	@Override
	public boolean execute(EMMJSMethod method) {
		this.method = method;
		String param = method.getParam();

		try {
			JSONObject paramJsonObj = new JSONObject(param);

			// A missing file, url or xmas-session makes getJSONArray or getString throw into the
			// outer catch, which reports an error before any upload starts.
			JSONArray fileArray = paramJsonObj.getJSONArray("file");
			String uploadUrl = paramJsonObj.getString("url");
			String requestParam = "";
			List<String> list = new ArrayList<String>();


			for (int i = 0; i < fileArray.length(); i++) {
				final String filePath = fileArray.getString(i);
				list.add(filePath);
			}

			String xmasSession = paramJsonObj.getString("xmas-session");

			// Without bizNeedEncrypt, or with it false, requestParam is forwarded verbatim. With
			// it true the string must itself be JSON holding a biz string, e.g. {"biz":"x","a":1}
			// becomes xmas-json={"biz":"<encrypted x>","a":1}.
			if(paramJsonObj.has("requestParam")){
				requestParam = paramJsonObj.getString("requestParam");
				try{
					if(paramJsonObj.has("bizNeedEncrypt")){
						if(paramJsonObj.getBoolean("bizNeedEncrypt")){
							JSONObject jsonObject = new JSONObject(requestParam);
							jsonObject.put("biz", JQEncrypt.encrypt(jsonObject.getString("biz")));
							requestParam = "xmas-json=" + jsonObject.toString();
						}
					}
				}catch (JSONException e){
					e.printStackTrace();
					// A JSON or encryption failure ends the call here with an error, so nothing is
					// uploaded.
					loadError(method, e.getMessage());
					return true;
				} catch (RuntimeException e) {
					e.printStackTrace();
					loadError(method, e.getMessage());
					return true;
				}
			}

			uploadFile(uploadUrl, xmasSession, requestParam, list);

		} catch (Exception e) {
			loadError(method, e.getMessage());
		}

		return true;
	}


	/**
	 * 上传文件到服务器
	 */
	private void uploadFile(String url, final String session, final String requestParam, final List<String> filePaths) {

		// Offline, only a toast appears: no dialog, no request and no callback to the page.
		if (NetWorkUtil.isNetworkConnected(mContext)) {
			DialogUtil.getInstance().showProgressDialog(mContext);

			FileXmasUploadRequest fileXmasUploadRequest = new FileXmasUploadRequest(url, filePaths);

			if(!TextUtils.isEmpty(session)) {
				fileXmasUploadRequest.setSession(session);
			}

			fileXmasUploadRequest.setRequestParam(requestParam);

			NetWork.getInstance().sendXmasRequest(fileXmasUploadRequest, new NetWorkCallback() {
				@Override
				public void success(final String responseString, Response response, Object... args) {
					try {
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtil.getInstance().cancelProgressDialog();
								try {
									JSONObject jsonObject = new JSONObject(responseString);
									// A reply holding both code and fileid is treated as an upload
									// result: code 1000 returns {"id":<fileid>} to the page, and
									// any other code only shows a failure toast. A reply lacking
									// either key is passed through unchanged.
									if (jsonObject.has("code") && jsonObject.has("fileid")) {
										if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
											if (method != null && method.getOncallback() != null) {
												// For fileid abc the page receives {"id":"abc"}.
												loadSuccess(method, "{\"id\":\"" + jsonObject.getString("fileid") + "\"}");
											}
										} else {
											Toast.makeText(mContext, R.string.base_toast_upload_fail, Toast.LENGTH_SHORT).show();
										}
									} else {
										loadSuccess(method, responseString);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								method = null;
							}});
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void fail(final int errorCode, final String message, Object... args) {
					try {
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtil.getInstance().cancelProgressDialog();
								// A failure sends the localized upload-failed text to the page and
								// also shows it as a toast.
								loadError(method, mContext.getString(R.string.base_toast_upload_fail));
								Toast.makeText(mContext,
										mContext.getString(R.string.base_toast_upload_fail),
										Toast.LENGTH_SHORT).show();}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(mContext,
							R.string.base_toast_check_network, Toast.LENGTH_SHORT)
							.show();
				}
			});
		}

	}
}
