/*
 * Builds an OkHttp request for one URL, with optional form parameters and headers, and returns it
 * from getRequest. A non-null parameter map makes the request a form POST, while a null map leaves
 * the builder's default GET. Headers are applied after the body, and each goes through addHeader,
 * which replaces a header name instead of repeating it.
 */
package com.velnevik.icolleague2.utils.net;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkhttDownloadRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    public OkhttDownloadRequest(String url, Map<String, String> mHeader, Map<String, String> mParameter) {
        rqtBuilder = new Request.Builder().url(url);
        if (mParameter != null) {
            final FormBody.Builder builder = new FormBody.Builder();
            Iterator iter = mParameter.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String value = mParameter.get(key);
                // Pairs with an empty key or value are dropped, so a map whose entries are all
                // empty still produces a POST with an empty form body.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    builder.add(key, value);
                }
            }
            RequestBody requestBody = builder.build();
            rqtBuilder.post(requestBody);
        }
        if (mHeader != null) {
            Iterator iter = mHeader.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String value = mHeader.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    addHeader(key, value);
                }
            }
        }
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        // Building a throwaway request is how the header's current value is read; an existing
        // value is removed first, so each name keeps only its latest value.
        if (!TextUtils.isEmpty(rqtBuilder.build().header(key))) {
            rqtBuilder.removeHeader(key);
        }
        rqtBuilder.addHeader(key, value);
    }
}
