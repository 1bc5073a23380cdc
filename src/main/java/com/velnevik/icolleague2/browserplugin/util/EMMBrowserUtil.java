package com.velnevik.icolleague2.browserplugin.util;

import android.content.Context;
import android.content.Intent;

import com.velnevik.icolleague2.browserplugin.activity.ICBrowserActivity;
import com.velnevik.icolleague2.browserplugin.entity.EMMBrowserSettings;

/**
 * 嵌入式浏览器工具类
 */
public class EMMBrowserUtil {

    /**
     * 打开在线轻应用
     *
     * @param context context
     * @param appCode 轻应用代码
     * @param appName 轻应用名称
     * @param url 打开的url
     */
    public static void openOnlineLightApp(Context context,String appCode,String appName,String url){
        EMMBrowserSettings settings = new EMMBrowserSettings();
        settings.setAppCode(appCode);
        settings.setTitle(appName);
        settings.setUrl(url);
        ICBrowserActivity.launch(context,settings);
    }

    /**
     * 打开轻应用
     *
     * @param context             context
     * @param appCode             轻应用代码
     * @param appName             轻应用名称
     * @param url                 打开的url
     * @param hideBack            是否隐藏返回按钮
     * @param hideClose           是否隐藏关闭按钮
     * @param hideMore            是否隐藏更多按钮
     * @param forceShowTopLayout  是否强制显示导航栏
     * @param closeText           关闭按钮标题
     *
     */

    public static void openOnlineLightApp(Context context,String appCode,String appName,String url,boolean hideBack,
                                          boolean hideClose,boolean hideMore,boolean forceShowTopLayout,String closeText){
        EMMBrowserSettings settings = new EMMBrowserSettings();
        settings.setAppCode(appCode);
        settings.setTitle(appName);
        settings.setUrl(url);
        settings.setForceShowTopLayout(forceShowTopLayout);
        ICBrowserActivity.launch(context,settings,hideBack,hideClose,hideMore,forceShowTopLayout,closeText);
    }

    /**
     * 打开轻应用
     *
     *
     * @param context             context
     * @param appCode             轻应用代码
     * @param appName             轻应用名称
     * @param url                 打开的url
     * @param hideBack            是否隐藏返回按钮
     * @param hideClose           是否隐藏关闭按钮
     * @param hideMore            是否隐藏更多按钮
     * @param forceShowTopLayout  是否强制显示导航栏
     * @param backRereshJsName    返回时调用的js方法名
     * @param closeText           关闭按钮标题
     *
     */
    public static void openOnlineLightApp(Context context,String appCode,String appName,String url,boolean hideBack,
                                          boolean hideClose,boolean hideMore,boolean forceShowTopLayout,String backRereshJsName,String closeText){
        EMMBrowserSettings settings = new EMMBrowserSettings();
        settings.setAppCode(appCode);
        settings.setTitle(appName);
        settings.setUrl(url);
        settings.setForceShowTopLayout(forceShowTopLayout);
        ICBrowserActivity.launch(context,settings,hideBack,hideClose,hideMore,forceShowTopLayout,backRereshJsName,closeText);
    }

    /**
     *获取打开轻应用的intent
     *
     *  @param  context   context
     *  @param  appCode   轻应用代码
     *  @param  appName   轻应用名称
     *  @param  url       打开的url
     *
     */
    public static Intent getICBrowserPluginIntent(Context context,String appCode,String appName,String url){
        EMMBrowserSettings settings = new EMMBrowserSettings();
        settings.setAppCode(appCode);
        settings.setTitle(appName);
        settings.setUrl(url);
        Intent intent = new Intent(context,ICBrowserActivity.class);
        intent.putExtra(EMMBrowserContants.EMM_BROWSER_SETTINGS,settings);
        return intent;
    }

    public static Intent getLightAppIntent(Context context,String appCode,String appName,String url){
        EMMBrowserSettings settings = getEMMBrowserSettings(context,appCode,appName,url);
        return ICBrowserActivity.getICBrowserIntent(context,settings);
    }

    /**
     * 根据url打开轻应用
     *
     * @param context   context
     * @param url       打开的url
     */
    public static Intent getLightAppIntent(Context context,String url){
        EMMBrowserSettings settings = getEMMBrowserSettings(context,"","",url);
        return ICBrowserActivity.getICBrowserIntent(context,settings);
    }

    public static EMMBrowserSettings getEMMBrowserSettings(Context context,String appCode,String appName,String url){
        EMMBrowserSettings settings = new EMMBrowserSettings();
        settings.setAppCode(appCode);
        settings.setTitle(appName);
        settings.setUrl(url);
        return settings;
    }
}
