/*
 * Shows a list of account-opening banks fetched once from the server and hands the chosen bank's
 * code and name back to the caller through the result intent. onCreate looks up views, then wires
 * listeners, then attaches the adapter and starts the fetch. The adapter is bound to mDataList,
 * which the success callback fills in place. Tapping a row, the header back button or system back
 * all end in backClick, which sets RESULT_OK and finishes.
 */
package com.velnevik.icolleague2.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.bean.KhhCardInfoBean;
import com.velnevik.icolleague2.common.adapter.KhhCardInfoAdapter;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class JpCardInfoActivity extends BaseActivity{
	
	private String TAG = JpCardInfoActivity.class.getSimpleName();
	private TextView headerBarLeftTv,headerBarTvTitle;
	private String bankCode = "",bankCodeName = "";
	private PullToRefreshListView mListview;
	private KhhCardInfoAdapter mAdapter;
	private TextView emptyTips;
	/**
	 * Backing list shared with the adapter; response entries are appended to it in place, so the
	 * adapter shows them once notifyDataSetChanged is called.
	 */
	private List<KhhCardInfoBean.Detail> mDataList = new ArrayList<KhhCardInfoBean.Detail>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_jpcardinfo);
		// Order matters: initListener and initData both use views looked up here, and initData
		// starts the fetch only after the adapter is attached.
		findViews();
		initListener();
		initData();
	}
	
	/**
	 * Always reports RESULT_OK with the current code and name; both stay empty strings if no row
	 * was tapped, and JpCzBangkActivity then shows its placeholder label.
	 */
	private void backClick(){
		Intent intent = new Intent();
		intent.putExtra("bankCode", bankCode);
		intent.putExtra("bankCodeName", bankCodeName);
		setResult(RESULT_OK,intent);
		finish();
	}
	
	private void initData() {
		mAdapter = new KhhCardInfoAdapter(this, mDataList);
		mListview.setAdapter(mAdapter);
		showKhh();
	}
	@Override
	public void onBackPressed() {
		backClick();
	}
	private void initListener() {
		headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				backClick();
			}
		});
		
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is one past the data index here, so tapping position 1 reads
				// mDataList entry 0.
				bankCode = mDataList.get(position - 1).bankCode;
				bankCodeName = mDataList.get(position - 1).bankName;
				backClick();
			}
		});
	}

	private void findViews() {
		headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
		headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
		headerBarLeftTv.setVisibility(View.VISIBLE);
		headerBarLeftTv.setText("返回");
		headerBarTvTitle.setText("选择开户行");
		mListview = (PullToRefreshListView) findViewById(R.id.cardinfo_view_listview);
		mListview.getRefreshableView().setDividerHeight(0);
		// Pull-to-refresh is switched off, so the list is loaded only by the single showKhh call
		// from initData.
		mListview.setMode(PullToRefreshBase.Mode.DISABLED);
		emptyTips = (TextView) findViewById(R.id.empty_tips_cardinfo);
	}
	
	
	/**
	 * @des 获取开户行列表
	 */
	private void showKhh() {
		DialogUtil.getInstance().showProgressDialog(this);
		getMonopolyList request = new getMonopolyList(ICApplication.HTTPURL + "busi/bankInfoDetails");
		NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
			
			@Override
			public void success(final String responseString, Response response, Object... objs) {
				// View updates and the dialog dismissal are posted to the UI thread, since the
				// callback is not assumed to run there.
				JpCardInfoActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtil.getInstance().cancelProgressDialog();
						Log.e(TAG, "" + responseString);
						try {
							JSONObject jsonObject = new JSONObject(responseString);
							// Only a code field equal to "1000" counts as success; any other code
							// shows the server message, or a generic failure text when the message
							// is empty.
							if (TextUtils.equals(jsonObject.getString("code"), "1000"))
							{
								KhhCardInfoBean listBean = new Gson().fromJson(responseString, KhhCardInfoBean.class);
								mDataList.addAll(listBean.data.detail);
								// An empty result reveals the empty-tips view instead of
								// refreshing the adapter.
								if (mDataList.isEmpty()) {
									emptyTips.setVisibility(View.VISIBLE);
								} else {
									mAdapter.notifyDataSetChanged();
								}
							} else {
								DialogUtil.showToast(JpCardInfoActivity.this, TextUtils.isEmpty(jsonObject.getString("message")) ? "请求失败" : jsonObject.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}							
					}
				});
			}
			
			@Override
			public void fail(final int code, final String message, Object... objs) {
				JpCardInfoActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtil.getInstance().cancelProgressDialog();
						DialogUtil.showToast(JpCardInfoActivity.this, code + "=" + message);
					}
				});
			}
		});
	}
}
