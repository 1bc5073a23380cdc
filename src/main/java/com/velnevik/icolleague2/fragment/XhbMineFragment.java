package com.velnevik.icolleague2.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.base.BaseMainFragmentActivity;
import com.velnevik.icolleague2.bean.HypjBean;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.AppListRequest;
import com.velnevik.icolleague2.cmp.message.activity.MessageMainActivity;
import com.velnevik.icolleague2.common.activity.JfScoreInfoActivity;
import com.velnevik.icolleague2.common.activity.MineAttentionActivity;
import com.velnevik.icolleague2.common.activity.MineContractActivity;
import com.velnevik.icolleague2.common.activity.MineMoneyActivity;
import com.velnevik.icolleague2.common.activity.MineSettingActivity;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.util.ICBaseDataUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.ui.pattern.LockCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class XhbMineFragment extends BaseFragment{
	protected BaseMainFragmentActivity activity;

	private TextView name;
    private TextView complayName;
    private ImageView xunbaozhiIv;
    private TextView xunbaozhiTv;
    private TextView edit;
    private TextView kyje;
	private TextView sdje;
	private TextView dzfje;
	private TextView lybTv;
	private RelativeLayout wdzj, wdht, gzgl, jjtx, lyb, yqhy, settings;
	private RelativeLayout mExitLogin;
	private CustomDialogReceiver customDialogReceiver;
	private JSONObject mJsonData;
	private Dialog mShareDialog;
	private String TAG =XhbMineFragment.class.getSimpleName();
    private boolean isHasHypj =false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails unless the host is a BaseMainFragmentActivity. This reference is the
        // context for the logout dialog and exitLogin.
        activity = (BaseMainFragmentActivity) getActivity();
    }
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.fragment_xhb_mineview, container,false);

		// initView must run first. initListener and initData both dereference the view fields it
		// assigns.
		initView(layout);

		initListener();

		initData();

		return layout;
	}
	private void initData(){
    	// A missing cache entry is concatenated as the text "null".
    	name.setText(""+ CacheUtil.getInstance().getAppData("userCode"));
    	complayName.setText(""+CacheUtil.getInstance().getAppData("companyName"));
		// The receiver is registered here and unregistered in onDestroy. Either of the two chat
		// actions triggers refreshUnReadNum.
		customDialogReceiver = new CustomDialogReceiver();
		IntentFilter dialogFilter = new IntentFilter();
		dialogFilter.addAction(Constants.getUpdateChatlistReceiverAction(getActivity()));
		dialogFilter.addAction(Constants.getCloseChatReceiverAction(getActivity()));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(customDialogReceiver, dialogFilter);
	}
	private void initListener() {

		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                DialogUtil.showToast(getActivity(), "编辑是干啥");
			}
		});
		wdzj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without this permission code only a toast appears. The same check with a
				// different code guards the contract entry below.
				if(!DataUtil.isQXJoin("30701")){
					DialogUtil.showToast(getActivity(),"您暂无权限使用,请联系管理员");
				}else{
					Intent intent = new Intent(getActivity(), MineMoneyActivity.class);
					startActivity(intent);
				}
			}
		});
		wdht.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!DataUtil.isQXJoin("20301")){
					DialogUtil.showToast(getActivity(),"您暂无权限使用,请联系管理员");
				}else{
					Intent intent = new Intent(getActivity(), MineContractActivity.class);
					startActivity(intent);
				}
			}
		});
		gzgl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), MineAttentionActivity.class);
				startActivity(intent);
			}
		});
		jjtx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// No activity is started here. The "xhb_notice" fragment id goes to whoever
				// listens for the set-current-fragment action.
				intent.putExtra("fragmentId", "xhb_notice");
				intent.setAction(Constants.getSetCurrentFragmentAction(getActivity()));
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			}
		});
		lyb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent secondIntent = new Intent(getActivity(), MessageMainActivity.class);
				secondIntent.putExtra("title", "留言板");
				startActivity(secondIntent);
			}
		});
		yqhy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDialog();
			}
		});
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), MineSettingActivity.class);
				startActivity(intent);
			}
		});
		mExitLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				logoutICUser();
			}
		});
	}

	private void initView(View layout){
        name= (TextView) layout.findViewById(R.id.mine_view_name);
        complayName= (TextView) layout.findViewById(R.id.mine_view_cmplayname);
        xunbaozhiIv= (ImageView) layout.findViewById(R.id.xunhuanzhi_iv);
        xunbaozhiTv= (TextView) layout.findViewById(R.id.xunhuanzhi_tv);
        edit= (TextView) layout.findViewById(R.id.mine_view_edit);
        // The edit entry is hidden, and its click only shows a toast.
        edit.setVisibility(View.INVISIBLE);
        kyje= (TextView) layout.findViewById(R.id.mine_view_kyje);
        sdje= (TextView) layout.findViewById(R.id.mine_view_sdje);
        dzfje= (TextView) layout.findViewById(R.id.mine_view_dzfje);
        lybTv = (TextView) layout.findViewById(R.id.mine_view_lyb_tv_number);
        wdzj= (RelativeLayout) layout.findViewById(R.id.mine_view_wdzj);
        wdht= (RelativeLayout) layout.findViewById(R.id.mine_view_wdht);
        gzgl= (RelativeLayout) layout.findViewById(R.id.mine_view_gzgl);
        jjtx= (RelativeLayout) layout.findViewById(R.id.mine_view_jjtx);
        lyb= (RelativeLayout) layout.findViewById(R.id.mine_view_lyb);
        yqhy= (RelativeLayout) layout.findViewById(R.id.mine_view_yqhy);
        settings= (RelativeLayout) layout.findViewById(R.id.mine_view_settings);
		mExitLogin = (RelativeLayout) layout.findViewById(R.id.root_mine_exit_item);
		// Tapping the score area does nothing until getHypj has reported status "1".
		// changeRefreshData and every failure path reset that flag.
		layout.findViewById(R.id.xunbaozhiClick).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(isHasHypj){
					Intent intent = new Intent(getActivity(), JfScoreInfoActivity.class);
					startActivity(intent);
				}
			}
		});
	}
    @Override
    public void changeRefreshData() {
        showStyle = false;
        super.changeRefreshData();
        if (ServerConfig.getInstance().ICLOGIN) {
			// The flag is cleared before getHypj runs again, so a stale score cannot open the
			// detail screen while the request is pending.
			isHasHypj =false;
			name.setText(""+ CacheUtil.getInstance().getAppData("userCode"));
			complayName.setText(""+CacheUtil.getInstance().getAppData("companyName"));
			getSelectUserInfo();
			// 获取关注人列表（在没有关注人页面的时候获取一下 获取完成之后暂时不做任何处理）
			getAttentionList();
			getHypj();
			Log.e("XhbMineFragment", "我的页面刷新提示");
        }
		// This tracking event fires on every refresh, logged in or not.
		ZhugeSDK.getInstance().track(getActivity(), "我的");

    }

	protected void initUserInfoData(JSONObject jsonObject) {

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled. 10086 is the request code exitLogin uses to open
		// the login screen, so this branch refreshes the page after a new login.
		if (resultCode== Activity.RESULT_OK){
            switch (requestCode) {
                case 10086:
                    //重新登录后刷新我的页面的数据
                    if(ServerConfig.getInstance().ICLOGIN){
                        name.setText(""+CacheUtil.getInstance().getAppData("userCode"));
                        complayName.setText(""+CacheUtil.getInstance().getAppData("companyName"));
                        getSelectUserInfo();
                        Log.e("XhbMineFragment", "我的页面刷新提示");
                    }
                    break;
                 default:
                     break;
            }
        }
	}
	protected void logoutICUser() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(activity);
		customBuilder.setTitle(R.string.base_dialog_notifyTitle);
		customBuilder.setMessage("确认切换账号吗");

		customBuilder.setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		customBuilder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				exitLogin();
				dialog.dismiss();
			}
		}).create().show();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The flag is set back to "false" first so the eviction runs once per header change. Both
		// the disk and memory caches drop the user's head URL, so the next load fetches it again.
		if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_user_header_image_change"), "true")) {
			// 清除缓存
			CacheUtil.getInstance().saveAppData("ic_user_header_image_change", "false");
			String headUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(CacheUtil.getInstance().getUserId());
			DiskCacheUtils.removeFromCache(headUrl, ImageLoader.getInstance().getDiskCache());
			MemoryCacheUtils.removeFromCache(headUrl, ImageLoader.getInstance().getMemoryCache());
			initUserInfoData(mJsonData);
		}
		// When logged in, every resume re-requests the score and recounts unread messages.
		if (ServerConfig.getInstance().ICLOGIN) {
			getHypj();
			refreshUnReadNum();
			name.setText(""+CacheUtil.getInstance().getAppData("userCode"));
			complayName.setText(""+CacheUtil.getInstance().getAppData("companyName"));
		}
	}
    private void getSelectUserInfo(){
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/selectUserInfo.do"), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args ) {
                // The callback can arrive after the fragment is detached. In that case the result
                // is dropped; otherwise the UI work is posted to the main thread.
                if(getActivity()==null)return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, ""+responseString);
						JSONObject jsonObject= null;
						try {
							jsonObject = new JSONObject(responseString);
							String code=jsonObject.getString("code");
							String message = jsonObject.getString("message");
							// "1000" means success. The "data" value is read as a string and
							// parsed into a second JSONObject. A missing key throws JSONException,
							// which is caught below and leaves the old amounts on screen.
							if(TextUtils.equals(code,"1000")){
								JSONObject data=new JSONObject(jsonObject.getString("data"));
								// The pattern groups thousands and always shows two decimals. For
								// example, "1234.5" becomes "￥1,234.50" and "0" becomes "￥0.00".
								DecimalFormat df=new DecimalFormat("###,##0.00");
								kyje.setText("￥"+df.format(Double.parseDouble(data.getString("kyye"))));
								sdje.setText("￥"+df.format(Double.parseDouble(data.getString("sdye"))));
								dzfje.setText("￥"+df.format(Double.parseDouble(data.getString("dfje"))));
							}else {
                            	// Code "1111" sends the same request again. Any other non-"1000"
                            	// code falls through to the branches below.
                            	if(!TextUtils.isEmpty(code) && TextUtils.equals(code, "1111")){
									// 重新请求
									getSelectUserInfo();
								}else if(!TextUtils.isEmpty(code) && TextUtils.equals(code, "4003")
										||!TextUtils.isEmpty(code) && TextUtils.equals(code, "2222")){
									Intent intent = new Intent();
									intent.setAction("exitAllUnlessTologin");
									LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
									DialogUtil.showToast(getActivity(),  TextUtils.isEmpty(message)?"请求失败":message);
								}else{
									DialogUtil.showToast(getActivity(), TextUtils.isEmpty(message)?"请求失败":message);
								}
							}
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
						}

                    }
                });
            }

            @Override
            public void fail(final int code, final String message, Object... args ) {
                if(getActivity()==null)return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Transport failures are shown as "code=message".
                        DialogUtil.showToast(getActivity(), code+"="+message );
                    }
                });
            }
        });
    }
	/**
	 * Logout sequence. The message controller is logged out first, then cached base data and lock
	 * data are cleared. The PIN reset and the full app-cache clear are skipped when the
	 * "ic_pin_is_un_clear" flag reads "1". The config XML is parsed again and the login screen is
	 * opened with request code 10086, which onActivityResult handles. An exception at any step
	 * aborts the remaining steps and is only printed.
	 */
	private void exitLogin() {
		try {
			if(ICContext.getInstance().getMessageController() != null) {
				ICContext.getInstance().getMessageController().logoutIC(activity);
			}
			// 清除本地缓存的基础数据信息
			ICBaseDataUtil.clearCache(activity);
			LockCache.clearData(activity);
			if (!TextUtils.equals(CacheUtil.getInstance().getAppDataUnClear("ic_pin_is_un_clear"), "1")) {
				LockCache.resetPassWord(activity, CacheUtil.getInstance().getUserId());
				CacheUtil.getInstance().clearData();
			}
			ParseXmlFile parseXmlFile = new ParseXmlFile();
			parseXmlFile.parseXml(activity);
			Intent intent = new Intent();// 创建Intent对象
			// getActivity() must be non-null here. If it is null, the NullPointerException lands
			// in the catch below and the login screen never opens.
			intent.setAction(getActivity().getPackageName()+".action.LOGIN_ACTION");
			startActivityForResult(intent, 10086);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享弹框
	 */

	private void showDialog() {
		// The share dialog is built on first use and reused afterwards.
		if (mShareDialog == null) {
			initShareDialog();
		}
		mShareDialog.show();
	}

	private void dismissDiaLog() {
		if (mShareDialog != null && mShareDialog.isShowing()) {
			mShareDialog.dismiss();
		}
	}

	private void initShareDialog() {
		// A cancelable bottom sheet that closes on an outside touch.
		mShareDialog = new Dialog(getActivity(), R.style.dialog_bottom_full);
		mShareDialog.setCanceledOnTouchOutside(true);
		mShareDialog.setCancelable(true);
		Window window = mShareDialog.getWindow();
		//设置显示位置和动画
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.share_animation);

		View view = View.inflate(getActivity(), R.layout.layout_share,null);
		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissDiaLog();
			}
		});
		view.findViewById(R.id.tv_wechat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog closes before sharing. The logo is decoded on every tap and becomes
				// the thumbnail.
				dismissDiaLog();
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_xiao);
				shareWeb("http://m.shop.example/?app=site&c=cn&appID=SHOPAPP&appID_=SHOPAPP_ios","示例客户端","闲废物资处置，助力传统钢贸转型。每日在线参加各类资源竞拍，免费预约各类预告！",bitmap,"0");
			}
		});
		view.findViewById(R.id.tv_wechat_cicle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissDiaLog();
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_xiao);
				shareWeb("http://m.shop.example/?app=site&c=cn&appID=SHOPAPP&appID_=SHOPAPP_ios","示例客户端","闲废物资处置，助力传统钢贸转型。每日在线参加各类资源竞拍，免费预约各类预告！",bitmap,"1");
			}
		});
		view.findViewById(R.id.tv_qq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissDiaLog();
				qqShare("示例客户端","闲废物资处置，助力传统钢贸转型。每日在线参加各类资源竞拍，免费预约各类预告！","http://m.shop.example/?app=site&c=cn&appID=SHOPAPP&appID_=SHOPAPP_ios");
			}
		});
		view.findViewById(R.id.tv_qqkj).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissDiaLog();
				qqQzoneShare("示例客户端","闲废物资处置，助力传统钢贸转型。每日在线参加各类资源竞拍，免费预约各类预告！","http://m.shop.example/?app=site&c=cn&appID=SHOPAPP&appID_=SHOPAPP_ios");
			}
		});
		window.setContentView(view);
		// The window spans the full width and is as tall as its content.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 分享到微信
	 * @param webUrl   分享链接
	 * @param title    分享标题
	 * @param content  分享描述
	 * @param bitmap   分享logo
	 * @param type     分享到哪里 朋友:0 朋友圈:1
	 */

	public void shareWeb(String webUrl, String title, String content, Bitmap bitmap,String type) {
		// Without the app installed only a toast is shown. A type of "0" shares to a chat session
		// and any other value to the timeline.
		final IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), ICApplication.WECHAT_APPID);
		if (!api.isWXAppInstalled()) {
			DialogUtil.showToast(getActivity(), "您还没有安装微信");
		} else {
			WXWebpageObject  webpage = new WXWebpageObject ();
			webpage.webpageUrl = webUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = content;
			msg.setThumbImage(bitmap);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "webpage";
			req.message = msg;
			if (TextUtils.equals(type, "0")){//分享到微信朋友
				req.scene = SendMessageToWX.Req.WXSceneSession ;
			}else {//分享到微信朋友圈
				req.scene = SendMessageToWX.Req.WXSceneTimeline ;
			}
			api.sendReq(req);
		}
	}


	public void qqShare(String title,String content,String url) {
		Bundle params = new Bundle();
		// 分享类型
		params.putInt("req_type", 1);
		// 必填 分享的标题
		params.putString("title", title);
		// 必填  分享的摘要
		params.putString("summary", content);
		// 必填 需要跳转的URL
		params.putString("targetUrl", url);
		// 必填 分享图片的URL
		params.putString("imageUrl", ICApplication.HTTPURL + "app/wx-share.png");
		// 可选 手Q客户端顶部，替换“返回”按钮文字，如果为空，用返回代替
		params.putString("appName", getResources().getString(R.string.app_name));
		// 分享开放api
		ICApplication.mTencent.shareToQQ(getActivity(),params, new ShareUiListener());
	}
	public void qqQzoneShare(String title,String content,String url) {
		final Bundle params = new Bundle();
		// 类型
		params.putInt("req_type", 0);
		// 必填 标题
		params.putString("title", title);
		// 必填  摘要
		params.putString("summary", content);
		// 必填 需要跳转的网页
		params.putString("targetUrl", url);
		// 图片地址
		ArrayList<String> imgUrlList = new ArrayList<>();
		// Qzone takes a list of image URLs. The single server image goes in as a one-element list.
		imgUrlList.add(ICApplication.HTTPURL + "app/wx-share.png");
		//imageUrl是一个ArrayList<String>类型的参数，用于向QQ空间传递多张图片
		params.putStringArrayList("imageUrl", imgUrlList);
		ICApplication.mTencent.shareToQzone(getActivity(),params, new ShareUiListener());
	}

	public class CustomDialogReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// This re-checks the two actions the filter registered. Any exception is swallowed
				// so a bad broadcast cannot crash the page.
				if(TextUtils.equals(action, Constants.getUpdateChatlistReceiverAction(context)) ||
						TextUtils.equals(action, Constants.getCloseChatReceiverAction(context))) {
					refreshUnReadNum();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The counts are shown in brackets: above 99 as "(99+)", 1 to 99 as "(n)", and zero or
	 * negative as "(0)". When there is no message controller, the text is left unchanged.
	 */
	public void refreshUnReadNum() {
		try {
			if (ICContext.getInstance().getMessageController() != null) {
				int badgeCount = ICContext.getInstance().getMessageController().queryTotalChatNoticeCount();
				if (lybTv != null) {
					if (badgeCount > 0) {
						String num;
						if (badgeCount > 99) {
							num = "99+";
						} else {
							num = badgeCount + "";
						}
						lybTv.setText( "(" +num+")");
					}else {
						String num="0";
						lybTv.setText( "(" +num+")");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (customDialogReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(customDialogReceiver);
		}
	}

	/**
	 * 获取我的关注人员列表
	 */

	private void getAttentionList() {
		if (NetWorkUtil.isNetworkConnected(getActivity())) {

			AppListRequest appListRequest = new AppListRequest();
			AppStoreNetWork.getInstance().sendRequest(appListRequest, new NetWorkCallback() {

				@Override
				public void success(String responseString, Response response, Object... args) {
				}

				@Override
				public void fail(int code, String message, Object... args) {

				}
			});
		}
	}

	/**
	 * 获取寻宝值
	 */

	private void getHypj() {
		NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/getHypj?uCode="
				+ CacheUtil.getInstance().getAppData("userCode")), new NetWorkCallback() {
			@Override
			public void success(final String responseString, Response response, Object... args) {
				if (getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.e(TAG, "getHypj  " + responseString);
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(responseString);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							// A status of "1" sets isHasHypj, caches the raw response under
							// "getHypj" and fills in the score and icon. With code "1000" but
							// another status, the flag and views stay as they were. Any other code
							// clears the cache entry to "" and disables the score tap.
							if (TextUtils.equals(code, "1000")) {
								HypjBean hypjBean = new Gson().fromJson(responseString, HypjBean.class);
								if (!TextUtils.isEmpty(hypjBean.data.status)&&TextUtils.equals("1",hypjBean.data.status)){
									isHasHypj=true;
									// 缓存寻宝值bean的数据
									CacheUtil.getInstance().saveAppData("getHypj", responseString);
									xunbaozhiTv.setText(""+hypjBean.data.total_score);

									int lvIcon;
									// Levels "1" to "5" pick their own icon. Any other value shows
									// the level-1 icon.
									switch (hypjBean.data.level){
										case "1":
											lvIcon=R.drawable.level_icon_lv1;
											break;
										case "2":
											lvIcon=R.drawable.level_icon_lv2;
											break;
										case "3":
											lvIcon=R.drawable.level_icon_lv3;
											break;
										case "4":
											lvIcon=R.drawable.level_icon_lv4;
											break;
										case "5":
											lvIcon=R.drawable.level_icon_lv5;
											break;
										default:
											lvIcon=R.drawable.level_icon_lv1;
											break;
									}
									xunbaozhiIv.setImageResource(lvIcon);
								}
							} else {
								isHasHypj=false;
								CacheUtil.getInstance().saveAppData("getHypj","");
								DialogUtil.showToast(getActivity(), TextUtils.isEmpty(message) ? "请求失败" : message);
							}
						} catch (JSONException e) {
							isHasHypj=false;
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void fail(final int code, final String message, Object... args) {
				// A failed request disables the score tap until the next success.
				if (getActivity() == null) return;
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						isHasHypj=false;
						DialogUtil.showToast(getActivity(), code + "=" + message);
					}
				});
			}
		});
	}

	/*qq分享回调*/

	private class ShareUiListener implements IUiListener {
		/**
		 * Every share outcome only produces a toast; nothing else reacts to it.
		 */
		@Override
		public void onComplete(Object response) {
			DialogUtil.showToast(getActivity(), "分享成功");
		}

		@Override
		public void onError(UiError uiError) {
			DialogUtil.showToast(getActivity(), "分享失败");
		}

		@Override
		public void onCancel() {
			DialogUtil.showToast(getActivity(), "分享取消");
		}
	}
}
