/*
 * Serves as the single app-store controller behind IAppStoreController. Most methods forward
 * straight to the ICAppStoreDbUtil singleton; the rest build Intents for apps, web pages and
 * app-store screens. initAppStoreDisplay may request the followed-app list, then fetches data that
 * is cached and announced by local broadcast so listeners can refresh. getWebIntent picks how an
 * app opens from its type code. closeDB tears down the database, the download manager's records
 * and the per-user database file.
 */
package com.velnevik.icolleague2.cmp.appstore.controller.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserUtil;
import com.velnevik.icolleague2.cmp.appstore.activity.AppChoiceActivity;
import com.velnevik.icolleague2.cmp.appstore.activity.AppMsgListActivity;
import com.velnevik.icolleague2.cmp.appstore.activity.AppMsgPushSetActivity;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.AppListRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.GetPmdRequst;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.cmp.appstore.util.AppStoreDownloadManager;
import com.velnevik.icolleague2.cmp.appstore.util.AppStoreUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.appstore.IAppStoreController;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.EMMConfigItem;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.WebGatewayBean;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class ICAppStoreController implements IAppStoreController{
    
	/**
	 * Created lazily; the synchronized getInstance alone guards creation.
	 */
	private static volatile ICAppStoreController instance = null;
	
	private ICAppStoreController() {
		
	}

	public static synchronized ICAppStoreController getInstance() {
		if (instance == null) {
			instance = new ICAppStoreController();
		}

		return instance;
	}

    @Override
    public void initDatabase(){
        // The second getInstance call is made only for its effect after destroy; its result is
        // discarded.
        ICAppStoreDbUtil.getInstance().destroy();
        ICAppStoreDbUtil.getInstance();
    }

    @Override
    public int processAppMsg(AppMsgVo msgInfo){
        return ICAppStoreDbUtil.getInstance().addAppNoticeMessage(msgInfo);
    }

	@Override
    public void setAllAppMsgRead(){
        ICAppStoreDbUtil.getInstance().updateAllAppMsgRead();
    }

    @Override
    public void updateAppMsgReadStatus(String id, boolean read){
        ICAppStoreDbUtil.getInstance().updateAppMsgReadStatus(id, read);
    }
    
    @Override
    public void initAppStoreDisplay(){
        try {
			EMMConfigItem configItem = InitConfig.getInstance().emmConfig;
			// The followed-app list is requested only with no EMM config or an open flag of "0";
			// the fetch below runs either way.
			if(configItem == null || TextUtils.equals(configItem.open,"0")) {
				requestAttentionAppList();
			}
            NetWork.getInstance().sendRequest2(new GetPmdRequst(), new NetWorkCallback() {
                @Override
                public void success(String result, Response response, Object... parameters) {
                    // A reply is cached only when the HTTP status is successful and the body does
                    // not contain "err"; request failures are ignored.
                    if(response.isSuccessful() && !result.contains("err")){
                        CacheUtil.getInstance().setPmdMd5Data(result);

                        // Without an Android context the data is still cached, but no refresh
                        // broadcast is sent.
                        if(ICContext.getInstance().getAndroidContext() != null) {
                            LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(new Intent(Constants.getAppStoreRefreshAction(ICContext.getInstance().getAndroidContext())));
                        }
                    }
                }

                @Override
                public void fail(int errorCode, String message, Object... parameters) {

                }
            });
        }catch (Exception e){
            
        }
    }

    @Override
    public void updateAppRedDotStatus(String appCode, boolean redDot){
        ICAppStoreDbUtil.getInstance().updateAppRedDotStatus(appCode, redDot);
    }

    @Override
    public List<AppInfoVo> getAllAttentionApps(){
        return ICAppStoreDbUtil.getInstance().queryAllAttentionApps();
    }

    @Override
    public AppInfoVo queryAppInfoByCode(String appCode){
        return ICAppStoreDbUtil.getInstance().queryAppInfoByCode(appCode);
    }

    
    @Override
    public List<AppInfoVo> queryAppInfoByPushEnableAndHasMsgApps(){
        return ICAppStoreDbUtil.getInstance().queryPushEnableAndHasMsgApps();
    }

    @Override
    public ModuleVo queryAppModuleByAppCode(String appCode){
        return ICAppStoreDbUtil.getInstance().queryAppModuleByCode(appCode);
    }

    @Override
    public List<AppMsgVo> queryAppMsgByAppCode(String appCode){
        return ICAppStoreDbUtil.getInstance().queryAppMsgByAppCode(appCode);
    }

    @Override
    public List<AppMsgVo> queryAllAppMsg(){
        return ICAppStoreDbUtil.getInstance().queryAllAppMsg();
    }

    /**
     * Takes no app code and returns every stored message, the same as queryAllAppMsg.
     */
    public List<AppMsgVo> queryAppInfoByCode(){
        return ICAppStoreDbUtil.getInstance().queryAllAppMsg();
    }

    @Override
    public AppMsgVo getAppMsgByMessageId(String messageId){
        return ICAppStoreDbUtil.getInstance().queryMessageByMessageId(messageId);
    }

    @Override
    public Intent getWebIntent(Context context, String oaUrl, String oaCode, String oaName, String type) {
        Intent intent = null;
		try {
			// Type "1" breaks out to the package launch below. "4" and "5" return their own
			// intents. Any other value, for example "2", returns a WebActivity intent with name,
			// URL and app code. A null type makes the string switch throw, and the catch then
			// returns null.
			switch (type){
				case "1":
					// native app, launched by package name below
					break;

				default:
					intent = new Intent(context, WebActivity.class);
					intent.putExtra("OA_NAME", oaName);
					intent.putExtra("OA_URL", oaUrl);
					intent.putExtra("OA_APPCODE", oaCode);
					return intent;

				case "4":
					// With both tunnel host and port set, the module's gateway keywords are split
					// on ';' into one http gateway entry each. For example, "a;b" gives two
					// entries. The EMM controller then builds the browser intent, and without that
					// controller the result stays null. Without tunnel settings the browser-plugin
					// intent is used instead.
					if(!TextUtils.isEmpty(InitConfig.getInstance().appTunnelHost) &&
							!TextUtils.isEmpty(InitConfig.getInstance().appTunnelPort)) {

						ModuleVo module = ICAppStoreDbUtil.getInstance().queryAppModuleByCode(oaCode);
						
						if(ICContext.getInstance().getEMMICAppStoreController() != null){
							List<WebGatewayBean> webgatewayset = new ArrayList<>();
							if (module != null && !TextUtils.isEmpty(module.getGatewayKeywords())) {
								String[] keys = module.getGatewayKeywords().split(";");
								for (String key : keys) {
									WebGatewayBean webGatewayBean = new WebGatewayBean();
									webGatewayBean.iprotocoltype = "http";
									webGatewayBean.stridentitykey = key;
									webgatewayset.add(webGatewayBean);
								}
							}
							intent = ICContext.getInstance().getEMMICAppStoreController().getICAppBrowserActivity(context, oaCode, oaName, oaUrl, webgatewayset);
						}
					}else{
						intent = EMMBrowserUtil.getICBrowserPluginIntent(context, oaCode, oaName, oaUrl);
					}
					return intent;

				case "5":
					intent = AppStoreUtil.getIntentByKeyword(context,oaUrl);
					return intent;
			}
		}catch (Exception e){
			// Returns whatever intent was assigned before the exception, which is null unless it
			// failed after assignment.
			e.printStackTrace();
			return intent;
		}

		try {
			PackageManager manager = context.getPackageManager();
			// Treats the app code as an Android package name; the result is null when that package
			// has no launch intent or the lookup throws.
			intent = manager.getLaunchIntentForPackage(oaCode);
		}catch (Exception e){

		}

        return intent;
    }
    
    @Override
    public Intent openAppMsgListActivity(Context context,int mode){
        Intent intent = new Intent(context, AppMsgListActivity.class);
        intent.putExtra("mode", mode);
        return intent;
    }

    @Override
    public Intent openWebActivity(Context context, String url, String title) {
	
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("OA_NAME", title);
		intent.putExtra("OA_URL", url);

        return intent;
    }

	@Override
	public Intent openWebActivity(Context context,
			String url, String title, String appCode) {
		Intent intent = null;
		// Returns null when the code is unknown or the app has no type. Type value 4 gives a
		// light-app intent; any other value gives WebActivity with title, URL and app code.
		AppInfoVo appInfoVo = ICAppStoreDbUtil.getInstance().queryAppInfoByCode(appCode);
		if(appInfoVo != null && appInfoVo.getType() != null){
			switch (appInfoVo.getType().getValue()) {
			case 4:
				intent = EMMBrowserUtil.getLightAppIntent(context,
						appCode, title, url);
				break;
			default:
				intent = new Intent(context, WebActivity.class);
				intent.putExtra("OA_NAME", title);
				intent.putExtra("OA_URL", url);
				intent.putExtra("OA_APPCODE", appCode);
			}		
		}
		return intent;
	}
	
	/**
	 * 浏览器Activity的Intent
	 * @param context 上下文
	 * @param localUri 要打开的url
	 * @param title 页面title
	 * @return 打开url的intent
	 */
	@Override
	public  Intent getEmmWebViewPluginIntent(Context context,String localUri,String title) {
		// The empty app code ties the page to no app.
		Intent intent = EMMBrowserUtil.getLightAppIntent(context,
				"", title, localUri);
		return intent;
	}

    @Override
    public Intent openAppMsgPushSetActivity(Activity activity){
        return new Intent(activity, AppMsgPushSetActivity.class);
    }

    @Override
    public void launchAppChoiceActivity(Activity activity, int requestCode){
        // Started for a result, so the calling activity receives requestCode back in
        // onActivityResult.
        Intent intent = new Intent(activity, AppChoiceActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
    
    @Override
    public void requestAttentionAppList(){
        // Nothing is returned here; the reply is handled inside the app-store network layer.
        AppStoreNetWork.getInstance().sendRequest(new AppListRequest());
    }

	@Override
	public void closeDB() {
		try {
			// The helper is destroyed and download records cleared before the file is deleted. Any
			// exception silently skips the remaining steps, so a failure while clearing download
			// records leaves the database file in place.
			ICAppStoreDbUtil.getInstance().destroy();
			AppStoreDownloadManager.getInstance(ICContext.getInstance().getAndroidContext()).clearDb();
			// The path is the app's database directory and the user ID, with the name the database
			// helper creates. For example, user "7" gives appstore7app.db in that directory.
			String dbPath = ICContext.getInstance().getAndroidContext().getDatabasePath("appstore" + CacheUtil.getInstance().getUserId() + "app.db").getPath();
			File dbFile = new File(dbPath);
			dbFile.delete();
		}catch (Exception e){

		}
	}

}
