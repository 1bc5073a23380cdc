/*
 * Enumerates cloud-disk download states, each fixed to an integer code from 0 to 3 that getVlaue
 * returns.
 */
package com.velnevik.icolleague2.utils.cmp.clouddisk;

public enum DownloadStatus {

    DEFAULT(0), // 默认状态
    DOWNLOAD_SUCCESS(1), // 下载成功
    DOWNLOAD_FAIL(2), // 下载失败
    DOWNLOADING(3);// 下载中

    private int value = 0;

    private DownloadStatus(int value) {
        this.value = value;
    }

    public int getVlaue() {
        return value;
    }

}
