/*
 * Holds one attachment row for the UI, from identity and local file details to download state,
 * each field behind a plain getter and setter with no checks. Because the class is Serializable,
 * each field's type must stay serializable, or writing the object out fails.
 */
package com.velnevik.icolleague2.cmp.message.service.vo;

import java.io.Serializable;
import com.velnevik.icolleague2.cmp.message.service.entity.DownloadEntityStatus;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;

/**
 * 界面附件：one attachtbl row.
 */
public class AttachUiVo implements Serializable {

    /**
     * Kept fixed so serialized copies still read back after compatible field changes; changing it
     * makes older copies fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String attachId;
    private String fileName;
    private String filePath;
    private MimeType mimeType;
    private String md5;
    private String voiceTime;
    private long fileSize;
    /**
     * Null until set. It is a different status type from MessageUiVo's DownloadStatus, so copying
     * between the two needs a conversion.
     */
    private DownloadEntityStatus downloadStatus;
    /**
     * Primitive, so an unset add time is 0, not null.
     */
    private long addTime;

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public MimeType getMimeType() {
        return mimeType;
    }

    public void setMimeType(MimeType mimeType) {
        this.mimeType = mimeType;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(String voiceTime) {
        this.voiceTime = voiceTime;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public DownloadEntityStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadEntityStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

}
