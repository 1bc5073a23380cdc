/*
 * Builds the server URLs the app calls from the scheme, host and port values in ServerConfig, and
 * keeps a shared list of open activities that can be finished in bulk or by name. Each URL getter
 * picks a domain builder (IM, media, contact, OA, upload, Xmas or mail) and appends a fixed path.
 * Each builder joins a scheme, a host, an optional ":port" and a trailing slash. The media,
 * contact, OA and upload builders use the IM host only when it contains one fixed address, and a
 * fixed host name otherwise. ServerConfig is read on every call, so nothing is cached and a config
 * change shows up in the next URL.
 */
package com.velnevik.icolleague2.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置文件读取工具类
 */
public class ConfigUtil {
    /**
     * Created on the first getInst call and reused afterwards; the domain builders reach the
     * shared state through it.
     */
    private static ConfigUtil configUtil;
    /**
     * Public, shared list of open activities; nothing in this class adds to it, so callers must
     * register activities before the finish and lookup methods can see them. It is an ArrayList,
     * so the same activity can appear twice.
     */
    public List<Activity> activitySet = new ArrayList<>();
    public static boolean isBackground = false;
    public static boolean isPINBackground = true;

    /**
     * Returns the one shared instance, creating it if no earlier call has done so.
     */
    public static ConfigUtil getInst() {
        if (configUtil == null) {
            configUtil = new ConfigUtil();
        }
        return configUtil;
    }


    public String getImHost() {
        return ServerConfig.getInstance().imServer;
    }

    public String getImPort() {
        // Maps a null port to "" so the domain builders can test it with TextUtils.isEmpty and
        // leave out ":port" entirely, instead of writing ":null".
        return ServerConfig.getInstance().imPort == null ? "" : ServerConfig.getInstance().imPort;
    }

    public String getMediaPort() {
        // The media, contact, OA and upload ports all read the same httpPort, so changing that one
        // value moves all four services.
        return ServerConfig.getInstance().httpPort == null ? "" : ServerConfig.getInstance().httpPort;
    }

    public String getContactPort() {
        return ServerConfig.getInstance().httpPort == null ? "" : ServerConfig.getInstance().httpPort;
    }

    public String getOAPort() {
        return ServerConfig.getInstance().httpPort == null ? "" : ServerConfig.getInstance().httpPort;
    }

    public String getXmasHost() {
        return ServerConfig.getInstance().xmasHost;
    }

    public String getXmasPort() {
        return ServerConfig.getInstance().xmasPort == null ? "" : ServerConfig.getInstance().xmasPort;
    }

    public String getICMailHost() {
        return ServerConfig.getInstance().icmailHost;
    }

    public String getICMailPort() {
        return ServerConfig.getInstance().icmailPort == null ? "" : ServerConfig.getInstance().icmailPort;
    }

    public String getUploadPort() {
        return ServerConfig.getInstance().httpPort == null ? "" : ServerConfig.getInstance().httpPort;
    }

    public String getImDomain() {
        return ServerConfig.getInstance().netType + "://" + getImHost() +
                (TextUtils.isEmpty(getImPort()) ? "" : ":" + getImPort()) + "/";
    }

    public String getMediaDomain() {
        // If the IM host contains this address, media calls go to the IM host itself; otherwise
        // they go to a fixed host name. Either way the scheme comes from netType and the port from
        // httpPort.
        if (getInst().getImHost().contains("10.60.26.2")) {
            return ServerConfig.getInstance().netType + "://" + getImHost() +
                    (TextUtils.isEmpty(getMediaPort()) ? "" : ":" + getMediaPort()) + "/";
        } else {
            return ServerConfig.getInstance().netType + "://www.server.example" +
                    (TextUtils.isEmpty(getInst().getMediaPort()) ? "" : ":" + getInst().getMediaPort()) + "/";
        }
    }

    /**
     * 话机上的后台访问服务
     *
     * @return
     */
    public String getContactDomain() {
        // Uses the same host choice as getMediaDomain and the same httpPort. The two therefore
        // give identical strings today, but contact-side URLs are built here so the two can be
        // split later.
        if (getInst().getImHost().contains("10.60.26.2")) {
            return ServerConfig.getInstance().netType + "://" + getImHost() +
                    (TextUtils.isEmpty(getContactPort()) ? "" : ":" + getContactPort()) + "/";
        } else {
            return ServerConfig.getInstance().netType + "://www.server.example" +
                    (TextUtils.isEmpty(getInst().getContactPort()) ? "" : ":" + getInst().getContactPort()) + "/";
        }
    }

