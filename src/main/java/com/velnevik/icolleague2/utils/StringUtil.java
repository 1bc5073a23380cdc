/*
 * Small string helpers: an MD5 shortcut and a blank test.
 */
package com.velnevik.icolleague2.utils;

/**
 * 字符串工具
 */
public class StringUtil {

    /** MD5 (32 位十六进制) */
    public static String getMD5Str(String str) {
        return MD5Util.MD5(str);
    }

    /** null、空串或只有空白字符 */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isWhitespace accepts tabs and newlines but not the no-break space U+00A0,
            // so a string made of that char is not blank.
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
