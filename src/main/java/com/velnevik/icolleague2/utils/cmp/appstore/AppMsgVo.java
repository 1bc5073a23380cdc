/*
 * Carries one app-store message: its id, title and body, the owning app and module, a badge count,
 * visibility and read flags, the send time and an optional detail id. Besides the accessors, it
 * builds the address to open for the message by adding a hash-route fragment for the detail id to
 * the app's install address.
 */
package com.velnevik.icolleague2.utils.cmp.appstore;

import java.io.Serializable;

/**
 * 应用消息 (a row of the app-store messagetbl, see AppMsgFactory; also parsed with Gson from the
 * IM push payload, so the field names are the JSON keys).
 */
public class AppMsgVo implements Serializable {

    /**
     * Fixed so that serialized messages stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String messageId;
    private String title;
    private String body;
    private String appCode;
    private String appName;
    private String moduleCode;
    private String moduleName;
    /**
     * A primitive int, so a fresh object or a payload without this key gives 0.
     */
    private int badge;
    /**
     * Primitive booleans: when a payload omits them or nothing sets them, they stay false, so the
     * message counts as hidden and unread.
     */
    private boolean isVisible;
    private boolean isRead;
    private long sendTime;
    private String detailId;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    /** 消息详情地址: installUrl + "#/detail/" + detailId（没有 detailId 时为 installUrl） */
    public String buildTargetUrl(String installUrl) {
        // A null or empty detailId, or a null installUrl, returns installUrl unchanged, possibly
        // null, so the caller gets the app's own page.
        if (detailId == null || detailId.length() == 0 || installUrl == null) {
            return installUrl;
        }
        // E.g. installUrl "index.html" with detailId "42" gives "index.html#/detail/42"; the
        // detail id is appended as it is, with no encoding.
        return installUrl + "#/detail/" + detailId;
    }
}
