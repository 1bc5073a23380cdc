/*
 * Unpacks an archive through JQOpenCompressHelper and moves the helper's output folder to
 * targetDir before reporting the outcome.
 */
package com.velnevik.icolleague2.utils;

import android.content.Context;

import com.velnevik.base.tools.JQOpenCompressHelper;

import java.io.File;

/**
 * 解压 zip/rar 文件到指定目录，结果通过 FileUncompressListener 回调（在调用线程上）。
 */
public class FileUncompresUtil {

    /**
     * @param filePath  压缩文件
     * @param targetDir 解压目录（压缩文件所在目录下以文件名命名的目录）
     */
    public static void onFileUncompresByPath(Context context, String filePath, String targetDir,
                                             FileUncompressListener listener) {
        try {
            File target = new File(targetDir);
            // JQOpenCompressHelper unpacks into <parent>/<name up to the first dot>.
            File dir = JQOpenCompressHelper.open(new File(filePath), target.getParentFile());
            // Example: targetDir "/d/report.v2" with archive "report.v2.zip" unpacks to
            // "/d/report". That differs from the target, so any old "/d/report.v2" is deleted and
            // the new folder is renamed onto it.
            if (dir != null && !dir.getAbsolutePath().equals(target.getAbsolutePath())) {
                FileUtil.deleteFiles(target.getAbsolutePath());
                if (!dir.renameTo(target)) {
                    if (listener != null) {
                        listener.fail();
                    }
                    return;
                }
            }
            if (listener != null) {
                // When the helper returns null no rename happens. Success then depends only on
                // whether targetDir exists, which may be an older folder.
                if (target.exists()) {
                    listener.success();
                } else {
                    listener.fail();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.fail();
            }
        }
    }
}