    public String getOADomain() {
        // Uses the same host rule and httpPort as the media and contact builders. Holiday, splash
        // and light-app endpoints depend on it.
        if (getInst().getImHost().contains("10.60.26.2")) {
            return ServerConfig.getInstance().netType + "://" + getImHost() +
                    (TextUtils.isEmpty(getOAPort()) ? "" : ":" + getOAPort()) + "/";
        } else {
            return ServerConfig.getInstance().netType + "://www.server.example" +
                    (TextUtils.isEmpty(getInst().getOAPort()) ? "" : ":" + getInst().getOAPort()) + "/";
        }
    }

    public String getXmasDomain() {
        if (getInst().getImHost().contains("10.60.26.2")) {
            // Both branches build the same URL from the Xmas scheme, host and port, so the IM host
            // check has no effect on the result.
            return ServerConfig.getInstance().xmasNetType + "://" + getXmasHost() +
                    (TextUtils.isEmpty(getXmasPort()) ? "" : ":" + getXmasPort()) + "/";
        } else {
            return ServerConfig.getInstance().xmasNetType + "://" + getXmasHost() +
                    (TextUtils.isEmpty(getInst().getXmasPort()) ? "" : ":" + getInst().getXmasPort()) + "/";
        }
    }

    public String getICMailDomain() {
        // The mail domain has its own scheme, host and port and does not depend on the IM host.
        return ServerConfig.getInstance().icmailNetType + "://" + getICMailHost() +
                (TextUtils.isEmpty(getICMailPort()) ? "" : ":" + getICMailPort()) + "/";
    }


    public String getUploadDomain() {
        // Uses the same host rule and httpPort as the other HTTP builders. The feedback and log
        // upload URLs go through it.
        if (getInst().getImHost().contains("10.60.26.2")) {
            return ServerConfig.getInstance().netType + "://" + getImHost() +
                    (TextUtils.isEmpty(getUploadPort()) ? "" : ":" + getUploadPort()) + "/";
        } else {
            return ServerConfig.getInstance().netType + "://www.server.example" +
                    (TextUtils.isEmpty(getInst().getUploadPort()) ? "" : ":" + getInst().getUploadPort()) + "/";
        }
    }

    public String getCheckUserInfoUrl() {
        // Every URL built on getMediaDomain depends on the IM host check made there.
        return getMediaDomain() + "icolleague-web/user/check";
    }

    public String getCheckAdvertisingUrl() {
        return getMediaDomain() + "icolleague-web/user/checkicAdvertising";
    }

    /**
     * 推送绑定设备
     */
    public String doDevice() {
        // Device binding for push goes to the contact domain, not the media domain.
        return getContactDomain() + "icolleague-web/device";
    }


    public String getFileUploadUrl() {
        return getMediaDomain() + "icolleague-web/file/upload-v1";
    }
    /**
     * 文件下载
     * @param attachId
     * @return
     */
    public String getDownloadUrl(String attachId) {
        // attachId is appended as given, without URL encoding. A null id gives the text "null" in
        // the path.
        return getMediaDomain() + "icolleague-web/file/download/" + attachId;
    }
    public String getDownloadUrl(String attachId,String type) {
        // Adds type as a query parameter. Example: id "a1" and type "img" give
        // ".../file/download/a1?type=img".
        return getMediaDomain() + "icolleague-web/file/download/" + attachId+"?type="+type;
    }
    public String getSendChatMessageUrl() {
        return getMediaDomain() + "api/chat/sendChatMessage.do";
    }

    public String getUploadChatHeadUrl(String chatId) {
        return getMediaDomain() + "icolleague-web/file/headpic/upload/" + chatId;
    }

    public String getDownloadChatHeadUrl(String chatId) {
        // Chat, user and public account avatars share the headpic path and differ only in req:
        // "cht" for chat, "usr" for user and "pn" for public account.
        return getMediaDomain() + "icolleague-web/file/headpic/" + chatId+"?req=cht";
    }

    public String getUploadContactHeadUrl(String chatId) {
        // Gives the same URL as getUploadChatHeadUrl for the same id. The id alone decides which
        // avatar the server updates.
        return getMediaDomain() + "icolleague-web/file/headpic/upload/" + chatId;
    }

    public String getDownloadContactHeadUrl(String userId) {
        // req "usr" selects a user avatar for this id.
        return getMediaDomain() + "icolleague-web/file/headpic/" + userId+"?req=usr";
    }


    public String getDownloadPublicNumHeadUrl(String userId) {
        // req "pn" selects a public account avatar.
        return getMediaDomain() + "icolleague-web/file/headpic/" + userId+"?req=pn";
    }

