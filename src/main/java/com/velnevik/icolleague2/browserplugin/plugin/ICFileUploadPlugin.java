/*
 * Takes a JSON call from a web page, uploads the listed local files with optional headers and form
 * fields, and reports the server's reply back to the page. execute parses the file paths, target
 * URL, headers and fields, then hands them to uploadFile. uploadFile checks connectivity, shows a
 * progress dialog and sends the request. The pending call is kept in the method field, so the
 * asynchronous callbacks can answer it on the UI thread and then clear it.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.app.Activity;
import android.widget.Toast;

import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.UploadFileProgressRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件上传插件
 */
public class ICFileUploadPlugin extends EMMJSPlugin {
    /**
     * Call waiting for the upload result; execute sets it and the callbacks read and clear it, so
     * a second execute before the reply arrives makes the reply go to the newer call.
     */
    private EMMJSMethod method;

    @Override
    public boolean execute(EMMJSMethod mehotd) {
        this.method = mehotd;
        String param = mehotd.getParam();
        try {
            JSONObject paramJsonObj = new JSONObject(param);
            Map<String, String> headers = new HashMap<>();
            LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();
            List<File> list = new ArrayList<>();
            JSONArray fileArray = paramJsonObj.getJSONArray("file");
            String uploadUrl = paramJsonObj.getString("url");
            for (int i = 0; i < fileArray.length(); i++) {
                File file = new File(fileArray.getString(i));
                // Paths that do not exist are dropped silently; if none exist, an empty list is
                // still uploaded.
                if (file.exists()) {
                    list.add(file);
                }
            }
            // Form fields added below go into the same map after this entry, so a requestParam key
            // named filename would replace the file list.
            linkedHashMap.put("filename", list);
            if (paramJsonObj.has("requestHeaders")) {
                JSONObject header = paramJsonObj.getJSONObject("requestHeaders");
                Iterator<String> it = header.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = header.getString(key);
                    //加入请求的header
                    headers.put(key, value);
                }
            }
            if (paramJsonObj.has("requestParam")) {
                JSONObject data = paramJsonObj.getJSONObject("requestParam");
                Iterator<String> it = data.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = data.getString(key);
                    //加入请求的requestParam
                    linkedHashMap.put(key, value);
                }
            }
            // Only reached when all parsing succeeded; the upload runs asynchronously and execute
            // returns before it finishes.
            uploadFile(uploadUrl, headers, linkedHashMap);
        } catch (Exception e) {
            e.printStackTrace();
            loadError(mehotd, mContext.getString(R.string.base_toast_upload_fail));
        }
        return true;
    }


    private void uploadFile(String url, Map<String, String> headers,
                            LinkedHashMap<String, Object> requestParam) {
        // Without a connection no dialog is shown and the page gets no callback, only a toast;
        // method stays set until the next call.
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            DialogUtil.getInstance().showProgressDialog(mContext);
            NetWork.getInstance().sendRequest(new UploadFileProgressRequest(headers, requestParam, url), new NetWorkCallback() {
                @Override
                public void success(final String responseString, Response response, Object... obj) {
                    try {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                // The page is answered only if it registered an oncallback, with
                                // the response body passed to loadSuccess.
                                if (method != null && method.getOncallback() != null) {
                                    loadSuccess(method, responseString);
                                }
                                method = null;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(int errorCode, String errorMsg, Object... extData) {
                    try {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                Toast.makeText(mContext, R.string.base_toast_upload_fail,
                                        Toast.LENGTH_SHORT).show();
                                method = null;
                            }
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
                    Toast.makeText(mContext, R.string.base_toast_check_network,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
