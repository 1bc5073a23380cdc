/*
 * Shows a received shared-link chat message, either a "webShare" web link or a "wcShare" share,
 * with an icon, title and content. On each refresh it parses the message content as JSON into the
 * share fields, sets the icons by the outer type and the inner data type, and binds long-click and
 * click handlers. A click then reads those same fields, so it always acts on the values parsed by
 * the latest refresh. For a webShare the click opens a web page through goToWebActivity; for
 * anything else it opens the WC detail screen with the msgId.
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

/**
 * 描述 接收分享链接类消息展示
 *
 */
public class ChatLeftShareHolderView extends ChatLeftBaseHolderView {

	/**分享链接字段**/
	private TextView contextTv;
	private TextView titleTv;
	private ImageView typeIv;
	private ImageView typeWcIv;
    private TextView typeNameTv;
    /**
     * The parsed share fields are reset on each refresh with content, so a key missing from the
     * JSON leaves the field at its default.
     */
    private String shareType = "";
	private String shareContent = "";
	private String shareTitle = "";
    private String imgUrl = "";
	private String shareUrl = "";
	/**
	 * Only set for "wcShare"; 0 means the data had no msgId.
	 */
	private long shareMsgId;
	private String type = "";
	/**
	 * Only set for "webShare"; it stays null when the data has no originatorId, and is then passed
	 * as null to the web page.
	 */
	private String originatorId;
    private DisplayImageOptions options2;