    public String getQrcodeUrl(String chatId) {
        // QR codes use the same req values as avatars: "usr" here for a user.
        return getMediaDomain() + "icolleague-web/file/qrcode/" + chatId+"?req=usr";
    }
    public String getGroupQrcodeUrl(String chatId) {
        // req "cht" requests a group chat QR code for this id.
        return getMediaDomain() + "icolleague-web/file/qrcode/" + chatId+"?req=cht";
    }

    /**
     * 常用联系人的查询
     *
     * @return
     */
    public String getCommonListUrl() {
        return getContactDomain() + "icolleague-web/contacts/f/list";
    }

    /**
     * 全量用户查询
     *
     * @return
     */
    public String getUserListUrl() {
        return getContactDomain() + "icolleague-web/org/user/list";
    }


    /**
     * 组织同步接口
     *
     * @return
     */
    public String getDeptListUrl() {
        return getContactDomain() + "icolleague-web/org/dept/list";
    }

    /**
     * 查询我的部分人员信息
     *
     * @return
     */
    public String getMyDeptPersonUrl() {
        return getContactDomain() + "icolleague-web/syn/myDeptInfo";
    }

    /**
     * 获取最新的init信息接口
     *
     * @return
     */
    public String getInitVerUrl(String version) {
        // The version is inserted into the path before ".do". Example: "3.2" gives
        // ".../init/android_phone/3.2.do".
        return getContactDomain() + "api/xapp/init/android_phone/" + version + ".do";
    }

    /**
     * PC效码登录
     *
     * @return
     */
    public String getAuthPCLogin() {
        return getContactDomain() + "icolleague-web/qr/auth";
    }

    public String getSSOUrl() {
        return getContactDomain() + "icolleague-web/sso/auth";
    }

    /**
     * 常用联系人添加
     *
     * @return
     */
    public String addCommonContact() {
        return getContactDomain() + "icolleague-web/contacts/add";
    }

    /**
     * 常用联系人删除
     *
     * @return
     */
    public String removeCommonContact() {
        return getContactDomain() + "icolleague-web/contacts/cancel";
    }

    /**
     * 同步列表
     *
     * @return
     */
    public String getOnlineContactList() {
        return getContactDomain() + "icolleague-web/syn/list";
    }

    /**
     * 用户更新个人信息接口
     * @return
     */
    public String getUpdateUserInfoContact(){
        return getContactDomain() + "icolleague-web/user/updateUserInfo";
    }

    public String getUpdateUserContact() {
        return getContactDomain() + "icolleague-web/user/update";
    }

    /**
     * 查询单个联系人
     *
     * @return
     */
    public String getCommonContact() {
        return getContactDomain() + "icolleague-web/syn/userinfo";
    }

    /**
     * 查询单个联系人v2
     *
     * @return
     */
    public String getCommonContact_v2() {
        return getContactDomain() + "icolleague-web/syn/userinfo-v2";
    }

    public String getSearchContact_v2() {
        return getContactDomain() + "icolleague-web/contacts/search-v2";
    }
    /**
     * 搜索联系人
     *
     * @return
     */
    public String getSearchContact() {
        return getContactDomain() + "icolleague-web/syn/search";
    }

    /**
     * 获取常用的轻应用数据
     *
     * @return
     */
    public String getBusinessMenuUrl() {
        return getContactDomain() + "service-account/app/samenu/index";
    }

    /**
     * 获取已经关注的公众号
     *
     * @return
     */
    public String getAttentionPublicUrl() {
        return getContactDomain() + "api/publicnumber/queryOrderedpn.do";
    }
    /**
     * 获取未关注的公众号
     *
     * @return
     */
    public String getUnAttentionPublicUrl() {
        return getContactDomain() + "api/publicnumber/queryNotOrderedpn.do";
    }

    /**
     * 订阅公众号
     * @return
     */
    public String getOrderPublicAccountUrl(){
        return getContactDomain() + "api/publicnumber/orderpn.do";
    }

    /**
     * 取消订阅公众号
     * @return
     */
    public String getCancelPublicAccountUrl(){
        return getContactDomain() + "api/publicnumber/removepn.do";
    }

    /**
     * 取消接收公众号消息
     * @return
     */
    public String getCancelReceiveMsgPublicAccountUrl(){
        return getContactDomain() + "api/publicnumber/removepnmsg.do";
    }

    /**
     * 获取公众号详情
     * @return
     */
    public String getPublicAccountDetailUrl(){
        return getContactDomain() + "api/publicnumber/queryPnDetail.do";
    }

