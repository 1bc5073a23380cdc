/*
 * Loads the full app list once when the screen opens, then filters it locally whenever the user
 * submits a keyword. sendRequest shows a progress dialog and sends an AppListRequest. On success
 * it parses the JSON into an AllAppListBean on the UI thread and builds the adapter from it. Both
 * the success path and the failure path cancel the dialog. The editor listener passes the typed
 * keyword to the adapter's searchApp, and onDestroy forwards teardown to the adapter.
 */
package com.velnevik.icolleague2.cmp.appstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.adapter.AllAppAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AllAppListBean;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.AppListRequest;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import okhttp3.Response;

public class ICAppStoreSearchActivity extends BaseActivity {

	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_search);
		showBackButton();
		findView();
		// This comes after findView because the success handler sets the adapter on mListView,
		// which must already be looked up.
		sendRequest();
	}

	/**
	 * Null until the first non-empty response parses; every use below checks for null first.
	 */
	private AllAppAdapter allAppAdapter;
	private EditText searchEt;

	private void sendRequest() {
		DialogUtil.getInstance().showProgressDialog(this);
		AppStoreNetWork.getInstance().sendRequest(new AppListRequest(), new NetWorkCallback() {
			@Override
			public void success(final String responseString, Response response, Object... obj) {
				// Posted to the UI thread because it touches the list view and the adapter;
				// runOnUiThread runs it at once if the callback is already on that thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty response skips parsing, so no adapter is created and the list
						// stays blank.
						if (!TextUtils.isEmpty(responseString)) {
							// A parse failure is only printed: the adapter stays null and searches
							// do nothing.
							try {
								AllAppListBean bean = new Gson().fromJson(responseString, AllAppListBean.class);
								allAppAdapter = new AllAppAdapter(ICAppStoreSearchActivity.this, bean);
								mListView.setAdapter(allAppAdapter);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Outside the try block, so the dialog closes whether or not parsing
						// succeeded.
						DialogUtil.getInstance().cancelProgressDialog();
					}
				});
			}

			@Override
			public void fail(int code, String messge, Object... obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtil.getInstance().cancelProgressDialog();
					}
				});
			}
		});
	}

	private void findView() {
		mListView = (ListView) findViewById(R.id.all_app_listview);
		searchEt = (EditText) findViewById(R.id.search_et);
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int keyCode, KeyEvent event) {
				String keyWord = searchEt.getText().toString();
				// the adapter exists only after the app list has loaded
				if (allAppAdapter != null) {
					allAppAdapter.searchApp(keyWord);
				}
				// Returning false leaves the editor action unconsumed, so the default handling
				// still runs after the search.
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The adapter is null if the list never loaded.
		if (allAppAdapter != null) {
			allAppAdapter.onDestroy();
		}
		super.onDestroy();
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, ICAppStoreSearchActivity.class);
		context.startActivity(intent);
	}
}
