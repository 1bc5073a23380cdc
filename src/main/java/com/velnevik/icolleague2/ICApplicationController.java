/*
 * Runs app startup in two stages from a singleton. onCreate stores the context and installs crash
 * handling and log configuration. init then sets up the cache, loads server.xml and the assets
 * config, restarts the message service, configures image loading and sets up notifications.
 */
package com.velnevik.icolleague2;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.velnevik.icolleague2.cmp.message.notification.MessageNotificationManager;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.ConfigServerUtil;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.log.CrashHandler;
import com.velnevik.icolleague2.utils.log.LogConfig;
import com.velnevik.icolleague2.utils.log.LogSwitch;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用初始化控制：崩溃处理、日志、配置、消息服务、图片加载和通知。
 */
public class ICApplicationController {

	private static ICApplicationController instance;

	/**
	 * Assigned in onCreate before initCrashHandler reads it; init uses its own parameter instead.
	 */
	private Context context;

	private ICApplicationController() {

	}

	public static synchronized ICApplicationController getInstance() {
		if (instance == null) {
			instance = new ICApplicationController();
		}
		return instance;
	}

	public void onCreate(Context context) {
		this.context = context;
		initCrashHandler();
		saveLogConfig(context);
	}

	/**
	 * The cache is set up before the config steps, and the server config is built before the
	 * assets XML is parsed.
	 */
	public void init(Context context) {
		initCache(context);
		initDeviceInfo(context);
		saveServerConfig(context);
		saveAssetsConfig(context);
		// 启动消息服务
		startNoticeService(context);
		// 设置图片加载参数
		initImageLoader(context);
		// 初始化消息通知
		initNotify(context);
	}

	private void initCrashHandler() {
		CrashHandler.getInstance().init(context);
	}

	private void saveAssetsConfig(Context context) {
		ParseXmlFile mParseXmlFile = new ParseXmlFile();
		mParseXmlFile.parseXml(context);
	}

	private void saveServerConfig(Context context) {
		try {
			File f = new File(context.getFilesDir(), "server.xml");
			InputStream is = null;
			// A server.xml in the app's files directory takes precedence over the bundled asset.
			if (f.exists()) {
				is = new FileInputStream(f);
			} else {
				is = context.getResources().getAssets().open("server.xml");
			}

			// The flag from AppManagerUtil tells the builder whether the stream is encrypted.
			ConfigServerUtil.getInst().buildConfig(is, AppManagerUtil.isICInitFileEncript(context));
		} catch (IOException e) {
			// On an IOException the error is logged and no server config is built; startup
			// continues.
			Log.e("icolleague2.TAG",
					"找不到assets/目录下的config.xml或者fileendings.xml配置文件", e);
			e.printStackTrace();
		}
	}

	private void saveLogConfig(Context context) {
		LogConfig config = new LogConfig();
		config.setContext(context).setLogSwitch(LogSwitch.OPEN)
				.setLogPath(Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + "/log/");
		LogUtil.getInstance().init(config);
	}

	private void startNoticeService(Context context) {
		// The network is disconnected first, so the message service starts from a disconnected
		// state.
		NetWork.getInstance().disConnect();
		MessageBizControl.getInstance().getUiControlBizServiceContext().getMessageManagerService()
				.startMessageManagerService(context);
	}

	// 停止通知服务
	private void stopNoticeService(Context context) {
		MessageBizControl.getInstance().getUiControlBizServiceContext().getMessageManagerService()
				.stopMessageManagerService(context);
	}

	private void initCache(Context context) {
		CacheUtil.getInstance().init(context);
	}

	private void initDeviceInfo(Context context) {

	}

	// 设置图片的显示
	private void initImageLoader(Context context) {
		// The disk cache goes in a folder named after the package plus "/cache" inside the app's
		// own cache directory.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				context.getPackageName() + "/cache");
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(Thread.NORM_PRIORITY - 2);// 线程的优先级
		config.threadPoolSize(3);// 线程池内加载的数量
		// 解决超过多个尺寸之后图片的加载问题。
		config.denyCacheImageMultipleSizesInMemory();
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		// Every image display that passes no options of its own is cached in both memory and disk.
		config.defaultDisplayImageOptions(builder.build());
		// The disk cache has no size limit.
		config.diskCache(new UnlimitedDiskCache(cacheDir));
		ImageLoader.getInstance().init(config.build());
	}
	
	private void initNotify(Context context){
		MessageNotificationManager.getInstance().init(context);
	}
}