    /**
     * 公众号历史记录
     * @return
     */
    public String getPublicAccountHostoryUrl(){
        return getContactDomain() + "api/publicnumber/querypnmsg.do";
    }
    /**
     * 获取消息状态详情
     * @return
     */
    public String getMessageStatusDetail(){
        return getContactDomain()+"icolleague-web/message/status";
    }

    /**
     * 获取节日图片
     * @return
     */
    public String getHolidayPicture(){
        return getOADomain()+"api/xapp/queryFestival.do";
    }
    /**
     * 获取闪屏
     * @return
     */
    public String getloadingIndex(){
        return getOADomain()+"api/xapp/loadingIndex.do";
    }
    /**
     * 获取轻应用列表接口
     * @return
     */
    public String getApplist(){
        // Only an appListMethod exactly equal to "getAppList.do" selects the older endpoint. Any
        // other value, including null (TextUtils.equals treats null as unequal), selects
        // getAppList-v1.do.
        return TextUtils.equals(InitConfig.getInstance().appListMethod,"getAppList.do") ? getOADomain()+"api/xapp/getAppList.do" :
                getOADomain()+"api/xapp/getAppList-v1.do";
    }

    /**
     * 关注应用接口
     * @return
     */
    public String getAttentionApp(){
        return getOADomain()+"api/xapp/attentionApp.do";
    }
    /**
     * 注册设备号
     * @return
     */
    public String getRegistDeviceApp(){
        return getOADomain()+"api/xapp/registDeviceApp.do";
    }

    /**
     * 获取已关注应用列表
     * @return
     */
    public String getAttentionAppList(){
        return getOADomain()+"api/xapp/getAttentionList.do";
    }
    /**
     * 取消关注应用
     * @return
     */
    public String getUnAttentionApp(){
        return getOADomain()+"api/xapp/cancelAttentionApp.do";
    }

    /**
     * appcloudservice 接收接口
     * @return
     */
    public String getReceiveLightAppMessage(){
        return getOADomain()+"api/xapp/receiveLightAppMessage.do";
    }
    /**
     * appcloudservice 拒绝接口
     * @return
     */
    public String getRefuseLightAppMessage(){
        return getOADomain()+"api/xapp/refuseLightAppMessage.do";
    }

    public String getMenuPermissionUrl(String appCode){
        // appCode becomes a path segment. Example: "crm" gives ".../app/menu/crm.do".
        return getOADomain()+"api/xapp/app/menu/"+appCode+".do";
    }

    /**
     * 上传应用启动时间
     * @return
     */
    public String getPerformanceLog(){
        // Performance and action logs go to the contact domain, while feedback and log files go to
        // the upload domain.
        return getContactDomain()+"api/performanceLog/upload.do";
    }

    /**
     * 上传统计轻应用信息
     * @return
     */
    public String getActionLog(){
        return getContactDomain()+"logger/app/user/log/upload";
    }

    /**
     * 上传意见反馈
     * @return
     */
    public String getFeedBackUrl(){
        // Feedback uploads use getUploadDomain, which currently gives the same host and port as
        // the media domain.
        return getUploadDomain()+"api/feedback/upload.do";
    }
    /**
     * 上传日志文件
     * @return
     */
    public String getUploadLogUrl(){
        return getUploadDomain()+"api/applog/upload.do";
    }

    public String getReadMessage(){
        return getOADomain()+"api/xapp/readMessage.do";
    }

    public String getTodoList(){
        return getContactDomain()+"icolleague-web/thirdparty/getTaskList.do";
    }

    public String getClearbadge(){
        return getOADomain()+"api/xapp/clearBadge.do";
    }
    public String getUpdate(){
        // The update check and the emm_api device calls below all go to the media domain.
        return getMediaDomain()+"api/xapp/update.do";
    }

    public String getBindMpc2Url(){
        return getMediaDomain()+"emm_api/xapp/bindDeviceApp.do";
    }

    public String getUnBindMpc2Url(){
        return getMediaDomain()+"emm_api/xapp/unbindDeviceApp.do";
    }

    public String getReceiveMpc2Url(){
        return getMediaDomain()+"emm_api/xapp/receiveLightAppMessage.do";
    }

    public String getRefuseMpc2Url(){
        return getMediaDomain()+"emm_api/xapp/refuseLightAppMessage.do";
    }

    public String getAddCollectionUrl(){
        return getMediaDomain()+"icolleague-web/collections/add-v1";
    }

    public String getDeleteCollectionUrl(){
        return getMediaDomain()+"icolleague-web/collections/delete-v1";
    }
    public String getCollectionListUrl(){
        return getMediaDomain()+"icolleague-web/collections/list-v1";
    }

