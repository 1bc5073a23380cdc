/*
 * Renders an outgoing share message whose content is a JSON object with a required "type" string
 * and a required "data" object, and sends taps to the matching screen. refresh clears the parsed
 * fields, fills them from the JSON, picks icons for the two known kinds ("wcShare" and
 * "webShare"), then sets the title and content labels and binds tap and long-press listeners. The
 * parsed fields are instance state read later by the tap listener and by goToWebActivity, so a tap
 * uses whatever the latest refresh stored. A "webShare" tap opens a web view intent from the app
 * store controller. Any other type asks the WC controller for a detail intent that carries the
 * message id.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.IAppStoreController;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChatRightShareHolderView extends ChatRightBaseHolderView {

    private ImageView typeIv, typeWcIv;
    private TextView titleTv, contextTv,typeNameTv;
    /**
     * Values parsed from the bound message. refresh resets them all before parsing, so a recycled
     * holder never carries over another message's share data.
     */
    private String shareType = "", shareContent = "", shareTitle = "", imgUrl = "", shareUrl = "", type = "";
    /**
     * Read from "msgId" only for "wcShare" messages. It stays 0 when the key is absent.
     */
    private long shareMsgId;
    
    /**
     * Used only for a "webShare" thumbnail. The link drawable shows while the image loads, and
     * images are cached in memory and on disk.
     */
    private DisplayImageOptions options2;
    
    /**
     * Filled only from a "webShare" payload. It is reset to null on each refresh and sent as the
     * OA_APPID extra.
     */
    private String originatorId;
    
    public ChatRightShareHolderView(Context context, View itemView) {
        super(context, itemView);
        typeIv = (ImageView) itemView.findViewById(R.id.chat_share_type_iv);
        typeWcIv = (ImageView) itemView.findViewById(R.id.chat_share_wc_type_iv);
        titleTv = (TextView) itemView.findViewById(R.id.chat_share_title_tv);
        contextTv = (TextView) itemView.findViewById(R.id.chat_share_content_tv);
        typeNameTv =  (TextView) itemView.findViewById(R.id.share_type_name_tv);
        options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.chat_share_wc_link).cacheInMemory(true).cacheOnDisk(true)
		.build();

    }

    @Override
    public void refresh() {
        super.refresh();
        // With no message or empty content nothing is rebound, so the labels and listeners keep
        // what an earlier refresh set on this holder.
        if(mMessageUiVo != null && !TextUtils.isEmpty(mMessageUiVo.getContent())){
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showChildQuickActionBar(v, "expand");
                    return true;
                }
            });


            // The reset has to come before parsing because every key below is optional. Without
            // it, a missing key would leave the value from the message this holder showed before.
            type = "";
            shareType = "";
            shareTitle = "";
            shareContent = "";
            imgUrl = "";
            shareUrl = "";
            shareMsgId = 0;
            originatorId = null;
            try {
                JSONObject jsonObject = new JSONObject(mMessageUiVo.getContent());
                // "type" and "data" are required: getString and getJSONObject throw when either is
                // absent, and control jumps to the catch with all fields still at their reset
                // values.
                type = jsonObject.getString("type");
                JSONObject jsonObject2 = jsonObject.getJSONObject("data");

                if(jsonObject2.has("title")){
                    shareTitle = jsonObject2.getString("title");
                }
                if(jsonObject2.has("content")){
                    shareContent = jsonObject2.getString("content");
                }
                if(jsonObject2.has("type")){
                    shareType = jsonObject2.getString("type");
                }

                // Only these two types change the icons. Any other type leaves the image views as
                // they were, and a tap then takes the non-"webShare" branch.
                switch (type) {
                    case "wcShare":
                        if(jsonObject2.has("msgId")){
                            shareMsgId = jsonObject2.getLong("msgId");
                        }
                        // The inner type picks the small icon. For example, data
                        // {"type":"vote","msgId":42} shows the vote icon and stores 42. "text" and
                        // "share" share one icon, and an unknown value leaves typeWcIv unchanged.
                        switch (shareType){
                            case "task":
                                typeWcIv.setImageResource(R.drawable.chat_share_wc_task);
                                break;
                            case "activity":
                                typeWcIv.setImageResource(R.drawable.chat_share_wc_activity);
                                break;
                            case "vote":
                                typeWcIv.setImageResource(R.drawable.chat_share_wc_vote);
                                break;
                            case "text":
                            case "share":
                                typeWcIv.setImageResource(R.drawable.chat_share_wc_text);
                                break;
                        	case "shareWeb":
                        		typeWcIv.setImageResource(R.drawable.chat_share_wc_link);
                        		break;
                        }
                        typeIv.setImageResource(R.drawable.chat_share_wc);
                        break;
                    case "webShare":
                        if(jsonObject2.has("imgUrl")){
                            imgUrl = jsonObject2.getString("imgUrl");
                        }
                        if(jsonObject2.has("url")){
                            shareUrl = jsonObject2.getString("url");
                        }
                        
                        if(jsonObject2.has("originatorId")){
                        	originatorId = jsonObject2.getString("originatorId");
                        }
                        // Both known kinds use the same large icon and differ only in the label.
                        // Other values leave typeIv and typeNameTv unchanged.
                        switch (shareType){
                            case "browser":
                                typeIv.setImageResource(R.drawable.chat_share_pn);
                                typeNameTv.setText(R.string.base_label_browser);
                                break;
                            case "officeAccount":
                                typeIv.setImageResource(R.drawable.chat_share_pn);
                                typeNameTv.setText(R.string.base_label_official_account);
                                break;
                        }
                        
                        // A missing or empty imgUrl shows the link drawable directly. Otherwise
                        // the image loads asynchronously, with the same drawable shown until it
                        // arrives.
                        if(TextUtils.isEmpty(imgUrl)){
                            typeWcIv.setImageResource(R.drawable.chat_share_wc_link);
                        }else{
                            ImageLoader.getInstance().displayImage(imgUrl,typeWcIv, options2);
                        }
                        break;
                }
            }
            catch (Exception e){
                // A parse failure is only logged. The fields keep whatever this message gave
                // before the failing key, and their reset values otherwise.
                e.printStackTrace();
            }
            // This runs even after a parse failure, so the labels show the reset empty strings or
            // whatever was read before the failure.
            contextTv.setText(shareContent);
            titleTv.setText(shareTitle);
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener reads the fields when tapped, not when bound, so it always
                    // follows the most recent refresh.
                    if (TextUtils.equals(type, "webShare")){
                        CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("chatPageActiong"));
                        goToWebActivity(mContext, shareUrl, shareTitle);
                    }
                    else {
                        // If there is no controller or it returns a null intent, the tap does
                        // nothing.
                        if (ICContext.getInstance().getWCController() != null) {
                            Intent intent = ICContext.getInstance().getWCController().getWCDetailIntent(mContext);
                            if (intent != null) {
                                // shareMsgId stays 0 unless this message carried a "msgId".
                                intent.putExtra("msgId", shareMsgId);
                                mContext.startActivity(intent);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the web view intent from the url and title plus the share fields stored by the last
     * refresh, adds the menu items parsed by ParseXmlFile, and starts it from mContext. When no
     * app store controller exists nothing happens, and any exception is only logged.
     */
    protected void goToWebActivity(Context context, String url, String title){

		IAppStoreController controller = ICContext.getInstance()
				.getAppStoreController();
		try {
			if (controller != null) {
				Intent intent = ICContext.getInstance().getAppStoreController()
						.getEmmWebViewPluginIntent(context, url, title);

				intent.putExtra("OA_FROM", shareType == null?"":shareType);
				intent.putExtra("OA_IMG_URL", imgUrl == null?"":imgUrl);
				intent.putExtra("OA_APPID", originatorId);
				intent.putExtra("OA_FORCE_SHOW_TITLE", true);
				intent.putExtra("OA_CONTENT_DES", shareContent);

				// 更多里面显示的内容
				intent.putExtra("moreItemMenuBgResId",R.drawable.base_more_operate_selector);

				ParseXmlFile parseXmlFile = new ParseXmlFile();
				ArrayList<MoreMenuItemBean> moreItemMenuList = parseXmlFile.getMoreMenuOperateItmeBean(mContext);
				intent.putExtra("moreItemMenus",moreItemMenuList);
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
