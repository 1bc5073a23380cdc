/*
 * Compresses a whole byte array to GZIP and back, working entirely in memory.
 */
package com.velnevik.icolleague2.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP 压缩/解压 (JQEncrypt 的第一步)。
 */
public class GzipUtil {

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(data);
        // finish writes the GZIP trailer. The bytes are taken only after close, when the output is
        // complete.
        gzip.finish();
        gzip.close();
        return bos.toByteArray();
    }

    public static byte[] uncompress(byte[] data) throws IOException {
        // Data that is not GZIP makes this constructor throw an IOException.
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = gzip.read(buffer)) >= 0) {
            bos.write(buffer, 0, n);
        }
        gzip.close();
        return bos.toByteArray();
    }
}
