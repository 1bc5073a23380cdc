/*
 * Builds a tagged POST with an empty form to a URL template from InitConfig's displayBoard. It
 * fills "{?}" with the contact domain and "{md5}" from the cached value. When no template is
 * configured, no builder is created.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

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
        FormBody.Builder mFormBody = new FormBody.Builder();
        String md5 = CacheUtil.getInstance().getPmdMd5Data();
        String urlStr = "";
        // Any exception in this block is swallowed. urlStr keeps whatever value it had reached,
        // and the emptiness check below still decides whether a builder exists.
        try {
            if (InitConfig.getInstance().displayBoard == null || InitConfig.getInstance().displayBoard.requstUrl == null) {
                urlStr = "";
            } else {
                urlStr = InitConfig.getInstance().displayBoard.requstUrl;
                urlStr = urlStr.replace("{?}", ConfigUtil.getInst().getContactDomain());
            }
            // The cached string "null" is inserted verbatim: a template ending "m={md5}" then ends
            // "m=null". Any other cached value is hashed with MD5Util first, and if hashing
            // throws, "{md5}" stays in the URL unchanged.
            if (md5.equals("null")) {
                urlStr = urlStr.replace("{md5}", md5);
            } else {
                try {
                    urlStr = urlStr.replace("{md5}", MD5Util.encryptMD5(md5).toString());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
        }

        // Without a configured URL no request builder is created.
        if (!TextUtils.isEmpty(urlStr)) {
            requestBuilder = new Request.Builder()
                    .url(urlStr)
                    .tag(getClass().getSimpleName())
                    .post(mFormBody.build());
        }

    }

    @Override
    public void addHeader(String name, String value) {
        // requestBuilder is null when no URL was configured, and headers are then dropped.
        if (requestBuilder != null) {
            requestBuilder.addHeader(name, value);
        }
    }

    @Override
    public Request getRequest() {
        Request request = requestBuilder.build();
        return request;
    }

    public void setWebCallBack(Object call) {
        this.webCallBack = call;
    }

    public Object getWebCallBack() {
        return this.webCallBack;
    }
}
