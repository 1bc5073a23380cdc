/*
 * Builds the device-registration POST: the constructor collects screen size, a device name, cached
 * push token and device type, build properties and the caller's version, app code and geohash into
 * one form. It then targets the configured device URL. The request is produced by getRequest, and
 * headers can be added beforehand.
 */
package com.velnevik.icolleague2.utils.net;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.context.ICContext;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 华为推送相关类
 */
public class DeviceRequest implements NetWorkRequest{

    private Request.Builder rqtBuilder;

    public DeviceRequest(String version, String appcode, String geohash) {
        FormBody.Builder builder = new FormBody.Builder();

        // Resolution is width and height in pixels joined by an uppercase X, e.g. 1080 and 1920
        // give "1080X1920".
        int widthPixel = DisplayUtil.getWidthPixel(ICContext.getInstance().getAndroidContext());
        int heigthPixel = DisplayUtil.getHeightPixel(ICContext.getInstance().getAndroidContext());
        String devResolution = widthPixel + "X" + heigthPixel;

        // The device name prefers the Bluetooth adapter name; with no adapter it falls back to the
        // manufacturer, and an adapter with an empty name gives "Android".
        BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
        String  strDevName = null;
        if (myDevice == null) {
            strDevName = Build.MANUFACTURER;//"google"
        } else {
            strDevName = myDevice.getName();//蓝牙名称，如"Galaxy Note5 Pro"
            if (TextUtils.isEmpty(strDevName)) {
                strDevName = "Android";
            }
        }

        //必填： 终端唯一标识
        builder.add("devId", DeviceUtils.getIMEI());

        // 华为推送Token
        builder.add("pushToken", CacheUtil.getInstance().getPushToken());

        // 分辨率
        builder.add("devResolution", devResolution);

        //必填： APP版本号
        builder.add("appVersion", version);

        //必填： APPCODE
        builder.add("appcode", appcode);

        //必填： 位置(geoHash)
        builder.add("geohash", geohash);

        //必填： 设备名称，如：Google Nexus5
        builder.add("devName", strDevName);

        //平台版本: Android4.4.2
        builder.add("osVersion", Build.VERSION.RELEASE);

        //设备品牌,如:google
        builder.add("brandName", Build.MANUFACTURER);

        //设备型号,如:Nexus5
        builder.add("devModel", Build.MODEL);

        //手机/平板
        if (TextUtils.equals(CacheUtil.getInstance().getDeviceType(),"1")){
            // Only a cached device type of "1" reports a pad; any other value, including null,
            // reports a phone.
            builder.add("os", "android_pad");
        }else {
            builder.add("os", "android_phone");
        }

        // Writes most form values to the error log under fixed tags ending in the field name;
        // pushToken, devName and os are not logged.
        Log.e("\u534e\u4e3a\u6ce8\u518c\uff1a\uff1a\uff1a\uff1a\uff1adevId", DeviceUtils.getIMEI());
        Log.e("\u534e\u4e3a\u6ce8\u518c\uff1a\uff1a\uff1a\uff1a\uff1adevResolution", devResolution);
        Log.e("\u534e\u4e3a\u6ce8\u518c\uff1a\uff1a\uff1a\uff1a\uff1aappVersion", version);
        Log.e("\u534e\u4e3a\u6ce8\u518c\uff1a\uff1a\uff1a\uff1a\uff1aappcode", appcode);
        Log.e("\u534e\u4e3a\u6ce8\u518c\uff1a\uff1a\uff1a\uff1a\uff1ageohash", geohash);
        Log.e("\u534e\u4e3a\u6ce8\u518c\uff1a\uff1a\uff1a\uff1a\uff1aosVersion", Build.VERSION.RELEASE);
        Log.e("\u534e\u4e3a\u6ce8\u518c\uff1a\uff1a\uff1a\uff1a\uff1abrandName", Build.MANUFACTURER);
        Log.e("\u534e\u4e3a\u6ce8\u518c\uff1a\uff1a\uff1a\uff1a\uff1adevModel", Build.MODEL);

        rqtBuilder = new Request.Builder()
                .url(ConfigUtil.getInst().doDevice())
                .post(builder.build())
                .tag(getClass().getSimpleName());
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
        rqtBuilder.addHeader(name, value);
    }

}
