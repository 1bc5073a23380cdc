/*
 * Builds an okhttp POST to the configured update URL. Its form fields give the package name,
 * version name and a fixed device type. The builder is kept so headers can be added before
 * getRequest builds the request.
 */
package com.velnevik.icolleague2.request;

import android.content.Context;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class CheckUpdateRequst implements NetWorkRequest {

    private Request.Builder requestBuilder;

    public CheckUpdateRequst(Context context) {


        FormBody.Builder builder = new FormBody.Builder();
        // With a null context only deviceType is sent.
        if (context != null) {
            builder.add("appcode", context.getPackageName());
            builder.add("appVersion", PackageUtils.getVersionName(context));
        }
        builder.add("deviceType", "android_phone");
        requestBuilder = new Request
                .Builder()
                .url(ConfigUtil.getInst()
                        .getUpdate())
                .tag(getClass().getSimpleName())
                .post(builder.build());

    }

    @Override
    public Request getRequest() {
        // Each call builds a new Request, so headers added later appear only in later builds.
        return requestBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        requestBuilder.addHeader(key, value);
    }
}
