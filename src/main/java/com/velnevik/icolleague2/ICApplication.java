/*
 * Application that boots the app in a fixed order: leak detection, SQLCipher libraries, action
 * logging, ICContext wiring, the controller's first stage, a forced-config refresh, XML parsing,
 * the controller's second stage, lock timing, then push, certificate pinning, receivers, image
 * loading, the choice of server environment, analytics and the social SDKs. It keeps
 * ConfigUtil.activitySet holding activities that have been created and not yet destroyed. It also
 * supplies the two daemon process configurations, and the static HTTPURL and ISTEST values are
 * settled only once onCreate picks the environment.
 */
package com.velnevik.icolleague2;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.icollege.DaemonApplication;
import com.icollege.DaemonConfigurations;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.cmp.message.controller.impl.ICMessageController;
import com.velnevik.icolleague2.cmp.mine.controller.impl.ICMineController;
import com.velnevik.icolleague2.cmp.mycontacts.controller.impl.ICMyContactsController;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MediaPlayerUtil;
import com.velnevik.icolleague2.cmp.message.util.PushUtil;
import com.velnevik.icolleague2.common.MainActivity;
import com.velnevik.icolleague2.main.util.MainUtil;
import com.velnevik.icolleague2.util.ICViewUtil;
import com.velnevik.icolleague2.utils.ActivityManagerUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.KeyPinStore;
import com.velnevik.ui.pattern.LockCache;
import com.marswin89.marsdaemon.demo.Receiver1;
import com.marswin89.marsdaemon.demo.Receiver2;
import com.marswin89.marsdaemon.demo.Service1;
import com.marswin89.marsdaemon.demo.Service2;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zhuge.analysis.stat.ZhugeSDK;

import javax.net.ssl.SSLSocketFactory;

import net.sqlcipher.database.SQLiteDatabase;

