/*
 * Returns a string's MD5 as lowercase hex via MD5Util, or "" for null.
 */
package com.velnevik.icolleague2.utils;

/**
 * 字符串的 MD5，用来比较服务器返回的内容是否变化。
 */
public class StringMd5Util {

    public static String md5(String string) {
        return MD5Util.MD5(string);
    }
}
