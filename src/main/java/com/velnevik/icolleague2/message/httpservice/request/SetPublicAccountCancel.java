/*
 * Builds a form POST to the cancel-public-account URL, naming the public account and the current
 * user. The constructor puts the body and URL into rqtBuilder, and addHeader adds headers to that
 * same builder. getRequest builds a Request from it, so headers must be added before that call to
 * be sent.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class SetPublicAccountCancel implements NetWorkRequest {

    private Request.Builder rqtBuilder;


    public SetPublicAccountCancel(String publicNumberId){
        // An exception here is printed and rethrown as an unchecked exception.
        try {
            FormBody.Builder fromBodyBuilder = new FormBody.Builder();
            fromBodyBuilder.add("userId", CacheUtil.getInstance().getUserId());
            // createBy repeats the cached user id, read a second time from CacheUtil, so the
            // current user is sent as both userId and createBy.
            fromBodyBuilder.add("createBy",CacheUtil.getInstance().getUserId());
            fromBodyBuilder.add("publicNumberId",publicNumberId);
            rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getCancelPublicAccountUrl()).post(fromBodyBuilder.build()).tag(getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Cannot build cancel public account request", e);
        }

    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key,value);
    }
}
