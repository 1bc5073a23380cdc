/*
 * Builds an empty-form POST to the given URL, tagged with this class name. It logs the URL at
 * error level under the "getMonopolyList" log tag, and headers are applied on the builder until
 * getRequest.
 */
package com.velnevik.icolleague2.request;

import android.util.Log;

import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class requestTest implements NetWorkRequest {


    private Request.Builder requestBuilder;

    public requestTest(String url) {
        Log.e("getMonopolyList",url);
        FormBody.Builder builder = new FormBody.Builder();
        // Each getRequest call builds a new Request from this builder, so headers added after one
        // call appear only in later requests.
        requestBuilder = new Request
                .Builder()
                .tag(getClass().getSimpleName())
                .url(url)
                .post(builder.build())
        ;
    }

    @Override
    public Request getRequest() {
        return requestBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        requestBuilder.addHeader(key, value);
    }
}
