/*
 * Records user actions as numeric codes, keeps them per user in a private SharedPreferences file
 * and uploads them in batches. Callers pass action keys, which codeMap turns into codes. The
 * addActionLog methods append a timestamped ICActionBean to the stored JSON list; once the list
 * holds UPLOADNUM entries and the user is logged in, they hand it to uploadActionLog. Upload moves
 * the pending list into a second "temp" key, putting any batch still there from an earlier attempt
 * in front, and sends it. The temp key is emptied only when the server replies with code "1000".
 * The shared singleton needs init(Context) before any storage call works.
 */
package com.velnevik.icolleague2.actionlog.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.velnevik.icolleague2.actionlog.bean.ICActionBean;
import com.velnevik.icolleague2.actionlog.bean.ICActionLogBean;
import com.velnevik.icolleague2.actionlog.request.ICActionLogRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计日志类
 */
public class ICActionLogUtil {

    /**
     * Set only by init, and every read and write of the preferences file goes through it. Until
     * init runs, those calls fail inside their try blocks: reads give null or "" and writes do
     * nothing.
     */
    protected Context context;
    /**
     * Single shared object, created on the first getInstance call.
     */
    private static ICActionLogUtil instance;
    /**
     * Suffix after the current user id in the key for pending actions. With "_temp" appended it
     * names the key of the batch being uploaded, e.g. user id "42" gives "42_user_log" and
     * "42_user_log_temp".
     */
    public static final String USER_LOG = "_user_log";
    /**
     * Pending-list size at which addActionLog starts an upload. Adding the tenth entry (size 10 >=
     * 10) triggers it when the user is logged in; otherwise the list keeps growing and every later
     * add tries again.
     */
    public static final int UPLOADNUM = 10;
    /**
     * Name of the preferences file that every read and write here opens in private mode; both
     * per-user keys live in it.
     */
    public static final String CRRC_USER_LOG = "iColleague2_unclear_cache.jq";//使用独立Sefences统计的key
    /**
     * Maps action key names to code strings; it is filled once in the static block and read by
     * getActionCodeByKey and the add methods. get returns null for a key that is not in the map.
     */
    public static Map<String, String> codeMap = new HashMap<>();//key-动作枚举  value-动作编码

