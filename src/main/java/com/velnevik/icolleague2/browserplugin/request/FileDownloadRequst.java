/*
 * Wraps an OkHttp POST whose body is a prepared form-urlencoded string sent to the given URL and
 * tagged with this class's simple name. Headers may be added until getRequest, which builds a
 * Request from the builder's current state. webCallBack is only stored and handed back for the
 * caller.
 */
package com.velnevik.icolleague2.browserplugin.request;

import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 文件下载通用请求
 */

public class FileDownloadRequst implements NetWorkRequest {

    private Request.Builder requestBuilder;

    private Object webCallBack;

    public FileDownloadRequst(String requestUrl, String paramStr) {
        // The param string is sent exactly as given, so callers must encode it themselves.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), paramStr);

        requestBuilder = new Request.Builder()
                .url(requestUrl)
                .tag(this.getClass().getSimpleName())
                .post(requestBody);
    }

    @Override
    public void addHeader(String name, String value) {
        if (requestBuilder != null) {
            requestBuilder.addHeader(name, value);
        }
    }

    @Override
    public Request getRequest() {
        return requestBuilder.build();
    }

    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
