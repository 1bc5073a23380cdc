/*
 * Builds a POST to the attention app list URL, sending the cached username, a device type taken
 * from the cached device-type flag, and the IMEI when one is available. The request is tagged with
 * the simple class name, so OkHttp callers can find it by that string. Headers go onto the builder
 * until getRequest builds it.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class AttentionAppListRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    private Object webCallBack;

    public AttentionAppListRequest() {
        FormBody.Builder mFormBody = new FormBody.Builder();
        mFormBody.add("username", CacheUtil.getInstance().getUserName());
        // Only a cached value of exactly "1" selects android_pad. Any other value, including null,
        // falls back to android_phone.
        if (TextUtils.equals(CacheUtil.getInstance().getDeviceType(), "1")) {
            mFormBody.add("deviceType", "android_pad");
        } else {
            mFormBody.add("deviceType", "android_phone");
        }
        String imei = DeviceUtils.getIMEI();
        // A null or empty IMEI leaves deviceId out of the form entirely.
        if(!TextUtils.isEmpty(imei)) {
            mFormBody.add("deviceId", imei);
        }
        rqtBuilder = new Request.Builder()
                .url(ConfigUtil.getInst().getAttentionAppList())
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
