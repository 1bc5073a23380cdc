/*
 * Applies server responses to the local app store cache and database, choosing the action by the
 * request's class. For an app list, the MD5 of the body is compared with the stored hash, and the
 * body is always parsed; the database is rewritten and moduletbl observers notified only when the
 * data is new or no concerned modules are stored. For message and attention requests, one module's
 * flag is set from the request's module id. Exceptions are caught and printed, so callers never
 * see them.
 */
package com.velnevik.icolleague2.cmp.appstore.service.core;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AllAppListBean;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AppBean;
import com.velnevik.icolleague2.cmp.appstore.service.bean.ModuleBean;
import com.velnevik.icolleague2.cmp.appstore.service.request.AppListRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.AttentionAppRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.CancelAttentionAppRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.ReceiveLightAppMessageRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.RefuseLightAppMessageRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppStoreDBObserver;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.StringMd5Util;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetWorkProcesser {
	private static NetWorkProcesser instance;

	private NetWorkProcesser() {}

	public static synchronized NetWorkProcesser getInstance() {
		if (instance == null) {
			instance = new NetWorkProcesser();
		}
		return instance;
	}

	/**
	 * 对网络回来的数据进行处理
	 *
	 * @param request
	 * @param responseString
	 */
	public void process(NetWorkRequest request, String responseString) {
		// A null body does nothing.
		if (responseString != null) {
			try {
				if (request instanceof AppListRequest) {
					// Any body containing the substring "success" counts as a valid list; other
					// bodies leave the cache and database untouched.
					if (responseString.contains("success")) {
						boolean change = true;
						// Skips the rewrite only when the hash matches and concerned modules
						// already exist, so an empty table is refilled even from an unchanged
						// response.
						if ((TextUtils.equals(StringMd5Util.md5(responseString), CacheUtil.getInstance().getAttentionAppList())
								&& ICAppStoreDbUtil.getInstance().queryAllConcernedModules().size() > 0)) {
							//模块一致则不更新
							change = false;
						} else {
							// Stores the new hash so that a later identical response skips the
							// rewrite, and sets the ic_appinfo_list_change marker to "true".
							CacheUtil.getInstance().setAttentionAppList(StringMd5Util.md5(responseString));
							CacheUtil.getInstance().saveAppData("ic_appinfo_list_change", "true");
						}
						// Called even when unchanged, so the installed-apk summary is saved again
						// on every valid list.
						updateAppStoreData(responseString, change);
					}
				} else if (request instanceof ReceiveLightAppMessageRequest) {
					ReceiveLightAppMessageRequest receiveLightAppMessageRequest = (ReceiveLightAppMessageRequest) request;
					// The flag is set whatever the body says; only a null body or an exception
					// stops it.
					ICAppStoreDbUtil.getInstance().updateModuleIsReceiveMsg(receiveLightAppMessageRequest.getModuleId(), true);

				} else if (request instanceof RefuseLightAppMessageRequest) {
					RefuseLightAppMessageRequest refuseLightAppMessageRequest = (RefuseLightAppMessageRequest) request;
					ICAppStoreDbUtil.getInstance().updateModuleIsReceiveMsg(refuseLightAppMessageRequest.getModuleId(), false);

				} else if (request instanceof AttentionAppRequest) {
					AttentionAppRequest attentionAppRequest = (AttentionAppRequest) request;
					// Attention sets the module's status to true, and cancelling sets it to false.
					ICAppStoreDbUtil.getInstance().updateModuleStauts(attentionAppRequest.getModuleId(), true);
				} else if (request instanceof CancelAttentionAppRequest) {
					CancelAttentionAppRequest cancelAttentionAppRequest = (CancelAttentionAppRequest) request;
					ICAppStoreDbUtil.getInstance().updateModuleStauts(cancelAttentionAppRequest.getModuleId(), false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Synchronized on the singleton, so overlapping list responses are parsed and stored one at a
	 * time.
	 */
	private synchronized void updateAppStoreData(String responseString, boolean change) {
		AllAppListBean attentionAppList = new Gson().fromJson(responseString, AllAppListBean.class);
		List<AllAppListBean.CategoryListEntity> appTypeInfos = new ArrayList<>();
		List<AppBean> mInfos = new ArrayList<>();
		List<ModuleBean> mModuleBeans = new ArrayList<>();
		Map<String,AppBean> infoKeyMap = new HashMap<>();
		Map<String,ModuleBean> moduleKeyMap = new HashMap<>();
		StringBuffer sb  =new StringBuffer();

		List<AllAppListBean.CategoryListEntity> datas;
		// A list URL ending in getAppList-v1.do puts the categories under data; any other URL puts
		// them under categoryList.
		if(ConfigUtil.getInst().getApplist().endsWith("getAppList-v1.do")){
			datas = attentionAppList.data;
		}else {
			datas = attentionAppList.categoryList;
		}

		// With no categories, every list stays empty, and an empty summary and empty lists are
		// still passed on.
		if (datas != null) {
			for(AllAppListBean.CategoryListEntity app:datas){
				appTypeInfos.add(app);
				// Each category needs a non-null oneLevelAppList, because a null one throws and
				// the exception caught in process ends the whole update.
				for(AllAppListBean.CategoryListEntity.OneLevelAppListEntity oneLevelAppListEntity:app.oneLevelAppList){
					// Only entries with appType 1 for which PackageUtils.isInstalled returns true
					// for the appCode go into the summary, as
					// moduleId|appCode|moduleName|appIco|version followed by ';'.
					if(oneLevelAppListEntity.appType == 1 &&
							PackageUtils.isInstalled(ICContext.getInstance().getAndroidContext(),oneLevelAppListEntity.appCode)){
						sb.append(oneLevelAppListEntity.moduleId+"|"+
											oneLevelAppListEntity.appCode+"|"+
											oneLevelAppListEntity.moduleName+"|"+
											oneLevelAppListEntity.appIco +"|"+
											oneLevelAppListEntity.version+";");
					}
					StringBuffer stringBuffer = new StringBuffer();
					if (oneLevelAppListEntity.gatewayKeywords != null) {
						// Joins keywords with no trailing separator: ["a","b"] gives "a;b", and a
						// null or empty array gives "".
						for (int i = 0; i < oneLevelAppListEntity.gatewayKeywords.length; i++) {
							if (i == oneLevelAppListEntity.gatewayKeywords.length - 1) {
								stringBuffer.append(oneLevelAppListEntity.gatewayKeywords[i]);
							} else {
								stringBuffer.append(oneLevelAppListEntity.gatewayKeywords[i] + ";");
							}
						}
					}

					AppBean info = new AppBean();
					info.appTypeName = app.name;
					info.appCode = oneLevelAppListEntity.appCode;
					info.appType = oneLevelAppListEntity.appType;
					// The app icon is taken from moduleIco, not appIco.
					info.icoUrl = oneLevelAppListEntity.moduleIco;
					info.installUrl = oneLevelAppListEntity.installUrl;
					info.name = oneLevelAppListEntity.appName;//应用名称
					info.clientAppVersion = oneLevelAppListEntity.clientAppVersion;
					info.version = oneLevelAppListEntity.version; //版本号
					info.publishTime = oneLevelAppListEntity.publishTime; //更新时间
					info.isReceiveMsg = oneLevelAppListEntity.isReceiveMsg;
					info.moduleCode = oneLevelAppListEntity.moduleCode;
					info.moduleIco = oneLevelAppListEntity.moduleIco;
					info.moduleName = oneLevelAppListEntity.moduleName;
					// The int id becomes text, so 12 becomes "12", and this text is the key used
					// to remove duplicate modules.
					info.moduleId = "" + oneLevelAppListEntity.moduleId;
					info.size = oneLevelAppListEntity.size;
					info.gatewayKeywords = stringBuffer.toString();
					ModuleBean moduleBean = new ModuleBean();
					moduleBean.id = "" + oneLevelAppListEntity.moduleId;
					// code stays null when moduleCode is null or empty.
					if(!TextUtils.isEmpty(oneLevelAppListEntity.moduleCode)){
						moduleBean.code = oneLevelAppListEntity.moduleCode;
					}
					moduleBean.ico = oneLevelAppListEntity.moduleIco;
					moduleBean.name = oneLevelAppListEntity.moduleName;
					moduleBean.installUrl = oneLevelAppListEntity.installUrl;
					moduleBean.isReceiveMsg = "" + oneLevelAppListEntity.isReceiveMsg;
					moduleBean.status = "" + oneLevelAppListEntity.status;
					// Concatenation turns a null appCode into the text "null".
					moduleBean.appCode = "" + oneLevelAppListEntity.appCode;
					moduleBean.appType = oneLevelAppListEntity.appType;
					moduleBean.isDefaultAttion = oneLevelAppListEntity.isDefaultAttion;
					moduleBean.version = oneLevelAppListEntity.version;
					moduleBean.gatewayKeywords = stringBuffer.toString();

					// The first occurrence wins: an app listed in two categories keeps the first
					// category's name, and a module id seen again is dropped.
					if(infoKeyMap.get(info.appCode) == null){
						mInfos.add(info);
						infoKeyMap.put(info.appCode,info);
					}
					if(moduleKeyMap.get(moduleBean.id) == null){
						moduleKeyMap.put(moduleBean.id, moduleBean);
						mModuleBeans.add(moduleBean);
					}
				}
			}
		}
		// Removes the final ';', so "1|a|M|i|2;" becomes "1|a|M|i|2".
		if (sb.length()>0) {
            sb.deleteCharAt(sb.length()-1);
        }
        // Saved whether or not the data changed.
        CacheUtil.getInstance().saveAppData("appstore_apk_info",sb.toString());

        if(change){
			//数据更新
			ICAppStoreDbUtil.getInstance().insertAppStoreInfos(appTypeInfos, mModuleBeans, mInfos);
			// Observers of moduletbl are notified only after the insert call returns.
			AppStoreDBObserver.getInstance().notifyObserver("moduletbl");
		}
	}
}
