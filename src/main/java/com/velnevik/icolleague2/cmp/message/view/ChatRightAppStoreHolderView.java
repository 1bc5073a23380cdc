/*
 * Shows an app store card in chat and opens its detail page when tapped. refresh first runs the
 * base refresh, then parses the content JSON, whose "data" field is parsed again for title,
 * detailID, appcode, icon names and labels. Icon names are resolved to drawables at runtime by
 * name. On tap, the appcode is matched against InitConfig.topList to build a detail URL, which
 * opens in the EMM browser when the EMM config is on, and otherwise through the app store
 * controller's web activity.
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

public class ChatRightAppStoreHolderView extends ChatRightBaseHolderView {
	
	private ImageView rightIv;
	private ImageView leftIv;
	private TextView titleTv;
	private TextView leftLabelTv;
	private TextView rightLabelTv;
	/**
	 * These fields are reset in refresh. On a reused view, a key missing from the new data
	 * leaves the field at its default, not the previous message's value.
	 */
	private String detailId="";
	private String appcode="";
	private String title;

	public ChatRightAppStoreHolderView(Context context, View convertView) {
		super(context, convertView);
		rightIv=(ImageView) convertView.findViewById(R.id.chat_right_iv);
		leftIv=(ImageView) convertView.findViewById(R.id.chat_left_iv);
		titleTv=(TextView) convertView.findViewById(R.id.chat_title_tv);
		leftLabelTv=(TextView) convertView.findViewById(R.id.chat_left_label_tv);
		rightLabelTv=(TextView) convertView.findViewById(R.id.chat_right_label_tv);
	}
	@Override
	public void refresh() {
		super.refresh();
		// Messages with empty content get no listeners and no parsing, so any handlers set by the
		// base class stay as they were.
		if(mMessageUiVo!=null&&!TextUtils.isEmpty(mMessageUiVo.getContent())){
			//长按弹出操作菜单
	        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
	            @Override
	            public boolean onLongClick(View v) {
	                showChildQuickActionBar(v, "appstore");
	                return true;
	            }
	        });
			title = null;
			detailId = "";
			appcode = "";
			try {
				JSONObject jsonObject = new JSONObject(mMessageUiVo.getContent());
				// The "data" value is read as a string and parsed again. A missing "data" key
				// throws, is caught below, and leaves every widget unchanged, while the fields
				// stay at the defaults set just above.
				JSONObject object = new JSONObject(jsonObject.getString("data"));
				if(object.has("title")){
					title = object.getString("title");
					titleTv.setText(title);
				}
				if(object.has("detailID")){
					detailId=object.getString("detailID");
				}
				if(object.has("appcode")){
					appcode=object.getString("appcode");
				}
				if(object.has("bigIcon")){
					String bigIconName=object.getString("bigIcon");
					int rightDesId = getImageResIdByName(mContext,bigIconName);
					// getIdentifier returns 0 for an unknown name, so the check keeps the image
					// already shown instead of setting an invalid resource.
					if (rightDesId > 0){
						rightIv.setImageResource(rightDesId);
					}
				}
				if (object.has("smallIcon")){
					String smallIconName=object.getString("smallIcon");
					int leftDesId = getImageResIdByName(mContext, smallIconName);
					if (leftDesId > 0){
						leftIv.setImageResource(leftDesId);
					}
				}
				if (object.has("rightDes")){
					String rightDes=object.getString("rightDes");
					rightLabelTv.setText(rightDes);
				}
				if (object.has("leftDes")){
					String leftDes=object.getString("leftDes");
					leftLabelTv.setText(leftDes);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "";
					// With a top item whose appcode matches, optionalPara "P" and detailId "42"
					// give "P#/detail/42"; with no match, url stays empty and is still passed to
					// the browser.
					for (TopItem topitem : InitConfig.getInstance().topList) {
						if (topitem.appcode.equals(appcode)) {
							url = topitem.optionalPara + "#/detail/" + detailId;
							break;
						}
					}
					CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("chatPageActiong"));
					EMMConfigItem emmConfig = InitConfig.getInstance().emmConfig;
					// The EMM path is taken whenever emmConfig exists and open is anything but
					// "0", including null; a missing emmConfig falls through to the app store
					// controller.
					if (emmConfig != null && !"0".equals(emmConfig.open)){
						if (ICContext.getInstance().getEMMICAppStoreController() != null){
							Intent intent = ICContext.getInstance().getEMMICAppStoreController().getEMMBrowserIntent(mContext,url, title, appcode);
							mContext.startActivity(intent);
						}
					} else if (ICContext.getInstance().getAppStoreController() != null){
						if (ICContext.getInstance().getAppStoreController() != null) {
							try {
								// The Activity cast and the call are guarded by this try, unlike
								// the EMM branch above.
								Intent intent = ICContext.getInstance().getAppStoreController()
										.openWebActivity((Activity) mContext, url, title);
								mContext.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Looks a drawable up by its name in this app's package; for example "ic_a" is looked up as
	 * "<package>:drawable/ic_a", and 0 comes back when no such drawable exists.
	 */
	private int getImageResIdByName(Context context,String imageName){
		int indentify = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + imageName, null, null);
		return indentify;
	}
}
