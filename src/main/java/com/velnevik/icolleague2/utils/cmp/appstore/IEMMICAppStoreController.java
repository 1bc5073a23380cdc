package com.velnevik.icolleague2.utils.cmp.appstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.velnevik.icolleague2.utils.initdata.WebGatewayBean;

import java.util.List;

/**
 * 描述：EMM应用商店控制类（应用中心-应用）
 */
public interface IEMMICAppStoreController {

    /**
     * 更新网关数据
     *
     * @param context
     */
    void updateICDB(Context context);


    /**
     * Returns the Intent for the caller to start, unlike openICAppBrowserActivity, which takes
     * appCode where this takes moduleCliendId.
     */
    Intent getICAppBrowserActivity(Context context, String moduleCliendId, String embedUrl, String appName,
                                   List<WebGatewayBean> gatewayBeanList);

    /**
     * 打开EMM提供的Activity
     *
     * @param context         上下文
     * @param appCode         应用编码
     * @param embedUrl        地址
     * @param appName         应用名称
     * @param gatewayBeanList 网关列表
     */
    void openICAppBrowserActivity(Context context, String appCode, String embedUrl, String appName,
                                  List<WebGatewayBean> gatewayBeanList);

    /**
     * 清除缓存
     *
     * @param activity
     */
    void clearCache(Activity activity);

    /**
     * Takes a Context here, while clearCache needs an Activity.
     */
    long getCacheSize(Context activity);

    /**
     * 请求应用商店列表
     *
     * @param context
     */
    void requestAppstoreList(Context context);

    /**
     * 判断本地是否为空
     *
     * @param context
     */
    boolean isAppstoreListLocalDataEmpty(Context context);

    /**
     * 刷新AppStore 网格View 数据项
     * 重新加载数据库中的数据，并刷新GridView
     */
    void refreshAppStoreList();

    /**
     * 创建所有activity 页面的展示的 Watermark
     *
     * @param activity
     */
    void createWatermark(Activity activity);

    /**
     * Overload that is given the view to mark explicitly.
     */
    void createWatermark(Activity activity, View markView);

    /**
     * 初始化应用商店展示列表
     */
    void initAppStoreDisplay();

    /**
     * Activity-based counterpart of the Context overload in IAppStoreController.
     */
    Intent openAppMsgListActivity(Activity activity, int clientType);


    /**
     * 获取Web View 页面的 Intent
     *
     * @param context
     * @param url
     * @param title
     * @param appCode
     */
    Intent getEMMBrowserIntent(Context context, String url, String title, String appCode);

    /**
     * Opening counterpart of getEMMBrowserIntent, with the same parameters.
     */
    void openEMMBrowserActivity(Context context, String url, String title, String appCode);
}
