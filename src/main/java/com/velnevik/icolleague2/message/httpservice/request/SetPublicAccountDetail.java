/*
 * Builds a form POST to the public account detail URL with the cached user id and the given public
 * account id. The constructor sets up rqtBuilder, addHeader adds headers to it, and getRequest
 * builds a new Request from it on each call.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class SetPublicAccountDetail implements NetWorkRequest{

    private Request.Builder rqtBuilder;


    public SetPublicAccountDetail(String publicNumberId){
        // An exception here is printed and rethrown as an unchecked exception.
        try {
            FormBody.Builder fromBodyBuilder = new FormBody.Builder();
            fromBodyBuilder.add("userId", CacheUtil.getInstance().getUserId());
            fromBodyBuilder.add("publicNumberId",publicNumberId);


            // The URL is taken from ConfigUtil when the object is built, and the tag is the simple
            // class name, SetPublicAccountDetail.
            rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getPublicAccountDetailUrl()).post(fromBodyBuilder.build()).tag(getClass().getSimpleName());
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
