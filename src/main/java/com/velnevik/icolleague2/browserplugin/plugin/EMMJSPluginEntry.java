/*
 * Lazily creates and caches the plugin for a set of service names. createPlugin loads the class
 * named by pluginClass through reflection, initializes it with the browser context and web view,
 * and keeps it so later calls return the same object. If loading, instantiation or initialize
 * throws, nothing is cached, so the next call tries again.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import com.velnevik.icolleague2.browserplugin.EMMBrowserInterface;
import com.velnevik.icolleague2.browserplugin.EMMWebView;

/**
 * 插件注册项：一组服务名对应一个插件类，插件在第一次调用时才创建
 */
public class EMMJSPluginEntry {

    /* 该插件处理的服务名（apiname） */
    public String[] service;

    /* 插件类名 */
    public String pluginClass;

    /* 已创建的插件，未创建时为null */
    public EMMJSPlugin plugin = null;

    public EMMJSPluginEntry(String[] services, String className) {
        this.service = services;
        this.pluginClass = className;
    }

    /**
     * 按类名创建插件并初始化，创建失败时返回null
     */
    public EMMJSPlugin createPlugin(EMMBrowserInterface ctx, EMMWebView webView) {
        // Once a plugin is cached it is returned as is, and the ctx and webView passed to this
        // call are ignored.
        if (this.plugin != null) {
            return this.plugin;
        }
        try {
            Class<?> c = Class.forName(pluginClass);
            if (EMMJSPlugin.class.isAssignableFrom(c)) {
                EMMJSPlugin plugin = (EMMJSPlugin) c.newInstance();
                plugin.initialize(ctx, webView);
                this.plugin = plugin;
                return plugin;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
