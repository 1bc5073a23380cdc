package com.velnevik.icolleague2.cmp.mine.controller.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.mycontacts.activity.ContactDetailActivity;
import com.velnevik.icolleague2.cmp.mycontacts.util.ContactParser;
import com.velnevik.icolleague2.common.activity.MineSettingActivity;
import com.velnevik.icolleague2.request.MineContactInfo;
import com.velnevik.icolleague2.util.ICUpdateUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.cmp.mine.IMineController;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * The mine module that ICContext hands out (registered by MineBroadcastReceiver and
 * ICApplication.initICContext). The update check and its dialog are ICUpdateUtil's; the user's
 * own info comes from MineContactInfo (icolleague-web/syn/userinfo) and is kept in CacheUtil.
 */
public class ICMineController implements IMineController {

    private static ICMineController instance;

    private ICMineController() {
    }

    public static synchronized ICMineController getInstance() {
        if (instance == null) {
            instance = new ICMineController();
        }
        return instance;
    }

    @Override
    public void updateMineInfo() {
        getUserInfo();
    }

    /**
     * Fetches the signed-in user's record and stores the Chinese name, cell phone and department
     * id. Runs asynchronously; nothing is sent before a user id is cached, and a failed reply
     * leaves the cache as it was.
     */
    @Override
    public void getUserInfo() {
        String userId = CacheUtil.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        NetWork.getInstance().sendRequest(new MineContactInfo(userId), new NetWorkCallback() {
            @Override
            public void success(String responseString, Response response, Object... args) {
                JSONObject data = ContactParser.getDataObject(responseString);
                if (data == null) {
                    return;
                }
                // 用户详情，网页经jqGetUserDetailInfo读取
                CacheUtil.getInstance().saveAppData("ic_user_detail_info", data.toString());
                String chineseName = ContactParser.optString(data, "userName");
                if (!TextUtils.isEmpty(chineseName)) {
                    CacheUtil.getInstance().setChineseName(chineseName);
                }
                String cellphone = ContactParser.optString(data, "cellphone");
                if (cellphone != null) {
                    CacheUtil.getInstance().setCellPhone(cellphone);
                }
                String deptId = ContactParser.optString(data, "deptId");
                if (deptId != null) {
                    CacheUtil.getInstance().setDeptId(deptId);
                }
            }

            @Override
            public void fail(int code, String message, Object... args) {
            }
        });
    }

    /**
     * 退出IC账号
     */
    @Override
    public void logout() {
        if (ICContext.getInstance().getMessageController() != null) {
            ICContext.getInstance().getMessageController().logoutIC(ICContext.getInstance().getAndroidContext());
        }
    }

    @Override
    public void openMineSetActivity() {
        Context context = ICContext.getInstance().getAndroidContext();
        Intent intent = new Intent(context, MineSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * This program has no collection list screen (and BaseWarnPopuwindow.show(), the only form
     * its callers use, never shows the popup that calls this), so there is nothing to open.
     */
    @Override
    public void openMyCollectionActivity(Context context) {
    }

    @Override
    public void sendUpdateRequest() {
        ICUpdateUtil.sendUpdateRequest();
    }

    /**
     * 名片: the contact detail of userId.
     */
    @Override
    public void launchMineCard(Context context, String userId) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra(ContactDetailActivity.EXTRA_USER_ID, userId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void cancelUpdateDialog() {
        ICUpdateUtil.cancelDialog();
    }
}
