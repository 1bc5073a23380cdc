package com.velnevik.icolleague2.utils.net;

import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * File upload (chat attachments, browser plug-in uploads): multipart POST of the parameters in
 * insertion order. String values become form fields; a list of files (under "filename") is sent as
 * "file" parts, each under its own file name. Optional extra request headers.
 */
public class UploadFileProgressRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    public UploadFileProgressRequest(Map<String, Object> params, String url) {
        this(null, params, url);
    }

    public UploadFileProgressRequest(Map<String, String> headers, Map<String, Object> params, String url) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                builder.addFormDataPart(entry.getKey(), (String) value);
            } else if (value instanceof List) {
                for (Object o : (List) value) {
                    File file = (File) o;
                    RequestBody fileBody = RequestBody.create(MediaType.parse(FileUtil.getMIMEType(file)), file);
                    builder.addFormDataPart("file", file.getName(), fileBody);
                }
            }
        }
        rqtBuilder = new Request.Builder()
                .tag(getClass().getSimpleName())
                .url(url)
                .post(builder.build());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                rqtBuilder.addHeader(header.getKey(), header.getValue());
            }
        }
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
        rqtBuilder.addHeader(name, value);
    }
}