    public String getXmasApiUrl(){
        return getMediaDomain()+"icolleague-web/thirdparty/xmasApi";
    }

    public String getSMSNumUrl(){
        return getMediaDomain()+"icolleague-web/sms";
    }

    public String getResetPwdUrl() {
        return getMediaDomain()+"icolleague-web/password/reset";
    }

    public String getResetPasswordUrl() {
        // A separate endpoint from getResetPwdUrl; this one updates the password through the user
        // info path.
        return  getMediaDomain()+"icolleague-web/upUserInfo/upUserPwd";
    }

    public String getLoginUrl(){
        // Login and logout use the v2 SSO endpoints on the media domain.
        return getMediaDomain() + "icolleague-web/sso/login-v2";
    }

    public String getLogoutUrl(){
        return getMediaDomain() + "icolleague-web/sso/logout-v2";
    }

    public String getRegistUrl(){
        return getMediaDomain() + "icolleague-web/register";
    }


    /**
     * Finishes every activity first and clears the list only after the loop, so the for-each loop
     * never runs over a list that is changing. The clear goes through getInst, so it empties the
     * shared instance's list.
     */
    public void exit() {
        if (activitySet != null) {
            for (Activity activity : activitySet) {
                activity.finish();
            }
            getInst().activitySet.clear();
        }
    }

    //除了参数是之外的activity全都finish
    public void exitAllUnless(Activity activity) {
        if (activitySet != null) {
            try {
                // Walks from the end so that removing an element leaves the indexes still to be
                // visited unchanged. Activities are matched by simple class name, so every other
                // instance of the argument's class is kept too. Any exception stops the loop, is
                // printed, and leaves the entries already handled removed.
                for (int i = activitySet.size() - 1; i > -1; i--) {
                    Activity element = activitySet.get(i);
                    String closeSimpleName = element.getClass().getSimpleName();
                    String obSimpleName = activity.getClass().getSimpleName();
                    if(!TextUtils.equals(closeSimpleName,obSimpleName)) {
                        // remove(Object) drops the first equal entry. Each entry is taken out of
                        // the list before finish is called, so the list no longer holds an
                        // activity that is closing.
                        activitySet.remove(element);
                        element.finish();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    //除了参数是之外的activity全都finish
    public void exitAllUnlessByName(String activityName) {
        if (activitySet != null) {
            try {
                // A null activityName never equals a simple class name, so every listed activity
                // is removed and finished.
                for (int i = activitySet.size() - 1; i > -1; i--) {
                    Activity element = activitySet.get(i);
                    String closeSimpleName = element.getClass().getSimpleName();
                    if(!TextUtils.equals(closeSimpleName,activityName)) {
                        activitySet.remove(element);
                        element.finish();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过activity的名字来退出对应的activity
     *
     * @param simpleName
     */
    public void finishActivityByName(String simpleName) {
        if (activitySet != null) {
            try {
                // Keeps looping after a match, so every instance whose simple class name equals
                // simpleName is finished, not just the newest.
                for (int i = activitySet.size() - 1; i > -1; i--) {
                    Activity element = activitySet.get(i);
                    String obSimpleName = element.getClass().getSimpleName();
                    if (TextUtils.equals(obSimpleName, simpleName)) {
                        activitySet.remove(element);
                        element.finish();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    //根据关键字退出相应的activity
    public void finishAllActivityByKeyWord(String packname) {
        if (activitySet != null) {
            try {
                // Matches on the full component class name, including the package, with a
                // substring test. An empty keyword matches every entry. Null entries are skipped
                // and stay in the list.
                for (int i = activitySet.size() - 1; i > -1; i--) {
                    Activity element = activitySet.get(i);
                    if (element != null) {
                        if (element.getComponentName().getClassName().contains(packname)) {
                            activitySet.remove(element);
                            element.finish();
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据activity的名字判断是否存在相应的activity
     *
     * @param targetName
     * @return
     */
    public boolean hasActivityByName(String targetName) {
        // Returns false when the list is null or empty, or when an exception is thrown before a
        // match is found.
        boolean hasActivity = false;
        if (activitySet != null) {
            try {
                // Searches from the newest entry and stops at the first entry whose simple class
                // name matches.
                for (int i = activitySet.size() - 1; i > -1; i--) {
                    Activity element = activitySet.get(i);
                    String obSimpleName = element.getClass().getSimpleName();
                    if (TextUtils.equals(obSimpleName, targetName)) {
                        hasActivity = true;
                        break;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return hasActivity;
    }

}
