/*
 * Builds an OkHttp POST that sends a single authCode form field to the configured login URL,
 * tagged with the class name.
 */
package com.velnevik.icolleague2.utils.net;

import com.velnevik.icolleague2.utils.ConfigUtil;

import okhttp3.FormBody;
import okhttp3.Request;

public class AuthLoginRequest implements NetWorkRequest {
    private Request.Builder requestBuilder;

    public AuthLoginRequest(String authCode) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("authCode", authCode);
        requestBuilder = new Request.Builder()
                .url(ConfigUtil.getInst().getAuthPCLogin())
                .tag(getClass().getSimpleName())
                .post(builder.build());
    }

    @Override
    public Request getRequest() {
        return requestBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
        // OkHttp's addHeader appends, so adding one name twice sends both values.
        requestBuilder.addHeader(name, value);
    }
}
