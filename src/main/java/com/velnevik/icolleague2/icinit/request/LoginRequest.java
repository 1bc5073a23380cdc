/*
 * Collects a login form made of the user code, the password passed through SM4Utils with the app
 * package name, and device details. Those details are a platform label, the manufacturer, the app
 * and OS versions, a fixed os value, and the DeviceUtils IMEI sent as both deviceId and
 * deviceToken. The form posts to ConfigUtil's login URL and is tagged with the class's simple
 * name, and getPlatform() picks the platform label from the manufacturer.
 */
package com.velnevik.icolleague2.icinit.request;

import android.os.Build;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.encrypt.SM4Utils;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class LoginRequest implements NetWorkRequest {

    private Request.Builder rqtBuilder;
    private Object webCallBack;

    private final String ANDROID_PLATFORM = "Android";
    private final String AMAZON_PLATFORM = "amazon-fireos";
    // 这是亚马逊平台硬件生成商标识
    private final String AMAZON_DEVICE = "Amazon";

    public LoginRequest(String userCode, String password) {

        FormBody.Builder formBody = new FormBody.Builder();

        formBody.add("userCode", userCode);

        String packageName = ICContext.getInstance().getAndroidContext().getPackageName();
        // The package name is the second argument, so the encoded value depends on which app
        // package runs this code.
        formBody.add("password", SM4Utils.encodeSMS4toString(password, packageName));
        formBody.add("deviceName", getPlatform());
        formBody.add("brandName", android.os.Build.MANUFACTURER);
        formBody.add("appVersion", PackageUtils.getVersionName(ICContext.getInstance().getAndroidContext()));
        formBody.add("osVersion", android.os.Build.VERSION.RELEASE);
        formBody.add("os", "android_phone");
        formBody.add("deviceId", DeviceUtils.getIMEI());
        formBody.add("deviceToken", DeviceUtils.getIMEI());

        rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getLoginUrl()).post(formBody.build()).tag(this.getClass().getSimpleName());
    }

    public boolean isAmazonDevice() {
        String manu = android.os.Build.MANUFACTURER;
        // The match is exact and case-sensitive, so a manufacturer string that differs only in
        // case counts as a plain device.
        return manu.equals(AMAZON_DEVICE);
    }

    public String getPlatform() {
        String platform;
        // Only an exact AMAZON_DEVICE manufacturer gives AMAZON_PLATFORM; every other value,
        // including an empty one, gives ANDROID_PLATFORM.
        if (isAmazonDevice()) {
            platform = AMAZON_PLATFORM;
        } else {
            platform = ANDROID_PLATFORM;
        }
        return platform;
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
