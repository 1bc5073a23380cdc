/*
 * Reads a local file into a protobuf ByteString and writes a ByteString back out to a local file.
 * Reading pulls the file in blocks of up to UPLOAD_BLOCK_SIZE bytes and joins them in order,
 * returning null when the file is absent or a read fails. Writing first builds any missing parent
 * directories through mkDir, removes what sits at the target path, then writes the whole content
 * at once. A write failure surfaces as an unchecked exception, while a read failure only returns
 * null.
 */
package com.velnevik.icolleague2.cmp.message.service.util;

import com.google.protobuf.ByteString;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 将文件转化为ByteString，将ByteString转化为文件输入流的工具类
 */
public class ByteStringFileUtil {

    /**
     * 上传单次数据块大小
     */
    public static final int UPLOAD_BLOCK_SIZE = 1024 * 1024;

    /**
     * Reads a fixed local path and prints how many bytes it holds.
     */
    public static void main(String[] args) {
        String url = "d:/icolleague-workshop/test.txt";
        ByteString s = readByteStringFromFile(url);
        System.out.println(s.size());
    }


    /**
     * 将本地文件读成二进制byte[]
     *
     * @param url 文件名
     * @return 文件不存在时返回null
     */
    public static ByteString readByteStringFromFile(String url) {
        // Stays null if the file does not exist or any exception is thrown before the final join,
        // even after some blocks were read.
        ByteString byteString = null;
        FileInputStream fileInputStream = null;
        BufferedInputStream bis = null;
        File file = new File(url);
        if (file.exists()) {
            try {
                fileInputStream = new FileInputStream(file);
                bis = new BufferedInputStream(fileInputStream);
                List<ByteString> bsList = new ArrayList<>();
                while (true) {
                    // A read may fill less than the block, so chunk sizes can vary; only their
                    // concatenation in order matters.
                    byte[] buf = new byte[UPLOAD_BLOCK_SIZE];
                    int count;
                    // read returns -1 at end of stream, which ends the loop; a 2.5 MiB file gives
                    // about three chunks.
                    if ((count = bis.read(buf)) > 0) {
                        byte[] returnBuf = new byte[count];
                        // Trimming to count keeps the unused tail of the last buffer out of the
                        // result.
                        System.arraycopy(buf, 0, returnBuf, 0, count);
                        ByteString bs = ByteString.copyFrom(returnBuf);
                        bsList.add(bs);
                    } else {
                        break;
                    }
                }
                // copyFrom on the list joins the chunks in order; an empty file yields an empty
                // ByteString, not null.
                byteString = ByteString.copyFrom(bsList);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        //DO Nothing
                    }
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        //DO Nothing
                    }
                }
            }
        }
        return byteString;
    }

    /**
     * 将ByteString输入流输出为本地文件
     */
    public static void writeByteStringToFile(String url, ByteString byteString) {
        File file = new File(url);
        // mkDir also makes the target path itself as an empty directory, so the exists check below
        // removes it, or an older file, before the stream opens the path as a file.
        mkDir(file);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        // A write error is rethrown unchecked, so the caller can tell that the file was not written.
        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(byteString.toByteArray());
            bos.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // The explicit flush above has already pushed the buffered bytes, so closing the file
            // stream before the buffered stream keeps all written data.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    //ignore
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
    }

    /**
     * 递归创建文件夹
     *
     * @param file
     */
    public static void mkDir(File file) {

        // Recursion climbs to the nearest existing ancestor, then creates each missing level on
        // the way back down.
        if (file.getParentFile().exists()) {
            file.mkdir();
        } else {
            mkDir(file.getParentFile());
            file.mkdir();
        }
    }
}
