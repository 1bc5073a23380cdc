/*
 * Records how long app functions take and sends the records to a server in batches, storing them
 * as JSON in one SharedPreferences file under two keys: a main buffer of new entries and a "_temp"
 * buffer of entries waiting to be acknowledged. addFuntionLog reads the whole main list, appends
 * one entry and writes it back. Once the list holds UPLOADNUM or more entries and the user is
 * logged in, it hands the batch to uploadFuntionLog. Both upload paths empty the main buffer,
 * merge in any earlier temp entries and save the merged JSON to temp before sending. Temp is
 * emptied only when the server replies with code "1000". The string overload of addFuntionLog and
 * uploadPerformanceLog do nothing unless app data "ic_action_log_open" equals "1".
 */
package com.velnevik.icolleague2.actionlog.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.velnevik.icolleague2.actionlog.bean.ICFuntionBean;
import com.velnevik.icolleague2.actionlog.bean.ICFuntionLogBean;
import com.velnevik.icolleague2.actionlog.request.ICPerformanceLogRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @Description: 性能埋点工具类
 */
public class ICPerformanceLogUtil{
	
	/**
	 * Name of the SharedPreferences file that holds both the main buffer and the temp buffer.
	 */
	public final static String CRRC_USER_LOG="iColleague2_unclear_cache.jq";
	/**
	 * Key of the main buffer; the temp buffer uses this key with "_temp" appended.
	 */
	public final static String PERFORMANCE_LOG="performance_log";
	
	private static ICPerformanceLogUtil instance;
	

	/**
	 * Entry count at which addFuntionLog starts an upload; the check is >=, so a backlog kept
	 * while logged out uploads on the next add.
	 */
	public final static int UPLOADNUM = 10;
	
	protected Context context;
	/**
	 * Sets the context again from ICContext on every call, not only when the instance is first
	 * created.
	 */
	public synchronized static ICPerformanceLogUtil getInstance() {
		if (instance == null) {
			instance = new ICPerformanceLogUtil();
		}
		instance.init(ICContext.getInstance().getAndroidContext());
		return instance;
	}

	protected ICPerformanceLogUtil() {
		
	}

