/*
 * Builds an OkHttp POST that removes one or more collection items, sending their ids as a single
 * form field to the configured delete URL.
 */
package com.velnevik.icolleague2.utils.net;

import com.velnevik.icolleague2.utils.ConfigUtil;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 移除我的云集内容（可多条）
 */
public class DeleteCollectionRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    /**
     *
     *   ids： sting  [String]情况下, 以逗号分隔；  到服务端保存处理之后，如果需要存为Array<String>，需要自行解析
     */
    public DeleteCollectionRequest(String ids) {
        FormBody.Builder builder = new FormBody.Builder();
        // ids is one comma-separated string, e.g. "12,15" removes two items; it is sent as given,
        // with no splitting or checking.
        builder.add("ids", ids);

        rqtBuilder = new Request.Builder()
                .url(ConfigUtil.getInst().getDeleteCollectionUrl())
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
