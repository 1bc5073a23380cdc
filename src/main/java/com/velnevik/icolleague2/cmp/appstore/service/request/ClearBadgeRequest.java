/*
 * Builds an OkHttp form POST of username and appCode to the configured badge-clearing address.
 * Headers can be added to the kept builder until getRequest builds it, and an untyped callback
 * object is held for the caller.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 清除应用消息角标，appCode为空时清除全部应用
 */
public class ClearBadgeRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    private Object webCallBack;

    public ClearBadgeRequest(String username, String appCode) {
        FormBody.Builder mFormBody = new FormBody.Builder();
        mFormBody.add("username", username);
        mFormBody.add("appCode", appCode);
        // The tag is the class's simple name, so calls made from this request can be picked out by
        // that tag.
        rqtBuilder = new Request.Builder()
                .url(ConfigUtil.getInst().getClearbadge())
                .tag(this.getClass().getSimpleName())
                .post(mFormBody.build());
    }

    @Override
    public Request getRequest() {
        Request request = rqtBuilder.build();
        return request;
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
