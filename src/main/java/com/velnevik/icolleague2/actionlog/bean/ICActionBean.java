/*
 * Carries one action-log entry: the function used, the function it came from, an owning app code
 * and a request time string.
 */
package com.velnevik.icolleague2.actionlog.bean;

import java.io.Serializable;

/**
 * 来源与功能的bean
 */
public class ICActionBean implements Serializable {

    public String appCode = "";//所属应用
    public String funCode = "";//功能
    public String useTime = "";//请求时间
    public String fromFunCode = "";//来源功能

    //用于动作日志的请求
    public ICActionBean(String funCode,String fromFunCode) {
        this.funCode = funCode;
        this.fromFunCode = fromFunCode;
        // Time is the current epoch milliseconds as a decimal string.
        this.useTime = "" + System.currentTimeMillis();
    }

    //带上请求时间的上报
    public ICActionBean(String funCode,String fromFunCode,String appCode, String useTime) {
        this.funCode = funCode;
        this.fromFunCode = fromFunCode;
        this.appCode = appCode;
        // Concatenation turns a null useTime into "null" rather than null.
        this.useTime = "" + useTime;
    }
}
