/*
 * Connects the app to the Huawei and Xiaomi vendor push services and turns push payloads into
 * screens to open. The registration, token and unregistration calls first check the cached app
 * flag "ic_push_open" and do nothing unless it equals "1"; registDevice, hasStartPushActivity and
 * dealPushMessage skip that check, and clearNotification applies it only on MIUI. The ROM checks
 * pick the vendor, Huawei first, so a device matching both is treated as Huawei. After a Huawei
 * token arrives, getPushToken calls registDevice, which sends a DeviceRequest to the app server.
 * dealPushMessage parses a JSON payload, routes it by its action, hands third-party payloads to
 * dealThirdPartMessage and then starts the chosen activity.
 */
package com.velnevik.icolleague2.cmp.message.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.HMSAgentLog;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.TokenResult;
import com.velnevik.icolleague2.base.BaseReadTxtActivity;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.MessageMainActivity;
import com.velnevik.icolleague2.cmp.message.notification.MessageNotificationManager;
import com.velnevik.icolleague2.push.activity.XiaoMiPushNotityDetailActivity;
import com.velnevik.icolleague2.push.receiver.HuaweiPushReceiver;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.RomUtils;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.DeviceRequest;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;

import okhttp3.Response;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

/**
 * Stateless helper: every method is static and reaches shared state only through singletons such
 * as CacheUtil, RomUtils and ICContext.
 */
