/*
 * Assembles a multipart form POST that uploads crash log files together with app, user and device
 * details. Each constructor ends in the three-argument one. That constructor first writes the
 * fixed descriptive fields, then appends the caller's entries, with strings as plain fields and
 * files as file parts. It then sets the URL and uses the class's simple name as the request tag.
 * Callers may add headers afterwards and then take the finished request from getRequest.
 */
package com.velnevik.icolleague2.utils.net;

import android.os.Build;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.R;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UploadCrashLogRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    public UploadCrashLogRequest(LinkedHashMap<String, Object> mParameter) {
        // Without a URL the configured log upload address is used, and file parts are sent under
        // the field name "file".
        this(mParameter, ConfigUtil.getInst().getUploadLogUrl(), "file");
    }

    public UploadCrashLogRequest(LinkedHashMap<String, Object> mParameter, String url) {
        this(mParameter, url, "file");
    }

    public UploadCrashLogRequest(LinkedHashMap<String, Object> mParameter, String url, String key) {
        // An empty field name falls back to "file", the same default the shorter constructors
        // pass.
        if (TextUtils.isEmpty(key)) {
            key = "file";
        }
        // Device utilities are initialised first because osName below is read from them.
        DeviceUtils.init(ICContext.getInstance().getAndroidContext());
        MultipartBody.Builder urlRequestBody = new MultipartBody.Builder();
        urlRequestBody.setType(MultipartBody.FORM);
        urlRequestBody.addFormDataPart("appName", ICContext.getInstance().getAndroidContext().getString(R.string.app_name)); //应用名称
        urlRequestBody.addFormDataPart("appCode", ICContext.getInstance().getAndroidContext().getPackageName()); //应用标识
        urlRequestBody.addFormDataPart("appVersion", PackageUtils.getVersionName(ICContext.getInstance().getAndroidContext())); //应用版本
        urlRequestBody.addFormDataPart("userCode", CacheUtil.getInstance().getUserName()); //用户编码
        urlRequestBody.addFormDataPart("logType", "1"); //日志类型 1 系统日志
        urlRequestBody.addFormDataPart("description", ICContext.getInstance().getAndroidContext().getString(R.string.util_text_sys_crash_log)); //描述
        urlRequestBody.addFormDataPart("deviceModel", Build.MODEL); //设备型号 比如小米 2A
        urlRequestBody.addFormDataPart("osVersion", Build.VERSION.RELEASE); //操作系统版本 比如 8
        urlRequestBody.addFormDataPart("osName", DeviceUtils.getOS()); //操作系统名称 比如 android 或ios

        // The map must be non-null because it is iterated; its insertion order becomes the order
        // of the extra parts after the fixed fields.
        for (Map.Entry<String, Object> entry : mParameter.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                urlRequestBody.addFormDataPart(entry.getKey(), (String) entry.getValue());
            } else if (value instanceof ArrayList) {
                for (int i = 0; i < ((ArrayList) value).size(); i++) {
                    File file = (File) ((ArrayList) value).get(i);
                    String mimeType = FileUtil.getMIMEType(file);
                    // The MIME type is taken from each file, so every part carries its own content
                    // type.
                    RequestBody fileBody = RequestBody.create(MediaType.parse(mimeType), file);
                    urlRequestBody.addFormDataPart(key, file.getName(), fileBody);
                }
            } else if (value instanceof File[]) {
                for (int i = 0; i < ((File[]) value).length; i++) {
                    File file = ((File[]) value)[i];
                    String mimeType = FileUtil.getMIMEType(file);
                    RequestBody fileBody = RequestBody.create(MediaType.parse(mimeType), file);
                    urlRequestBody.addFormDataPart(key, file.getName(), fileBody);
                }
            }
        }

        RequestBody requestBody = urlRequestBody.build();
        // The tag lets this request be picked out by its class name among OkHttp calls.
        rqtBuilder = new Request.Builder().tag(getClass().getSimpleName()).url(url).post(requestBody);
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key, value);
    }
}
