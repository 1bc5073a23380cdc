/*
 * Wraps a call to the configured API endpoint as a form POST with two fields: apiUri holds the API
 * name and apiPara holds its parameter string. The two constructors differ only in where apiPara
 * comes from. A separate callback object can be kept alongside the request for whoever sends it.
 */
package com.velnevik.icolleague2.utils.net;

import com.google.gson.Gson;
import com.velnevik.icolleague2.utils.ConfigUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class XamsAPIRequest implements  NetWorkRequest{
    private Request.Builder rqtBuilder;
    private Object webCallBack;

    public XamsAPIRequest(String apiName, String mParameter) {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        // A null API name is sent as an empty apiUri instead of failing in the form builder.
        formBodyBuilder.add("apiUri", apiName == null ? "" : apiName);
        formBodyBuilder.add("apiPara", mParameter);
        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getXmasApiUrl()).post(formBodyBuilder.build());
    }

    public XamsAPIRequest(String apiName) {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        // 参数固定为 {"key":-1}
        Gson gson = new Gson();
        Map map = new HashMap();
        map.put("key", -1);
        formBodyBuilder.add("apiUri", apiName == null ? "" : apiName);
        // Gson writes the map as JSON text, keeping -1 as a number rather than a string.
        formBodyBuilder.add("apiPara", gson.toJson(map));
        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getXmasApiUrl()).post(formBodyBuilder.build());
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key, value);
    }

    /**
     * The callback is only stored here; building or sending the request never reads it.
     */
    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
