package com.velnevik.icolleague2.cmp.message.service.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息内容解析：reads one value out of a message's JSON content. A missing key or content that is
 * not JSON gives "".
 */
public class MessageUtil {

    /**
     * The value of key in a JSON object, as text (an object or array value as its JSON text).
     */
    public static String getStringFromJson(String json, String key) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                return jsonObject.get(key).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The value of key in the first object of a JSON array.
     */
    public static String getStringFromJsonArray(String jsonArray, String key) {
        try {
            JSONArray array = new JSONArray(jsonArray);
            if (array.length() > 0) {
                return getStringFromJson(array.getJSONObject(0).toString(), key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
