/*
 * Per-WebView state. ICBrowserFragment.goBack reads the JavaScript function names that are stored
 * in tempMap under "btnBack" and "keyBack".
 */
package com.velnevik.icolleague2.browserplugin;

import com.velnevik.icolleague2.browserplugin.proxy.AppProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 单个EMMWebView的设置：页面cookie、应用代理、页面设置的返回处理js方法名（btnBack、keyBack）
 */
public class EMMWebViewSettings {

    private String cookie;
    private AppProxy proxy;
    /**
     * getTempMap hands out this map itself, which is never null, so the entries callers put are
     * the ones goBack reads later.
     */
    private Map<String, String> tempMap = new HashMap<String, String>();

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public AppProxy getProxy() {
        return proxy;
    }

    public Map<String, String> getTempMap() {
        return tempMap;
    }
}
