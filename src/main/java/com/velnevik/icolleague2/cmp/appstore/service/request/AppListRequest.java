/*
 * Builds an OkHttp POST with an empty form body to the app list URL from ConfigUtil. Callers add
 * headers to the shared builder and then call getRequest, and the class holds an untyped callback
 * object for whoever sends it.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class AppListRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    private Object webCallBack;

    public AppListRequest(){
        FormBody.Builder mFormBody = new FormBody.Builder();
        rqtBuilder = new Request.Builder()
                .url(ConfigUtil.getInst().getApplist())
                .post(mFormBody.build());

    }

    @Override
    public Request getRequest() {
        // Each call builds a fresh Request from the builder, so headers added afterwards appear
        // only in later builds.
        Request request = rqtBuilder.build();
        return request;
    }

    @Override
    public void addHeader(String name, String value) {
        rqtBuilder.addHeader(name,value);
    }

    public void setWebCallBack(Object call) {
        this.webCallBack = call;
    }
    public Object getWebCallBack(){
        return this.webCallBack;
    }
}
