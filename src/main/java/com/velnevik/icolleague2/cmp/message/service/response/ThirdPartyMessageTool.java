/*
 * Routes push messages whose JSON body carries a "type" string to per-type handlers. The handlers
 * update the local SQLite chat, message and member tables, hand work to controllers held by
 * ICContext, and send local broadcasts so screens can refresh. processThirdPartyMessage parses the
 * content once, keeps the "data" object as a string for handlers that pass it on whole, and
 * switches on the type; modifyUserName is one of the targets of that switch. Each controller is
 * null-checked before use, and its step is skipped when it is absent. Any exception while handling
 * a message is caught and printed, so the rest of that message is dropped.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgReadVo;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.workingcircle.WCNoticeMsgVo;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only constants and static methods, with no instance state, so handlers can be called
 * without creating an object.
 */
public class ThirdPartyMessageTool {
    /**
     * Also used as the chat-room kind passed to addOrUpdateChatRoomByContentValues, so the
     * app-message room row is keyed by this same string.
     */
    public final static String TYPE_APP_MESSAGE = "APP_MESSAGE";
    public final static String UNREAD = "UNREAD";
    public static final String MESSAGE_STATUS = "MESSAGE_STATUS";
    public static final String DEL_MESSAGE = "DEL_MESSAGE";
    public static final String MODIFY_HEADPIC = "MODIFY_HEADPIC";
    public static final String MODIFY_USERNAME = "MODIFY_USERNAME";
    public final static String TYPE_READ_APP_MESSAGE = "APP_MESSAGE_READ_INDICATION";
    public final static String TYPE_CLEAR_BADGE = "APP_BADGE_CLEAR_INDICATION";
    /**
     * Matched case-sensitively by the switch, like every constant here; it also serves as the
     * chat-room kind for working-circle notices.
     */
    public static final String TYPE_WC_MESSAGE = "wc";
    public static final String FRIEND_NOTIFY = "FRIEND_NOTIFY";
    public static final String BIZ_NOTIFY = "BIZ_NOTIFY";
    public static final String EXCHANGE_EMAIL = "EXCHANGE_EMAIL";//邮件的通知类型
    public final static String PN_MENU_CHANGED = "PN_MENU_CHANGED";//通知系统的菜单发生变化
    public final static String PN_TOPNUM_CHANGED = "PN_TOPNUM_CHANGED";//系统通知的置顶排序属性发生变化
    public static final String WC_AUTHORIZATION = "WC_AUTHORIZATION";//工作圈权限消息
    public static final String GUOSEN = "GUOSEN";//作业指令
    /**
     * Lowercase, unlike most keys, and compared exactly, so "AUSER" would fall through to default.
     */
    public static final String XHB_AUSER = "auser";//竞价大厅消息

