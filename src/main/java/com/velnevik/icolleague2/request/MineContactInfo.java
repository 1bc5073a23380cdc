/*
 * Builds a POST carrying the form field userId to fetch a user's details. It uses the configured
 * common-contact URL when the IM host contains the fixed internal address. Otherwise it builds a
 * portal URL from the server config's network type and the optional contact port.
 */
package com.velnevik.icolleague2.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class MineContactInfo implements NetWorkRequest {

    private Request.Builder requestBuilder;

    /**
     * 获取用户信息
     */
    public MineContactInfo(String userid) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", userid);
        String domin = ConfigUtil.getInst().getCommonContact();
        if (!ConfigUtil.getInst().getImHost().contains("10.60.26.2")) {
            // The scheme comes from netType. With an empty contact port no ":port" part is added.
            // With port 8080 the host is followed by ":8080" and then the fixed userinfo path.
            domin = ServerConfig.getInstance().netType + "://www.corp-portal.example"
                    + (TextUtils.isEmpty(ConfigUtil.getInst().getContactPort()) ? "" : ":" + ConfigUtil.getInst().getContactPort())
                    + "/icolleague-web/syn/userinfo" ;
        }
        requestBuilder = new Request
                .Builder()
                .tag(getClass().getSimpleName())
                .url(domin)
                .post(builder.build())
        ;
    }

    @Override
    public Request getRequest() {
        return requestBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        requestBuilder.addHeader(key, value);
    }
}
