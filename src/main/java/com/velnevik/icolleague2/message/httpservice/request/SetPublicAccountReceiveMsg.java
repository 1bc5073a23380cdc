/*
 * Builds a form POST to the URL from getCancelReceiveMsgPublicAccountUrl, carrying the user, the
 * public account and a status value. The constructor sets up rqtBuilder, addHeader adds headers to
 * it, and getRequest builds a new Request from it on each call.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class SetPublicAccountReceiveMsg implements NetWorkRequest {

    private Request.Builder rqtBuilder;


    public SetPublicAccountReceiveMsg(String publicNumberId,String status ){
        // An exception here is printed and rethrown as an unchecked exception.
        try {
            FormBody.Builder fromBodyBuilder = new FormBody.Builder();
            fromBodyBuilder.add("userId", CacheUtil.getInstance().getUserId());
            fromBodyBuilder.add("createBy",CacheUtil.getInstance().getUserId());
            fromBodyBuilder.add("publicNumberId",publicNumberId);
            // status is sent exactly as given. The value chosen by the caller decides what the
            // server is asked to set for receiving this account's messages.
            fromBodyBuilder.add("status",status);

            rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getCancelReceiveMsgPublicAccountUrl()).post(fromBodyBuilder.build()).tag(getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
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
