/*
 * Settings of one embedded-browser page, passed serialized in ICBrowserFragment's arguments. The
 * fragment loads url, applies forbidZoomControls in initWebview, and logs the load time under
 * appCode, or under a hash of url when appCode is empty. Fields that were never set are null or
 * false.
 */
package com.velnevik.icolleague2.browserplugin.entity;

import java.io.Serializable;

/**
 * 嵌入式浏览器参数设置
 */
public class EMMBrowserSettings implements Serializable {

    private String appCode;
    private String title;
    private String url;
    /* 是否强制显示导航栏 */
    private boolean forceShowTopLayout;
    /* 传给WebSettings.setBuiltInZoomControls的值 */
    private boolean forbidZoomControls;

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setForceShowTopLayout(boolean forceShowTopLayout) {
        this.forceShowTopLayout = forceShowTopLayout;
    }

    public boolean isForbidZoomControls() {
        return forbidZoomControls;
    }

    public void setForbidZoomControls(boolean forbidZoomControls) {
        this.forbidZoomControls = forbidZoomControls;
    }
}
