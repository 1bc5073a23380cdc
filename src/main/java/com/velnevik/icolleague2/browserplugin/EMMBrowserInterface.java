/*
 * ICBrowserFragment implements this interface. It remembers the plugin passed to
 * startActivityForResult and hands that plugin the result, and its getPictureIntent opens
 * MultiImageSelectorActivity.
 */
package com.velnevik.icolleague2.browserplugin;

import android.app.Activity;
import android.content.Intent;

import com.velnevik.icolleague2.browserplugin.plugin.EMMJSPlugin;

/**
 * 嵌入式浏览器的宿主，插件通过它启动页面并接收返回结果
 */
public interface EMMBrowserInterface {

    Activity getActivity();

    /**
     * 启动页面，返回结果交给发起的插件
     */
    void startActivityForResult(EMMJSPlugin plugin, Intent intent, int requestCode);

    /**
     * 选择图片的intent
     */
    Intent getPictureIntent();
}
