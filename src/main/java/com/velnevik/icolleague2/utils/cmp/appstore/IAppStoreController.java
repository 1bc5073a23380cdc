package com.velnevik.icolleague2.utils.cmp.appstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * 描述：应用商店控制类（应用中心-应用）
 */
public interface IAppStoreController {

    /**
     * 初始化数据库
     */
    void initDatabase();

    /**
     * 初始化应用商店展示列表
     */
    void initAppStoreDisplay();

    void requestAttentionAppList();

    List<AppInfoVo> getAllAttentionApps();

    /**
     * Returns only apps that meet both conditions: push enabled and holding messages.
     */
    List<AppInfoVo> queryAppInfoByPushEnableAndHasMsgApps();

    List<AppMsgVo> queryAllAppMsg();

    /**
     * Filters queryAllAppMsg down to a single appCode.
     */
    List<AppMsgVo> queryAppMsgByAppCode(String appCode);

    AppMsgVo getAppMsgByMessageId(String messageId);

    int processAppMsg(AppMsgVo msgVo);

    /**
     * Changes one message found by messageId; setAllAppMsgRead covers every message at once.
     */
    void updateAppMsgReadStatus(String messageId, boolean read);

    /**
     * Per app, keyed by appCode, separate from the per-message read status.
     */
    void updateAppRedDotStatus(String appCode, boolean show);

    void setAllAppMsgRead();

    AppInfoVo queryAppInfoByCode(String appCode);

    ModuleVo queryAppModuleByAppCode(String appCode);

    /**
     * 获取应用消息开关设置界面
     *
     * @param activity
     * @return 如果为空，则表示出现异常
     */
    Intent openAppMsgPushSetActivity(Activity activity);

    /**
     * 获取应用消息盒子
     *
     * @param context
     * @return 如果为空，则表示出现异常
     */
    Intent openAppMsgListActivity(Context context, int clientType);

    /**
     * 获取应用列表
     *
     * @param activity
     * @param requestCode
     */
    void launchAppChoiceActivity(Activity activity, int requestCode);

    /**
     * 打开普通应用H5页面
     *
     * @param context
     * @param url
     * @param title
     * @return 如果为空，则表示出现异常
     */
    Intent openWebActivity(Context context, String url, String title);

    /**
     * 打开普通应用H5页面
     *
     * @param context
     * @param url
     * @param title
     * @param appCode
     * @return 如果为空，则表示出现异常
     */
    Intent openWebActivity(Context context, String url, String title, String appCode);

    /**
     * 获取Web View 页面的 Intent
     *
     * @param context
     * @param url
     * @param title
     * @param appCode
     * @param appName
     */
    Intent getWebIntent(Context context, String url, String title, String appCode, String appName);


    /**
     * 获取EMM Web View 主页面的 Intent
     *
     * @param context
     * @param appCode
     * @param params
     */
    Intent getEmmWebViewPluginIntent(Context context, String appCode, String params);

    /**
     * Counterpart of initDatabase for the app store database.
     */
    void closeDB();

}
