/*
 * Holds the title, app code and url of a Cordova browser page, all fixed at construction, plus a
 * zoom flag that defaults to false. The class is Serializable, so it can travel in an Intent or a
 * Bundle.
 */
package com.velnevik.icolleague2.browser.entity;

import java.io.Serializable;

/**
 * Cordova浏览器参数设置
 */
public class ICBrowserSetting implements Serializable {

    private String title;
    private String appCode;
    private String url;
    /* 传给WebSettings.setBuiltInZoomControls的值 */
    private boolean forbidZoomControls;

    public ICBrowserSetting(String title, String appCode, String url) {
        this.title = title;
        this.appCode = appCode;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForbidZoomControls() {
        return forbidZoomControls;
    }

    public void setForbidZoomControls(boolean forbidZoomControls) {
        this.forbidZoomControls = forbidZoomControls;
    }
}
