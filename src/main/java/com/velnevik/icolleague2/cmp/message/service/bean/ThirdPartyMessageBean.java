package com.velnevik.icolleague2.cmp.message.service.bean;

import org.json.JSONObject;

/**
 * 第三方消息：the JSON content {type, data} of a third-party record (399); data is kept as text.
 */
public class ThirdPartyMessageBean {

    public String type;
    public String data;

    /**
     * Null when the content is not JSON.
     */
    public static ThirdPartyMessageBean analysisJsonContent(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            ThirdPartyMessageBean bean = new ThirdPartyMessageBean();
            bean.type = jsonObject.optString("type");
            bean.data = jsonObject.has("data") && !jsonObject.isNull("data") ? jsonObject.get("data").toString() : "";
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
