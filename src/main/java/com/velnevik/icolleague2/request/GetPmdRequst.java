/*
 * Builds a POST to a URL template from the init config. "{?}" is filled with the contact domain,
 * and "{md5}" is filled from the cached md5 data. The builder is made only when a non-empty URL
 * comes out, and any exception during building is swallowed. webCallBack is a holder that the
 * request itself never reads.
 */
package com.velnevik.icolleague2.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class GetPmdRequst implements NetWorkRequest {
    private Request.Builder requestBuilder;
    private Object webCallBack;


    public GetPmdRequst() {

        FormBody.Builder builder = new FormBody.Builder();
        String md5 = CacheUtil.getInstance().getPmdMd5Data();
        String temUrl = "";
        try {
            // With no displayBoard or no requstUrl, temUrl stays empty and no builder is created.
            if (InitConfig.getInstance().displayBoard !=null && InitConfig.getInstance().displayBoard.requstUrl != null) {
                temUrl = InitConfig.getInstance().displayBoard.requstUrl.replace("{?}", ConfigUtil.getInst().getContactDomain());
            }
            // The literal string "null" goes into the URL as it is. Any other cached value is
            // hashed with MD5Util first.
            if (md5.equals("null")) {
                temUrl = temUrl.replace("{" + "md5" + "}",md5);
            } else {
                try {
                    temUrl = temUrl.replace("{" + "md5" + "}", MD5Util.encryptMD5(md5).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        }
        // When the URL is empty, requestBuilder stays null and addHeader does nothing.
        if (!TextUtils.isEmpty(temUrl)) {
            requestBuilder = new Request
                    .Builder()
                    .url(temUrl)
                    .tag(getClass().getSimpleName())
                    .post(builder.build());
        }
    }

    @Override
    public void addHeader(String key, String value) {
        if (requestBuilder != null)
            requestBuilder.addHeader(key, value);

    }

    @Override
    public Request getRequest() {
        return requestBuilder.build();
    }


    /**
     * Only stored for callers to read back.
     */
    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
