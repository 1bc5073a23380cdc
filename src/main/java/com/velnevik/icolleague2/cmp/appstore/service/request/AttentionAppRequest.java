/*
 * Builds a tagged POST to the attention-app URL with the given username, moduleId and deviceToken,
 * plus a pad or phone device type chosen from the cached flag. The three arguments are also kept
 * in fields so callers can read them back. After the constructor only headers can still be added,
 * and they must come before getRequest.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class AttentionAppRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    private Object webCallBack;
    /**
     * These are kept for the getters only. The form body is built directly from the constructor
     * arguments and never reads these fields.
     */
    private String username;
    private String moduleId;
    private String deviceToken;
    public AttentionAppRequest(String username, String moduleId, String deviceToken) {
        this.username = username;
        this.moduleId = moduleId;
        this.deviceToken = deviceToken;
        FormBody.Builder mFormBody = new FormBody.Builder();
        mFormBody.add("username", username);
        mFormBody.add("moduleId", moduleId);
        mFormBody.add("deviceToken", deviceToken);
        // A cached "1" selects android_pad; any other value, null included, gives android_phone.
        if (TextUtils.equals(CacheUtil.getInstance().getDeviceType(), "1")) {
            mFormBody.add("deviceType", "android_pad");
        } else {
            mFormBody.add("deviceType", "android_phone");
        }
        rqtBuilder = new Request.Builder()
                .url(ConfigUtil.getInst().getAttentionApp())
                .tag(this.getClass().getSimpleName())
                .post(mFormBody.build());
    }

    @Override
    public Request getRequest() {
        Request request = rqtBuilder.build();
        return request;
    }

    public String getUsername() {
        return username;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getDeviceToken() {
        return deviceToken;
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
