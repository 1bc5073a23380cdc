/*
 * Holds one message module of an app as string properties: its id, code and name, icon and install
 * addresses, status, receive and default-follow flags, the owning app's code, its type, version
 * and gateway keywords. Every field, including those that look like flags, is a String, so callers
 * compare text values rather than booleans, and an unset value reads as null. There is no logic
 * beyond plain storage.
 */
package com.velnevik.icolleague2.utils.cmp.appstore;

import java.io.Serializable;

/**
 * 应用的消息模块 (a row of the module table, see AppModuleFactory).
 */
public class ModuleVo implements Serializable {

    /**
     * Fixed so that a serialized module still deserializes after compatible edits; changing it
     * breaks older serialized forms.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String code;
    private String name;
    private String iconUrl;
    private String installUrl;
    /**
     * status, isReceiveMsg and isDefaultAttion are stored as whatever text the row held and are
     * not interpreted here, so the meaning of each value lies with the code that reads it.
     */
    private String status;
    private String isReceiveMsg;
    private String appCode;
    private String isDefaultAttion;
    private String type;
    private String version;
    /**
     * Kept as one string as given; this class does not split or trim it.
     */
    private String gatewayKeywords;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsReceiveMsg() {
        return isReceiveMsg;
    }

    public void setIsReceiveMsg(String isReceiveMsg) {
        this.isReceiveMsg = isReceiveMsg;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setIsDefaultAttion(String isDefaultAttion) {
        this.isDefaultAttion = isDefaultAttion;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getGatewayKeywords() {
        return gatewayKeywords;
    }

    public void setGatewayKeywords(String gatewayKeywords) {
        this.gatewayKeywords = gatewayKeywords;
    }
}