    static {
        //加载枚举
        codeMap.put("launchPageAction","10010100");//启动页动作
        // Codes ending in "00" are the page entries, as the comments show. When no source code is
        // given, the add methods rebuild such a page code from the first six digits of an action
        // code, e.g. "10010101" gives "10010100".
        codeMap.put("launchAction","10010101");//启动动作
        codeMap.put("launchPINAction","10010102");//启动验证PIN码动作
        codeMap.put("enterBackgroundAction","10010103");//启动进入后台动作
        codeMap.put("noticePageAction","10010200");//通知页动作
        codeMap.put("noticeLaunchAction","10010201");//通知启动动作

        codeMap.put("loginPageAction","10020100");//登录页动作
        codeMap.put("loginAction","10020101");//登录动作

        codeMap.put("scannerPageAction","10030100");//二维码扫描页动作
        codeMap.put("scannerAction","10030101");//扫码动作
        codeMap.put("scannerPcLoginAction","10030102");//电脑端登录动作

        codeMap.put("chatMainPageAction","10060100");//IM主页动作
        codeMap.put("chatSearchAction","10060101");//IM搜索动作
        codeMap.put("chatPageActiong","10060200");//IM聊天页动作
        codeMap.put("businessH5DetailAction","10060201");//业务号H5详情动作
        codeMap.put("messageReadStateAction","10060202");//消息已读动作
        codeMap.put("chatDeatailPageAction","10060300");//聊天设置页动作
        codeMap.put("transferGroupAction","10060301");//群转让动作
        codeMap.put("dismissGroupAction","10060302");//解散群动作
        codeMap.put("quitGroupAction","10060303");//退出群动作
        codeMap.put("createGroupAction","10060304");//创建群组动作
        codeMap.put("chatCreateGroupPage","10060400");//创建群组页
        codeMap.put("chatSearchPageAction","10060500");//搜索聊天记录动作
        codeMap.put("sendLoactionPageAction","10060600");//定位页动作
        codeMap.put("sendLocationAction","10060601");//定位动作
        codeMap.put("editLocationAction","10060602");//发送位置页编辑动作
        codeMap.put("chatLoactionPageAction","10060700");//查看位置页动作
        codeMap.put("chatNavigationAction","10060701");//位置导航动作
        codeMap.put("sharePageAction","10060800");//分享页动作
        codeMap.put("shareSaveToAppAction","10060801");//分享到应用内部动作
        codeMap.put("shareToChatAction","10060802");//分享到聊天页动作
        codeMap.put("businessNumPageAction","10060900");//查看业务号页动作
        codeMap.put("addBusinessNumAction","10060901");//添加业务号动作
        codeMap.put("cancelBusinessNumAction","10060902");//取消关注业务号动作
        codeMap.put("chatSearchGroupPageAction","10061000");//搜索群组页动作
        codeMap.put("applyGroupAction","10061001");//申请加入群动作
        codeMap.put("chatSysMessageDetailAction","10061100");//系统消息页详情动作
        codeMap.put("agreeInChatGroupAction","10061101");//群验证同意动作
        codeMap.put("refuseInChatGroupAction","10061102");//群验证拒绝动作
        codeMap.put("ignoreInChatGroupAction","10061103");//群验证忽略动作

        codeMap.put("contactsMainPageAction","10070100");//联系人主页动作
        codeMap.put("contactsSearchAction","10070101");//联系人主页搜索动作
        codeMap.put("contactsSearchPageAction","10070200");//联系人搜索页动作
        codeMap.put("contactsDetailPageAction","10070300");//联系人详情页动作
        codeMap.put("callAction","10070301");//拨打电话动作
        codeMap.put("emailAction","10070302");//电子邮件动作
        codeMap.put("smsAction","10070303");//发送短信动作
        codeMap.put("contactChatAction","10070304");//联系人单聊动作
        codeMap.put("colleactContactAction","10070305");//收藏名片动作
        codeMap.put("contactsChoicePageAction","10070400");//联系人选择页动作
        codeMap.put("contactsChoiceSearchAction","10070401");//联系人选择搜索动作
        codeMap.put("contactsTransferPageAction","10070500");//联系人空间转换动作
        codeMap.put("contactsTransferSearchAction","10070501");//联系人空间转换搜索动作

        codeMap.put("minePageAction","10080100");//我的页动作
        codeMap.put("settingAction","10080101");//进入设置
        codeMap.put("checkUpdateAction","10080102");//版本检查
        codeMap.put("feedbackAction","10080103");//意见反馈动作
        codeMap.put("aboutAction","10080104");//关于我们动作
        codeMap.put("clearCacheAction","10080105");//清除缓存动作
        codeMap.put("nameCardAction","10080106");//名片动作
        codeMap.put("collecttionAction","10080107");//收藏动作
        codeMap.put("myDevicesAction","10080108");//我的设备动作
        codeMap.put("cardQrcodeAction","10080109");//名片二维码动作
        codeMap.put("logoutAction","10080110");//退出登录动作
        codeMap.put("personDetailAction","10080111");//进入个人详情动作
        codeMap.put("appstoreMainAction","10080112");//应用集市动作
        codeMap.put("chatMainAction","10080113");//聊天动作
        codeMap.put("wcMainAction","10080114");//协创动作
        codeMap.put("contactsMainAction","10080115");//联系人动作
        codeMap.put("mineSettingPageAction","10080200");//设置页动作
        codeMap.put("pinCodeAction","10080201");//PIN码动作
        codeMap.put("pushSettingAction","10080202");//更改推送设置动作
        codeMap.put("noticeSettingAction","10080203");//消息提醒设置动作
        codeMap.put("resetPwdAction","10080204");//重置密码动作
        codeMap.put("mineFeedbackPageAction","10080300");//意见反馈页动作
        codeMap.put("feedbackSubmitAction","10080301");//意见反馈提交动作
        codeMap.put("mineCollectionPageAction","10080400");//收藏页动作
        codeMap.put("collectionSearchAction","10080401");//收藏搜索动作
        codeMap.put("appstoreMainPageAction","10090100");//应用集市动作
        codeMap.put("appstoreAction","10090101");//点击应用icon动作
        codeMap.put("appstoreBannerAction","10090102");//点击应用集市广告页
        codeMap.put("appstorePageAction","10090200");//应用列表页动作
        codeMap.put("appstoreH5PageAction","10090300");//新窗口H5动作
        codeMap.put("wcMainPageAction","10100100");//协创页面
        codeMap.put("wcBannerAction","10100101");//点击广告页
        codeMap.put("wcSearchAction","10100102");//搜索协创页
        codeMap.put("wcMainMenuAction","10100103");//协创tab页选项
        codeMap.put("wcAllCommentAction","10100104");//查看全部评论
        codeMap.put("wcRestoreAction","10100105");//回复讨论组消息
        codeMap.put("wcCollectAction","10100106");//收藏协创消息
        codeMap.put("wcShareToChatAction","10100107");//分享消息给联系人
        codeMap.put("wcAddTopicLabelAction","10100108");//打标签
        codeMap.put("wcDeleteTopicLabelAction","10100109");//删除标签
        codeMap.put("wcEditTaskMsgAction","10100110");//编辑任务消息
        codeMap.put("wcDeleteMsgAction","10100111");//删除消息
        codeMap.put("wcAllListAction","10100112");//查看全部列表
        codeMap.put("wcActiveDetailAction","10100113");//查看活动详情
        codeMap.put("wcVoteDetailAction","10100114");//查看问卷详情
        codeMap.put("wcTaskDetailAction","10100115");//查看任务详情
        codeMap.put("wcMsgTextAllAction","10100116");//查看文本全文消息
        codeMap.put("wcSendMsgPageAction","10100200");//发送消息tab页
        codeMap.put("wcSendTextMsgAction","10100201");//发送文本消息
        codeMap.put("wcSendTaskMsgAction","10100202");//发送任务消息
        codeMap.put("wcSendActiveMsgAction","10100203");//发送活动消息
        codeMap.put("wcSendVoteMsgAction","10100204");//发送问卷消息
        codeMap.put("wcShareToWCAction","10100205");//分享消息到讨论组
        codeMap.put("wcShareFileToWCAction","10100206");//从文档分享到讨论组
        codeMap.put("wcCreatePageAction","10100300");//创建讨论组tab页
        codeMap.put("wcCreateAction","10100301");//创建讨论组
        codeMap.put("wcListPageAction","10100400");//讨论组列表
        codeMap.put("wcDetailAction","10100401");//查看讨论组详情
        codeMap.put("wcApplyJoinInAction","10100402");//申请加入讨论组
        codeMap.put("wcDetailPageAction","10100500");//讨论组详情
        codeMap.put("wcDeleteAction","10100501");//删除讨论组
        codeMap.put("wcQuitAction","10100502");//退出讨论组
        codeMap.put("wcModifyNameAction","10100503");//修改讨论组名称
        codeMap.put("wcNoticeListPageAction","10100600");//讨论组系统消息tab页
        // The key "wcMainAction" was already put above; HashMap.put replaces the earlier value, so
        // lookups return "10100601".
        codeMap.put("wcMainAction","10100601");//打开协创模块
        codeMap.put("wcJqBrowserAction","10100602");//详情页H5jqBr
        codeMap.put("wcAddWcMemberAction","10100603");//添加讨论组成员
        codeMap.put("wcMsgDetailAction","10100604");//查看消息详情
        codeMap.put("wcRefuseInAction","10100605");//拒绝入组验证

        codeMap.put("exchangeEmailLaunchActionPage","10110100");//邮件启动页
        codeMap.put("exchangeEmailGetEmailAction","10110101");
        codeMap.put("exchangeEmailLoginAction","10110102");//邮箱登陆页
        codeMap.put("exchangeEmailLaunchAction","10110103");//邮箱启动页
        codeMap.put("exchangeEmailMainActionPage","10110200");//邮箱主页面
        codeMap.put("exchangeEmailInboxSearchAction","10110201");
        codeMap.put("exchangeEmailOutboxSearchAction","10110202");
        codeMap.put("exchangeEmailDraftSearchAction","10110203");
        codeMap.put("exchangeEmailWasteSearchAction","10110204");
        codeMap.put("exchangeEmailInboxToWasteAction","10110205");
        codeMap.put("exchangeEmailInboxDeleteAction","10110206");
        codeMap.put("exchangeEmailOutboxToWasteAction","10110207");
        codeMap.put("exchangeEmailOutboxDeleteAction","10110208");
        codeMap.put("exchangeEmailDraftDeleteAction","10110209");
        codeMap.put("exchangeEmailWasteDeleteAction","101102010");
        codeMap.put("exchangeEmailDetailActionPage","10110300");//邮箱详情页面
        codeMap.put("exchangeEmailReplyAction","10110301");
        codeMap.put("exchangeEmailReplyAllAction","10110302");
        codeMap.put("exchangeEmailForwordAction","10110303");
        codeMap.put("exchangeEmailDeleteToWasteAction","10110304");
        codeMap.put("exchangeEmailDelteAction","10110305");
        codeMap.put("exchangeEmailNewAction","10110306");
        codeMap.put("exchangeEmailEditActionPage","10110400");//邮箱编辑页面
        codeMap.put("exchangeEmailSendAction","10110401");
        codeMap.put("exchangeEmailSaveAction","10110402");
        codeMap.put("exchangeEmailRecentPersonActionPage","10110500");//邮箱最近联系人页面
        codeMap.put("exchangeEmailRecentPersonAction","10110501");
        codeMap.put("exchangeEmailRecentPersonSearchAction","10110502");
        codeMap.put("exchangeEmailServerPersonActionPage","10110600");//邮箱网络联系人
        codeMap.put("exchangeEmailServerPersonAction","10110601");
        codeMap.put("exchangeEmailLocalPersonAction","10110602");
        codeMap.put("exchangeEmailICPersonAction","10110603");
    }

