/*
 * Static helpers that each work on their own. There is a database key read from CacheUtil, a
 * permission lookup over cached login data, a spherical distance, regex and checksum checks for
 * user input, a query-string lookup and a digit filter. No state is kept here; anything shared
 * lives in CacheUtil.
 */
package com.velnevik.icolleague2.utils;

import android.text.TextUtils;

import com.velnevik.bean.LngLat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * Data helpers: database password, XHB permission check, distance, input validators, URL query.
 */
public class DataUtil {

    /** SQLCipher 数据库密码 */
    public static String getDataBasePwd() {
        return CacheUtil.getInstance().getDataBaseUnClear();
    }

    /**
     * Whether the logged-in XHB user holds the permission with this code. The permissions are the
     * login reply's sessionMap, kept as app data XHBQX_SETTING_DATA: a JSON object keyed by
     * permission code (or a JSON array of codes).
     */
    public static boolean isQXJoin(String code) {
        // An empty cached value or an empty code means no permission, so nothing is granted before
        // the permissions have been stored.
        String data = CacheUtil.getInstance().getAppData("XHBQX_SETTING_DATA");
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(code)) {
            return false;
        }
        try {
            String text = data.trim();
            // In object form the code only has to be a key, and its value is not read. In array
            // form an element must equal the code exactly.
            if (text.startsWith("{")) {
                return new JSONObject(text).has(code);
            } else if (text.startsWith("[")) {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    if (TextUtils.equals(code, array.optString(i))) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached when the text is neither JSON shape or fails to parse. A plain substring
        // search then decides, so code "12" matches text that holds "123".
        return data.contains(code);
    }

    /** 两点间的球面距离（米） */
    public static double calculateLineDistance(LngLat start, LngLat end) {
        // Haversine formula on a sphere of this radius in metres. Example: two points one degree
        // of latitude apart on the same meridian give a = sin²(0.0087266) ≈ 7.615e-5, so 2 ×
        // 6378137 × asin(0.0087265) ≈ 111319 m.
        final double earthRadius = 6378137.0;
        double lat1 = Math.toRadians(start.latitude);
        double lat2 = Math.toRadians(end.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(end.longitude - start.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // min(1.0, …) clamps rounding just above 1 for near-antipodal points, which would
        // otherwise make asin return NaN.
        return 2 * earthRadius * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    /** 手机号：11 位，以 1 开头 */
    public static boolean isPhoneNumberValid(String phone) {
        // The second digit must be 3–9, so "12345678901" fails. Surrounding spaces are trimmed
        // first.
        return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone.trim());
    }

    /** 数字（整数或最多两位小数的金额） */
    public static boolean isNumber(String str) {
        // Accepts "12" and "12.5"; rejects "12.", ".5", "-1" and "1.234".
        return str != null && Pattern.matches("^\\d+(\\.\\d{1,2})?$", str.trim());
    }

    /** 银行卡号：16–19 位数字，通过 Luhn 校验 */
    public static boolean isBankCard(String cardNo) {
        if (cardNo == null) {
            return false;
        }
        // Only spaces are stripped, so dashes or other separators make the length check fail.
        String no = cardNo.replace(" ", "");
        if (!Pattern.matches("^\\d{16,19}$", no)) {
            return false;
        }
        int sum = 0;
        boolean twice = false;
        // Walks from the rightmost digit, doubling every second one and taking 9 off any result
        // above 9. Example: "4111111111111111" gives eight undoubled 1s (8), seven doubled 1s (14)
        // and the leading 4 doubled to 8. The sum is 30, which passes.
        for (int i = no.length() - 1; i >= 0; i--) {
            int d = no.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    /** URL 查询串中参数的值，没有时为 "" */
    public static String getValueByKeyFromUrl(String url, String key) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return "";
        }
        // Without "?" the whole string is read as the query. The first matching pair wins and its
        // value is returned undecoded, so "a?x=1&y=2#top" gives "2#top" for y.
        int q = url.indexOf('?');
        String query = q >= 0 ? url.substring(q + 1) : url;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && TextUtils.equals(pair.substring(0, eq), key)) {
                return pair.substring(eq + 1);
            }
        }
        return "";
    }

    /** 字符串中的数字（去掉其它字符） */
    public static String getNumFromString(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Keeps ASCII digits only, so "a1-b2" gives "12".
        for (char c : str.toCharArray()) {
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
