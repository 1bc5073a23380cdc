/*
 * One plugin call held as a value: the API name, the names of the success and error callbacks, the
 * parameter string and the invoke id. All five are set once in the constructor and are only read
 * afterwards, since the class has no setters.
 */
package com.velnevik.icolleague2.browserplugin.entity;

/**
 * 网页通过协议url发起的一次插件调用
 */
public class EMMJSMethod {

    private String apiname;
    private String oncallback;
    private String errorcallback;
    private String param;
    private String invokeID;

    public EMMJSMethod(String apiname, String oncallback, String errorcallback, String param, String invokeID) {
        this.apiname = apiname;
        this.oncallback = oncallback;
        this.errorcallback = errorcallback;
        this.param = param;
        this.invokeID = invokeID;
    }

    public String getApiname() {
        return apiname;
    }

    public String getOncallback() {
        return oncallback;
    }

    public String getErrorcallback() {
        return errorcallback;
    }

    public String getParam() {
        return param;
    }

    public String getInvokeID() {
        return invokeID;
    }
}
