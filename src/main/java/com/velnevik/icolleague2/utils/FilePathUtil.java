package com.velnevik.icolleague2.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.context.ICContext;

import java.io.File;

/**
 * The app's storage folders on the external storage: <sdcard>/<package>/ with one sub-folder per
 * kind of file. Every getter creates its folder and returns its path ending in "/", so callers
 * write dir + name.
 */
public class FilePathUtil {

    private static FilePathUtil instance;

    private FilePathUtil() {
    }

    public static synchronized FilePathUtil getInstance() {
        if (instance == null) {
            instance = new FilePathUtil();
        }
        return instance;
    }

    private static String makeDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /** 应用根目录 */
    public String getRootPath() {
        String packageName = "com.velnevik.icolleague2";
        if (ICContext.getInstance().getAndroidContext() != null) {
            packageName = ICContext.getInstance().getAndroidContext().getPackageName();
        }
        return makeDir(Environment.getExternalStorageDirectory().getPath() + "/" + packageName + "/");
    }

    /** 语音 */
    public String getAudioPath() {
        return makeDir(getRootPath() + "audio/");
    }

    /** 视频 */
    public String getVideoPath() {
        return makeDir(getRootPath() + "video/");
    }

    /** 图片 */
    public String getImagePath() {
        return makeDir(getRootPath() + "image/");
    }

    /** 图片缓存(压缩后的临时图片) */
    public String getImageTempPath() {
        return makeDir(getRootPath() + "imageTemp/");
    }

    /** 拍照 */
    public String getCameraPath() {
        return makeDir(getRootPath() + "camera/");
    }

    /** 文件(附件) */
    public String getFilePath() {
        return makeDir(getRootPath() + "file/");
    }

    /** 上传临时文件 */
    public String getUploadTempPath() {
        return makeDir(getRootPath() + "uploadTemp/");
    }

    /** 路径中的文件名 */
    public String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
