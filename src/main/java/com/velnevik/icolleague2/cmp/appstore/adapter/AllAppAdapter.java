/*
 * Backs an app-store list. It flattens categorized app data into one row list, draws each row with
 * a layout chosen by appType, and drives follow requests and APK downloads from the row buttons.
 * The constructor and searchApp both call processData, which rebuilds oneLevelAppList, attaches a
 * DownloadTask to each apk row and records installed apks in the cache. getView then binds rows
 * through ViewHolder subclasses. Apk rows register a listener on their task, and button clicks
 * move tasks through the shared AppStoreDownloadManager; follow replies return through success or
 * fail.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague.downloadmanager.DownloadTask;
import com.velnevik.icolleague.downloadmanager.DownloadTaskListener;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AllAppListBean;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AppBean;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.AttentionAppRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.CancelAttentionAppRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.cmp.appstore.util.AppStoreDownloadManager;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.view.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

public class AllAppAdapter extends BaseAdapter implements NetWorkCallback{
	/**
	 * Held weakly, so get() returns null once the context is collected; the download listener
	 * callbacks check for that before redrawing.
	 */
	private WeakReference<Context> mContext;
	private LayoutInflater mInflater;
	/**
	 * Source data from the constructor. processData reads it again on every call, so each search
	 * filters the full set.
	 */
	private AllAppListBean allAppListBean;
	/**
	 * Flattened rows in category order. The group headers in ViewHolder.refresh depend on rows of
	 * one category being adjacent.
	 */
	private ArrayList<AppBean> oneLevelAppList;
	
	/**
	 * Last view type computed by getView, overwritten on each call.
	 */
	private int currentType;
	/**
	 * View type ids returned by getItemViewType. Each must be below TYPE_COUNT, since the list
	 * uses them to pick recycled views.
	 */
	private final int typeApk = 0;
	private final int typeOnlineApp = 1;
	private final int typeOfflineAPP = 2;
	private final int typeThirdApp = 3;
	private final int typeInnerApp = 4;
	private final int TYPE_COUNT = 5;
	
	/**
	 * Shared singleton. processData, the apk row buttons and restoreDownload all read and change
	 * task state through it.
	 */
	private AppStoreDownloadManager mDownloadManager;
	private DownloadAdapterOperater mDownloadAdapterOperater;
	
	/**
	 * 构造方法
	 * @param ctx
	 */
	public AllAppAdapter(Context ctx, AllAppListBean data) {
		mContext = new WeakReference<Context>(ctx);
		mInflater = LayoutInflater.from(ctx);
		allAppListBean = data;
		oneLevelAppList = new ArrayList<>();
		mDownloadManager = AppStoreDownloadManager.getInstance(ctx);
		// processData must run after mDownloadManager is set, because it looks up each apk row's
		// task there.
		processData();
		
		// Registers for both follow request classes so their replies reach success or fail;
		// onDestroy removes the same two registrations.
		NetWorkObserver.getInstance().addObserver(this, CancelAttentionAppRequest.class);
		NetWorkObserver.getInstance().addObserver(this, AttentionAppRequest.class);
	}
	
	/**
	 * Rebuilds oneLevelAppList from allAppListBean and skips hidden apps. For appType 1 rows it
	 * attaches a download task. When the package is installed, it also sets needUpdate and appends
	 * an entry of the form moduleId|appCode|moduleName|icoUrl|version followed by ';' to sb.
	 */
	private void processData() {
		oneLevelAppList.clear();
		StringBuffer sb = new StringBuffer();
		List<AllAppListBean.CategoryListEntity> datas = null;
		// The configured list URL picks the field: a URL ending in getAppList-v1.do reads data,
		// and any other URL reads categoryList.
		if(ConfigUtil.getInst().getApplist().endsWith("getAppList-v1.do")) {
			datas = allAppListBean.data;
		} else {
			datas = allAppListBean.categoryList;
		}
		for(AllAppListBean.CategoryListEntity app : datas) {
			for(AllAppListBean.CategoryListEntity.OneLevelAppListEntity oneLevelAppListEntity : app.oneLevelAppList) {
				// Example: with the cached value a1;b2; the search text becomes ;a1;b2;. Code b2
				// matches ;b2; and is hidden, while code b matches nothing and is kept. The last
				// cached entry must end with ';' to match.
				String hiddenAppCodes = CacheUtil.getInstance().getAppData("ic-appstore-hidden-app");
				// A row is hidden when its appCode appears as a whole ";"-terminated entry in the
				// cached hidden-app string. lastIndexOf returning -1 means the code is absent and the row
				// is kept.
				if((";" + hiddenAppCodes).lastIndexOf(";" + oneLevelAppListEntity.appCode + ";") == -1) {
					AppBean info = new AppBean();
					info.appTypeName = app.name;
					info.appCode = oneLevelAppListEntity.appCode;
					info.appType = oneLevelAppListEntity.appType;
					info.icoUrl = oneLevelAppListEntity.appIco;
					info.installUrl = oneLevelAppListEntity.installUrl;
					info.name = oneLevelAppListEntity.appName;
					info.clientAppVersion = oneLevelAppListEntity.clientAppVersion;
					info.version = oneLevelAppListEntity.version;
					info.publishTime = oneLevelAppListEntity.publishTime;
					info.isReceiveMsg = oneLevelAppListEntity.isReceiveMsg;
					// moduleId becomes a String here. It serves as the download task id and as the
					// key for deleting download records.
					info.moduleId = oneLevelAppListEntity.moduleId+"";
					info.moduleName = oneLevelAppListEntity.moduleName;
					info.moduleIco = oneLevelAppListEntity.moduleIco;
					info.moduleCode = oneLevelAppListEntity.moduleCode;
					info.isDefaultAttion = oneLevelAppListEntity.isDefaultAttion;
					info.status = oneLevelAppListEntity.status;
					info.size = oneLevelAppListEntity.size;
					
					// Only appType 1 rows, which use the apk layout, get install and download
					// state.
					if (info.appType == 1) {
						if (PackageUtils.isInstalled(mContext.get(), info.appCode)) {
							// needUpdate compares the installed version name with the catalog
							// version through AppManagerUtil.
							info.needUpdate = (AppManagerUtil.needUpdate(
									PackageUtils.getVersionName(mContext.get(),info.appCode), info.version));
							sb.append(info.moduleId + "|" + info.appCode + "|"
									+ info.moduleName + "|" + info.icoUrl
									+ "|" + info.version + ";");
						}
						DownloadTask taskTemp = null;
						try {
							// An existing task for this module is reused, so its progress survives
							// a rebuild. Otherwise a new task is created at STATUS_NEW, writing to
							// the apk path plus moduleName + version + .apk.
							taskTemp = mDownloadManager
									.getTaskById(info.moduleId);
							if (taskTemp == null) {
								taskTemp = new DownloadTask(info.installUrl);
								taskTemp.setId(info.moduleId);
								taskTemp.setSaveDirPath(FileUtil
										.getApkDownloadPath());
								taskTemp.setFileName(info.moduleName
										+ info.version);
								taskTemp.setExt(".apk");
								taskTemp.setUrl(info.installUrl);
								taskTemp.setId(info.moduleId);
								taskTemp.setDownloadStatus(DownloadTask.STATUS_NEW);
							} else if (taskTemp.getDownloadStatus() != DownloadTask.STATUS_COMPLETED) { // 未下载完成且临时文件不存在时重置任务
								// This .temp name is the task's file name with a .temp suffix.
								// When it is absent, the saved record is dropped and the task
								// restarts from zero.
								File tempFile = new File(
										FileUtil.getApkDownloadPath()
												+ info.moduleName
												+ info.version + ".temp");
								if (!tempFile.exists()) {
									mDownloadManager
											.deleteDownloadDBEntity(taskTemp
													.getId());
									taskTemp.setCompletedSize(0);
									taskTemp.setDownloadStatus(DownloadTask.STATUS_NEW);
								}
							}
						} catch (Exception e) {
							// After a failure, info still receives whatever taskTemp holds,
							// possibly null. ApkViewHolder.refresh builds a task when it finds
							// null.
							e.printStackTrace();
						}
						info.downloadTask = taskTemp;
					}
					oneLevelAppList.add(info);
				}
			}
		}
		
		// Drops the trailing ';' so the string equals the cached value when the installed set is
		// unchanged, e.g. 7|a|A|u|1.0;8|b|B|u|2.0.
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		String oldAppinfos = CacheUtil.getInstance().getAppData("appstore_apk_info");
		// The change flag is written only when the installed-apk summary differs. An unchanged
		// summary leaves both cache keys untouched.
		if (!TextUtils.equals(oldAppinfos, sb.toString())) {
			CacheUtil.getInstance().saveAppData("appstore_apk_info",sb.toString());
			CacheUtil.getInstance().saveAppData("appstore_apk_info_change", "true");
		}
		
		
	}
	
	/**
	 * Rebuilds the full list first, so each search starts from all visible apps rather than the
	 * previous result. A null or empty key shows everything. Otherwise only names that contain key
	 * as a case-sensitive substring are kept, in their original order.
	 */
	public void searchApp(String key) {
		if(oneLevelAppList != null) {
			processData();
			
			if (!TextUtils.isEmpty(key)) {
				ArrayList<AppBean> list = new ArrayList<>();
				for (int i = 0; i < oneLevelAppList.size(); i++) {
					try {
						// A row whose name is null throws here; the catch skips it and the loop
						// goes on.
						if (oneLevelAppList.get(i).name.contains(key)) {
							list.add(oneLevelAppList.get(i));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				oneLevelAppList.clear();
				oneLevelAppList.addAll(list);
			}
			// Notifies the list in both cases, because processData has replaced the rows.
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * 数量
	 */
	@Override
	public int getCount() {
		return (oneLevelAppList != null) ? oneLevelAppList.size() : 0;
	}

	@Override
	public AppBean getItem(int position) {
		// position must lie in 0..getCount()-1, or ArrayList.get throws.
		return (oneLevelAppList != null) ? oneLevelAppList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() { // 返回有几种不同的Item
		// Five types, matching the ids 0..4 from getItemViewType.
		return TYPE_COUNT;
	}

	/**
	 * Maps appType 1..5 to view types 0..4, which must stay below TYPE_COUNT. Any other appType
	 * falls back to typeApk, the apk layout.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = typeApk;
		// Example: appType 3 gives typeOfflineAPP (2), while appType 9 keeps the typeApk default
		// of 0.
		switch (oneLevelAppList.get(position).appType) {
		case 1:
			type = typeApk;
			break;
		case 2:
			type = typeOnlineApp;
			break;
		case 3:
			type = typeOfflineAPP;
			break;
		case 4:
			type = typeThirdApp;
			break;
		case 5:
			type = typeInnerApp;
			break;
		}
		return type;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OnLineAppViewHolder mOnLineAppViewHolder = null;
		ApkViewHolder mApkViewHolder = null;
		currentType = getItemViewType(position);
		// typeApk rows get their own layout with a download button. Every other type shares the
		// online layout and its follow button.
		switch (currentType) {
		case typeApk:
			// A fresh apk view and ApkViewHolder are made on every call, ignoring convertView, so
			// refresh always starts from a newly bound holder.
			convertView = mInflater.inflate(R.layout.appstore_all_app_item_apk, null);
			mApkViewHolder = new ApkViewHolder(convertView, position);
			mApkViewHolder.setAppBean(getItem(position), position);
			mApkViewHolder.refresh();
			break;
		default:
			// Types 1 to 4 share one layout, so a recycled view of any of them carries an
			// OnLineAppViewHolder in its tag. The list only hands back views of the same type.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.appstore_all_app_item_online_app, null);
				mOnLineAppViewHolder = new OnLineAppViewHolder(convertView, position);
				convertView.setTag(mOnLineAppViewHolder);
			} else {
				mOnLineAppViewHolder = (OnLineAppViewHolder) convertView.getTag();
			}
			// setAppBean rebinds the recycled holder to this row before refresh redraws it.
			mOnLineAppViewHolder.setAppBean(getItem(position), position);
			mOnLineAppViewHolder.refresh();
			break;
		}
		return convertView;
	}

	
	
	
	/**
	 * 打开应用
	 * @param packageName
	 */
	private void openApp(String packageName) {
	     PackageManager packageManager = mContext.get().getPackageManager();
	     // Uses the package's launcher intent. A package with no launchable activity returns null,
	     // and nothing is started.
	     Intent intent = packageManager.getLaunchIntentForPackage( packageName );
	     if (intent == null) {
	          return;
	     }
	     // The flags start the app in its own task and clear activities above an existing instance
	     // of it.
	     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
	               Intent.FLAG_ACTIVITY_CLEAR_TOP |
	               Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	     mContext.get().startActivity( intent );
	}
	
	/**
	 * 安装apk
	 * @param context
	 * @param path
	 * @param cachString
	 * @return
	 */
	public boolean installApk(Context context,String path,String cachString){
		// Returns false with no side effects when no file exists at path. Otherwise it starts the
		// system installer and returns true once the intent is sent, before any install result is
		// known.
		boolean isSuccess = true;
		File apkfile = new File(path);
		if (!apkfile.exists()) {
			isSuccess = false;
		}else{
			// The URI uses the authority <package>.fileprovider, so a FileProvider with that
			// authority must be declared. getUriForFile throws IllegalArgumentException for paths
			// outside its configured roots.
			String authority = context.getPackageName()+".fileprovider";
			Uri contentUri = FileProvider.getUriForFile(context,authority, apkfile);
			Intent i = new Intent(Intent.ACTION_VIEW);
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        i.setDataAndType(contentUri, "application/vnd.android.package-archive");
	        context.startActivity(i);
	        // cachString, in the moduleId|appCode|moduleName|icoUrl|version form, is appended to
	        // the cached apk summary with a ';' separator, and the change flag is set.
	        String temp = CacheUtil.getInstance().getAppData("appstore_apk_info");
			if (!TextUtils.isEmpty(temp)) {
				temp += ";" + cachString;
			} else {
				temp = cachString;
			}
			CacheUtil.getInstance().saveAppData("appstore_apk_info", temp);
			CacheUtil.getInstance().saveAppData("appstore_apk_info_change", "true");
	
		}
		return isSuccess;

	}
	
	
	/**
	 * 安装失败提示框
	 */
	private void showInstallFail(final DownloadTask downloadTask,
			String text) {
		// Confirming re-queues the same task through restoreDownload; cancelling only closes the
		// dialog.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				mContext.get());
		customBuilder
				.setTitle(R.string.base_dialog_notifyTitle)
				.setMessage(text)
				.setNegativeButton(R.string.base_label_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.base_label_sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								restoreDownload(downloadTask);
								dialog.dismiss();
							}
						});
		customBuilder.create().show();
	}

	/**
	 * Base holder for both layouts. It finds the shared header, icon and name views and draws them
	 * in refresh. Subclasses add their button logic after calling super.refresh.
	 */
	private class ViewHolder {
		public AppBean entity;
		public TextView appGroupTitleTv;
		public LinearLayout appGroupTitleLl;
		public ImageView itemAllappIcon;
		public TextView itemAllappName;
		public int position;

		private ViewHolder(View convertView, int position) {
			// The constructor binds to the row at position; setAppBean rebinds the holder later
			// when its view is reused.
			this.entity = oneLevelAppList.get(position);
			this.position = position;
			appGroupTitleLl = (LinearLayout) convertView
					.findViewById(R.id.app_group_title_ll);
			appGroupTitleTv = (TextView) convertView
					.findViewById(R.id.app_group_title_tv);
			itemAllappIcon = (ImageView) convertView
					.findViewById(R.id.item_allapp_icon);
			itemAllappName = (TextView) convertView
					.findViewById(R.id.item_allapp_name);
		}

		public void setAppBean(AppBean entity, int position) {
			this.entity = entity;
			this.position = position;
		}

		public void refresh() {
			if (position == 0) {// 第一条必须显示类型
				appGroupTitleLl.setVisibility(View.VISIBLE);
				appGroupTitleTv.setText(entity.appTypeName);
			} else { // 与前一条分类名相同，隐藏分类显示
				// Example: categories Office, Office, Tools give headers on rows 0 and 2. Row 1
				// matches row 0, so its header is hidden.
				if (!TextUtils.equals(entity.appTypeName,
						oneLevelAppList.get(position - 1).appTypeName)) {
					appGroupTitleLl.setVisibility(View.VISIBLE);
					appGroupTitleTv.setText(entity.appTypeName);

				} else {
					appGroupTitleLl.setVisibility(View.GONE);
				}
			}
			// The label shows moduleName, while searchApp filters on name.
			itemAllappName.setText(entity.moduleName);

			// The same fallback drawable appears for an empty URI, while loading and on failure.
			// Images are cached in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.appstore_app_loadfail)
					.showImageOnFail(R.drawable.appstore_app_loadfail)
					.showImageOnLoading(R.drawable.appstore_app_loadfail)
					.cacheInMemory(true).cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(entity.moduleIco,
					itemAllappIcon, options);
		}
	}

	/**
	 * 非apk类应用ViewHolder
	 *
	 */
	public class OnLineAppViewHolder extends ViewHolder {
		public Button itemAllappState;

		public OnLineAppViewHolder(View convertView, int position) {
			super(convertView, position);
			itemAllappState = (Button) convertView.findViewById(R.id.item_allapp_state);
		}

		@Override
		public void refresh() {
			super.refresh();
			
			// The follow button appears only when isDefaultAttion is the string false. status 1
			// means the row is followed, so the button offers cancel.
			if(entity.isDefaultAttion.equals("false")) {
				itemAllappState.setVisibility(View.VISIBLE);
				if (entity.status == 1) {
					itemAllappState.setText(R.string.appstore_label_cancel_attention);
				} else {
					itemAllappState.setText(R.string.appstore_label_attention);
				}
				// The click decides by the current label, not by status, so the label set by
				// success after a reply drives the next request.
				itemAllappState.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (TextUtils.equals(mContext.get().getString(R.string.appstore_label_attention),itemAllappState.getText().toString())) {
							// The row position and the button go in as args[0] and args[1];
							// success reads them back in that order to update the row.
							AppStoreNetWork.getInstance().sendRequest(new AttentionAppRequest(CacheUtil.getInstance().getUserName(), entity.moduleId+"", CacheUtil.getInstance().getToken()),AllAppAdapter.this,position,itemAllappState);
						} else {
							// The cancel request carries the user name and moduleId only.
							AppStoreNetWork.getInstance().sendRequest(new CancelAttentionAppRequest(CacheUtil.getInstance().getUserName(), entity.moduleId+""),AllAppAdapter.this,position,itemAllappState);
						}
					}
				});
			} else {
				itemAllappState.setVisibility(View.GONE);
			}
			
		}

	}
	
	
	/**
	 * 外部应用ViewHolder
	 *
	 */
	public class ApkViewHolder extends ViewHolder {
		public ProgressBar mProressBar;
		public TextView apkSizeTv;
		public Button mDownLoad ;
		public DownloadTask downloadTask;
		public String appCode;
		public ApkViewHolder(View convertView, int position) {
			super(convertView, position);
			
			mProressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			apkSizeTv = (TextView) convertView.findViewById(R.id.tvDownloadPerSize);
			mDownLoad = (Button) convertView.findViewById(R.id.btnDownload);
		}
		public void setAppBean(AppBean entity, int position) {
			this.entity = entity;
			this.position = position;
		}
		@Override
		public void refresh() {
			super.refresh();
			// appCode serves as the package name for the installed checks in refresh,
			// refreshProgress and the open click.
			appCode = entity.appCode;
			mProressBar.setVisibility(View.INVISIBLE);
			// The size line reads version / size, with FileUtil.getFolderSize formatting
			// entity.size.
			apkSizeTv.setText(mContext.get().getString(R.string.appstore_label_version)+entity.version+" / "+FileUtil.getFolderSize(entity.size));
			downloadTask = entity.downloadTask;
			// A null task, left when processData's lookup failed, is rebuilt with the same file
			// name, moduleName + version + .apk.
			if (downloadTask == null) {
				downloadTask = new DownloadTask(entity.installUrl);
				downloadTask.setId(entity.moduleId);
				downloadTask.setSaveDirPath(FileUtil.getApkDownloadPath());
				downloadTask.setFileName(entity.moduleName
						+ entity.version);
				downloadTask.setExt(".apk");
				downloadTask.setUrl(entity.installUrl);
				downloadTask.setId(entity.moduleId);
				downloadTask.setDownloadStatus(DownloadTask.STATUS_NEW);
			}
			// initListen must run before getListener, which returns the listener it creates. Each
			// refresh makes a new listener bound to this holder.
			initListen();
			downloadTask.removeDownloadListener(null);
			downloadTask.addDownloadListener(getListener());
			
			// A task at status STATUS_DOWNLOADING is resumed in the manager every time the row is refreshed.
			if(downloadTask.getDownloadStatus() == DownloadTask.STATUS_DOWNLOADING){
				mDownloadManager.resume(downloadTask.getId());
			}
			// refreshProgress first sets the label from the task status. The checks below may then
			// overwrite it for installed apps or for apks already on disk.
			refreshProgress();
			
			if (PackageUtils.isInstalled(mContext.get(),appCode)) { //已安装
				mProressBar.setVisibility(View.GONE);
				
				
				if (entity.needUpdate) {//需要升级
					mDownLoad.setText(R.string.appstore_label_upgrade_app);
				} else {
					mDownLoad.setText(R.string.appstore_label_open_app);
					// An installed app with no update is forced to status STATUS_COMPLETED, so a click goes down
					// the open path.
					downloadTask.setDownloadStatus(DownloadTask.STATUS_COMPLETED);
				}
			} else {
				// An apk file already in the download folder counts as downloaded. The task is
				// marked completed and the button offers install.
				File file = new File(FileUtil.getApkDownloadPath()
						+ entity.moduleName + entity.version
						+ ".apk");
				if (file.exists()) {
					mProressBar.setVisibility(View.GONE);
					mDownLoad.setText(R.string.appstore_label_install_app);
					downloadTask.setDownloadStatus(DownloadTask.STATUS_COMPLETED);
				}
			}
			
			mDownLoad.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Click actions by status: QUEUE/WAIT cancel; PREPARE/DOWNLOADING cancel and reset to
					// NEW with zero progress; ERROR, CANCEL and unknown statuses re-queue through
					// restoreDownload; COMPLETED acts on the button label.
					switch (downloadTask.getDownloadStatus()) {
					case DownloadTask.STATUS_QUEUE:
					case DownloadTask.STATUS_WAIT:
						mDownloadManager.cancel(downloadTask);
						refreshProgress();
						break;
					case DownloadTask.STATUS_PREPARE:
					case DownloadTask.STATUS_DOWNLOADING:
						mDownLoad
								.setText(R.string.util_label_download_continue);
						mDownloadManager.cancel(downloadTask);
						downloadTask.setCompletedSize(0);
						downloadTask.setDownloadStatus(DownloadTask.STATUS_NEW);
						refreshProgress();
						break;
					case DownloadTask.STATUS_ERROR:
						restoreDownload(downloadTask);
						refreshProgress();
						break;
					case DownloadTask.STATUS_COMPLETED:
						// At STATUS_COMPLETED the action depends on the label text set by refresh or
						// refreshProgress: install, open, or otherwise re-download.
						if (((Button) v).getText()
								.equals(mContext.get().getString(
										R.string.appstore_label_install_app))) {// 安装
							
							// Uses the same moduleId|appCode|moduleName|icoUrl|version form as
							// processData's entries, so the cached summary keeps one format.
							String temp = entity.moduleId + "|" + entity.appCode
									+ "|" + entity.moduleName + "|" + entity.icoUrl + "|" + entity.version;

							boolean flag = installApk(
									mContext.get(),
									FileUtil.getApkDownloadPath()
											+ entity.moduleName
											+ entity.version + ".apk",
											temp);
							// Once the installer starts, the saved download record for the module
							// is removed. A missing file instead opens a dialog offering to
							// download again.
							if (flag) {
								try {
									mDownloadManager
											.deleteDownloadDBEntity(entity.moduleId);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								showInstallFail(
										downloadTask,
										mContext.get()
												.getString(
														R.string.appstore_dialog_app_file_not_exist));
							}

						} else if (((Button) v).getText()
								.equals(mContext.get().getString(
										R.string.appstore_label_open_app))) { // 打开
							// Checked again at click time, because the app may have been
							// uninstalled after the label was drawn.
							if (PackageUtils.isInstalled(mContext.get(),appCode)) {
								openApp(entity.appCode);
								try {
									mDownloadManager.deleteDownloadDBEntity(entity.moduleId);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								showInstallFail(downloadTask,
										mContext.get().getString(R.string.appstore_dialog_app_has_uninstall));
							}
						} else {
							// Any other label at STATUS_COMPLETED, such as upgrade or downloading,
							// starts a new download.
							restoreDownload(downloadTask);
						}
						break;
					case DownloadTask.STATUS_CANCEL:
						mDownLoad.setText(R.string.util_label_download_paused);
						restoreDownload(downloadTask);
						refreshProgress();
						break;
					default:
						restoreDownload(downloadTask);
						refreshProgress();
						break;
					}
				}
			});
		}
		public void refreshProgress() {
			// Progress uses a 0..10000 scale: 512 of 2048 completed gives 2500. A zero total size
			// shows 0 and avoids dividing by zero.
			if (downloadTask.getToolSize() != 0) {
				int size = (int) (downloadTask.getCompletedSize() * 10000 / downloadTask.getToolSize());
				mProressBar.setProgress(size);
			} else {
				mProressBar.setProgress(0);
			}
			
			// The label follows the status. For COMPLETED and unlisted statuses, the installed
			// version and the apk file on disk choose between open, install, upgrade and
			// downloading.
			switch (downloadTask.getDownloadStatus()) {
			case DownloadTask.STATUS_QUEUE:
			case DownloadTask.STATUS_WAIT:
				mDownLoad.setText(R.string.util_label_download_waiting);
				break;
			case DownloadTask.STATUS_PREPARE:
			case DownloadTask.STATUS_DOWNLOADING:
				mDownLoad.setText(R.string.util_label_download_cancel);
				mProressBar.setVisibility(View.VISIBLE);
				break;
			case DownloadTask.STATUS_ERROR:
				mDownLoad.setText(R.string.util_label_download_retry);
				break;
			case DownloadTask.STATUS_COMPLETED:
				mProressBar.setVisibility(View.GONE);
					if (PackageUtils.isInstalled(mContext.get(),appCode)) {
						// Example: installed version 2.0 with catalog 2.0 shows open. Installed
						// 1.0 with catalog 2.0 shows install only when moduleName + 2.0 + .apk
						// exists.
						if (TextUtils.equals(PackageUtils.getVersionName(mContext.get(),
								appCode), entity.version)) {
							mDownLoad
									.setText(R.string.appstore_label_open_app);
						} else {
							File file = new File(FileUtil.getApkDownloadPath()
									+ entity.moduleName + entity.version
									+ ".apk");
							if (file.exists()) {
								mDownLoad
										.setText(R.string.appstore_label_install_app);
							} else {
								mDownLoad
										.setText(R.string.util_label_download_downloading);
							}
						}
					} else {
						File file = new File(FileUtil.getApkDownloadPath()
								+ entity.moduleName + entity.version + ".apk");
						if (file.exists()) {
							mDownLoad
									.setText(R.string.appstore_label_install_app);
							downloadTask.setDownloadStatus(DownloadTask.STATUS_COMPLETED);
						} else {
							mDownLoad
									.setText(R.string.util_label_download_downloading);
						}
					}
				break;
			case DownloadTask.STATUS_CANCEL:
				mDownLoad.setText(R.string.util_label_download_downloading);
				// Refreshing a row at STATUS_CANCEL cancels its task in the manager.
				mDownloadManager.cancel(downloadTask);
				mProressBar.setVisibility(View.GONE);
				break;
			default:
				mProressBar.setVisibility(View.GONE);
					// For unlisted statuses, an installed app whose version matches is moved to
					// STATUS_COMPLETED. A mismatch shows upgrade.
					if (PackageUtils.isInstalled(mContext.get(), appCode)) {
						mProressBar.setVisibility(View.GONE);
						if (TextUtils.equals(PackageUtils.getVersionName(mContext.get(),
								appCode), entity.version)) {
							mDownLoad
									.setText(R.string.appstore_label_open_app);
							downloadTask.setDownloadStatus(DownloadTask.STATUS_COMPLETED);
						
						} else {
							mDownLoad
									.setText(R.string.appstore_label_upgrade_app);
						}
					} else {
						File file = new File(FileUtil.getApkDownloadPath()
								+ entity.moduleName + entity.version + ".apk");
						if (file.exists()) {
							mProressBar.setVisibility(View.GONE);
							mDownLoad
									.setText(R.string.appstore_label_install_app);
							downloadTask.setDownloadStatus(DownloadTask.STATUS_COMPLETED);
						} else {
							mDownLoad
									.setText(R.string.util_label_download_downloading);
						}
					}
				break;
			}
		}
		/**
		 * Replaced on each refresh by initListen; getListener hands it to the task.
		 */
		public DownloadTaskListener listener;
		private void initListen() {
			listener = new DownloadTaskListener() {

				@Override
				public void onStart(final DownloadTask dt) {
					// Each callback adopts the task it reports and posts the redraw to the UI
					// thread. The context is the hosting activity (AllAppActivity or ICAppStoreSearchActivity).
					downloadTask = dt;
					// When the context has been cleared, the redraw is skipped but the task is
					// still adopted.
					if (mContext.get() != null) {
						((Activity) mContext.get()).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										refreshProgress();
									}
								});
					}
				}

				@Override
				public void onPause(final DownloadTask dt) {
					downloadTask = dt;
					if (mContext.get() != null) {
						((Activity) mContext.get()).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										refreshProgress();
									}
								});
					}
				}

				@Override
				public void onCompleted(final DownloadTask dt) {
					// After the redraw, onCompleted also passes this row's position and task to
					// mDownloadAdapterOperater when it is non-null.
					downloadTask = dt;
					if (mContext.get() != null) {
						((Activity) mContext.get()).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										refreshProgress();
										if (mDownloadAdapterOperater != null) {
											mDownloadAdapterOperater.downloadFinish(position, downloadTask);
										}
									}
								});
					}
				}

				@Override
				public void onDownloading(final DownloadTask dt) {
					downloadTask = dt;
					if (mContext.get() != null) {
						((Activity) mContext.get()).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										refreshProgress();
									}
								});
					}
				}

				@Override
				public void onError(final DownloadTask dt, int errorCode) {
					downloadTask = dt;
					if (mContext.get() != null) {
						((Activity) mContext.get()).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										refreshProgress();
									}
								});
					}
				}

				@Override
				public void onCancel(final DownloadTask dt) {
					downloadTask = dt;
					if (mContext.get() != null) {
						((Activity) mContext.get()).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										refreshProgress();
									}
								});
					}
				}

				@Override
				public void onPrepare(DownloadTask dt) {
					downloadTask = dt;
					if (mContext.get() != null) {
						((Activity) mContext.get()).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										refreshProgress();
									}
								});
					}
				}

			};
		}
		public DownloadTaskListener getListener() {
			return listener;
		}
		private void setListener(DownloadTaskListener listener) {
			this.listener = listener;
		}
	}
	
	@Override
	public void success(final String responseString, Response response, final Object... args) {
		try {
			((Activity)mContext.get()).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject(responseString);
						// json.get throws JSONException when code is missing; the inner catch logs
						// it and nothing changes.
						if(json.get("code") != null && TextUtils.equals("1000", json.getString("code"))) {
							//请求成功
							Button mOperateBtn = null;
							int position = 0;
							// args arrive as sent from OnLineAppViewHolder: position first, then
							// the button.
							if(args.length != 0) {
								mOperateBtn = (Button) args[1];
								position = (int) args[0];
							}
							// The request tag is compared with each request class's simple name.
							if(response.request().tag().equals(AttentionAppRequest.class.getSimpleName())) {
								mOperateBtn.setText(R.string.appstore_label_cancel_attention);
								// status 1 marks the row followed, matching the check in
								// OnLineAppViewHolder.refresh, and the module's stored status is
								// set to true.
								oneLevelAppList.get(position).status = 1;
								ICAppStoreDbUtil.getInstance().updateModuleStauts(oneLevelAppList.get(position).moduleId+"", true);
							} else if(response.request().tag().equals(CancelAttentionAppRequest.class.getSimpleName())) {
								mOperateBtn.setText(R.string.appstore_label_attention);
								oneLevelAppList.get(position).status = 0;
								ICAppStoreDbUtil.getInstance().updateModuleStauts(oneLevelAppList.get(position).moduleId+"", false);
							}
							
						} else {
							
							// Any other code shows a request-failed toast and leaves the row
							// unchanged.
							DialogUtil.showToast(mContext.get(), mContext.get().getString(R.string.base_toast_request_fail));
						}
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void fail(int errorCode, String message, Object... args) {
		try {
			((Activity)mContext.get()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtil.getInstance().cancelProgressDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void restoreDownload(final DownloadTask download) {
		// The task is cancelled first. It is re-queued at STATUS_QUEUE only when the manager holds at
		// most two current tasks; otherwise only a toast is shown.
		mDownloadManager.cancel(download);
		// Example: with three current tasks the check 3 > 2 shows the limit toast, and the
		// cancelled task is not queued again.
		if(mDownloadManager.getCurrentTaskList().size()> 2){
			Toast.makeText(mContext.get(), R.string.appstore_label_download_task_num, Toast.LENGTH_SHORT).show();
		} else {
			download.setDownloadStatus(DownloadTask.STATUS_QUEUE);
			mDownloadManager.addDownloadTask(download);
		} 
	}

	private void resumeDownload(final DownloadTask download) {
		mDownloadManager.resume(download.getId());
	}

	/**
	 * Receives the row position and its finished task, called from onCompleted on the UI thread.
	 */
	public interface DownloadAdapterOperater {
		public void downloadFinish(int position,DownloadTask download);
	}
	
	/**
	 * Undoes both addObserver calls from the constructor, for the same two request classes.
	 */
	public void onDestroy() {
		NetWorkObserver.getInstance().removeObserver(this, CancelAttentionAppRequest.class);
		NetWorkObserver.getInstance().removeObserver(this, AttentionAppRequest.class);
	}
}
