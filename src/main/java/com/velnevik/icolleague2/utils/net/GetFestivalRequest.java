/*
 * Builds a tagged POST to the festival-picture address from ConfigUtil; NetWork may add headers
 * before getRequest builds it.
 */
package com.velnevik.icolleague2.utils.net;

import com.velnevik.icolleague2.utils.ConfigUtil;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 获取节日图片 (api/xapp/queryFestival.do). Tagged "GetFestivalRequest": AdvertisingActivity
 * tells the two splash responses apart by tag.
 */
public class GetFestivalRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    public GetFestivalRequest() {
        // There are no form fields: the body is an empty form.
        FormBody.Builder builder = new FormBody.Builder();
        rqtBuilder = new Request.Builder()
                .url(ConfigUtil.getInst().getHolidayPicture())
                .tag(getClass().getSimpleName())
                .post(builder.build());
    }

    @Override
    public Request getRequest() {
        // Built on each call, so headers added through addHeader before sending are included.
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
        rqtBuilder.addHeader(name, value);
    }
}
