package com.velnevik.icolleague2.cmp.mycontacts.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 搜索联系人 (icolleague-web/syn/search) by a keyword matched against name, user code and
 * department. The reply's data is an array of users, as in ContactListRequest.
 */
public class ContactSearchRequest implements NetWorkRequest {

    private Request.Builder requestBuilder;

    public ContactSearchRequest(String keyword) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("keyword", keyword);
        requestBuilder = new Request
                .Builder()
                .tag(getClass().getSimpleName())
                .url(ConfigUtil.getInst().getSearchContact())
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
