package com.velnevik.icolleague2.cmp.mycontacts.util;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the contact server's replies, {"code":"1000","message":..,"data":..}, where a user is
 * {userId, userName (the Chinese name), userCode, deptId, deptName, cellphone, email, position, fdId}.
 */
public class ContactParser {

    public static final String SUCCESS_CODE = "1000";

    /**
     * The data object of a successful reply, or null for any other code or a body that is not JSON.
     */
    public static JSONObject getDataObject(String responseString) {
        try {
            JSONObject json = new JSONObject(responseString);
            if (TextUtils.equals(json.optString("code"), SUCCESS_CODE)) {
                return json.optJSONObject("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The users of a successful reply whose data is an array; null when the reply failed.
     * The signed-in user is left out unless withSelf is set.
     */
    public static ArrayList<ContactVo> getContactList(String responseString, boolean withSelf) {
        try {
            JSONObject json = new JSONObject(responseString);
            if (!TextUtils.equals(json.optString("code"), SUCCESS_CODE)) {
                return null;
            }
            ArrayList<ContactVo> list = new ArrayList<ContactVo>();
            JSONArray array = json.optJSONArray("data");
            if (array == null) {
                return list;
            }
            String selfId = CacheUtil.getInstance().getUserId();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                ContactVo vo = toContactVo(item);
                if (TextUtils.isEmpty(vo.getContactId())) {
                    continue;
                }
                if (!withSelf && TextUtils.equals(vo.getContactId(), selfId)) {
                    continue;
                }
                list.add(vo);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ContactVo toContactVo(JSONObject item) {
        ContactVo vo = new ContactVo();
        vo.contactId = optString(item, "userId");
        vo.contactName = optString(item, "userName");
        vo.contactCode = optString(item, "userCode");
        vo.cellphone = optString(item, "cellphone");
        vo.email = optString(item, "email");
        vo.fdId = optString(item, "fdId");
        vo.department = optString(item, "deptName");
        vo.departmentId = optString(item, "deptId");
        return vo;
    }

    /**
     * A missing or null field gives null rather than the text "null".
     */
    public static String optString(JSONObject item, String key) {
        if (item == null || !item.has(key) || item.isNull(key)) {
            return null;
        }
        return item.optString(key);
    }
}
