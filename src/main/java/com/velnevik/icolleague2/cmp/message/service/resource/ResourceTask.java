/*
 * Holds one resource job: the chat, message and attachment it belongs to, when it was queued,
 * where its file lives and the result reported on completion. ICResourceClient uses chatId and
 * added to queue and order it, and ICResourceControl copies its fields into progress and finish
 * messages.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

import android.text.TextUtils;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;
import java.util.Date;

public class ResourceTask {

    /**
     * Must equal the chatId the task is queued under, since the client finds and removes the
     * task's queue by this value.
     */
    private String chatId;
    private String messageId;
    private String attachId;
    private String tempAttachId;

    /**
     * Must be non-null before the task is queued: the dispatcher reads its time to pick the oldest
     * head, and earlier times go first.
     */
    private Date added;//时间
    private String url;

    /**
     * Boxed, so setIsRetry(null) is accepted and passed as is into the finish message.
     */
    private Boolean isRetry = false;
    private ResourceTaskMethod method;
    /**
     * Starts as a new instance, so notifyFinished can call isResult without a null check unless
     * setResult(null) was called.
     */
    private ResourceTaskResult result = new ResourceTaskResult();

    private int bufferSize;//缓冲区大小
    private String sourceFilePath;//源文件
    private String audioLenght;
    private IcolleagueProtocol.AttachmmentType mimeType;//资源的类型
    private String cont;
    private  boolean isUploadCancel;
    @Override
    public void finalize() throws Throwable {

    }

    public Date getAdded() {
        return added;
    }

    public String getChatId() {
        return chatId;
    }

    public String getMessageId() {
        return messageId;
    }

    public ResourceTaskMethod getMethod() {
        return method;
    }

    public ResourceTaskResult getResult() {
        return result;
    }

    public String getSourceFilePath() {
        return sourceFilePath;
    }

    public String getUrl() {
        return url;
    }

    public void setAdded(Date added) {
        this.added = added;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMethod(ResourceTaskMethod method) {
        this.method = method;
    }

    public void setResult(ResourceTaskResult result) {
        this.result = result;
    }

    public void setSourceFilePath(String sourceFilePath) {
        this.sourceFilePath = sourceFilePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the text after the last '/', e.g. '/sdcard/a/b.jpg' gives 'b.jpg'; a path without
     * '/' comes back whole because lastIndexOf yields -1 and substring(0) keeps everything; a null
     * or empty path gives null.
     */
    public String getSourceFileName() {
        String s = null;
        if (!TextUtils.isEmpty(sourceFilePath)) {
            int lastindex = sourceFilePath.lastIndexOf("/");
            s = sourceFilePath.substring(lastindex+1);
        }
        return s;
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    /**
     * Unlike getSourceFileName this does not check the path; a null sourceFilePath makes the File
     * constructor throw NullPointerException.
     */
    public String getMime() {
        return FileUtil.getMIMEType(new File(sourceFilePath));
    }

    public String getTempAttachId() {
        return tempAttachId;
    }

    public void setTempAttachId(String tempAttachId) {
        this.tempAttachId = tempAttachId;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public String getAudioLenght() {
        return audioLenght;
    }

    public IcolleagueProtocol.AttachmmentType getMimeType() {
        return mimeType;
    }

    public void setMimeType(IcolleagueProtocol.AttachmmentType mimeType) {
        this.mimeType = mimeType;
    }

    public void setAudioLenght(String audioLenght) {
        this.audioLenght = audioLenght;
    }

    public Boolean getIsRetry() {
        return isRetry;
    }

    public void setIsRetry(Boolean isRetry) {
        this.isRetry = isRetry;
    }

    public void setCont(String cont) {
        this.cont = cont;
    }

    public String getCont() {
        return cont;
    }

    public boolean isUploadCancel() {
        return isUploadCancel;
    }

    public void setIsUploadCancel(boolean isUploadCancel) {
        this.isUploadCancel = isUploadCancel;
    }
}
