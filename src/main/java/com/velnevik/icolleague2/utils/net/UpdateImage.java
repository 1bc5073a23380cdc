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
 * 上传头像: multipart POST of the map's entries in insertion order. String values become form
 * fields ("id", "req"); a list of files (under "filename") is sent as "file" parts, each under its
 * own file name.
 */
public class UpdateImage implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    /** The head-picture owner type ("req" field), the same values as UploadHeadImg.ReqType. */
    public static enum ReqType {
        USER("usr"), CHAT("cht");
        private String value;

        private ReqType(String value) {
            this.value = value;
        }

        public String getVlaue() {
            return value;
        }
    }

    public UpdateImage(Map<String, Object> map, String url) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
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
