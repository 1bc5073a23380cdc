/*
 * Builds a multipart POST from an ordered parameter map. String values become text fields. The
 * File items in an ArrayList or File[] value each become a file part named by keyType, with a MIME
 * type from FileUtil. The default constructors use the configured feedback URL and the key "file".
 */
package com.velnevik.icolleague2.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class MineFeedbackRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public MineFeedbackRequest(LinkedHashMap<String, Object> mParameter) {
        this(mParameter, ConfigUtil.getInst().getFeedBackUrl(), "file");
    }

    public MineFeedbackRequest(LinkedHashMap<String, Object> mParameter, String url) {
        this(mParameter, url, "file");
    }

    public MineFeedbackRequest(LinkedHashMap<String, Object> mParameter, String url, String keyType) {

        // A null or empty keyType falls back to "file", which matches the shorter constructors.
        if (TextUtils.isEmpty(keyType)) {
            keyType = "file";
        }
        DeviceUtils.init(ICContext.getInstance().getAndroidContext());
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // LinkedHashMap keeps insertion order, so the parts go out in the order the caller added
        // them.
        Iterator<Map.Entry<String, Object>> it = mParameter.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> mEntry = it.next();
            Object value = mEntry.getValue();
            if (value instanceof String) {
                builder.addFormDataPart(mEntry.getKey(), (String) mEntry.getValue());
            } else if (value instanceof ArrayList) {
                for (int i = 0; i < ((ArrayList) value).size(); i++) {
                    File file = (File) ((ArrayList) value).get(i);
                    String MIME_TYPE = FileUtil.getMIMEType(file);
                    RequestBody fileBody = RequestBody.create(MediaType.parse(MIME_TYPE), file);
                    builder.addFormDataPart(keyType, file.getName(), fileBody);
                }
            } else if (value instanceof File[]) {
                for (int i = 0; i < ((File[]) value).length; i++) {
                    File file = ((File[]) value)[i];
                    String MIME_TYPE = FileUtil.getMIMEType(file);
                    RequestBody fileBody = RequestBody.create(MediaType.parse(MIME_TYPE), file);
                    builder.addFormDataPart(keyType, file.getName(), fileBody);

                }
            }
        }
        RequestBody requestBody = builder.build();
        rqtBuilder = new Request
                .Builder()
                .tag(getClass().getSimpleName())
                .url(url)
                .post(requestBody);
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
