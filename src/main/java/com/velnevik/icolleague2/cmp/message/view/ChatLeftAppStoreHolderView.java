/*
 * Fills a left-side chat bubble with an app-store card read from the message's JSON content. Each
 * refresh parses a nested "data" JSON string for the title, detail id, app code, two icon resource
 * names and two labels. It also wires a long press to the quick action bar and a click to open the
 * app's detail page. On click, the URL comes from matching the app code against the configured top
 * list. The page then opens in a normal web activity or an EMM browser, depending on the EMM
 * config. The title, detailId and appcode fields are refilled on every refresh and read later by
 * the click listener.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.EMMConfigItem;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.TopItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 左侧应用中心卡片消息
 */
public class ChatLeftAppStoreHolderView extends ChatLeftBaseHolderView {

    private ImageView rightIv;
    private ImageView leftIv;
    private TextView titleTv;
    private TextView leftLabelTv;
    private TextView rightLabelTv;

    /**
     * Written by refresh and read by the click listener, so a click uses the values from the most
     * recent refresh.
     */
    private String detailId = "";
    private String appcode = "";
    private String title;

    public ChatLeftAppStoreHolderView(Context context, View convertView) {
        super(context, convertView);
        rightIv = (ImageView) convertView.findViewById(R.id.chat_right_iv);
        leftIv = (ImageView) convertView.findViewById(R.id.chat_left_iv);
        titleTv = (TextView) convertView.findViewById(R.id.chat_title_tv);
        leftLabelTv = (TextView) convertView.findViewById(R.id.chat_left_label_tv);
        rightLabelTv = (TextView) convertView.findViewById(R.id.chat_right_label_tv);
    }

    @Override
    public void refresh() {
        super.refresh();
        // With null or empty content, no listeners are set and the views keep whatever they showed
        // before.
        if (mMessageUiVo != null && !TextUtils.isEmpty(mMessageUiVo.getContent())) {
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    showChildQuickActionBar(v, "appstore");
                    return true;
                }
            });

            // Only these fields are reset. A key missing from the new message leaves the text
            // views and images showing the previous message's content.
            title = null;
            detailId = "";
            appcode = "";
            try {
                JSONObject jsonObject = new JSONObject(mMessageUiVo.getContent());
                // Content holds "data" as a string that is parsed a second time. A missing key
                // throws JSONException, which is caught below and leaves the reset defaults.
                JSONObject object = new JSONObject(jsonObject.getString("data"));
                if (object.has("title")) {
                    title = object.getString("title");
                    titleTv.setText(title);
                }
                if (object.has("detailID")) {
                    detailId = object.getString("detailID");
                }
                if (object.has("appcode")) {
                    appcode = object.getString("appcode");
                }
                if (object.has("bigIcon")) {
                    String bigIconName = object.getString("bigIcon");
                    int rightDesId = getImageResIdByName(mContext, bigIconName);
                    // getIdentifier returns 0 for an unknown name, and the image then stays
                    // unchanged.
                    if(rightDesId > 0){
                        rightIv.setImageResource(rightDesId);
                    }
                }
                if (object.has("smallIcon")) {
                    String smallIconName = object.getString("smallIcon");
                    int leftDesId = getImageResIdByName(mContext, smallIconName);
                    if(leftDesId > 0){
                        leftIv.setImageResource(leftDesId);
                    }
                }
                if (object.has("rightDes")) {
                    String rightDes = object.getString("rightDes");
                    rightLabelTv.setText(rightDes);
                }
                if (object.has("leftDes")) {
                    String leftDes = object.getString("leftDes");
                    leftLabelTv.setText(leftDes);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //由appcode找到optionalPara
                    String url = "";
                    // The first top-list item with a matching appcode wins. For example,
                    // optionalPara "P" and detailId "42" give "P#/detail/42". With no match, an
                    // empty url is still passed on.
                    for (TopItem topitem: InitConfig.getInstance().topList){
                        if (topitem.appcode.equals(appcode)){
                            url = topitem.optionalPara + "#/detail/" + detailId;
                            break;
                        }
                    }

                    // 应用卡片统计
                    EMMConfigItem emmConfig = InitConfig.getInstance().emmConfig;
                    CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("chatPageActiong"));

                    // Without EMM config, or when its open flag is "0", the normal web activity is
                    // used. Any other flag value routes to the EMM browser.
                    if(emmConfig == null || "0".equals(emmConfig.open)){
                        // 跳转普通应用
                        if(ICContext.getInstance().getAppStoreController() != null){

                            if(ICContext.getInstance().getAppStoreController() != null) {
                                // Both the Activity cast of mContext and the intent lookup sit in
                                // this try, so their failures are only printed.
                                try {
                                    // 需要检查能否找到，找不到会报错
                                    Intent intent = ICContext.getInstance().getAppStoreController().openWebActivity((Activity)mContext, url, title);
                                    mContext.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }else{
                        // The EMM intent is built and started outside any try.
                        if(ICContext.getInstance().getEMMICAppStoreController() != null){
                            Intent intent = ICContext.getInstance().getEMMICAppStoreController().getEMMBrowserIntent(mContext, url, title, appcode);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
        }
    }


    /**
     * 根据资源名获取资源ID
     * @param context
     * @param resName
     * @return
     */
    private int getImageResIdByName(Context context, String resName){
        // Passes a fully qualified "package:drawable/name" string, so the type and package
        // arguments can be null. Returns 0 when no such drawable exists.
        int indentify = context.getResources().getIdentifier(context.getPackageName()+":drawable/"+resName, null, null);
        return indentify;
    }
}
