package com.velnevik.icolleague2.utils.cmp.bizmessage;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * The business-message module as ICContext hands it out (getIcBizMessageController).
 */
public interface ICBizMessageController {

    /** 由商务消息 (JSON) 得到要打开的界面，没有时为 null */
    Intent getBizIntentByMessage(Context context, String messageJson);

    /** 商务消息列表 */
    Intent getBizMessageListIntent(Context context);

    /** 处理商务消息，返回新消息数 */
    int processBizMsg(String data, String messageId);

    void processGuosenMsg(String data, String messageId);

    /** 处理扫码等得到的第三方数据 */
    void processBiz(JSONObject jsonObject);
}
