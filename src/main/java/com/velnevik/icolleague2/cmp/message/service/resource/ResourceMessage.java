/*
 * A mutable carrier of one upload or download task's state, handed to each IResourceObserver by
 * ResourceMessageSubject; it names the task by attachment ids, message id and chat, and reports
 * progress, retry, success and whether the task has ended.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

/**
 * 资源任务消息：what an upload or download reports to its observers.
 */
public class ResourceMessage {

    private String attachId;
    /**
     * ResourceMessageSubject looks observers up by this id first and falls back to attachId, so
     * set the id the observers registered under.
     */
    private String tempAttachId;
    private String messageId;
    private String chatId;
    private ResourceTaskMethod method;
    private String content;
    private String sourceFilePath;
    private float progress;
    /**
     * Boxed so it can stay unset; isRetry() reads null as false.
     */
    private Boolean isRetry;
    /**
     * success and isFinish are independent flags, so a finished task can be reported as either
     * succeeded or failed.
     */
    private boolean success;
    private boolean isFinish;

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getTempAttachId() {
        return tempAttachId;
    }

    public void setTempAttachId(String tempAttachId) {
        this.tempAttachId = tempAttachId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public ResourceTaskMethod getMethod() {
        return method;
    }

    public void setMethod(ResourceTaskMethod method) {
        this.method = method;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSourceFilePath() {
        return sourceFilePath;
    }

    public void setSourceFilePath(String sourceFilePath) {
        this.sourceFilePath = sourceFilePath;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public boolean isRetry() {
        return isRetry != null && isRetry;
    }

    public void setIsRetry(Boolean isRetry) {
        this.isRetry = isRetry;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Same effect as setSuccess; both names write the one success field.
     */
    public void setIsSuccess(boolean isSuccess) {
        this.success = isSuccess;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setIsFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

}
