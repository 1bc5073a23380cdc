/*
 * Builds a tagged POST to the loading-index address from ConfigUtil with one form field; headers
 * added later still go into the built request.
 */
package com.velnevik.icolleague2.utils.net;

import com.velnevik.icolleague2.utils.ConfigUtil;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 获取闪屏 (api/xapp/loadingIndex.do) of the app given by its package name (appcode).
 * Tagged "GetLoadingIndexRequst".
 */
public class GetLoadingIndexRequst implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    public GetLoadingIndexRequst(String appcode) {
        FormBody.Builder builder = new FormBody.Builder();
        // The value is passed through as given; the caller supplies the package name.
        builder.add("appcode", appcode);
        rqtBuilder = new Request.Builder()
                .url(ConfigUtil.getInst().getloadingIndex())
                .tag(getClass().getSimpleName())
                .post(builder.build());
    }

    @Override
    public Request getRequest() {
        // Builds a fresh Request on each call, with every header added so far.
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
        rqtBuilder.addHeader(name, value);
    }
}
