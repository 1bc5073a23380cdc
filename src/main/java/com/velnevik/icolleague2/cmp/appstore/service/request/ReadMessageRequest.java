/*
 * Builds an OkHttp form POST carrying a single messageId field to the configured read-receipt
 * address. The builder stays open for headers until getRequest.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 应用消息已读通知
 */
public class ReadMessageRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    private Object webCallBack;

    public ReadMessageRequest(String messageId) {
        FormBody.Builder mFormBody = new FormBody.Builder();
        mFormBody.add("messageId", messageId);
        rqtBuilder = new Request.Builder()
                .url(ConfigUtil.getInst().getReadMessage())
                .tag(this.getClass().getSimpleName())
                .post(mFormBody.build());
    }

    /**
     * Calling this twice gives two separate Request objects with the same URL, tag and body.
     */
    @Override
    public Request getRequest() {
        Request request = rqtBuilder.build();
        return request;
    }

    @Override
    public void addHeader(String name, String value) {
        rqtBuilder.addHeader(name, value);
    }

    /**
     * The callback is only stored here and handed back by getWebCallBack; this class never invokes
     * it.
     */
    public void setWebCallBack(Object call) {
        this.webCallBack = call;
    }

    public Object getWebCallBack() {
        return this.webCallBack;
    }
}