    /**
     * Expects content to be a JSON object with a "type" key; messageId is the push id and is used
     * only by the wc, BIZ_NOTIFY and GUOSEN branches. Unknown types do nothing.
     */
    public static void processThirdPartyMessage(String content, String messageId) {
        String type;
        JSONObject msgJsonObject;
        // Starts empty so branches that test TextUtils.isEmpty(data) treat a message with no
        // "data" key as having no payload.
        String data = "";
        try {
            msgJsonObject = new JSONObject(content);
            // getString throws when "type" is missing, sending control straight to the catch block
            // without any handling.
            type = msgJsonObject.getString("type");
            if (msgJsonObject.has("data")) {
                // The object is re-serialized, so spacing and key order may differ from the
                // incoming text; a "data" value that is not an object throws and drops the whole
                // message.
                data = msgJsonObject.getJSONObject("data").toString();
            }
            if (type != null) {
                switch (type) {
                    case MESSAGE_STATUS:
                        if(msgJsonObject.has("data")){
                            JSONObject jsonObject  = msgJsonObject.getJSONObject("data");
                            if(jsonObject.has("msgIds") || jsonObject.has("status")){
                                // getJSONArray and getInt both throw when their key is missing, so
                                // in practice both msgIds and status must be present for any
                                // update to happen.
                                JSONArray array = jsonObject.getJSONArray("msgIds");
                                int status = jsonObject.getInt("status");
                                if(array!=null && array.length()>0){
                                    // Builds a comma-separated list of quoted ids for the update;
                                    // for example ids ["a", "b'c"] become "'a','b''c'" once the
                                    // trailing comma is removed.
                                    StringBuffer sb = new StringBuffer();
                                    for (int i = 0; i < array.length(); i++) {
                                        // 单引号转义，避免拼接进 SQL 时被注入
                                        sb.append("'" + ((String) array.get(i)).replace("'", "''") + "',");
                                    }
                                    // The array is known to be non-empty here, so there is always
                                    // a trailing comma to delete.
                                    sb.deleteCharAt(sb.length() - 1);
                                    MessageDBUtil.getInstance().updateMessageState(sb.toString(),status);
                                }
                            }
                        }
                        break;
                    case UNREAD:
                        if (msgJsonObject.has("data")) {
                            JSONObject jsonObject = msgJsonObject.getJSONObject("data");
                            if (jsonObject.has("msgId") || jsonObject.has("unread")) {
                                // msgId and unread are read with throwing getters, so a missing
                                // key ends processing before the database write or the broadcast.
                                String msgId = jsonObject.getString("msgId");
                                int unread = jsonObject.getInt("unread");
                                MessageDBUtil.getInstance().updateMessageUnRead(msgId, unread);
                                // The broadcast is sent only after the database update; its extras
                                // carry the id, the unread count and the fixed marker "unread"
                                // under "type".
                                Intent intent = new Intent();
                                intent.setAction(Constants.getMessageUnReadNumAction(ICContext
                                        .getInstance().getAndroidContext()));
                                intent.putExtra("msgId", msgId);
                                intent.putExtra("unread", unread);
                                intent.putExtra("type", "unread");
                                // LocalBroadcastManager delivers only to receivers registered in
                                // this app process.
                                LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
                            }
                        }
                        break;
                    case DEL_MESSAGE://这里是类表里面删除一些消息
                        if (msgJsonObject.has("data")) {
                            JSONObject jsonObject = msgJsonObject.getJSONObject("data");
                            if (jsonObject.has("msgIds")) {
                                JSONArray array = jsonObject.getJSONArray("msgIds");
                                if (array != null && array.length() > 0) {
                                    ArrayList<String> list = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        // The cast throws if an id is not a string, which drops
                                        // the whole message before any row is deleted.
                                        list.add((String) array.get(i));
                                    }
                                    // Rows are deleted first; the same id list then goes out in
                                    // the broadcast and the message list is refreshed last.
                                    MessageDBUtil.getInstance().deleteMessages(list);
                                    Intent intent = new Intent();
                                    intent.setAction(Constants.getClearMessageAction(ICContext
                                            .getInstance().getAndroidContext()));
                                    intent.putStringArrayListExtra("msgIds", list);
                                    LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
                                    if (ICContext.getInstance().getMessageController() != null) {
                                        ICContext.getInstance().getMessageController().refreshMessageList();
                                    }
                                }
                            }
                        }
                        break;
                    case MODIFY_HEADPIC:
                        if (ICContext.getInstance().getMessageController() != null) {
                            // Receives the whole data object as a string, or an empty string when
                            // the message has none.
                            ICContext.getInstance().getMessageController().clearImageFile(data);
                        }
                        break;
                    case MODIFY_USERNAME:
                        // modifyUserName catches its own errors, so a bad payload here does not
                        // reach the outer catch.
                        modifyUserName(data);
                        break;
                    case TYPE_READ_APP_MESSAGE:
                        if (ICContext.getInstance().getAppStoreController() != null && !TextUtils.isEmpty(data)) {
                            // When reset is true every app message is marked read and the id list
                            // is ignored; otherwise each listed id is marked read one by one.
                            AppMsgReadVo vo = new Gson().fromJson(data, AppMsgReadVo.class);
                            if (vo.isReset()) {
                                ICContext.getInstance().getAppStoreController().setAllAppMsgRead();
                            } else {
                                for (String msgId : vo.getMessageIdList()) {
                                    ICContext.getInstance().getAppStoreController().updateAppMsgReadStatus(msgId, true);
                                }
                            }
                        }
                        break;
                    case TYPE_APP_MESSAGE:
                        if (ICContext.getInstance().getAppStoreController() != null) {
                            AppMsgVo appMsg = new Gson().fromJson(data, AppMsgVo.class);
                            // The red dot is set before the controller processes the message, so
                            // it is on even if processing later throws.
                            CacheUtil.getInstance().setAppMsgChatRoomRedDot(true);
                            // The count returned by the controller is stored in the content values
                            // of the app-message chat-room row built on the next line.
                            int count = ICContext.getInstance().getAppStoreController().processAppMsg(appMsg);
                            ContentValues cvs = ChatFactory.getInstance().buildContentValuesByAppMsg(appMsg, count);
                            ChatDBUtil.getInstance().addOrUpdateChatRoomByContentValues(cvs, TYPE_APP_MESSAGE);
                            if (ICContext.getInstance().getMessageController() != null) {
                                ICContext.getInstance().getMessageController().refreshMessageList();
                            }
                        }
                        break;
                    case TYPE_CLEAR_BADGE:
                        // A message without data clears the red dot of the app-message chat room
                        // as a whole; with data, the data string is passed unchanged to
                        // updateAppRedDotStatus to clear one app's dot.
                        if (TextUtils.isEmpty(data)) {
                            CacheUtil.getInstance().setAppMsgChatRoomRedDot(false);
                        } else {
                            if (ICContext.getInstance().getAppStoreController() != null) {
                                ICContext.getInstance().getAppStoreController().updateAppRedDotStatus(data, false);
                            }
                        }
                        break;
                    case TYPE_WC_MESSAGE:
                        if (!TextUtils.isEmpty(data)) {
                            WCNoticeMsgVo wcNoticeMsgvo = new Gson().fromJson(data, WCNoticeMsgVo.class);
                            // Stamps the push id onto the parsed notice before the controller sees
                            // it.
                            wcNoticeMsgvo.messageId = messageId;
                            // A notice without an inner type is ignored entirely.
                            if (ICContext.getInstance().getWCController() != null && wcNoticeMsgvo != null && !TextUtils.isEmpty(wcNoticeMsgvo.type)) {
                                int count = ICContext.getInstance().getWCController().processWCNoticeMsg(wcNoticeMsgvo);
                                // A count of zero or less means no chat-room write, no change flag
                                // and no refresh.
                                if (count > 0) {
                                    ContentValues cvs = ChatFactory.getInstance().buildContentValuesByAppMsg(wcNoticeMsgvo, count);
                                    ChatDBUtil.getInstance().addOrUpdateChatRoomByContentValues(cvs, TYPE_WC_MESSAGE);
                                    // Saves "1" under "wcNoticeCountChange" as a flag; the
                                    // BIZ_NOTIFY branch writes the same key.
                                    CacheUtil.getInstance().saveAppData("wcNoticeCountChange", "1");
                                    if (ICContext.getInstance().getMessageController() != null) {
                                        ICContext.getInstance().getMessageController().refreshMessageList();
                                    }
                                }
                            }
                        }
                        break;
                    case FRIEND_NOTIFY:
                        if (ICContext.getInstance().getMyContactsController() != null) {
                            ICContext.getInstance().getMyContactsController().refreshContactNum();
                        }
                        break;
                    case BIZ_NOTIFY:
                        if (ICContext.getInstance().getIcBizMessageController() != null && !TextUtils.isEmpty(data)) {
                            // The controller gets the raw data string and push id and returns a
                            // count; the chat room is only touched when the count is positive.
                            int count = ICContext.getInstance().getIcBizMessageController().processBizMsg(data, messageId);
                            if (count > 0) {
                                ContentValues cvs = ChatFactory.getInstance().buildContentValuesByBiz(data, messageId, count);
                                ChatDBUtil.getInstance().addOrUpdateChatRoomByContentValues(cvs, BIZ_NOTIFY);
                                CacheUtil.getInstance().saveAppData("wcNoticeCountChange", "1");
                                if (ICContext.getInstance().getMessageController() != null) {
                                    ICContext.getInstance().getMessageController().refreshMessageList();
                                }
                            }
                        }
                        break;
                    case EXCHANGE_EMAIL:
                        // The action is the package name plus a fixed suffix, for example package
                        // "p" gives "p.action.EXCHANGE_EMAIL_NUM"; the intent carries no extras.
                        Intent intent = new Intent();
                        intent.setAction(ICContext
                                .getInstance().getAndroidContext().getPackageName() + ".action.EXCHANGE_EMAIL_NUM");
                        LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
                        if (ICContext.getInstance().getMessageController() != null) {
                            // Uses the boolean overload of refreshMessageList, unlike every other
                            // branch.
                            ICContext.getInstance().getMessageController().refreshMessageList(true);
                        }
                        break;
                    case GUOSEN:
                        if (ICContext.getInstance().getIcBizMessageController() != null && !TextUtils.isEmpty(data)) {
                            // Hands the message to the controller only; this branch does not write
                            // a chat room or refresh the list.
                            ICContext.getInstance().getIcBizMessageController().processGuosenMsg(data, messageId);
                        }
                        break;
                    case PN_MENU_CHANGED:
                        if (msgJsonObject.has("data")) {
                            JSONObject jsonObject = msgJsonObject.getJSONObject("data");
                            if (jsonObject.has("pnid")) {
                                String pnid = jsonObject.getString("pnid");
                                // Only pnid is checked, but getString also throws when "menu" is
                                // missing, and then no update happens.
                                String menu = jsonObject.getString("menu");
                                ChatDBUtil.getInstance().updateChatRoomOfficeAccountMenu(pnid, menu);
                            }
                        }
                        break;
                    case PN_TOPNUM_CHANGED:
                        if (msgJsonObject.has("data")) {
                            JSONObject jsonObject = msgJsonObject.getJSONObject("data");
                            // Both keys are required; the order number is passed on as a string,
                            // not parsed as a number.
                            if (jsonObject.has("chatId") && jsonObject.has("orderNumber")) {
                                String chatId = jsonObject.getString("chatId");
                                String orderNumber = jsonObject.getString("orderNumber");
                                ChatDBUtil.getInstance().updateChatRoomOfficeAccountOrder(chatId, orderNumber);
                                if (ICContext.getInstance().getMessageController() != null) {
                                    ICContext.getInstance().getMessageController().refreshMessageList();
                                }
                            }
                        }
                        break;
                    case WC_AUTHORIZATION:
                        if (!TextUtils.isEmpty(data) && ICContext.getInstance().getWCController() != null) {
                            // Each field defaults to "0" when its key is missing, so the
                            // controller always gets three non-null strings.
                            String wcId = "0";
                            String createId = "0";
                            String operateType = "0";
                            JSONObject jsonObject = msgJsonObject.getJSONObject("data");
                            if (jsonObject.has("wcId")) {
                                wcId = jsonObject.getString("wcId");
                            }
                            if (jsonObject.has("createId")) {
                                createId = jsonObject.getString("createId");
                            }
                            if (jsonObject.has("type")) {
                                // This inner "type" is the operation kind within the data object,
                                // not the outer message type that chose this branch.
                                operateType = jsonObject.getString("type");
                            }
                            ICContext.getInstance().getWCController().wcAuthorizationMsg(wcId, createId, operateType);
                            if (ICContext.getInstance().getMessageController() != null) {
                                ICContext.getInstance().getMessageController().refreshMessageList();
                            }
                        }
                        break;
                    case XHB_AUSER:// 拍卖大厅消息
                        // getJSONObject throws when "data" is missing, so an auction message
                        // without data is dropped with no broadcast.
                        JSONObject jsonObject = msgJsonObject.getJSONObject("data");
                        Log.e("竞价大厅消息推送",jsonObject.toString());
                        // Each field defaults to an empty string, so the broadcast always carries
                        // all eight extras even when keys are missing.
                        String jssj = "";
                        String hydm = "";
                        String wtprice = "";
                        String dqj = "";
                        String myprice = "";
                        String ppid = "";
                        String wtid = "";
                        String jjzt = "";
                        if (jsonObject.has("jssj")) {
                            jssj = jsonObject.getString("jssj");
                        }
                        if (jsonObject.has("hydm")) {
                            hydm = jsonObject.getString("hydm");
                        }
                        if (jsonObject.has("wtprice")) {
                            wtprice = jsonObject.getString("wtprice");
                        }
                        if (jsonObject.has("dqj")) {
                            dqj  = jsonObject.getString("dqj");
                        }
                        if (jsonObject.has("myprice")) {
                            myprice = jsonObject.getString("myprice");
                        }
                        if (jsonObject.has("ppid")) {
                            ppid = jsonObject.getString("ppid");
                        }
                        if (jsonObject.has("wtid")) {
                            wtid = jsonObject.getString("wtid");
                        }
                        if (jsonObject.has("jjzt")) {
                            jjzt = jsonObject.getString("jjzt");
                        }
                        Intent intentHall = new Intent();
                        intentHall.setAction(Constants.getXhbHallNoticeAction(ICContext.getInstance()
                                .getAndroidContext()));
                        intentHall.putExtra("jssj", jssj);
                        intentHall.putExtra("hydm", hydm);
                        intentHall.putExtra("wtprice", wtprice);
                        intentHall.putExtra("dqj", dqj);
                        intentHall.putExtra("myprice", myprice);
                        intentHall.putExtra("ppid", ppid);
                        intentHall.putExtra("wtid", wtid);
                        intentHall.putExtra("jjzt", jjzt);
                        LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intentHall);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // The catch covers every branch, so a failure midway leaves earlier steps done; for
            // example, in UNREAD the database can already be updated when the broadcast line
            // throws.
            e.printStackTrace();
        }
    }


    /**
     * Expects a JSON object with userId and userName strings; invalid JSON, or either key missing,
     * leaves member names unchanged, and the exception is ignored without logging. An empty string
     * from a message with no data fails to parse and so has no effect.
     */
    public static void modifyUserName(String messageInfo) {
        try {
            JSONObject jsonObject = new JSONObject(messageInfo);
            String userId = jsonObject.getString("userId");
            String userName = jsonObject.getString("userName");
            ChatMemberDBUtil.getInstance().updateMemberName(userId, userName);
        } catch (Exception e) {

        }
    }
}
