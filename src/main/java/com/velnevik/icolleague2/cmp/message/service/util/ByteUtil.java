/*
 * Debug helpers that print bytes as two-digit hex; a negative byte prints as its unsigned value,
 * so -1 shows as ff.
 */
package com.velnevik.icolleague2.cmp.message.service.util;

/**
 * 字节byte相关的工具类
 */
public class ByteUtil {


    public static final String TAG = "ByteUtil";

    /**
     * Puts a newline after every 32nd byte and a dashed line after every 16th one in between. For
     * 40 bytes that gives 16, a separator, 16, a newline, then 8.
     */
    public static void DebugWatchBytes(byte[] bs) {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("byte array=\n");
        for (int i = 0; i < bs.length; i++) {
            sbuf.append(String.format("%02x ", bs[i]));
            if ((i + 1) % 32 == 0) {
                sbuf.append("\n");
            } else if ((i + 1) % 16 == 0) {
                sbuf.append("\n-----------------------\n");
            }

        }
        System.out.println(sbuf.toString());
    }

    public String WatchByte(byte b) {
        return String.format("%02x ", b);
    }
}
