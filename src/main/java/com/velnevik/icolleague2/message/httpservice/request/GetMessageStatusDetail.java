/*
 * Builds a form POST carrying one msgId field to the message status detail URL from ConfigUtil.
 * The constructor fills rqtBuilder once, and addHeader and getRequest both work on it. getRequest
 * may be called more than once: each call builds a fresh Request holding the headers added up to
 * then.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class GetMessageStatusDetail implements NetWorkRequest{

    private Request.Builder rqtBuilder;


    public  GetMessageStatusDetail(String msgId){
        // An exception here is printed and rethrown unchecked, so no instance is left with rqtBuilder unset.
        try {
            FormBody.Builder fromBodyBuilder = new FormBody.Builder();
            fromBodyBuilder.add("msgId",msgId);

            // The tag is the simple class name, GetMessageStatusDetail, which can be read back
            // later through Request.tag().
            rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getMessageStatusDetail()).post(fromBodyBuilder.build()).tag(getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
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
