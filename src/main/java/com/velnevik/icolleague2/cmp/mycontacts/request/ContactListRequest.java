/*
 * Builds a POST with an empty form body to the configured user-list address, tagged with the
 * class's simple name. addHeader writes into the same builder, so headers only reach requests
 * built after it is called. Each getRequest builds a new Request from that builder.
 */
package com.velnevik.icolleague2.cmp.mycontacts.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 全量用户查询 (icolleague-web/org/user/list): the colleagues the contact chooser lists.
 * The reply's data is an array of users (see ContactParser).
 */
public class ContactListRequest implements NetWorkRequest {

    private Request.Builder requestBuilder;

    public ContactListRequest() {
        FormBody.Builder builder = new FormBody.Builder();
        requestBuilder = new Request
                .Builder()
                .tag(getClass().getSimpleName())
                .url(ConfigUtil.getInst().getUserListUrl())
                .post(builder.build());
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
