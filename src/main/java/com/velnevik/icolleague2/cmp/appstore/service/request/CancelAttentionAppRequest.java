/*
 * Builds an OkHttp form POST with the username and module id to the configured unfollow address.
 * The builder is kept so headers added through addHeader before getRequest are included. The
 * inputs stay readable through the getters, along with an untyped callback object held for the
 * caller.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 取消关注应用
 */
public class CancelAttentionAppRequest implements NetWorkRequest {

    /**
     * Each getRequest builds a fresh Request from this builder's current state, so headers added
     * afterwards appear only in later builds.
     */
    private Request.Builder rqtBuilder;

    private Object webCallBack;
    private String username;
    private String moduleId;

    public CancelAttentionAppRequest(String username, String moduleId) {
        this.username = username;
        this.moduleId = moduleId;
        FormBody.Builder mFormBody = new FormBody.Builder();
        mFormBody.add("username", username);
        mFormBody.add("moduleId", moduleId);
        rqtBuilder = new Request.Builder()
                .url(ConfigUtil.getInst().getUnAttentionApp())
                .tag(this.getClass().getSimpleName())
                .post(mFormBody.build());
    }

    @Override
    public Request getRequest() {
        Request request = rqtBuilder.build();
        return request;
    }

    public String getUsername() {
        return username;
    }

    public String getModuleId() {
        return moduleId;
    }

    @Override
    public void addHeader(String name, String value) {
        rqtBuilder.addHeader(name, value);
    }

    public void setWebCallBack(Object call) {
        this.webCallBack = call;
    }

    public Object getWebCallBack() {
        return this.webCallBack;
    }
}