	public ChatLeftShareHolderView(Context context, View view) {
		super(context, view);
		
		typeIv = (ImageView)view.findViewById(R.id.chat_share_type_iv);
		typeWcIv = (ImageView)view.findViewById(R.id.chat_share_wc_type_iv);
		titleTv = (TextView)view.findViewById(R.id.chat_share_title_tv);
		contextTv = (TextView)view.findViewById(R.id.chat_share_content_tv);
        typeNameTv = (TextView)view.findViewById(R.id.share_type_name_tv);
        // Shown in typeWcIv for webShare images; the link icon appears while the image loads, and
        // the result is cached in memory and on disk.
        options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.chat_share_wc_link).cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * 描述 更新UI
	 */
	@Override
	public void refresh() {
		super.refresh();
		
		// Without content nothing is parsed or bound, so handlers and text from an earlier message
		// bound to this recycled view stay in place.
		if (mMessageUiVo != null && !TextUtils.isEmpty(mMessageUiVo.getContent())) {
			contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showChildQuickActionBar(v, "expand");
					return true;
				}
			});
			/**接收消息体**/
			String content = mMessageUiVo.getContent();
			type = "";
			shareType = "";
			shareTitle = "";
			shareContent = "";
			imgUrl = "";
			shareUrl = "";
			shareMsgId = 0;
			originatorId = null;
			try {
				JSONObject json = new JSONObject(content);
				// getString and getJSONObject throw when "type" or "data" is missing; the catch
				// below then leaves the fields at the values reached so far.
				type = json.getString("type");

                JSONObject jsonObject = json.getJSONObject("data");
                if(jsonObject.has("title")) {
                    shareTitle = jsonObject.getString("title");
                }

                if(jsonObject.has("content")) {
                    shareContent = jsonObject.getString("content");
                }

                // The inner data "type" is different from the outer "type": the outer one picks
                // webShare or wcShare, and the inner one picks the icon and label.
                if(jsonObject.has("type")) {
                    shareType = jsonObject.getString("type");
                }

				if (type.equals("webShare")) {
					if(jsonObject.has("imgUrl")) {
                        imgUrl = jsonObject.getString("imgUrl");
                    }

					if(jsonObject.has("url")) {
                        shareUrl = jsonObject.getString("url");
                    }

                    if(jsonObject.has("originatorId")) {
                        originatorId = jsonObject.getString("originatorId");
                    }

                    // Only "officeAccount" and "browser" set typeIv and the label; any other value
                    // leaves them as they were.
                    switch (shareType) {
                        case "officeAccount":
                            typeIv.setImageResource(R.drawable.chat_share_pn);
                            typeNameTv.setText(R.string.base_label_official_account);
                            break;
                        case "browser":
                            typeIv.setImageResource(R.drawable.chat_share_pn);
                            typeNameTv.setText(R.string.base_label_browser);
                            break;
                    }

                    // With no imgUrl the default link icon is shown; otherwise the image is loaded
                    // with options2.
                    if(TextUtils.isEmpty(imgUrl)) {
                        typeWcIv.setImageResource(R.drawable.chat_share_wc_link);
                    }else {
                        ImageLoader.getInstance().displayImage(imgUrl,typeWcIv,options2);
                    }
				} else if(type.equals("wcShare")) {
                    if(jsonObject.has("msgId")) {
                        shareMsgId = jsonObject.getLong("msgId");
                    }

                    // For example, a shareType of "vote" sets the vote icon. A value not listed
                    // leaves typeWcIv unchanged, while typeIv is set to the WC icon in every
                    // wcShare case.
                    switch (shareType) {
						case "text":
						case "share":
							typeWcIv.setImageResource(R.drawable.chat_share_wc_text);
							break;
						case "shareWeb":
							typeWcIv.setImageResource(R.drawable.chat_share_wc_link);
							break;
						case "vote":
							typeWcIv.setImageResource(R.drawable.chat_share_wc_vote);
							break;
						case "activity":
							typeWcIv.setImageResource(R.drawable.chat_share_wc_activity);
							break;
						case "task":
							typeWcIv.setImageResource(R.drawable.chat_share_wc_task);
							break;
					}
					typeIv.setImageResource(R.drawable.chat_share_wc);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// This runs outside the try, so the text views always get the current values, which
			// may be empty.
			contextTv.setText(shareContent);
			titleTv.setText(shareTitle);
			
			contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Anything other than webShare, including content that failed to parse, opens
					// the WC detail; msgId stays 0 unless this message carried it.
					if (TextUtils.equals(type, "webShare")) {
						// 跳转到（H5）
                        String code = ICActionLogUtil.getInstance().getActionCodeByKey("chatPageActiong");
                        CacheUtil.getInstance().setICH5FromActionCode(code);
                        goToWebActivity(mContext, shareUrl, shareTitle);
                    } else if(ICContext.getInstance().getWCController() != null) {
						Intent wcIntent = ICContext.getInstance().getWCController().getWCDetailIntent(mContext);
						if(wcIntent != null) {
							wcIntent.putExtra("msgId", shareMsgId);
							mContext.startActivity(wcIntent);
						}
					}
				}
			});
		}
	}

    // 跳转到H5页面
    protected void goToWebActivity(Context activity, String url, String title) {
        // Nothing happens when there is no app store controller.
        IAppStoreController appStoreController = ICContext.getInstance().getAppStoreController();
        if (appStoreController != null) {
            try {
                Intent intent = ICContext.getInstance().getAppStoreController().getEmmWebViewPluginIntent(activity, url, title);
                // OA_FROM and OA_IMG_URL use "" in place of null; OA_APPID is passed as it is.
                intent.putExtra("OA_FROM", shareType == null ? "" : shareType); // 跳转的类型
                intent.putExtra("OA_IMG_URL", imgUrl == null ? "" : imgUrl); // OA图片地址
                intent.putExtra("OA_APPID", originatorId);
                intent.putExtra("OA_FORCE_SHOW_TITLE", true); // 显示标题
                intent.putExtra("OA_CONTENT_DES", shareContent); // 分享内容
                intent.putExtra("moreItemMenuBgResId", R.drawable.base_more_operate_selector);
                ParseXmlFile parseXmlFile = new ParseXmlFile();
                // The "more" menu items are parsed from XML on every launch and passed with the
                // menu background resource.
                ArrayList<MoreMenuItemBean> moreMenuOperateItmeBeanList = parseXmlFile.getMoreMenuOperateItmeBean(mContext);
                intent.putExtra("moreItemMenus", moreMenuOperateItmeBeanList);
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
