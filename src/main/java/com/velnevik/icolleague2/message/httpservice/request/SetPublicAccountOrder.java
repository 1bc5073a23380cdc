/*
 * Builds a form POST to the order-public-account URL, naming the public account and the current
 * user. The constructor sets up rqtBuilder, addHeader adds headers to it, and getRequest builds a
 * Request from it, so headers must be added before getRequest.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class SetPublicAccountOrder implements NetWorkRequest {

    private Request.Builder rqtBuilder;


    public SetPublicAccountOrder(String publicNumberId){
        // An exception here is printed and rethrown as an unchecked exception.
        try {
            FormBody.Builder fromBodyBuilder = new FormBody.Builder();
            fromBodyBuilder.add("userId", CacheUtil.getInstance().getUserId());
            // The cached user id is read twice and sent as both userId and createBy, marking the
            // current user as the one placing the order.
            fromBodyBuilder.add("createBy",CacheUtil.getInstance().getUserId());
            fromBodyBuilder.add("publicNumberId",publicNumberId);
            rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getOrderPublicAccountUrl()).post(fromBodyBuilder.build()).tag(getClass().getSimpleName());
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
