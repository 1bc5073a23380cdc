/*
 * Static file helpers for the app's external storage. They copy streams and files, delete and size
 * trees, look up extensions and MIME types, extract names from paths and URLs, resolve Uris to
 * paths and read whole text files. copyStream is the shared copy loop and closeQuietly the shared
 * cleanup; getMIMEType builds on getFileNameByUrl and getExtentionName. Most failures are printed
 * and turned into false, "" or null. The two text readers instead pass IOException on.
 */
package com.velnevik.icolleague2.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;

/**
 * 文件工具
 */
public class FileUtil {

    /** 下载文件目录 (外部存储下一层，DownLoadApkTask 只建最后一级目录；以 "/" 结尾) */
    public static String DIRPATH_FILE = Environment.getExternalStorageDirectory().getPath()
            + "/icolleague2_download/";

    /**
     * 把 assets 下的文件复制到应用的 files 目录，文件名不变。
     */
    public static void copyAssetsFile(Context context, String fileName) {
        // An existing file of the same name in the files folder is overwritten. On failure a
        // partly written file can remain, because nothing deletes it.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(fileName);
            out = new FileOutputStream(new File(context.getFilesDir(), fileName));
            copyStream(in, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws java.io.IOException {
        // Copies in 8 KB chunks until read returns -1, then flushes. It closes neither stream;
        // callers own and close both.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }

    /**
     * Close errors are discarded, so cleanup in finally blocks cannot replace the original
     * exception.
     */
    public static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** 删除文件或整个目录 */
    public static void deleteFiles(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        deleteRecursive(new File(path));
    }

    private static void deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are removed first because File.delete fails on a non-empty directory. A null
        // listFiles result leaves the children, and so the directory, in place.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    /** 删除单个文件 */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Directories and missing paths give false without deleting anything.
        return file.isFile() && file.delete();
    }

    /** 清空目录下的内容，目录本身保留 */
    public static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            File[] children = directory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
    }

    /** 附件目录（打开的附件临时存放处，以 "/" 结尾） */
    public static String getFilePath(Context context) {
        // Lives under <package>/attachment/ on external storage. The mkdirs result is not checked,
        // so the path is returned even if creation failed.
        String path = Environment.getExternalStorageDirectory().getPath() + "/"
                + context.getPackageName() + "/attachment/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /** 扩展名（小写，带 "."），没有时返回 "" */
    public static String getExtentionName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        // Only the last path segment is searched, so "/a.b/c" gives "" rather than ".b/c".
        // Examples: "x.tar.gz" gives ".gz", and ".bashrc" gives ".bashrc".
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot).toLowerCase();
    }

    /** 文件大小，目录时为其中所有文件之和 */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // A directory that cannot be listed counts as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /** 字节数格式化，如 "12.5KB"、"3.02MB" */
    public static String getFolderSize(long size) {
        // Binary units with up to two decimals and trailing zeros dropped: 1023 gives "1023B",
        // 1536 gives "1.5KB" and 1048576 gives "1MB". The decimal separator follows the default
        // locale.
        DecimalFormat df = new DecimalFormat("0.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** 把外部文件保存到应用的文件目录 */
    public static void saveFileToApp(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            // Copies under the same name into FilePathUtil's file folder, overwriting any file
            // already there. The copy result is ignored.
            copyFile(path, FilePathUtil.getInstance().getFilePath() + file.getName());
        }
    }

    /** 复制文件，成功返回 true */
    public static boolean copyFile(String srcPath, String targetPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File src = new File(srcPath);
            if (!src.isFile()) {
                return false;
            }
            File target = new File(targetPath);
            // Missing parent folders are created so a copy into a new sub-folder works. An
            // existing target is overwritten.
            if (target.getParentFile() != null && !target.getParentFile().exists()) {
                target.getParentFile().mkdirs();
            }
            in = new FileInputStream(src);
            out = new FileOutputStream(target);
            copyStream(in, out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** 随机的语音文件名（时间 + 随机数 + .spx，录音的调用方都录 Speex） */
    public static String getRandomFileName() {
        // Current milliseconds followed by a four-digit number from 1000 to 9999. Two names made
        // in the same millisecond collide only if their random parts match.
        return System.currentTimeMillis() + "" + (new Random().nextInt(9000) + 1000) + ".spx";
    }

    /** 把目录下（含子目录）所有文件的路径加入 list 并返回 */
    public static List<String> getFilesPaths(List<String> list, String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return list;
        }
        File dir = new File(dirPath);
        // Depth-first walk that appends into the caller's list and returns that same list. A path
        // that is not a readable directory adds nothing, and the order follows listFiles, which is
        // unspecified.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    getFilesPaths(list, child.getPath());
                } else {
                    list.add(child.getPath());
                }
            }
        }
        return list;
    }

    public static String getMIMEType(File file) {
        return getMIMEType(file.getName());
    }

    /** 由文件名（或 URL）的扩展名得到 MIME 类型，未知时为 any/any */
    public static String getMIMEType(String fileName) {
        String end = getExtentionName(getFileNameByUrl(fileName));
        if (end.length() > 1) {
            end = end.substring(1);
        } else {
            return "*/*";
        }
        String type = null;
        // These four are resolved here before MimeTypeMap, so their types do not depend on the
        // platform's table.
        switch (end) {
            case "js":
                type = "application/javascript";
                break;
            case "css":
                type = "text/css";
                break;
            case "amr":
                type = "audio/amr";
                break;
            case "spx":
                type = "audio/ogg";
                break;
            default:
                break;
        }
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
        }
        return type == null ? "*/*" : type;
    }

    /** 新版本 APK 的下载目录（以 "/" 结尾） */
    public static String getApkDownloadPath() {
        // Reads DIRPATH_FILE at call time, so a reassigned value is honoured.
        File dir = new File(DIRPATH_FILE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return DIRPATH_FILE;
    }

    /** URL 的最后一段（去掉查询串和锚点） */
    public static String getFileNameByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String name = url;
        // "?" is cut before "#", so "a/b/c.pdf?x=1#p" gives "c.pdf". Text without "/" is returned
        // whole.
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        int h = name.indexOf('#');
        if (h >= 0) {
            name = name.substring(0, h);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** 图片临时目录（以 "/" 结尾） */
    public static String getImageTempPath() {
        return FilePathUtil.getInstance().getImageTempPath();
    }

    /** file:// 或 content:// Uri 对应的本地路径，取不到时为 null */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated as a plain path.
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(scheme)) {
            Cursor cursor = null;
            try {
                // Only providers that expose the DATA column yield a path. Otherwise, and for
                // schemes other than file and content, the result is null.
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /** 路径中的文件名 */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // A path ending in "/" gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** 按 UTF-8 读出整个文本文件 */
    public static StringBuffer readFileContentStringBuffer(String path) throws java.io.IOException {
        StringBuffer sb = new StringBuffer();
        // The whole file is read into memory. IOException reaches the caller, and the reader is
        // closed in finally either way.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        try {
            char[] buffer = new char[4096];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, len);
            }
        } finally {
            reader.close();
        }
        return sb;
    }

    /** 按 UTF-8 读出整个流 */
    public static String getStringFromInputStream(InputStream inputStream) throws java.io.IOException {
        // The input stream is read to its end but not closed; the caller owns it.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        copyStream(inputStream, bos);
        return new String(bos.toByteArray(), "UTF-8");
    }
}
