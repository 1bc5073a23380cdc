/*
 * Posts to ConfigUtil's shared API URL a form whose apiUri is chosen by the caller and whose
 * apiPara is a JSON object of username and password. No tag is set on the builder.
 */
package com.velnevik.icolleague2.icinit.request;

import com.google.gson.Gson;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PasswordVerifyRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;
    private Object webCallBack;

    public PasswordVerifyRequest(String username, String password, String apiUrl) {

        FormBody.Builder formBody = new FormBody.Builder();
        Gson gson = new Gson();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("username", username);
        paramsMap.put("password", password);

        // A null apiUrl is sent as an empty apiUri instead of being passed on, because the form
        // builder accepts only non-null values.
        formBody.add("apiUri", apiUrl == null ? "":apiUrl);
        formBody.add("apiPara", gson.toJson(paramsMap));

        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getXmasApiUrl()).post(formBody.build());
    }

    @Override
    public Request getRequest() {
        // Each call builds a new Request from the same builder and the same fixed body.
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
