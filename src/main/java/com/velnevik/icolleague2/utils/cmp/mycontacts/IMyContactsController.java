package com.velnevik.icolleague2.utils.cmp.mycontacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The contacts module as ICContext hands it out (getMyContactsController). The intents open the
 * module's screens.
 */
public interface IMyContactsController {

    /** 转发：选择联系人 */
    Intent getTransmitActivity(Activity activity);

    /** 选择联系人 */
    Intent getChoiceContactsActivity(Activity activity);

    /** 搜索联系人 */
    Intent getSearchActivityIntent(Activity activity);

    /** 手机通讯录 */
    Intent getLocalContactsIntent(Context context);

    /** 添加好友 */
    Intent getAddFriendActivity(Activity activity);

    /** 通讯录 */
    Intent getContactActivity(Activity activity);

    /** 好友验证 */
    Intent getFriendVerifyIntent(Context context);

    /** 打开联系人详情 */
    void openContactDetailActivity(Activity activity, String userId);

    /** 刷新新朋友数量 */
    void refreshContactNum();
}
