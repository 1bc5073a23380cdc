/*
 * Builds an OkHttp POST that adds one collection item: the constructor fills a form body with
 * defaults for missing values and targets the configured add URL. The finished Request comes from
 * getRequest, and headers may be added before that call.
 */
package com.velnevik.icolleague2.utils.net;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 新增云集
 */
public class AddCollectionRequest implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    /**
     *
     * @param type 云集类别，可选值：
     *             message_collect（消息收藏）,
     *             attachment_file_collect（附件/文件收藏）,
     *             personal_note_collect（个人笔记收藏）
     *             link_collect（链接收藏）
     * @param title 标题
     * @param content 云集内容： 例如： 图片：http:// URL 文件：http:// URL  语音：humanVoice://libId/资源内部key
     * @param originatorId 来源人ID
     * @param originatorName 来源人姓名
     * @param sourceUri 来源app iuri
     * @param sourceName 来源名称
     */
    public AddCollectionRequest(String type,String title,String content,String originatorId,String originatorName,String sourceUri,String sourceName) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("type", type);
        // Empty or null content, originatorName and title are sent as one space, while empty
        // sourceUri and sourceName are sent as the empty string; type is added unchanged.
        builder.add("content", TextUtils.isEmpty(content)?" ":content);
        // A missing originator falls back to the cached current user's id.
        builder.add("originatorId", TextUtils.isEmpty(originatorId)? CacheUtil.getInstance().getUserId():originatorId);
        builder.add("originatorName",TextUtils.isEmpty(originatorName)?" ":originatorName);
        builder.add("sourceUri", TextUtils.isEmpty(sourceUri)?"":sourceUri);
        builder.add("sourceName", TextUtils.isEmpty(sourceName)?"":sourceName);
        builder.add("title",TextUtils.isEmpty(title)?" ":title);
        // The tag is the simple class name, so every add request carries the same tag.
        rqtBuilder = new Request.Builder()
                .url(ConfigUtil.getInst().getAddCollectionUrl())
                .post(builder.build())
                .tag(getClass().getSimpleName());
    }

    @Override
    public Request getRequest() {
        // Each call builds a fresh Request from the shared builder, so it includes every header
        // added before the call.
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String name, String value) {
        rqtBuilder.addHeader(name, value);
    }
}
