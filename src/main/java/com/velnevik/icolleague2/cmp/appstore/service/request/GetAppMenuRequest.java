/*
 * Builds an OkHttp form POST from a JSON object. Every key becomes a form field with its value as
 * a string, and appCode also selects the target address. The builder stays open for headers until
 * getRequest.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 获取应用菜单权限，biz中的appCode决定请求地址，其余字段作为表单参数
 */
public class GetAppMenuRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    private Object webCallBack;

    public GetAppMenuRequest(JSONObject biz) {
        FormBody.Builder mFormBody = new FormBody.Builder();
        Iterator<String> keys = biz.keys();
        // appCode is sent as a form field as well, and field order follows the JSON object's key
        // iteration.
        while (keys.hasNext()) {
            String key = keys.next();
            mFormBody.add(key, biz.optString(key));
        }
        // optString gives an empty string when appCode is absent, and that empty string is what
        // the address lookup receives.
        rqtBuilder = new Request.Builder()
                .url(ConfigUtil.getInst().getMenuPermissionUrl(biz.optString("appCode")))
                .tag(this.getClass().getSimpleName())
                .post(mFormBody.build());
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

    public void setWebCallBack(Object call) {
        this.webCallBack = call;
    }

    public Object getWebCallBack() {
        return this.webCallBack;
    }
}
