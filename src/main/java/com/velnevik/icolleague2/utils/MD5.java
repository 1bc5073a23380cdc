/*
 * Gives a string's MD5 as lowercase hex by calling MD5Util.MD5.
 */
package com.velnevik.icolleague2.utils;

/**
 * 32 位 MD5 (小写十六进制)。
 */
public class MD5 {

    public static String encrypt32(String plainText) {
        return MD5Util.MD5(plainText);
    }
}
