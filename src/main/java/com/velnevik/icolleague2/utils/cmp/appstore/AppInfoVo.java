/*
 * Holds one app-store entry as plain properties: identity and version, icon and install addresses,
 * the message module it belongs to, size and publish time, its kind, and flags for push, red dot
 * and concern, plus search keywords. AppType maps each kind to the integer kept in the store's
 * type column through getValue. That value is not the enum ordinal, e.g. APP_ON_LINE has ordinal 1
 * but value 2, so storing or matching rows must use getValue and a search by value, never
 * ordinal() or values()[n].
 */
package com.velnevik.icolleague2.utils.cmp.appstore;

import java.io.Serializable;

/**
 * 应用 (a row of appinfotbl, see AppInfoFactory).
 */
public class AppInfoVo implements Serializable {

    /**
     * Fixed so that a serialized instance still deserializes after compatible edits to the class;
     * changing it makes older serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    /** 应用类型，库中 type 列的值 */
    public enum AppType {
        /**
         * The values run from 1 to 5 in declaration order; adding a kind needs a new unused
         * integer, and reordering the constants does not change what is stored.
         */
        APP_APK(1), APP_ON_LINE(2), APP_OFF_LINE(3), APP_THIRT(4), APP_INNER(5);

        /**
         * Set once by the constructor and never changed afterwards.
         */
        private int value;

        AppType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private String appName;
    private String appCode;
    private String versionName;
    private int versionCode;
    private String iconUrl;
    private String installUrl;
    private String appTypeName;
    private String moduleId;
    private String moduleCode;
    private String moduleName;
    private String moduleIco;
    private long size;
    private String publishTime;
    /**
     * null until setType is called, so readers of a freshly built object must handle a null kind.
     */
    private AppType type;
    /**
     * These boolean flags default to false, so an entry built without setting them reads as not
     * push-enabled, without a red dot and not concerned.
     */
    private boolean isPushEnable;
    private boolean hasRedDot;
    private String latestMsgID;
    private boolean isConcerned;
    private String keywords;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public void setInstallUrl(String installUrl) {
        this.installUrl = installUrl;
    }

    public void setAppTypeName(String appTypeName) {
        this.appTypeName = appTypeName;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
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

    public void setModuleIco(String moduleIco) {
        this.moduleIco = moduleIco;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public AppType getType() {
        return type;
    }

    public void setType(AppType type) {
        this.type = type;
    }

    public void setIsPushEnable(boolean isPushEnable) {
        this.isPushEnable = isPushEnable;
    }

    public void setHasRedDot(boolean hasRedDot) {
        this.hasRedDot = hasRedDot;
    }

    public String getLatestMsgID() {
        return latestMsgID;
    }

    public void setLatestMsgID(String latestMsgID) {
        this.latestMsgID = latestMsgID;
    }

    public void setIsConcerned(boolean isConcerned) {
        this.isConcerned = isConcerned;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }
}
