/*
 * Download states and their stored integers; ordinals differ from values (DEFAULT is -1), so use
 * getVlaue.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

/**
 * 下载状态：stored in messagetbl.download_status.
 */
public enum DownloadEntityStatus {

    DEFAULT(-1), DOWNLOAD_FAIL(0), DOWNLOAD_SUCCESS(1), DOWNLOADING(2);

    private int value;

    DownloadEntityStatus(int value) {
        this.value = value;
    }

    public int getVlaue() {
        return this.value;
    }

}
