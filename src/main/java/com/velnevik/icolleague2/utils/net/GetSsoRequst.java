/*
 * Builds an OkHttp POST that sends userCode and password as form fields to the configured SSO URL.
 * Credentials come from the cache or from the caller, and both constructors tag the request with a
 * fixed string.
 */
package com.velnevik.icolleague2.utils.net;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;

import okhttp3.FormBody;
import okhttp3.Request;

public class GetSsoRequst implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    public GetSsoRequst() {
        FormBody.Builder builder = new FormBody.Builder();
        // userCode is taken from the cached user name, not a user id, together with the cached
        // password.
        String userId = CacheUtil.getInstance().getUserName();
        String pwd = CacheUtil.getInstance().getPwd();
        builder.add("userCode", userId);
        builder.add("password", pwd);

        rqtBuilder = new Request.Builder()
                .url(ConfigUtil.getInst().getSSOUrl())
                .tag("GetSsoRequst")
                .post(builder.build());
    }
    /**
     * Same form built from caller-supplied credentials, skipping the cache.
     */
    public GetSsoRequst(String userId,String pwd) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userCode", userId);
        builder.add("password", pwd);

        rqtBuilder = new Request.Builder()
                .url(ConfigUtil.getInst().getSSOUrl())
                .tag("GetSsoRequst")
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
