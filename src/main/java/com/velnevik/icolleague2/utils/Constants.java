/*
 * Each getter builds its action string anew through getAction; nothing is cached. Sender and
 * receiver must call the same getter with a context of this app, or the strings will not match.
 * The context must not be null, because its package name is read on every call.
 */
package com.velnevik.icolleague2.utils;

import android.content.Context;

/**
 * Broadcast actions of the app. Each action is built from the package name
 * ("<package>.action.<NAME>"), so two apps built from this code never hear each
 * other's broadcasts. The same string serves LocalBroadcastManager and Context receivers.
 */
public class Constants {

    /**
     * Example: package "a.b" with "MEMBER_CHANGE" gives "a.b.action.MEMBER_CHANGE". Every getter
     * passes a different name, so no two getters return the same action, and a new getter needs a
     * name not used yet.
     */
    private static String getAction(Context context, String name) {
        return context.getPackageName() + ".action." + name;
    }

    /** 会话列表刷新 */
    public static String getUpdateChatlistReceiverAction(Context context) {
        return getAction(context, "UPDATE_CHATLIST_RECEIVER");
    }

    /** 关闭会话 */
    public static String getCloseChatReceiverAction(Context context) {
        return getAction(context, "CLOSE_CHAT_RECEIVER");
    }

    /** 发送扩展消息 */
    public static String getSendExpandMessageAction(Context context) {
        return getAction(context, "SEND_EXPAND_MESSAGE");
    }

    /** 群成员变化 */
    public static String getMemberChangeAction(Context context) {
        return getAction(context, "MEMBER_CHANGE");
    }

    /** 消息未读数（已读状态） */
    public static String getMessageUnReadNumAction(Context context) {
        return getAction(context, "MESSAGE_UNREAD_NUM");
    }

    /** 清空消息 */
    public static String getClearMessageAction(Context context) {
        return getAction(context, "CLEAR_MESSAGE");
    }

    /** 会话超时 */
    public static String getSessionTimeOutReceiverAction(Context context) {
        return getAction(context, "SESSION_TIMEOUT_RECEIVER");
    }

    /** 开始播放语音 */
    public static String getStartPlayVoiceReceiverAction(Context context) {
        return getAction(context, "START_PLAY_VOICE_RECEIVER");
    }

    /** 竞价大厅通知 */
    public static String getXhbHallNoticeAction(Context context) {
        return getAction(context, "XHB_HALL_NOTICE");
    }

    /** 应用商店刷新 */
    public static String getAppStoreRefreshAction(Context context) {
        return getAction(context, "APPSTORE_REFRESH");
    }

    /** 登录后初始化 */
    public static String getInitAfterLoginAction(Context context) {
        return getAction(context, "INIT_AFTER_LOGIN");
    }

    /** 切换主界面当前页 */
    public static String getSetCurrentFragmentAction(Context context) {
        return getAction(context, "SET_CURRENT_FRAGMENT");
    }

    /** 首页刷新地址 */
    public static String getXhbHomePageReflushadressAction(Context context) {
        return getAction(context, "XHB_HOMEPAGE_REFLUSH_ADDRESS");
    }

    /** 登录成功 */
    public static String getXhbLoginSuccesAction(Context context) {
        return getAction(context, "XHB_LOGIN_SUCCESS");
    }

    /**
     * The web-page actions differ only in ACTIVITY versus FRAGMENT, so a receiver registered for
     * the activity action never hears the fragment one.
     */
    public static String getZoomWebActivityAction(Context context) {
        return getAction(context, "ZOOM_WEB_ACTIVITY");
    }

    /**
     * Kept apart from APPSTORE_WEB_ACTIVITY and from APPSTORE_REFRESH, so each app store receiver
     * gets only its own broadcast.
     */
    public static String getAppstoreWebFragmentAction(Context context) {
        return getAction(context, "APPSTORE_WEB_FRAGMENT");
    }

    public static String getZoomWebFragmentAction(Context context) {
        return getAction(context, "ZOOM_WEB_FRAGMENT");
    }

    public static String getAppstoreWebActivityAction(Context context) {
        return getAction(context, "APPSTORE_WEB_ACTIVITY");
    }

    /** 未读数更新 */
    public static String getUpdateUnreadNumAction(Context context) {
        // A different action from MESSAGE_UNREAD_NUM; registering for one does not deliver the
        // other.
        return getAction(context, "UPDATE_UNREAD_NUM");
    }

    /** xmas 会话刷新 */
    public static String getXmasSessionRefreshAction(Context context) {
        return getAction(context, "XMAS_SESSION_REFRESH");
    }
}
