package com.velnevik.icolleague2.utils.cmp.clouddisk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 描述：云盘控制类（应用中心-云盘）
 */
public interface ICCloudDiskController {

    /**
     * 初始化云盘下载器数据库
     */
    void initCloudDownloadDatabase();

    /**
     * 设置可选择的文件最大值
     */
    void setChoiceFileMaxSize(long size);

    /**
     * 清除所有下载文件
     */
    void clearDownload(Activity activity);

    /**
     * 登录云盘
     *
     * @param context 启动活动的上下文
     */
    void loginCloudDisk(Context context);

    /**
     * 登录云盘
     */
    void loginCloudDisk(Activity fromActivity, Intent intent, int requestCode);

    /**
     * 登出云盘
     */
    void logoutCloudDisk();

    /**
     * 打开云盘界面
     */
    Intent openCloudDiskActivity(Activity activity);

}