public class PushUtil {
    /**
     * 注册push
     *
     * @param application
     */
    public static void registICPush(Application application) {
        // Only initialises the vendor SDK; the token itself is requested later by getPushToken.
        // Devices on neither a Huawei nor a MIUI ROM get no push SDK at all.
        try {
            // Any value other than "1", including a missing one, counts as push disabled.
            if (!TextUtils.equals(CacheUtil.getInstance().getAppData("ic_push_open"), "1")) {
                return;
            }
            // A missing meta-data bundle, or any other failure here, ends in the catch below. Push
            // is then left unregistered and the failure is logged.
            ApplicationInfo appi = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (RomUtils.checkIsHuaweiRom()) {
                //华为厂商
                //华为推送
                HMSAgent.init(application);
                // Only info and error messages from the Huawei agent are forwarded to LogUtil; the
                // verbose, debug and warning callbacks drop their messages.
                HMSAgentLog.setHMSAgentLogCallback(new HMSAgentLog.IHMSAgentLogCallback() {
                    @Override
                    public void logV(String tag, String msg) {
                    }

                    @Override
                    public void logD(String tag, String msg) {
                    }

                    @Override
                    public void logI(String tag, String msg) {
                        LogUtil.getInstance().infoLog(tag + " tag " + tag + "  :  " + msg);
                    }

                    @Override
                    public void logW(String tag, String msg) {
                    }

                    @Override
                    public void logE(String tag, String msg) {
                        LogUtil.getInstance().errorLog(tag + " tag " + tag + "  :  " + msg);
                    }
                });
            } else if (RomUtils.checkIsMiuiRom()) {
                //小米厂商
                //小米推送
                String xiaoAPPId = appi.metaData.getString("IC_XIAO_MI_APP_ID");
                String xiaoAPPKey = appi.metaData.getString("IC_XIAO_MI_APP_KEY");
                // If either meta-data value is missing or empty, registration is skipped without
                // any log.
                if (!TextUtils.isEmpty(xiaoAPPId) && !TextUtils.isEmpty(xiaoAPPKey)) {
                    // The meta-data values carry a fixed prefix that is stripped before
                    // registration, so "IC_XIAO_MI_APP_ID_123" becomes "123".
                    xiaoAPPId = xiaoAPPId.replace("IC_XIAO_MI_APP_ID_", "");
                    xiaoAPPKey = xiaoAPPKey.replace("IC_XIAO_MI_APP_KEY_", "");
                    MiPushClient.registerPush(application, xiaoAPPId, xiaoAPPKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取push的唯一token
     *
     * @param context
     */
    public static void getPushToken(Context context) {
        if (!TextUtils.equals(CacheUtil.getInstance().getAppData("ic_push_open"), "1")) {
            return;
        }
        // Huawei is asked for a token asynchronously; Xiaomi instead registers again with the same
        // manifest credentials that registICPush uses.
        try {
            if (RomUtils.checkIsHuaweiRom()) {
                //华为推送
                HMSAgent.Push.getToken(new GetTokenHandler() {
                    @Override
                    public void onResult(int rtnCode, TokenResult tokenRes) {
                        LogUtil.getInstance().printICLog(LogLevel.INFO, "get token: end" + rtnCode);
                        HMSAgent.Push.enableReceiveNotifyMsg(true);
                        registDevice();
                    }
                });
            } else if (RomUtils.checkIsMiuiRom()) {
                //小米推送
                ApplicationInfo appi = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                String xiaoAPPId = appi.metaData.getString("IC_XIAO_MI_APP_ID");
                String xiaoAPPKey = appi.metaData.getString("IC_XIAO_MI_APP_KEY");
                if (!TextUtils.isEmpty(xiaoAPPId) && !TextUtils.isEmpty(xiaoAPPKey)) {
                    xiaoAPPId = xiaoAPPId.replace("IC_XIAO_MI_APP_ID_", "");
                    xiaoAPPKey = xiaoAPPKey.replace("IC_XIAO_MI_APP_KEY_", "");
                    MiPushClient.registerPush(context, xiaoAPPId, xiaoAPPKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册设备id，成功后保存华为，System version
     */
    public static void registDevice() {
        // Vendor ROMs register only once a push token is cached; other ROMs send the same request
        // at once, with no callback and no token check.
        if (RomUtils.checkIsHuaweiRom() || RomUtils.checkIsMiuiRom()) {
            LogUtil.getInstance().printICLog(LogLevel.INFO, "进入华为注册" + CacheUtil.getInstance().getPushToken());
            if (!TextUtils.isEmpty(CacheUtil.getInstance().getPushToken())) {
                LogUtil.getInstance().printICLog(LogLevel.INFO, "进入华为注册接口");
                try {
                    // The request carries the app's version name, its package name and an empty
                    // file name.
                    String ic_system_version = PackageUtils.getVersionName(ICContext.getInstance().getAndroidContext());
                    String packageName = ICContext.getInstance().getAndroidContext().getPackageName();
                    String file_name = "";
                    DeviceRequest deviceRequest = new DeviceRequest(ic_system_version, packageName, file_name);
                    // The response body is only logged; on success the OS release, not the app
                    // version, is stored under "ic_system_version".
                    NetWork.getInstance().sendRequest(deviceRequest, new NetWorkCallback() {
                        @Override
                        public void success(String response, Response call, Object... args) {
                            //保存系统版本号码用于华为推送
                            CacheUtil.getInstance().saveAppDataUnClear("ic_system_version", Build.VERSION.RELEASE);
                            LogUtil.getInstance().printICLog(LogLevel.INFO, "进入华为注册成功返回" + response);
                        }

                        @Override
                        public void fail(int error, String errorMessage, Object... args) {

                            LogUtil.getInstance().printICLog(LogLevel.INFO, "进入华为注册成功返回" + error);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Logged whether or not a token was cached and a request was sent.
            LogUtil.getInstance().printICLog(LogLevel.INFO, "华为推送token");
        } else {
            try {
                String ic_system_version = PackageUtils.getVersionName(ICContext.getInstance().getAndroidContext());
                String packageName = ICContext.getInstance().getAndroidContext().getPackageName();
                String file_name = "";
                DeviceRequest deviceRequest = new DeviceRequest(ic_system_version, packageName, file_name);
                // The result of this request is not observed.
                NetWork.getInstance().sendRequest(deviceRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 去注册
     *
     * @param context
     */
    public static void ungistDevice(Context context) {
        if (!TextUtils.equals(CacheUtil.getInstance().getAppData("ic_push_open"), "1")) {
            return;
        }
        // Huawei first stops notification delivery, then deletes the token held statically in
        // HuaweiPushReceiver; Xiaomi unregisters, with its exceptions caught. No request is sent
        // to the app server.
        if (RomUtils.checkIsHuaweiRom()) {
            //华为推送
            HMSAgent.Push.enableReceiveNotifyMsg(false);
            HMSAgent.Push.deleteToken(HuaweiPushReceiver.token);
        } else if (RomUtils.checkIsMiuiRom()) {
            //小米推送
            try {
                MiPushClient.unregisterPush(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The app's own notifications are cleared on every device; MiPush notifications are cleared
     * only on MIUI with push enabled, so the early return skips only that second step.
     */
    public static void clearNotification(Context context) {
        //清除通知栏通知
        MessageNotificationManager.getInstance().clearNotification();
        if (RomUtils.checkIsMiuiRom()) {
            if (!TextUtils.equals(CacheUtil.getInstance().getAppData("ic_push_open"), "1")) {
                return;
            }
            //小米推送
            MiPushClient.clearNotification(context);
        }
    }

    /**
     * Returns true when the intent came from a MiPush notification and was forwarded to
     * XiaoMiPushNotityDetailActivity with the same message; returns false on other ROMs, when no
     * message extra is present, or when any step throws, such as a null intent or an extra of
     * another type.
     */
    public static boolean hasStartPushActivity(Intent intent, Context context) {
        try {
            if (RomUtils.checkIsMiuiRom()) {
                //小米厂商
                MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
                if (message != null) {
                    Intent newIntent = new Intent(context, XiaoMiPushNotityDetailActivity.class);
                    newIntent.putExtra("key_message", message);
                    context.startActivity(newIntent);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void dealPushMessage(Context context, String str) {
        LogUtil.getInstance().debugLog("push message PushUtil = " + str);
        // A null or empty payload does nothing.
        if (!TextUtils.isEmpty(str)) {
            // Java escapes are undone first; if the result then starts with a double quote, its
            // first and last characters are dropped, so a quoted string such as "\"{...}\""
            // becomes the bare object {...} before parsing.
            String showContent = StringEscapeUtils.unescapeJava(str);
            if (showContent.indexOf("\"") == 0) {
                showContent = showContent.substring(1, showContent.length() - 1);
            }
            LogUtil.getInstance().debugLog("push message PushUtil = " + showContent);

            // Holds the single activity to start at the end; it stays null when the action is
            // unknown, needs no extra screen, or parsing fails.
            Intent intent = null;

            // Set when the chat and work-circle modules are already entries of the main
            // navigation, in which case their main screens are not opened separately.
            boolean mainExistChat = false;
            boolean mainExistWC = false;

            String createURL = "";
            String chatId = "";

            try {
                // If the navigation config is not loaded yet, the XML is parsed on demand to fill
                // InitConfig before the list is read again.
                List<MenuItemNav> menuItemNavs = InitConfig.getInstance().modelValue;
                if (menuItemNavs == null || menuItemNavs.size() == 0) {
                    ParseXmlFile parseXmlFile = new ParseXmlFile();
                    parseXmlFile.parseXml(context);
                    menuItemNavs = InitConfig.getInstance().modelValue;
                }
                //判断是否存在
                if (menuItemNavs != null) {
                    for (MenuItemNav menuItemNav : menuItemNavs) {
                        //消息
                        if (TextUtils.equals(menuItemNav.id, "chat_icolleague2")) {
                            mainExistChat = true;
                        }
                        //工作圈
                        if (TextUtils.equals(menuItemNav.id, "workingcircle_icolleague2")) {
                            mainExistWC = true;
                        }
                    }
                }

                // The payload needs a string "action" and an object "data"; if either is absent,
                // the getters throw, control jumps to the catch and intent stays null. "url" and
                // "chatId" are optional and default to empty strings.
                JSONObject jsonObject = new JSONObject(showContent);
                String action = jsonObject.getString("action");
                JSONObject jsonData = jsonObject.getJSONObject("data");
                if (jsonData.has("url"))
                    createURL = jsonData.getString("url");
                if (jsonData.has("chatId")) {
                    chatId = jsonData.getString("chatId");
                }
                if (jsonData.has("msgId")) {
                    jsonData.getString("msgId");
                }


                switch (action) {
                    case "1"://点入单聊，群聊界面；
                        // The message main screen is started here, before the chat intent is
                        // started further down, so the chat opens on top of it.
                        if (!mainExistChat) {
                            Intent mainIntent = new Intent(context, MessageMainActivity.class);
                            mainIntent.putExtra("uncheckRepeat", true);
                            context.startActivity(mainIntent);
                        }
                        intent = new Intent(context, ChatActivity.class);

                        intent.putExtra("isChatRoomExist", true);
                        intent.putExtra("chatId", chatId);
                        break;

                    case "2"://webview页面；
                        // Without an app store controller no web view opens and intent stays null.
                        if (ICContext.getInstance().getAppStoreController() != null) {
                            intent = ICContext.getInstance().getAppStoreController().getEmmWebViewPluginIntent(context, createURL, "");
                        }
                        break;
                    case "3"://第三方的推送信息
                        // Third-party payloads are routed on data.type; dealThirdPartMessage
                        // returns null when nothing should open.
                        intent = dealThirdPartMessage(context, jsonData, mainExistWC);
                        break;
                    case "0"://进入消息列表
                        // Action "0" only makes sure the message main screen is shown; when chat
                        // is already in the main navigation nothing is started.
                        if (!mainExistChat) {
                            try {
                                Intent mainIntent = new Intent(context, MessageMainActivity.class);
                                mainIntent.putExtra("uncheckRepeat", true);
                                context.startActivity(mainIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even when parsing failed. Every intent started here carries the "uncheckRepeat"
            // extra.
            try {
                if (intent != null) {
                    intent.putExtra("uncheckRepeat", true);
                    context.startActivity(intent);
                }

                // When the configuration declares LockVerifyActivity, the lock screen is requested
                // after the target, so it appears above it.
                if (ConfigUtil.getInst().hasActivityByName("LockVerifyActivity")) {
                    intent = new Intent();
                    intent.setAction(context.getPackageName() + ".action.LOCK_VERIFY_ACTION");
                    intent.putExtra("uncheckRepeat", true);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Builds the intent for an action "3" payload from data.type and the nested data object.
     * Returns null when data is null, the nested object is missing, the type is unknown or a
     * needed controller is absent. Some branches also start activities directly.
     */
    private static Intent dealThirdPartMessage(Context context, JSONObject data, boolean mainExistWC) {
        Intent notifyIntent = null;
        if (data != null) {
            String type = "";
            try {
                if (data.has("type")) {
                    type = data.getString("type");
                }
                // Read before the switch, so a payload without a nested data object returns null
                // for every type; a missing type stays empty and falls to the default branch.
                JSONObject dataJson = data.getJSONObject("data");
                switch (type) {
                    //进入业务通知
                    case "BIZ_NOTIFY":
                        if (ICContext.getInstance().getIcBizMessageController() != null) {
                            notifyIntent = ICContext.getInstance().getIcBizMessageController().getBizIntentByMessage(context, dataJson.toString());
                        }
                        break;
                    //刷新好友相关
                    case "FRIENDS":
                        // Needs a senderId, which is passed on as the userId extra of the
                        // friend-verify screen.
                        if (dataJson.has("senderId") && ICContext.getInstance().getMyContactsController() != null) {
                            notifyIntent = ICContext.getInstance().getMyContactsController().getFriendVerifyIntent(context);

                            String userId = dataJson.getString("senderId");
                            notifyIntent.putExtra("userId", userId);
                        }
                        break;
                    //进入邮件绑定
                    case "EXCHANGE_EMAIL":
                        // The intent is built from an action string only. If uniqueId is missing
                        // it is still returned, just without that extra.
                        notifyIntent = new Intent();
                        try {
                            //解决加号转为空格的问题
                            String uniqueId = dataJson.getString("uniqueId").replaceAll(" ", "+");
                            notifyIntent.putExtra("uniqueId", uniqueId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        notifyIntent.setAction(context.getPackageName() + ".action.EXCHANGE_EMAIL_INIT_ACTION");
                        break;
                    //新通知..进入工作圈入口
                    case "wc":
                    case "WC":
                        // Only when a work-circle controller exists: the "wc" chat badge is
                        // cleared, the work-circle main screen is started directly if it is not a
                        // main navigation entry, and the returned intent opens the notice list on
                        // top.
                        if (ICContext.getInstance().getWCController() != null) {
                            if (ICContext.getInstance().getMessageController() != null) {
                                ICContext.getInstance().getMessageController().clearChatRoomBadgeNum("wc");
                            }
                            if (!mainExistWC) {
                                //进入工作圈
                                Intent wcIntent = new Intent();
                                wcIntent.setAction(context.getPackageName() + ".action.WC_MAIN_ACTION");
                                wcIntent.putExtra("uncheckRepeat", true);
                                context.startActivity(wcIntent);
                            }
                            notifyIntent = new Intent();
                            notifyIntent.setAction(context.getPackageName() + ".action.WC_NOTICE_LIST_ACTION");
                        }
                        break;
                    //应用消息
                    case "APP":
                    case "APP_MESSAGE":
                        //引入应用消息
                        String title = "";
                        String content = "";
                        String messageId = "";
                        if (dataJson.has("messageId")) {
                            messageId = dataJson.getString("messageId");
                        }
                        if (dataJson.has("title")) {
                            title = dataJson.getString("title");
                        }
                        if (dataJson.has("content")) {
                            content = dataJson.getString("content");
                        }
                        // An appCode routes to the app message list opened in mode 100, and that
                        // mode is also put as an extra; without an app store controller, or if it
                        // returns null, nothing opens.
                        if (dataJson.has("appCode")) {
                            if (ICContext.getInstance().getAppStoreController() != null) {
                                notifyIntent = ICContext.getInstance().getAppStoreController().openAppMsgListActivity(context, 100);
                                if (notifyIntent != null) {
                                    notifyIntent.putExtra("mode", 100);
                                    notifyIntent.putExtra("uncheckRepeat", true);
                                    notifyIntent.putExtra("messageId", messageId);
                                }
                            }
                        } else {
                            //无appCode时通过content展示内容
                            if (!TextUtils.isEmpty(content)) {
                                // Without content nothing opens; an empty title is still passed as
                                // the name.
                                notifyIntent = new Intent(context, BaseReadTxtActivity.class);
                                notifyIntent.putExtra("name", title);
                                notifyIntent.putExtra("content", content);
                                notifyIntent.putExtra("uncheckRepeat", true);
                            }
                        }

                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return notifyIntent;
    }
}
