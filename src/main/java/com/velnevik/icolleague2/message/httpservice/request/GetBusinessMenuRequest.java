/*
 * Builds a form-encoded POST to the business menu URL from ConfigUtil, carrying an id and an
 * optional version. The constructor prepares the shared Request.Builder in rqtBuilder, and
 * addHeader adds to that same builder. Each getRequest call turns the builder into a new Request,
 * so only headers added before that call are part of it.
 */
package com.velnevik.icolleague2.message.httpservice.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class GetBusinessMenuRequest implements NetWorkRequest{

    private Request.Builder rqtBuilder;


    public  GetBusinessMenuRequest(String id,String version ){
        // An exception here is rethrown unchecked, so no request is left without rqtBuilder.
        try {
            FormBody.Builder fromBodyBuilder = new FormBody.Builder();
            fromBodyBuilder.add("id",id);
            // A null or empty version is left out of the body rather than sent as an empty field.
            if (!TextUtils.isEmpty(version)){
                fromBodyBuilder.add("version",version);
            }
            rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getBusinessMenuUrl()).post(fromBodyBuilder.build()).tag(getClass().getSimpleName());
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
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
