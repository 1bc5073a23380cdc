/*
 * Update check result: a result and message string plus a nested block giving the version,
 * download url, notes and the updatable and force flags.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * @Title 版本更新信息
 */
public class UpdateResponseBean {

    public String result;
    public String message;
    public Data data;

    /**
     * An inner class rather than a static nested one, so each Data instance is tied to an
     * enclosing UpdateResponseBean.
     */
    public class Data {

        public String appVersion;
        public String url;
        public String updateInfo;
        public boolean updatable;
        public boolean forceUpdate;
    }

}
