/*
 * Builds a POST to the Xmas API URL. Its form carries the target apiUri and, as apiPara, a JSON
 * string of the cached username and password. Headers go onto the builder until getRequest builds
 * the request, and an untyped callback object is stored for the caller.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.google.gson.Gson;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class AppUnReadNumRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    private Object webCallBack;

    public AppUnReadNumRequest(String apiUri){
        FormBody.Builder mFormBody = new FormBody.Builder();
        Gson gson = new Gson();
        // For example, user "amy" with password "pw" gives apiPara
        // {"username":"amy","password":"pw"}. HashMap order is not fixed, so the key order in the
        // JSON may differ.
        Map<String,String> maps = new HashMap<>();
        maps.put("username", CacheUtil.getInstance().getUserName());
        maps.put("password",CacheUtil.getInstance().getPwd());
        // A null apiUri is sent as an empty value, so the field is still present in the form.
        mFormBody.add("apiUri",apiUri == null ? "" : apiUri);
        mFormBody.add("apiPara", gson.toJson(maps));
        rqtBuilder = new Request.Builder()
                .url(ConfigUtil.getInst().getXmasApiUrl())
                .post(mFormBody.build());

    }

    @Override
    public Request getRequest() {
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
