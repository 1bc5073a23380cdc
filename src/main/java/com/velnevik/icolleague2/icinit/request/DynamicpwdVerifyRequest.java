/*
 * Builds a POST form for ConfigUtil's API URL with a fixed apiUri path and an apiPara field that
 * holds userName, password and sharedSecret as one JSON object. The form body is fixed once the
 * constructor runs. Later calls only add headers or hand out built requests, and webCallBack is
 * simply carried along for whoever sends it.
 */
package com.velnevik.icolleague2.icinit.request;

import com.google.gson.Gson;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class DynamicpwdVerifyRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;
    private Object webCallBack;

    public DynamicpwdVerifyRequest(String username, String password, String sharedSecret) {

        FormBody.Builder formBody = new FormBody.Builder();
        Gson gson = new Gson();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userName", username);
        paramsMap.put("password", password);
        paramsMap.put("sharedSecret", sharedSecret);

        formBody.add("apiUri", "/rtzjty/authenticate_v1");
        // HashMap keeps no key order, so the keys inside the JSON string may appear in any order.
        formBody.add("apiPara", gson.toJson(paramsMap));

        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getXmasApiUrl()).post(formBody.build());
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key, value);
    }

    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return this.webCallBack;
    }

}
