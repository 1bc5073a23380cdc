package com.velnevik.icolleague2.message.httpservice.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Asks for the history messages of a public account (querypnmsg.do) with the user and account id.
 */
public class SetPublicAccountHistoryMsg implements NetWorkRequest {

    private Request.Builder rqtBuilder;


    public SetPublicAccountHistoryMsg(String publicNumberId){
        // An exception here is printed and rethrown as an unchecked exception.
        try {
            FormBody.Builder fromBodyBuilder = new FormBody.Builder();
            fromBodyBuilder.add("userId", CacheUtil.getInstance().getUserId());
            fromBodyBuilder.add("publicNumberId",publicNumberId);

            rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getPublicAccountHostoryUrl()).post(fromBodyBuilder.build()).tag(getClass().getSimpleName());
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
