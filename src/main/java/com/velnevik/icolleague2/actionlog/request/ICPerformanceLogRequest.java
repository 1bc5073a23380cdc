/*
 * Same flow as the action-log request, but posts performance-log JSON to the configured
 * performance-log URL; headers must be added before getRequest builds it.
 */
package com.velnevik.icolleague2.actionlog.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ICPerformanceLogRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;
    public ICPerformanceLogRequest(String json){
        // If anything here throws, the builder stays null and later addHeader or getRequest calls
        // throw NullPointerException.
        try {
            RequestBody rqtBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            rqtBuilder = new Request.Builder()
                    .url(ConfigUtil.getInst().getPerformanceLog())
                    .post(rqtBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
}
