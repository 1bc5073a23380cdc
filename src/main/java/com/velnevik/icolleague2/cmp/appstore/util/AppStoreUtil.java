/*
 * Maps a target keyword to a built-in screen of the host app. startActivityIntentByKeyword
 * launches the matching screen at once and reports whether it handled the keyword, so the caller
 * can fall back to its own handling. getIntentByKeyword only builds an Intent, and only for the
 * two mail keywords. Launch failures are caught and printed, so a missing activity does not crash
 * the caller.
 */
package com.velnevik.icolleague2.cmp.appstore.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.context.ICContext;

public class AppStoreUtil {

    /**
     * 应用商店打开导航
     * @param context 上下文
     * @param tagetKeyword 目标应用
     * @param gatewayKeywords 应用网关关键字
     * @return 是否处理
     */
    public static boolean startActivityIntentByKeyword(Context context, String tagetKeyword, String gatewayKeywords) {
        // The flag starts as true, and only the default case sets it to false. A matched keyword
        // is therefore reported as handled even if its launch throws, and an empty keyword also
        // returns true.
        boolean isconsume = true;
        if (!TextUtils.equals(tagetKeyword, "")) {
            switch (tagetKeyword) {
                case "velnevik.pluginapp.thirdemail":
                    try {
                        Intent intent = new Intent();
                        // The action is prefixed with the host package name, so the receiving
                        // activity must declare the action with that same prefix.
                        intent.setAction(context.getPackageName() + ".action.XMAS_EMAIL_MAIN_ACTION");
                        intent.putExtra("username", CacheUtil.getInstance().getUserName());
                        intent.putExtra("tokenId", CacheUtil.getInstance().getToken());
                        intent.putExtra("deviceId", DeviceUtils.getIMEI());
                        intent.putExtra("url", "/icolleague-web/inner/gateway/auth");
                        if (!TextUtils.isEmpty(gatewayKeywords)) {
                            // The gateway keywords are passed as an array split on ";". For
                            // example, "a;b" becomes ["a", "b"]. The extra is left out when the
                            // keywords are empty.
                            intent.putExtra("proxy-key", gatewayKeywords.split(";"));
                        }
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "velnevik.pluginapp.clouddisk":
                    // When no cloud disk controller is registered, nothing opens, but the method
                    // still returns true.
                    if (ICContext.getInstance().getCloudDistController() != null) {
                        ICContext.getInstance().getCloudDistController().loginCloudDisk(context);
                    }
                    break;
                case "velnevik.pluginapp.exchangemail":
                    try {
                        Intent intent = new Intent();
                        intent.setAction(context.getPackageName() + ".action.EXCHANGE_EMAIL_INIT_ACTION");
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "velnevik.pluginapp.email":
                    try {
                        Intent intent = new Intent();
                        // This Intent is explicit: it names an activity class inside the calling
                        // app's package.
                        intent.setClassName(context, "com.velnevik.email.activity.Welcome");
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "velnevik.pluginapp.xiaoyu":
                    try {
                        Intent intent = new Intent();
                        intent.setAction(context.getPackageName() + ".action.CHOICE_CHATROOM_ACTION");
                        intent.putExtra("Mode", 39);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    //容器默认处理
                    isconsume = false;
                    break;
            }
        }

        return isconsume;
    }

    /**
     * For any other keyword, and for an empty one, the returned Intent has no action or component,
     * so callers should check it before starting it.
     */
    public static Intent getIntentByKeyword(Context context, String tagetKeyword) {
        Intent intent = new Intent();
        if (!TextUtils.equals(tagetKeyword, "")) {
            switch (tagetKeyword) {
                case "velnevik.pluginapp.exchangemail":
                    try {
                        intent.setAction(context.getPackageName() + ".action.EXCHANGE_EMAIL_INIT_ACTION");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "velnevik.pluginapp.email":
                    try {
                        intent.setClassName(context, "com.velnevik.email.activity.Welcome");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
        return intent;
    }
}