public class ICApplication extends DaemonApplication implements
		Application.ActivityLifecycleCallbacks {

	public static final String TAG = "ICApplication";

	/**
	 * Default value; onCreate overwrites it from the IM server setting, and ISTEST becomes true
	 * only on the test branch.
	 */
	public static String HTTPURL = "http://10.60.26.2:8080/xhb/";// 测试环境
	public static boolean ISTEST = false;

	public static String Latitude = "31.406815";
	public static String Longitude = "121.469149";

	public static String WECHAT_APPID = "YOUR_WECHAT_APPID";// 微信开放平台的id，
	public static String QQ_APPID = "YOUR_QQ_APPID";//腾讯开放平台的id
	public static String HomeJJGGLISTDATA = "";
	/**
	 * Null until the last step of onCreate assigns it.
	 */
	public static Tencent mTencent;

	@Override
	public void onCreate() {
		super.onCreate();

		/**
		 * LeakCanary 用于检测内存泄漏的情况
		 */
		LeakCanary.install(this);

		// 加载数据库加密库
		SQLiteDatabase.loadLibs(this);

		/**
		 * 注册埋点信息
		 */
		ICActionLogUtil.getInstance().init(this);
		// Sets the Android context on ICContext, sends the init broadcast, then attaches the
		// message, contacts and mine controllers.
		initICContext(this);

		// The first stage stores the context and installs crash handling and logging; the
		// controller's init runs later, after the config files have been refreshed.
		ICApplicationController.getInstance().onCreate(this);
		ParseXmlFile mParseXmlFile = new ParseXmlFile();
		// 更新合入文件
		boolean change = mParseXmlFile.checkForceConfigXml(this);
		// When the forced config has changed, app data is cleared and forceConfig.xml is copied
		// from assets before parseXml, so parsing reads the new file.
		if (change) {
			CacheUtil.cleanApplicationData(this);
			FileUtil.copyAssetsFile(this, "forceConfig.xml");
		}
		// 检查是否需要更换服务器地址
		mParseXmlFile.checkServerXmlVersion(this);

		mParseXmlFile.parseXml(this);

		ICApplicationController.getInstance().init(this);

		LockCache.saveOpenTimer(this, true);

		long backTime = LockCache.getOnBackgroundTime(this);
		// Zero means no background time is stored yet, so one is saved now and a value exists from
		// the first launch.
		if (backTime == 0l) {
			LockCache.saveOnBackgroundTime(this);
		}

		// 记录Activity的创建和销毁
		registerActivityLifecycleCallbacks(this);

		/**
		 * 注册推送
		 */
		String progressName = AppManagerUtil
				.getCurProcessName(getApplicationContext());
		// Push is registered only in the main package process on the main thread; the daemon
		// processes ":process1" and ":process2" also create this Application and skip it.
		if (TextUtils.equals(progressName, getPackageName())
				&& Looper.myLooper() == Looper.getMainLooper()) {
			try {
				PushUtil.registICPush(this);
			} catch (Exception e) {

			}
		}
		// 配置https的证书
		long time = 0l;
		// An empty value leaves time at 0, and an unparsable one is printed and also leaves 0, so
		// pinning runs; a stored future millisecond value skips pinning until that moment passes.
		if (TextUtils.isEmpty(CacheUtil.getInstance().getAppDataUnClear(
				"ic_ignoreSSLTime"))) {
		} else {
			try {
				time = Long.parseLong(CacheUtil.getInstance().getAppDataUnClear(
						"ic_ignoreSSLTime"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (System.currentTimeMillis() > time) {// 超过忽略时间后才设置证书
			// Pinning applies only when netType equals "https" and a certificate name is
			// configured.
			if (TextUtils.equals("https", ServerConfig.getInstance().netType)) {
				if (!TextUtils.isEmpty(ServerConfig.getInstance().httpsSSLName)) {
					setCertificate(ServerConfig.getInstance().httpsSSLName);
				}
			}
		}
		// 初始化emm相关数据缓存
		MainUtil.initEmmData(this, MainActivity.class);
		// 程序注册监听HOME的广播
		registerHomeKeyListen(this);
		// 设置手机媒体模式
		MediaPlayerUtil.setMediaMode(this, MediaPlayerUtil.getMediaMode(this));

		initImageLoader(this);

		// A test IM server selects the test base URL, sets ISTEST and starts crash reporting in
		// debug mode; any other server selects the production URL and leaves ISTEST at its current
		// value.
		if (ServerConfig.getInstance().imServer.contains("10.60.26.2")) {
			HTTPURL = "http://10.60.26.2:8080/xhb/";// 测试环境
			ISTEST = true;
			CrashReport.initCrashReport(this, "YOUR_BUGLY_TEST_APPID", true);
		} else {
			HTTPURL = "https://portal.example/xhb/";// 正式环境
			CrashReport.initCrashReport(this, "YOUR_BUGLY_APPID", false);
		}

		initZhugeIo(this);

		// Registers the app with the WeChat SDK under WECHAT_APPID.
		IWXAPI mWxApi = WXAPIFactory.createWXAPI(this, WECHAT_APPID, true);
		mWxApi.registerApp(WECHAT_APPID);
		//腾讯开放平台的初始化
		mTencent = Tencent.createInstance(QQ_APPID, this.getApplicationContext());
	}

	/**
	 * 设置证书信息
	 */
	public void setCertificate(String cerName) {
		if (!TextUtils.isEmpty(cerName)) {
			try {
				// Builds a pinned keystore for the named certificate and installs its socket
				// factory in the shared HTTP client; on any failure the trace is printed and
				// setSSLSocketFactory is not called.
				KeyPinStore keystore = KeyPinStore.getInstance(this, cerName);
				SSLSocketFactory sf = keystore.getContext().getSocketFactory();
				ICHttpClient.getInstance().setSSLSocketFactory(sf);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initICContext(final Context context) {
		ICContext.getInstance().setAndroidContext(context);
		Intent intent = new Intent();
		// 根据包名拼接上.INIT_ACTION生成action
		intent.setAction(getPackageName() + ".INIT_ACTION");
		sendBroadcast(intent);
		ICContext.getInstance().setMessageController(
				ICMessageController.getInstance());
		ICContext.getInstance().setMyContactsController(ICMyContactsController.getInstance());
		ICContext.getInstance().setMineController(ICMineController.getInstance());
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Paired with the removal in onActivityDestroyed.
		ConfigUtil.getInst().activitySet.add(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		ConfigUtil.getInst().activitySet.remove(activity);
	}

	/**
	 * HOME键监听
	 * 
	 * @param context
	 */
	private void registerHomeKeyListen(Context context) {
		BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
			String SYSTEM_REASON = "reason";
			String SYSTEM_HOME_KEY = "homekey";// home键

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// A home press arrives as ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey"; other
				// reasons are ignored.
				if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
					String reason = intent.getStringExtra(SYSTEM_REASON);
					if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
						// HOME
						ConfigUtil.isBackground = true;
						// Marks the app as backgrounded and records the time; attachment files are
						// deleted only when the "unCheckAttachment" setting is "1".
						LockCache.saveOnBackgroundTime(context);

						// 按HOME键退到后台时删除附件文件
						if (TextUtils.equals(CacheUtil.getInstance()
								.getAppData("unCheckAttachment"), "1")) {
							FileUtil.deleteFiles(FileUtil.getFilePath(context));
						}
					}
				}
			}
		};
		IntentFilter homekeyFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// The home-key receiver is a global receiver, while the chat refresh receiver goes through
		// LocalBroadcastManager and so hears only broadcasts sent inside the app.
		registerReceiver(mHomeKeyEventReceiver, homekeyFilter);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.getUpdateChatlistReceiverAction(context));
		intentFilter.addAction(Constants.getCloseChatReceiverAction(context));
		// 注册广播
		MessageRefreshBroadcastReceiver refreshBroadcastReceiver = new MessageRefreshBroadcastReceiver();
	    LocalBroadcastManager.getInstance(this).registerReceiver(refreshBroadcastReceiver, intentFilter);
	}

	/** 传recever设置icolleague 进程守护 */
	@Override
	public void attachBaseContextByDaemon(Context base) {
		// Passes the daemon's base context straight to the normal attachBaseContext.
		super.attachBaseContext(base);
	}

	@Override
	protected DaemonConfigurations getDaemonConfigurations(Context context) {
		// Each configuration pairs a process named after the package plus ":process1" or
		// ":process2" with a service and a receiver, referenced by canonical class name.
		DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
				context.getPackageName() + ":process1",
				Service1.class.getCanonicalName(),
				Receiver1.class.getCanonicalName());
		DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
				context.getPackageName() + ":process2",
				Service2.class.getCanonicalName(),
				Receiver2.class.getCanonicalName());
		DaemonConfigurations.DaemonListener listener = new MyDaemonListener();
		return new DaemonConfigurations(configuration1, configuration2, listener);
	}

	/**
	 * 守护进程监听（不可在此进行UI操作！）
	 */
	class MyDaemonListener implements DaemonConfigurations.DaemonListener {
		/**
		 * The daemon callbacks are empty, so daemon start and death events cause no action.
		 */
		@Override
		public void onPersistentStart(Context context) {
		}

		@Override
		public void onDaemonAssistantStart(Context context) {
		}

		@Override
		public void onWatchDaemonDaed() {
		}
	}

	// 设置图片的显示
	private void initImageLoader(Context context) {
		// Three loader threads at reduced priority, with LIFO order so the newest requests load
		// first, and a weak-reference memory cache.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(3)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				// 解决超过多个尺寸之后图片的加载问题。
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(30 * 1024 * 1024).memoryCacheSizePercentage(13) // 缓存占据百分比
				// 根据图片地址生成缓存文件名
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * 初始化ZhugeIo
	 *
	 * @param context
	 */
    private void initZhugeIo(Context context){
        String pathUrl = "http://analytics.example/APIPOOL/";
        // The upload URL is set before init, then logging is opened with level 6.
        ZhugeSDK.getInstance().setUploadURL(pathUrl, "");
        ZhugeSDK.getInstance().init(context);
        ZhugeSDK.getInstance().openLog();
        ZhugeSDK.getInstance().setLogLevel(6);
    }

	/**
	 * 消息提醒的更新
	 */
	public class MessageRefreshBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the chat-list update and chat-close actions are handled.
			if (TextUtils.equals(action,Constants.getUpdateChatlistReceiverAction(context) )
					|| TextUtils.equals(action, Constants.getCloseChatReceiverAction(context))) {
				// 更新界面
				if ((ActivityManagerUtil.isRunningBackground(context) || ConfigUtil.isBackground)) {
					// 获取消息的总未读数量
					int totalUnreadCount = ChatDBUtil.getInstance().queryTotalChatNoticeCount();
					// 设置小圆点显示数量
					ICViewUtil.setShortcutBadger(context, totalUnreadCount);
				}
			}
		}
	}

}
