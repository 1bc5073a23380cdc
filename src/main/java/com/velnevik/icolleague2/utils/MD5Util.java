/*
 * Computes MD5 digests of strings, hashed as their UTF-8 bytes, and of file contents, all written
 * out by one shared hex encoder as 32 lowercase characters. The string methods differ only in how
 * they fail: MD5 returns "" for null input or any error, while encryptMD5 lets exceptions reach
 * the caller. File hashing streams the file into the digest in 8 KB chunks, so a large file is
 * never held whole in memory, and returns null for a null path, a non-file or a read error.
 */
package com.velnevik.icolleague2.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 摘要，结果为 32 位小写十六进制串。
 */
public class MD5Util {

    private static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte becomes two characters, high nibble first; the 0x0f mask undoes sign
            // extension, e.g. byte 0xAF (-81) gives -81 >> 4 = -6, and -6 & 0x0f = 10, so 'a',
            // then -81 & 0x0f = 15, so 'f'.
            sb.append(HEX[(b >> 4) & 0x0f]);
            sb.append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    /** 字符串(UTF-8)的 MD5 */
    public static String MD5(String s) {
        if (s == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unlike MD5, a null string here throws from getBytes instead of returning "", so callers must
     * catch.
     */
    public static String encryptMD5(String s) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        return toHex(md.digest(s.getBytes("UTF-8")));
    }

    public static String encryptMD5Str(String s) {
        return MD5(s);
    }

    public static String getFileMD5(String path) {
        if (path == null) {
            return null;
        }
        return getFileMD5(new File(path));
    }

    /** 文件内容的 MD5，文件不存在或读失败时返回 null */
    public static String getFileMD5(File file) {
        // A directory or a nonexistent path returns null before any stream is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // in is still null if the FileInputStream constructor threw, so closing is skipped
            // then; a failure in close is swallowed so it cannot replace the digest or null
            // already chosen.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