	public void init(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * @Description: 从缓存中取出性能埋点数据
	 * @return List<ICFuntionBean>
	 */
	public List<ICFuntionBean> getICPerformanceList() {

		// Returns null when nothing is stored, when Gson fails to parse (the inner catch prints
		// the error and the bean stays null), or when any other exception occurs, such as a null
		// context; otherwise it returns the bean's data list, which can itself be null.
		try {
			ICFuntionLogBean functionLogBean = null;
			SharedPreferences sp = context.getSharedPreferences(
					CRRC_USER_LOG, Context.MODE_PRIVATE);
			String strJson = sp.getString(PERFORMANCE_LOG, "");

			try {
				if (TextUtils.isEmpty(strJson)) {
					return null;
				} else {
					Gson gson = new Gson();
					functionLogBean = gson.fromJson(strJson,
							ICFuntionLogBean.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (functionLogBean != null) {
				return functionLogBean.data;
			}
		} catch (Exception e) {
			return null;
		}

		return null;

	}
	
	/**
	 * 
	 * @Description: 从临时缓存中取出性能埋点数据
	 * @return List<ICFuntionBean>
	 */
	public List<ICFuntionBean> getICTempPerformanceList() {

		// Same as getICPerformanceList but reads the "_temp" key, which holds batches sent but not
		// yet acknowledged.
		try {
			ICFuntionLogBean functionLogBean = null;
			SharedPreferences sp = context.getSharedPreferences(
					CRRC_USER_LOG, Context.MODE_PRIVATE);
			String strJson = sp.getString(PERFORMANCE_LOG+"_temp", "");

			try {
				if (TextUtils.isEmpty(strJson)) {
					return null;
				} else {
					Gson gson = new Gson();
					functionLogBean = gson.fromJson(strJson,
							ICFuntionLogBean.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (functionLogBean != null) {
				return functionLogBean.data;
			}
		} catch (Exception e) {
			return null;
		}

		return null;

	}

	/**
	 * 
	 * @Description: 保存性能埋点数据到SharedPreferences
	 * @param actionStr
	 */
	public void saveICPerformanceLog(String actionStr) {
		try {
			SharedPreferences sp = context.getSharedPreferences(CRRC_USER_LOG, Context.MODE_PRIVATE);
			// commit() writes synchronously; saving "" empties the buffer, because the getters
			// treat an empty string as no data.
			sp.edit().putString(PERFORMANCE_LOG, actionStr).commit();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns the raw stored JSON, or "" if reading throws.
	 */
	public String getPerformanceLog(){
		try {
			SharedPreferences sp = context.getSharedPreferences(CRRC_USER_LOG, Context.MODE_PRIVATE);
			return sp.getString(PERFORMANCE_LOG, "");
		}catch(Exception e){
			
		}
		return "";
	}
	
	/**
	 * 
	 * @Description: 保存待上传的性能埋点数据到SharedPreferences
	 * @param actionStr
	 */
	public void saveICTempPerformanceLog(String actionStr) {
		try {
			SharedPreferences sp = context.getSharedPreferences(CRRC_USER_LOG, Context.MODE_PRIVATE);
			sp.edit().putString(PERFORMANCE_LOG+"_temp", actionStr).commit();
		} catch (Exception e) {
		}
	}
	
	public String getICTempPerformanceLog(){
		try {
			SharedPreferences sp = context.getSharedPreferences(CRRC_USER_LOG, Context.MODE_PRIVATE);
			return sp.getString(PERFORMANCE_LOG+"_temp", "");
		}catch(Exception e){
			
		}
		return "";
	}
	
	
	/**
	 * 
	 * @Description: 增加功能耗时记录
	 * @param funcCode
	 * @param startTime
	 * @param endTime
	 */
	public void addFuntionLog(String funcCode, long startTime, long endTime) {
		// Recording is switched off unless this app flag is exactly "1"; a missing value also
		// turns it off.
		String actionOpen = CacheUtil.getInstance().getAppData("ic_action_log_open");
		if (!TextUtils.equals(actionOpen, "1")) {
			return;
		}
		
		// Entries without a function code are dropped.
		if(TextUtils.isEmpty(funcCode)){
			return ;
		}

		ICFuntionBean bean = new ICFuntionBean(funcCode, startTime, endTime);
		addFuntionLog(bean);
	}
	
    /**
     * Not gated by the "ic_action_log_open" flag. Each call re-serializes the whole list. Example:
     * 9 stored entries plus this one give 10 >= UPLOADNUM, so a logged-in user triggers an upload.
     */
    public void addFuntionLog(ICFuntionBean bean){
		List<ICFuntionBean> datas = getICPerformanceList();
		if (datas == null) {
			datas = new ArrayList<ICFuntionBean>();
		}
		datas.add(bean);
		ICFuntionLogBean logBean = new ICFuntionLogBean();
		// The device id is stamped again on every save, not kept from the stored JSON.
		logBean.deviteId = DeviceUtils.getIMEI();
		logBean.data = datas;
		String content = new Gson().toJson(logBean);
		saveICPerformanceLog(content);
		// 缓存的记录数达到UPLOADNUM时上传
		if (datas.size() >= UPLOADNUM && CacheUtil.getInstance().isLogin()) {
			uploadFuntionLog(datas, content);
		}
	}

	
	
	//上传埋点数据，并带上临时缓存中未上传成功的数据
	public void uploadFuntionLog(List<ICFuntionBean> datas, String strLog){
		try {
			// The main buffer is emptied first, so entries added from here on start a new batch;
			// this batch now lives only in strLog and, after the next step, in temp.
			saveICPerformanceLog("");
			
			List<ICFuntionBean> lastActions = getICTempPerformanceList();
			// Unacknowledged entries go in front so the oldest come first, and strLog is rebuilt
			// from the merged list. Example: 3 in temp plus a batch of 10 gives a payload of 13.
			if(lastActions!=null&&lastActions!=null&&lastActions.size()>0){
				datas.addAll(0, lastActions);
				ICFuntionLogBean bean = new ICFuntionLogBean();
				bean.deviteId = DeviceUtils.getIMEI();
				bean.data = datas;
				Gson gson = new Gson();
				strLog = gson.toJson(bean);
			}
			// Temp is written before the network and login checks, so when the device is offline
			// or the user is logged out the batch stays in temp for a later upload.
			saveICTempPerformanceLog(strLog);
			
			if (TextUtils.isEmpty(strLog) || context == null) {
				return;
			}

			boolean isNetworkConnected = NetWorkUtil.isNetworkConnected(context);
			if (!isNetworkConnected) {
				return;
			}

			boolean isLogin = CacheUtil.getInstance().isLogin();
			//没有登录不上传数据
			if (!isLogin) {
				return;
			}
			
			// 取消之前的请求
			ICHttpClient.getInstance().cancelRequestByUrl(
					ConfigUtil.getInst().getPerformanceLog());
			// The payload already includes the temp contents, so a newer request covers anything
			// still pending from the one whose cancellation was just requested.
			NetWork.getInstance().sendRequest(new ICPerformanceLogRequest(strLog), new NetWorkCallback() {

				@Override
				public void success(String responseString, Response response,
						Object... args) {
					try {
						JSONObject obj = new JSONObject(responseString);
						String code = obj.getString("code");
						// Only code "1000" clears temp; any other code, a JSON error or the fail
						// callback leaves the batch to be sent again with the next upload.
						if (TextUtils.equals(code, "1000")) {
							ICPerformanceLogUtil.this.saveICTempPerformanceLog("");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void fail(int code, String message, Object... args) {
					Log.i("crrc_tag", "fail"+message);
				}
			});
		} catch (Exception e) {

		}
	}
	
	

	/**
	 * 
	 * @Description: 上传埋点数据
	 */
	public void uploadPerformanceLog() {
		// Sends whatever is buffered, whatever the count, unlike the threshold path in
		// addFuntionLog.
		try {
			String actionOpen = CacheUtil.getInstance().getAppData("ic_action_log_open");

			if (!TextUtils.equals(actionOpen, "1")) {
				return;
			}
			List<ICFuntionBean> datas = getICPerformanceList();
			if (datas == null) {
				datas = new ArrayList<ICFuntionBean>();
			}
			
			String strLog = "";
			List<ICFuntionBean> lastActions = getICTempPerformanceList();
			if(lastActions!=null&&lastActions.size()>0){
				// Temp entries are placed first, as in uploadFuntionLog.
				datas.addAll(0, lastActions);
			}
			// When both buffers are empty, strLog stays "", temp is left untouched, and the check
			// below returns without a request.
			if(datas.size()>0){
				ICFuntionLogBean bean = new ICFuntionLogBean();
				bean.deviteId = DeviceUtils.getIMEI();
				bean.data = datas;
				Gson gson = new Gson();
				strLog = gson.toJson(bean);
				saveICTempPerformanceLog(strLog);
			}
			
			// The main buffer is emptied only after its entries have been copied into temp, so
			// they remain in storage for a retry.
			saveICPerformanceLog("");
			
			if (TextUtils.isEmpty(strLog) || context == null) {
				return;
			}
			
			boolean isNetworkConnected = NetWorkUtil.isNetworkConnected(context);
			if (!isNetworkConnected) {
				return;
			}

			boolean isLogin = CacheUtil.getInstance().isLogin();
			//没有登录不上传数据
			if (!isLogin) {
				return;
			}
			
			// 取消之前的请求
			ICHttpClient.getInstance().cancelRequestByUrl(
					ConfigUtil.getInst().getPerformanceLog());
			NetWork.getInstance().sendRequest(new ICPerformanceLogRequest(strLog), new NetWorkCallback() {

				@Override
				public void success(String responseString, Response response,
						Object... args) {
					Log.i("crrc_tag", "success"+responseString);
					try {
						JSONObject obj = new JSONObject(responseString);
						String code = obj.getString("code");
						// As in uploadFuntionLog, temp is cleared only on code "1000".
						if (TextUtils.equals(code, "1000")) {
							ICPerformanceLogUtil.this.saveICTempPerformanceLog("");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void fail(int code, String message, Object... args) {
					Log.i("crrc_tag", "fail"+message);
				}
			});
		} catch (Exception e) {

		}
	}
}
