/*
 * Builds a form POST to the URL from getUnAttentionPublicUrl, sending the cached user id as
 * userId. The builder made in the constructor is kept in rqtBuilder. addHeader adds to that
 * builder, and getRequest builds a new Request from it on each call, carrying the headers added so
 * far.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class GetBusinessNoRequest implements NetWorkRequest{

    private Request.Builder rqtBuilder;


    public  GetBusinessNoRequest( ){
        try {
            FormBody.Builder fromBodyBuilder = new FormBody.Builder();
            // The user id is read from CacheUtil when the object is constructed, not when the
            // request is sent.
            fromBodyBuilder.add("userId", CacheUtil.getInstance().getUserId());
            rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getUnAttentionPublicUrl()).post(fromBodyBuilder.build()).tag(getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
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