    /**
     * Protected, so code outside this package can only construct it through a subclass; other
     * callers use getInstance.
     */
    protected ICActionLogUtil() {
    }

    /**
     * Synchronized, so two threads making the first call at the same time cannot create two
     * instances.
     */
    synchronized public static ICActionLogUtil getInstance() {
        if (instance == null) {
            instance = new ICActionLogUtil();
        }
        return instance;
    }

    /**
     * Must run before any storage method. The stored Context is also what uploads use to check the
     * network, and calling init again replaces it on the shared instance.
     */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * 根据动作key获取对应的编码
     * */
    public String getActionCodeByKey(String key){
        // An unknown or null key fails containsKey, so the method returns "" and never null.
        String keyCode = "";
        if (codeMap.containsKey(key)){
            keyCode = codeMap.get(key);
        }
        return keyCode;
    }

    /**
     * 获取本地日志
     * */
    public List<ICActionBean> getICActionList() {
        try {
            ICActionLogBean actionLogBean = null;
            // Reads the pending list under the current user's key. A missing key, or one cleared
            // by saveICActionLog(""), gives "" and so a null result below.
            SharedPreferences sp = this.context.getSharedPreferences(CRRC_USER_LOG,Activity.MODE_PRIVATE);
            String strJson = sp.getString(CacheUtil.getInstance().getUserId() + ICActionLogUtil.USER_LOG,"");
            try {
                if (!TextUtils.isEmpty(strJson)) {
                    // Malformed JSON is caught here and printed, which leaves actionLogBean null,
                    // so the method returns null instead of throwing.
                    actionLogBean = new Gson().fromJson(strJson, ICActionLogBean.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (actionLogBean != null) {
                // Gson leaves this null when the stored JSON has no data field.
                return actionLogBean.data;
            }
        } catch (Exception e) {

        }
        // Callers treat null as an empty list; any failure, including a missing Context, also ends
        // here.
        return null;
    }

    /**
     * 获取本地临时日志
     * */
    public List<ICActionBean> getICTempActionList() {
        try {
            ICActionLogBean actionLogBean = null;
            SharedPreferences sp = this.context.getSharedPreferences(CRRC_USER_LOG,Activity.MODE_PRIVATE);
            // Same as getICActionList but for the temp key, which holds the last batch sent and
            // not yet acknowledged by the server.
            String strJson = sp.getString(CacheUtil.getInstance().getUserId() + TextUtils.concat(ICActionLogUtil.USER_LOG,"_temp").toString(),"");
            try {
                if (!TextUtils.isEmpty(strJson)) {
                    actionLogBean = new Gson().fromJson(strJson, ICActionLogBean.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (actionLogBean != null) {
                return actionLogBean.data;
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 保存本地日志
     * */
    public void saveICActionLog(String actionStr) {
        try {
            SharedPreferences sp = this.context.getSharedPreferences(CRRC_USER_LOG,Activity.MODE_PRIVATE);
            // commit() writes synchronously and its result is ignored. Storing an empty string is
            // how the pending list is cleared.
            sp.edit().putString(CacheUtil.getInstance().getUserId() + ICActionLogUtil.USER_LOG,actionStr).commit();
        } catch (Exception e) {

        }
    }

    /**
     * 获取本地日志
     * */
    public String getICActionLog() {
        String s = "";
        try {
            SharedPreferences sp = this.context.getSharedPreferences(CRRC_USER_LOG, Activity.MODE_PRIVATE);
            // Raw JSON of the pending list, or "" when nothing is stored or the read fails.
            s = sp.getString(CacheUtil.getInstance().getUserId() + ICActionLogUtil.USER_LOG, "");

        } catch (Exception e) {
        }
        return s;
    }


    /**
     * 保存本地临时日志
     * */
    public void saveICTempActionLog(String actionStr) {
        try {
            SharedPreferences sp = this.context.getSharedPreferences(CRRC_USER_LOG, Activity.MODE_PRIVATE);
            // Overwrites the whole temp batch; the upload success handler writes "" here to drop a
            // batch the server acknowledged.
            sp.edit().putString(CacheUtil.getInstance().getUserId() + TextUtils.concat(ICActionLogUtil.USER_LOG,"_temp").toString(),actionStr).commit();
        } catch (Exception e) {

        }
    }

    /**
     * 获取本地临时日志
     * */
    public String getICTempActionLog() {
        String s = "";
        try {
            SharedPreferences sp = this.context.getSharedPreferences(CRRC_USER_LOG, Activity.MODE_PRIVATE);
            // Raw JSON of the unacknowledged batch, or "" if there is none.
            s = sp.getString(CacheUtil.getInstance().getUserId() + TextUtils.concat(ICActionLogUtil.USER_LOG,"_temp").toString(),"");
        } catch (Exception e) {
        }
        return s;
    }


    /**
     * 通过key值添加action日志
     * @param fromCodeKey
     * @param funCodeKey
     * */
    public void addActionLogBykey(String fromCodeKey,String funCodeKey){
        // An empty funCodeKey, or one missing from codeMap, records nothing.
        if (!TextUtils.isEmpty(funCodeKey)){
            String fromCode = "";
            String funCode = codeMap.get(funCodeKey);
            if (!TextUtils.isEmpty(funCode)) {
                if (!TextUtils.isEmpty(fromCodeKey)){
                    // An unknown fromCodeKey gets null from the map, which the next check treats
                    // as empty.
                    fromCode = codeMap.get(fromCodeKey);
                }
                if (TextUtils.isEmpty(fromCode) ){
                    try {
                        // Falls back to the page code of the action's own group: "quitGroupAction"
                        // gives funCode "10060303" and fromCode "10060300". The catch covers codes
                        // shorter than six characters and leaves fromCode empty.
                        fromCode = funCode.substring(0,6) + "00";
                    } catch (Exception e) {
                        //do nothing
                    }
                }
                // Passes an empty appCode.
                addActionLog(fromCode,funCode,"");
            }
        }
    }

    /**
     * 通过key值添加action日志
     * @param fromCodeKey
     * @param funCodeKey
     * */
    public void addActionLogBykey(String fromCodeKey,String funCodeKey, String appCode){
        // Same lookup and fallback as the two-argument overload; the only difference is that
        // appCode is passed through to the bean.
        if (!TextUtils.isEmpty(funCodeKey)){
            String fromCode = "";
            String funCode = codeMap.get(funCodeKey);
            if (!TextUtils.isEmpty(funCode)) {
                if (!TextUtils.isEmpty(fromCodeKey)){
                    fromCode = codeMap.get(fromCodeKey);
                }
                if (TextUtils.isEmpty(fromCode) ){
                    try {
                        fromCode = funCode.substring(0,6) + "00";
                    } catch (Exception e) {
                        //do nothing
                    }
                }
                addActionLog(fromCode, funCode, appCode);
            }
        }
    }

    /**
     * 通过key值添加action日志
     * @param fromCode
     * @param funCodeKey
     * */
    public void addActionLogByFromCode(String fromCode,String funCodeKey, String appCode){
        // Unlike addActionLogBykey, fromCode here is already a code string and not a key into
        // codeMap.
        if (!TextUtils.isEmpty(funCodeKey)){
            String funCode = codeMap.get(funCodeKey);
            if (!TextUtils.isEmpty(funCode)) {
                if (TextUtils.isEmpty(fromCode)){
                    // An empty fromCode is replaced by the action's own code, e.g.
                    // "chatSearchAction" gives both fromCode and funCode "10060101".
                    fromCode = codeMap.get(funCodeKey);
                }
                if (TextUtils.isEmpty(fromCode) ){
                    try {
                        fromCode = funCode.substring(0,6) + "00";
                    } catch (Exception e) {
                        //do nothing
                    }
                }
                addActionLog(fromCode, funCode, appCode);
            }
        }
    }

    /**
     * 通过key值添加action日志
     * @param funCodeKey
     * */
    public void addActionLogBykey(String funCodeKey){
        // Always derives fromCode from the action code: "loginAction" maps to "10020101", which
        // gives "10020100". If the code is shorter than six characters, substring throws and
        // nothing is logged.
        if (!TextUtils.isEmpty(funCodeKey)){
            String funCode = codeMap.get(funCodeKey);
            if (!TextUtils.isEmpty(funCode)) {
                try {
                    String fromCode = funCode.substring(0,6) + "00";
                    addActionLog(fromCode,funCode,"");
                } catch (Exception e) {
                    //do nothing
                }
            }
        }

    }

    /**
     * 添加action日志
     */
    public void addActionLog(ICActionBean actionBean) {
        // Unlike the String overload, this one is not gated by the ic_action_log_open setting and
        // stores the bean exactly as given.
        List<ICActionBean> datas = getICActionList();
        if (datas == null) {
            datas = new ArrayList<>();
        }
        datas.add(actionBean);
        ICActionLogBean intercomActionLogBean = new ICActionLogBean();
        intercomActionLogBean.data = datas;
        // The device id from DeviceUtils.getIMEI() is set again on every save, so the stored
        // object carries the latest value.
        intercomActionLogBean.deviteId = DeviceUtils.getIMEI();
        String content = new Gson().toJson(intercomActionLogBean);
        //文件保存日志
        saveICActionLog(content);
        //当缓存的action数量达到UPLOADNUM值的时候，上传日志
        if (datas.size() >= UPLOADNUM && CacheUtil.getInstance().isLogin())
            uploadActionLog(datas, content);
    }

    /**
     * 添加action日志
     */
    public void addActionLog(String fromCode, String actionCode, String appCode) {
        try {
            // Logging runs only when the app data value "ic_action_log_open" equals "1"; for any
            // other value, including null, every call does nothing.
            if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_action_log_open"), "1")) {
                if (TextUtils.isEmpty(actionCode)) {
                    return;
                }
                // Each call reads the whole stored list, appends one entry and writes all of it
                // back, so the stored JSON grows with the pending count until an upload clears it.
                List<ICActionBean> datas = getICActionList();
                if (datas == null) {
                    datas = new ArrayList<>();
                }
                // Arguments are the action code, the source code and the app code, then the
                // current time in milliseconds as a decimal string.
                ICActionBean actionBean = new ICActionBean(actionCode, fromCode, appCode, System.currentTimeMillis() + "");
                datas.add(actionBean);
                ICActionLogBean intercomActionLogBean = new ICActionLogBean();
                intercomActionLogBean.data = datas;
                intercomActionLogBean.deviteId = DeviceUtils.getIMEI();
                String content = new Gson().toJson(intercomActionLogBean);
                //文件保存日志
                saveICActionLog(content);
                //当缓存的action数量达到UPLOADNUM值的时候，上传日志
                if (datas.size() >= UPLOADNUM && CacheUtil.getInstance().isLogin())
                    uploadActionLog(datas, content);
            }
        } catch (Exception e) {
        }

    }

    /**
     * 上传日志
     */
    public void uploadActionLog(List<ICActionBean> dataArray, String content) {
        // dataArray is the pending list its caller just saved. The pending key is cleared first,
        // then the batch is rebuilt with any unacknowledged temp entries in front.
        try {
            //clear cache
            saveICActionLog("");
            // A batch left in the temp key by an earlier failed or unacknowledged send goes ahead
            // of the new entries, keeping the oldest first: temp [a,b] and pending [c..l] send
            // [a,b,c..l].
            List<ICActionBean> lastActions = getICTempActionList();
            if (lastActions != null && lastActions.size() > 0) {
                // Changes the caller's list in place.
                dataArray.addAll(0, lastActions);
            }
            ICActionLogBean intercomActionLogBean = new ICActionLogBean();
            intercomActionLogBean.deviteId = DeviceUtils.getIMEI();
            intercomActionLogBean.data = dataArray;
            // This combined JSON is stored in the temp key before sending. If the send fails or
            // the reply is not "1000", it is sent again at the front of the next batch.
            String s = new Gson().toJson(intercomActionLogBean);
            //文件保存日志
            saveICTempActionLog(s);
            // Without a Context, a network connection or a logged-in user, the batch stays in the
            // temp key for a later upload.
            if (context != null) {
                if (NetWorkUtil.isNetworkConnected(context)
                        && CacheUtil.getInstance().isLogin()) {

                    //上传接口
                    ICHttpClient.getInstance().cancelRequestByUrl(ConfigUtil.getInst().getActionLog());
                    // The request body is the combined JSON; the callback only decides whether the
                    // temp batch is dropped.
                    NetWork.getInstance().sendRequest(new ICActionLogRequest(s), new NetWorkCallback() {
                        @Override
                        public void success(String responseString, Response response, Object... args) {
                            try {
                                JSONObject info = new JSONObject(responseString);
                                String code = info.getString("code");
                                // Only a reply whose code field equals "1000" clears the temp key.
                                // Any other code, or a body that is not JSON or has no "code"
                                // (JSONException), keeps the batch so it is sent again.
                                if (TextUtils.equals(code, "1000")) {
                                    saveICTempActionLog("");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void fail(int code, String message, Object... args) {
                            // A failed request is only logged, and the batch stays in the temp
                            // key.
                            Log.i("crrc_tag", "fail" +message);
                        }
                    });
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * 上传日志
     */
    public void uploadActionLog() {
        // Flushes whatever is stored, however few entries that is, under the same
        // ic_action_log_open switch as addActionLog.
        try {
            if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_action_log_open"), "1")) {
                List<ICActionBean> datas = getICActionList();
                if (datas == null) {
                    datas = new ArrayList<>();
                }
                List<ICActionBean> lastActions = getICTempActionList();
                if (lastActions != null && lastActions.size() > 0) {
                    // Temp entries go first, as in the two-argument overload.
                    datas.addAll(0, lastActions);
                }
                // With nothing pending and nothing unacknowledged, the method writes nothing and
                // sends no request.
                if (datas.size() == 0) {
                    return;
                }
                ICActionLogBean intercomActionLogBean = new ICActionLogBean();
                intercomActionLogBean.deviteId = DeviceUtils.getIMEI();
                intercomActionLogBean.data = datas;
                // Here the temp key is written before the pending key is cleared, so the entries
                // are stored in at least one key between the two writes.
                String s = new Gson().toJson(intercomActionLogBean);
                //文件保存日志
                saveICTempActionLog(s);
                //clear cache
                saveICActionLog("");
                // Same conditions as the other overload: a Context, a network connection and a
                // logged-in user. Otherwise the batch waits in the temp key.
                if (context != null) {
                    if (NetWorkUtil.isNetworkConnected(context)
                            && CacheUtil.getInstance().isLogin()) {

                        //上传接口
                        ICHttpClient.getInstance().cancelRequestByUrl(ConfigUtil.getInst().getActionLog());
                        // Replies are handled as in the other overload, except that the success
                        // body is also logged.
                        NetWork.getInstance().sendRequest(new ICActionLogRequest(s), new NetWorkCallback() {
                            @Override
                            public void success(String responseString, Response response, Object... args) {
                                Log.i("crrc_tag", "success" +responseString);
                                try {
                                    JSONObject info = new JSONObject(responseString);
                                    String code = info.getString("code");
                                    // Code "1000" clears the temp batch; anything else leaves it
                                    // to be put in front of the next upload.
                                    if (TextUtils.equals(code, "1000")) {
                                        saveICTempActionLog("");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void fail(int code, String message, Object... args) {
                                // A failed request leaves the temp batch in place for the next
                                // upload.
                                Log.i("crrc_tag", "fail" +message);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * 启动时调用
     *
     * @param activity
     */
    public void onCreate(Activity activity) {
    }

    /**
     * 退出时调用
     *
     * @param activity
     */
    public void onDestroy(Activity activity) {
    }

    /**
     * 可见时调用
     *
     * @param activity
     */
    public void onResume(Activity activity) {
    }

    /**
     * 不见时调用
     *
     * @param activity
     */
    public void onPause(Activity activity) {
    }
}
