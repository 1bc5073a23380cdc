/*
 * Holds the four fields of an attachment's JSON content through plain getters and setters, with no
 * parsing or checks of its own.
 */
package com.velnevik.icolleague2.cmp.message.service.vo;

/**
 * 附件内容：the JSON content {fileName, fileSize, md5, time} of an attachment.
 */
public class AttachContentVo {

    private String fileName;
    /**
     * A number, unlike time, which is kept as text; 0 until set.
     */
    private long fileSize;
    private String md5;
    private String time;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
