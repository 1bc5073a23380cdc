/*
 * Builds an OkHttp POST that asks for one page of the user's collection items, filtered by type
 * and keyword, sent to the configured list URL.
 */
package com.velnevik.icolleague2.utils.net;

import com.velnevik.icolleague2.utils.ConfigUtil;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 获取我的云集
 */
public class GetCollectionsRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    /**
     *
     * @param type 云集类别，可选值：
     *             "" - 所有分类
     *             message_collect（消息收藏）,
     *             attachment_file_collect（附件/文件收藏）,
     *             personal_note_collect（个人笔记收藏）
     *             link_collect（链接收藏）
     * @param keyword 关键字，可选
     * @param pageNum 页码
     * @param pageSize 页大小
     */
    public GetCollectionsRequest(String type,String keyword,int pageNum,int pageSize) {
        FormBody.Builder builder = new FormBody.Builder();
        // type and keyword are added unchanged, with no empty-value defaults of the kind the add
        // request applies.
        builder.add("type", type);
        builder.add("keyword", keyword);
        // Page number and size are sent as decimal strings, e.g. 2 and 20 become "2" and "20";
        // neither is range-checked.
        builder.add("pageNum", ""+pageNum);
        builder.add("pageSize", ""+pageSize);
        rqtBuilder = new Request.Builder()
                .url(ConfigUtil.getInst().getCollectionListUrl())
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
