/*
 * Lets the user pick one followed app and returns it to the caller. Apps come from the local
 * app-store database first. Only when that yields none does the screen fetch the list over
 * NetWork, flatten each category's first-level apps into AppInfoVo objects and skip hidden ones.
 * Tapping a row finishes with RESULT_OK and puts the chosen app's object, name and code in the
 * extras.
 */
package com.velnevik.icolleague2.cmp.appstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.adapter.AppChoiceAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AllAppListBean;
import com.velnevik.icolleague2.cmp.appstore.service.request.AttentionAppListRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class AppChoiceActivity extends BaseActivity {

	private TextView mTitleTv;
	private ListView mListView;

	private AppChoiceAdapter mAdapter;
	/**
	 * The adapter holds this very list, so the network reply refills it in place instead of
	 * replacing it.
	 */
	private List<AppInfoVo> mAppInfos = new ArrayList<>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_choice);
		iniView();
		showBackButton();

	}

	private void iniView() {

		mTitleTv = (TextView) this.findViewById(R.id.header_bar_tv_title);
		mTitleTv.setText(R.string.appstore_title_app_choice);

		mListView = (ListView) this.findViewById(R.id.list);

		mAppInfos = ICAppStoreDbUtil.getInstance().queryAllAttentionApps();

		// A null or empty query result is swapped for a new list before the adapter is created, so
		// the in-place refill still reaches the adapter.
		if (mAppInfos == null || mAppInfos.size() == 0) {
			mAppInfos = new ArrayList<>();
			getAttentionData();
		}
		mAdapter = new AppChoiceAdapter(this, mAppInfos);

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent();
				// Row index i maps straight into mAppInfos, so the list and the adapter's rows
				// must stay in step.
				intent.putExtra("appinfo", mAppInfos.get(i));
				intent.putExtra("appneme", mAppInfos.get(i).getAppName());
				intent.putExtra("appcode", mAppInfos.get(i).getAppCode());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void getAttentionData() {
		// Uses the shared NetWork client rather than AppStoreNetWork.
		NetWork.getInstance().sendRequest(new AttentionAppListRequest(), new NetWorkCallback() {
			@Override
			public void success(final String responseString, Response response, Object... args) {
				AppChoiceActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!TextUtils.isEmpty(responseString)) {
							try {
								Gson gson = new Gson();
								AllAppListBean allAppListBean = gson.fromJson(responseString, AllAppListBean.class);

								mAppInfos.clear();
								for (AllAppListBean.CategoryListEntity app : allAppListBean.categoryList) {
									for (AllAppListBean.CategoryListEntity.OneLevelAppListEntity oneLevelAppListEntity : app.oneLevelAppList) {
										// The hidden setting is a list of codes, each ending in a
										// semicolon; prefixing ";" lets each code be matched
										// whole. With a cached value "a1;b2;", the string
										// ";a1;b2;" contains ";b2;", so b2 is skipped, while a
										// code "b" would not match.
										if ((";" + CacheUtil.getInstance().getAppData("ic-appstore-hidden-app")).
												lastIndexOf(";" + oneLevelAppListEntity.appCode + ";") == -1) {
											AppInfoVo info = new AppInfoVo();
											info.setAppName(oneLevelAppListEntity.appName);
											info.setAppCode(oneLevelAppListEntity.appCode);
											info.setVersionName(oneLevelAppListEntity.version);
											info.setIconUrl(oneLevelAppListEntity.appIco);
											mAppInfos.add(info);
										}
									}
								}
								// Refreshes the rows after the in-place rebuild.
								mAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						DialogUtil.getInstance().cancelProgressDialog();
					}
				});
			}

			@Override
			public void fail(int errorCode, final String message, Object... args) {
			}
		});
	}
}
