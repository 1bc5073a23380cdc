/*
 * Shows a pull-to-refresh list of bidding sessions from busi/competitiveList.do, filtered by three
 * tabs that set the jjms and isFx query values. A server clock runs beside it: getSysdate loads
 * server time into webGetDate, then mHandler message 2 advances and shows it every second and
 * message 1 resyncs it every 10 seconds. Local broadcasts either patch one entry of mDataList with
 * a live price or switch the tab, and a network-change listener reloads after reconnection.
 * Adapter callbacks quit a session, withdraw an order, or open one of five bidding activities, and
 * returning with the "reflush" extra reloads the list. Listeners are registered in initData and
 * removed in onDestroy.
 */
package com.velnevik.icolleague2.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.bean.HallJjListBean;
import com.velnevik.icolleague2.common.activity.JJFxJJActivity;
import com.velnevik.icolleague2.common.activity.JJGKZJActivity;
import com.velnevik.icolleague2.common.activity.JJGKZJJQActivity;
import com.velnevik.icolleague2.common.activity.JJZYBJActivity;
import com.velnevik.icolleague2.common.activity.JJZYBJJQActivity;
import com.velnevik.icolleague2.common.adapter.HallFragmentAdapter;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.util.XhbNetCheckReceiver;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomDialog;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XhbHallFragment extends BaseFragment
{
	private String TAG = XhbHallFragment.class.getSimpleName();

	private PullToRefreshListView mListview;
	private TextView emptyTips;

	private RelativeLayout tabAll;
	private RelativeLayout tabJxz;
	private RelativeLayout tabYwc;

	private TextView tabAllTv;
	private TextView tabJxzTv;
	private TextView tabYwcTv;

	private TextView tabAllLine;
	private TextView tabJxzLine;
	private TextView tabYwcLine;

	private HallFragmentAdapter mAdapter;
	/**
	 * Shared by the full reload (getCompetitiveList clears and refills it) and by broadcast
	 * patches (initBroadcastData edits entries in place); both then hand it to the adapter through
	 * setJjms.
	 */
	private List<HallJjListBean.Data> mDataList = new ArrayList<HallJjListBean.Data>();
	private TextView webDate;
	/**
	 * Server time in epoch milliseconds, set by getSysdate and moved forward 1000 ms per tick by
	 * getTime; being static, it is one value for the whole process.
	 */
	public static long webGetDate;

	/**
	 * Selected tab, 0 to 2, set by the tab clicks and the "exitAllUnless" broadcast;
	 * initTabbarView turns it into jjms and isFx, and any other value leaves both unchanged.
	 */
	private int defuatIndex = 0;
	private CustomDialogReceiver customDialogReceiver;
	/**
	 * Sent as the jjms request parameter and also chooses which activity family onCjPrice opens;
	 * "1" only for tab 0.
	 */
	private String jjms = "1";
	/**
	 * "1" only on tab 2; when empty, the isFx parameter is left out of the list URL.
	 */
	private String isFx = "";
	/**
	 * Shown while the network is down; tapping it opens the system settings.
	 */
	private TextView netSetTv;

	/** 本人的hydm */
	private String localHydm = "";

	/**
	 * Makes the listener ignore the first connected-state callback; only later connected callbacks
	 * reload the page.
	 */
	private boolean isFirst = true;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_xhb_jjhallview, container, false);
		initView(layout);
		initListener();
		initData();

		return layout;
	}

	/**
	 * setRefreshing(true) makes the list run its OnRefreshListener, which calls
	 * getCompetitiveList, so initTabbarView must run first to set the new jjms and isFx.
	 */
	private void onPageChange(boolean needReflush){
		initTabbarView();
		emptyTips.setText("正在加载中...");
		mListview.setRefreshing(true);
	}


	/**
	 * Maps the tab to query values and restyles the tabs. Example: index 2 gives jjms "2" and isFx
	 * "1"; index 1 gives jjms "2" with isFx empty.
	 */
	private void initTabbarView() {
		switch (defuatIndex) {
			case 0:
				jjms = "1";
				isFx = "";
				tabAllLine.setVisibility(View.VISIBLE);
				tabJxzLine.setVisibility(View.INVISIBLE);
				tabYwcLine.setVisibility(View.INVISIBLE);
				tabAllTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_0090fb));
				tabJxzTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_666666));
				tabYwcTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_666666));
				break;

			case 1:
				jjms = "2";
				isFx = "";
				tabAllLine.setVisibility(View.INVISIBLE);
				tabJxzLine.setVisibility(View.VISIBLE);
				tabYwcLine.setVisibility(View.INVISIBLE);
				tabAllTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_666666));
				tabJxzTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_0090fb));
				tabYwcTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_666666));
				break;

			case 2:
				jjms = "2";
				isFx = "1";
				tabAllLine.setVisibility(View.INVISIBLE);
				tabJxzLine.setVisibility(View.INVISIBLE);
				tabYwcLine.setVisibility(View.VISIBLE);
				tabAllTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_666666));
				tabJxzTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_666666));
				tabYwcTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_0090fb));
				break;

			default:
				break;
		}
	}

	/**
	 * The adapter is created before the broadcast receiver is registered, because the receiver's
	 * price updates call mAdapter.setJjms.
	 */
	private void initData() {
		localHydm = CacheUtil.getInstance().getAppData("hydm");
		mAdapter = new HallFragmentAdapter(getActivity());
		mAdapter.setAdapterOperate(adapterOperate);
		mListview.setAdapter(mAdapter);

		// 大厅通知及页面切换广播
		if(customDialogReceiver != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(customDialogReceiver);
		}
		customDialogReceiver = new CustomDialogReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.getXhbHallNoticeAction(getActivity()));
		filter.addAction("exitAllUnless");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(customDialogReceiver, filter);

		//网络重连广播
		registerReceiver();
	}


	/**
	 * Adds home_onChange to the shared XhbNetCheckReceiver instance; onDestroy removes it through
	 * unregisterReceiver so the instance stops calling back into this fragment.
	 */
	private void registerReceiver() {

		/*网络重连成功之后进行刷新操作*/
		XhbNetCheckReceiver.getInstance().setOnNetWorkChange(home_onChange);

	}

	private void unregisterReceiver() {

		/*删除网络重连成功之后进行刷新操作的广播接收*/
		XhbNetCheckReceiver.getInstance().delOnNetWorkChange(home_onChange);

	}

	/**
	 * Each tab click only sets defuatIndex and calls onPageChange, which restyles the tabs and
	 * triggers a reload.
	 */
	private void initListener() {
		tabAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				defuatIndex = 0;
				onPageChange(true);
			}
		});
		tabJxz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				defuatIndex = 1;
				onPageChange(true);
			}
		});
		tabYwc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				defuatIndex = 2;
				onPageChange(true);
			}
		});
		netSetTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				showNetworkSetting(netSetTv.getContext());
			}
		});

	}


	private void initView(View view) {
		mListview = (PullToRefreshListView) view.findViewById(R.id.monopoly_view_listview);
		emptyTips = (TextView) view.findViewById(R.id.empty_tips);

		tabAll = (RelativeLayout) view.findViewById(R.id.contract_tabs_all);
		tabJxz = (RelativeLayout) view.findViewById(R.id.contract_tabs_zxz);
		tabYwc = (RelativeLayout) view.findViewById(R.id.contract_tabs_ywc);

		tabAllTv = (TextView) view.findViewById(R.id.contract_tabs_all_tv);
		tabJxzTv = (TextView) view.findViewById(R.id.contract_tabs_zxz_tv);
		tabYwcTv = (TextView) view.findViewById(R.id.contract_tabs_ywc_tv);

		tabAllLine = (TextView) view.findViewById(R.id.contract_tabs_all_line);
		tabJxzLine = (TextView) view.findViewById(R.id.contract_tabs_zxz_line);
		tabYwcLine = (TextView) view.findViewById(R.id.contract_tabs_ywc_line);
		webDate = (TextView) view.findViewById(R.id.hall_scroll_view_webdate);
		netSetTv = (TextView) view.findViewById(R.id.fragement_message_txt_netset);

		// Refresh runs only from a pull at the top or from setRefreshing(true); this listener is
		// the normal entry to getCompetitiveList.
		mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				emptyTips.setText("正在加载中...");
				getCompetitiveList();
			}
		});
	}

	/**
	 * Callbacks the adapter makes for row actions; they are the only link from list rows back to
	 * this fragment.
	 */
	private HallFragmentAdapter.HallAdapterOperate adapterOperate =
			new HallFragmentAdapter.HallAdapterOperate() {
				@Override
				public void onQuitWt(String wtid, String ggid) {
					// Quitting a session first asks for confirmation in logoutCc, while
					// withdrawing an order below is sent at once.
					logoutCc(wtid,ggid);
				}

				@Override
				public void onQuitWeituo(String wtprice, String ppid) {
					quitWeituo(wtprice, ppid);
				}

				@Override
				public void onHomeReflush() {
					mListview.setRefreshing(true);
				}

				@Override
				public void onCjPrice(String wttype, HallJjListBean.Pplist items, String stateStr, String dateStrKs, String dateStrJs) {
					// Without the permission checked by DataUtil.isQXJoin nothing opens and a
					// toast is shown; with no network a different toast is shown.
					if (DataUtil.isQXJoin("20202")) {
						if (!NetWorkUtil.isNetworkConnected(getActivity())) {
							DialogUtil.showToast(getActivity(), "服务异常，请联系平台管理员！客服热线95025");
							return;
						}

						Intent intent = null;
						// Example: jjms "1" with wttype "4" opens JJGKZJJQActivity; jjms "2" with
						// isFx "1" opens JJFxJJActivity whatever wttype is. A null wttype becomes
						// "null" and takes the non-"4" branch.
						switch (jjms) {
							case "1":
								if (TextUtils.equals("" + wttype, "4")) {
									intent = new Intent(getActivity(), JJGKZJJQActivity.class);
								} else {
									intent = new Intent(getActivity(), JJGKZJActivity.class);
								}
								break;
							case "2":
								if (TextUtils.equals(isFx, "1")) {
									intent = new Intent(getActivity(), JJFxJJActivity.class);
								} else {
									if (TextUtils.equals("" + wttype, "4")) {
										intent = new Intent(getActivity(), JJZYBJJQActivity.class);
									} else {
										intent = new Intent(getActivity(), JJZYBJActivity.class);
									}
								}
								break;
						}
						if (intent != null) {
							intent.putExtra("items", items);
							intent.putExtra("jjtypeStr", stateStr);
							intent.putExtra("datetvStr", dateStrKs);
							// datetvStr holds the start date by default and is replaced by the end
							// date when the state string is one of these two values.
							if(TextUtils.equals("已结束", stateStr) || TextUtils.equals("竞价中", stateStr)){
								intent.putExtra("datetvStr", dateStrJs);
							}
							// Request code 10086 is the one onActivityResult checks for the
							// "reflush" extra.
							startActivityForResult(intent, 10086);
							getActivity().overridePendingTransition(R.anim.welcome_come_in, R.anim.welcome_come_out);
						}
					} else {
						DialogUtil.showToast(getActivity(), "您暂无权限使用,请联系管理员");
					}
				}
			};

	/**
	 * One-shot flag: setXhbHallFragmentReflush clears it so the next changeRefreshData skips the
	 * list reload and sets it back to true.
	 */
	private boolean isNeedChangeRefreshData = true;


	/**
	 * Gets the old and new network status with the values for wifi, mobile and none to compare
	 * against.
	 */
	private XhbNetCheckReceiver.OnNetWorkChange home_onChange = new XhbNetCheckReceiver.OnNetWorkChange() {

		@Override
		public void onChange(int wifi, int mobile, int none, int oldStatus,
							 int newStatus) {

			Log.e("XhbHallFragment", "大厅页面网络状况应该刷新提示");

			// While offline, the pending resync (message 1) is cancelled, but the once-a-second
			// clock tick (message 2) keeps running from the last known time.
			if (newStatus == none) {

				if (netSetTv != null) {
					netSetTv.setVisibility(View.VISIBLE);
				}

				if (mHandler.hasMessages(1)) {
					mHandler.removeMessages(1);
				}

			} else {
				if(isFirst){
					isFirst = false;
					return;
				}

				if (netSetTv != null) {
					netSetTv.setVisibility(View.GONE);
				}

				// After reconnection the server time is fetched again and the list is reloaded.
				getSysdate();
				emptyTips.setText("正在加载中...");
				mListview.setRefreshing(true);

			}
		}

	};


	@Override
	public void setXhbHallFragmentReflush() {
		isNeedChangeRefreshData =false;
		Log.e("XhbHallFragment", "大厅页面刷新提示"+ isNeedChangeRefreshData);
		super.setXhbHallFragmentReflush();
	}

	@Override
	public void changeRefreshData() {
		showStyle = false;
		super.changeRefreshData();
		ZhugeSDK.getInstance().track(getActivity(),"竞价大厅");
		getSysdate();


		if (isNeedChangeRefreshData) {
			if (emptyTips != null) {
				emptyTips.setText("正在加载中...");
			}
			if (mListview != null) {
				mListview.setRefreshing(true);
			}

			Log.e("XhbHallFragment", "大厅页面刷新提示");

		} else {
			isNeedChangeRefreshData = true;
		}
	}


	/**
	 * URL example: tab 0 requests "?gzpp=0&jjms=1", tab 2 requests "?gzpp=0&jjms=2&isFx=1". The
	 * progress dialog is closed in both callbacks.
	 */
	private void getCompetitiveList(){
		DialogUtil.getInstance().showProgressDialog(getActivity());
		getMonopolyList request = new getMonopolyList(ICApplication.HTTPURL + "busi/competitiveList.do?gzpp=0&jjms="+jjms+(TextUtils.isEmpty(isFx) ? "" :"&isFx="+isFx));
		NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
			@Override
			public void success(final String responseString, Response response, Object... ext) {
				// When the fragment is detached the response is dropped without touching the
				// views.
				if(getActivity() != null){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mListview.onRefreshComplete();
							DialogUtil.getInstance().cancelProgressDialog();
							Log.e(TAG, ""+responseString);
							try {
								JSONObject jsonObject = new JSONObject(responseString);
								// A missing code or message field throws JSONException, which is
								// caught below and leaves the list as it was.
								String code = jsonObject.getString("code");
								String message = jsonObject.getString("message");
								if(!TextUtils.isEmpty(code) && TextUtils.equals(code,"1000")){
									boolean isContunie = false;
									// "data" is read as a JSON array only to test that it is
									// present and non-empty; a missing or empty array hides the
									// list and shows the empty text.
									if(jsonObject.has("data")){
										JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
										if(jsonArray.length() > 0){
											isContunie = true;
										}
									}
									mListview.setVisibility(View.VISIBLE);
									emptyTips.setVisibility(View.GONE);
									if(!isContunie){
										mListview.setVisibility(View.GONE);
										emptyTips.setText("暂无数据");
										emptyTips.setVisibility(View.VISIBLE);
									}else{
										Gson gson = new Gson();
										// The whole response is parsed again with Gson into the
										// bean, and its data replaces the contents of mDataList.
										HallJjListBean listBean = gson.fromJson(responseString, HallJjListBean.class);
										mDataList.clear();
										mDataList.addAll(listBean.data);
										Log.e(TAG,mDataList.size()+"条");
										emptyTips.setVisibility(View.GONE);
										if(listBean.data == null || listBean.data.size() == 0){
											emptyTips.setVisibility(View.VISIBLE);
										}else {
											mAdapter.setJjms(jjms, mDataList);
										}
									}
								}else if(!TextUtils.isEmpty(code) && TextUtils.equals(code,"1111")){
									// Code "1111" repeats the request at once with the same jjms
									// and isFx.
									emptyTips.setText("正在加载中...");
									getCompetitiveList();
								}else if((!TextUtils.isEmpty(code) && TextUtils.equals(code,"4003")) || (!TextUtils.isEmpty(code) && TextUtils.equals(code,"2222"))){
									//通知跳转到登录页
									Intent intent = new Intent();
									// Codes "4003" and "2222" send a local broadcast for the
									// receiver that leads to the login page, then show the server
									// message.
									intent.setAction("exitAllUnlessTologin");
									LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
									DialogUtil.showToast(getActivity(), TextUtils.isEmpty(message) ? "请求失败" :message);
								}else
									DialogUtil.showToast(getActivity(), TextUtils.isEmpty(message) ? "请求失败" :message);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}

			@Override
			public void fail(int code, final String message, Object... ext) {
				if(getActivity() != null){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mListview.onRefreshComplete();
							DialogUtil.getInstance().cancelProgressDialog();
							DialogUtil.showToast(getActivity(), "服务异常，请联系平台管理员！客服热线95025");
						}
					});
				}

			}
		});
	}

	/**
	 * Message 1 resyncs the server time; message 2 shows the next second and posts itself again
	 * after 1000 ms, so it keeps ticking until removed. getSysdate removes pending 2s before
	 * starting a new chain, so only one chain runs.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					getSysdate();
					break;
				case 2:
					webDate.setText(getTime());
					mHandler.sendEmptyMessageDelayed(2, 1000);

					break;
				default:
					break;
			}
		}
	};


	/**
	 * Removing a pending message 1 first keeps at most one resync queued.
	 */
	private void getSysdate(){
		if(mHandler.hasMessages(1)){
			mHandler.removeMessages(1);
		}
		NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/getSysdate.do"), new NetWorkCallback() {
			@Override
			public void success(final String responseString, Response response, Object... ext) {
				if(getActivity() != null){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.e(TAG, ""+responseString);
							try {
								JSONObject jsonObject = new JSONObject(responseString);
								String message = jsonObject.getString("message");
								String code = jsonObject.getString("code");
								if(TextUtils.equals(code,"1000")){
									String data = jsonObject.getString("data");
									// The server time is parsed in "yyyy/MM/dd HH:mm:ss" form; if
									// parsing fails, the device clock is used.
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
									try {
										webGetDate = sdf.parse(data).getTime();
									} catch (ParseException e) {
										e.printStackTrace();
										webGetDate = System.currentTimeMillis();
									}

									if(mHandler.hasMessages(2)){
										mHandler.removeMessages(2);
									}
									mHandler.sendEmptyMessageDelayed(2, 1000);

									// The next resync comes 10,000 ms later. A code other than
									// "1000" schedules nothing, so resyncs stop until getSysdate
									// is called again.
									mHandler.sendEmptyMessageDelayed(1, 1000*10);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}

			@Override
			public void fail(int code, final String message, Object... ext) {
				if(getActivity() != null){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// After a failure, a retry is queued in 10 seconds only while a
							// network is connected; otherwise the reconnect callback calls
							// getSysdate.
							if (NetWorkUtil.isNetworkConnected(getActivity())) {
								mHandler.sendEmptyMessageDelayed(1, 1000*10);
							}
						}
					});
				}

			}
		});
	}

	/**
	 * Moves the stored server time forward by exactly 1000 ms per call, matching the handler's 1 s
	 * interval; the device clock is not read. Example: a sync at 12:00:00 shows 12:00:01 on the
	 * first tick.
	 */
	private String getTime(){
		webGetDate +=1000;
		String time = "当前服务器时间：" + DateUtil.long2String(webGetDate, "HH时mm分ss秒");
		return time;
	}

	/**
	 * Cancel just closes the dialog; confirm sends quitWt and then closes it.
	 */
	protected void logoutCc(final String Wt_id,final String ggid) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(getActivity());
		customBuilder.setTitle(R.string.base_dialog_notifyTitle);
		customBuilder.setMessage("确认退出场次吗？");
		customBuilder.setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		customBuilder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				quitWt(Wt_id,ggid);
				dialog.dismiss();
			}
		});

		customBuilder.create().show();
	}

	/**
	 * On code "1000" the "data" field is itself a JSON string whose "result" and "message" are
	 * read; result "1" reloads the list. The analytics event is sent for any "1000" reply, success
	 * or not.
	 */
	private void quitWt(final String Wt_id,final String ggid) {
		DialogUtil.getInstance().showProgressDialog(getActivity());
		getMonopolyList request = new getMonopolyList(ICApplication.HTTPURL + "busi/quitWt.do?wtid="+Wt_id);
		NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
			@Override
			public void success(final String responseString, Response response, Object... ext) {
				if(getActivity() != null){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.getInstance().cancelProgressDialog();
							Log.e(TAG, ""+responseString);
							try {
								JSONObject jsonObject = new JSONObject(responseString);
								String msg = jsonObject.getString("message");
								if(TextUtils.equals(jsonObject.getString("code"), "1000"))
								{
									// A missing "result" or "message" in the inner object throws
									// JSONException, so neither toast nor analytics event happens.
									JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
									String message = dataObj.getString("message");
									if(dataObj.getString("result").equals("1")){
										mListview.setRefreshing(true);
										DialogUtil.showToast(getActivity(), "退出成功");
									}else{
										DialogUtil.showToast(getActivity(), TextUtils.isEmpty(message) ? "退出失败" : message);
									}

									//---[诸葛IO]统计 退出场次
									try {
										JSONObject personObject = new JSONObject();
										personObject.put("公告id", ggid);
										personObject.put("场次编号", Wt_id);
										ZhugeSDK.getInstance().track(getActivity(), "退出场次",
												personObject);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}else{
									DialogUtil.showToast(getActivity(), TextUtils.isEmpty(msg) ? "请求失败":msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}

			@Override
			public void fail(int code, final String message, Object... ext) {
				if(getActivity() != null){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.getInstance().cancelProgressDialog();
							// The failure toast shows the transport code and message joined by
							// "=".
							DialogUtil.showToast(getActivity(), ""+code+"="+message);
						}
					});
				}

			}
		});

	}


	/**撤销委托*/
	private void quitWeituo(final String wtprice, final String ppid) {
		DialogUtil.getInstance().showProgressDialog(getActivity());
		getMonopolyList request = new getMonopolyList(ICApplication.HTTPURL
				+ "busi/saveAuction.do?cjType=5&price="+wtprice+"&ppid="+ppid+"&mxStr=");
		NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
			@Override
			public void success(final String responseString, Response response, Object... ext) {
				if(getActivity() != null){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.getInstance().cancelProgressDialog();
							Log.e(TAG, ""+responseString);
							try {
								JSONObject jsonObject = new JSONObject(responseString);
								String msg = jsonObject.getString("message");
								if(TextUtils.equals(jsonObject.getString("code"), "1000"))
								{
									mListview.setRefreshing(true);
								}else{
									DialogUtil.showToast(getActivity(), TextUtils.isEmpty(msg) ? "请求失败":msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}

			@Override
			public void fail(final int code, final String message, Object... ext) {
				if(getActivity() != null){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.getInstance().cancelProgressDialog();
							DialogUtil.showToast(getActivity(), ""+code+"="+message);
						}
					});
				}

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mHandler.hasMessages(1)){
			mHandler.removeMessages(1);
		}
		if(mHandler.hasMessages(2)){
			mHandler.removeMessages(2);
		}
		if(customDialogReceiver != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(customDialogReceiver);
		}
		unregisterReceiver();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
				case 10086:
					if(data.getBooleanExtra("reflush", false)){
						onPageChange(true);
					}
					break;

				default:
					break;
			}

		}
	}

	/**
	 * 根据广播更新对应场次的报价数据
	 */
	private void initBroadcastData(String dqj, String ppid, String wtid, String hydm,String jssj,String wtprice,String jjzt) {
		for (int i = 0; i < mDataList.size(); i++) {
			HallJjListBean.Data item = mDataList.get(i);
			if(TextUtils.equals(item.id, wtid)){
				for (int j = 0; j < item.pplist.size(); j++) {
					HallJjListBean.Pplist pplist = item.pplist.get(j);
					if(TextUtils.equals(pplist.fullPpid, ppid)){
						pplist.dqj = dqj;
						// Each update starts as "落后" and is raised to "领先" below, either by the
						// bidder match or by the price comparison.
						pplist.bjjt = "落后";
						pplist.jjzt = jjzt;
						// Keeps only the time of day of the end time, converting "yyyy-MM-dd
						// HH:mm:ss" to "HH:mm:ss".
						pplist.jssj = DateUtil.stringToString(jssj, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
						// When the broadcast's hydm is this user's, the entry is marked "领先" and
						// the user's order price becomes the broadcast wtprice.
						if(TextUtils.equals(localHydm, hydm)){
							pplist.bjjt = "领先";
							pplist.wtprice = wtprice;
							break;
						}
						// Otherwise the user still leads when their own order price is set, not
						// "0", and higher than the new price. Example: wtprice "500" and dqj "480"
						// gives 480 < 500, so "领先".
						if (!TextUtils.isEmpty(pplist.wtprice) && !TextUtils.equals("0", pplist.wtprice) && Integer.parseInt(dqj)<Integer.parseInt(pplist.wtprice)){
							pplist.bjjt = "领先";
						}
						break;
					}
				}
				break;
			}
		}
		mAdapter.setJjms(jjms, mDataList);
	}

	/*处理大厅通知及页面切换广播*/
	public class CustomDialogReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			try {
				String action = intent.getAction();
				if (TextUtils.equals(action, Constants.getXhbHallNoticeAction(ctx))) {
					initBroadcastData(intent.getStringExtra("dqj"),
							intent.getStringExtra("ppid"),
							intent.getStringExtra("wtid"),
							intent.getStringExtra("hydm"),
							intent.getStringExtra("jssj"),
							intent.getStringExtra("wtprice"),
							intent.getStringExtra("jjzt"));
				}else if(TextUtils.equals(action, "exitAllUnless")){
					int index = intent.getIntExtra("jump_fragment", 0);
					int jump_fragment_type = intent.getIntExtra("jump_fragment_type", 0);
					// Only jump_fragment 2 affects this fragment; jump_fragment_type then becomes
					// the tab index, and the default 0 selects the first tab.
					if(index == 2){
						defuatIndex = jump_fragment_type;
						onPageChange(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	public void showNetworkSetting(Context context) {

		Intent i;
		if (Build.VERSION.SDK_INT > 10) {
			i = new Intent(Settings.ACTION_SETTINGS);
		} else {
			i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		}
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

}
