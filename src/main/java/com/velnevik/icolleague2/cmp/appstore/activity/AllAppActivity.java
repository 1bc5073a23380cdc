/*
 * Shows every app-store app in a searchable list. onCreate binds the header views, wires the
 * buttons, then requests the list through AppStoreNetWork while a progress dialog is up. A
 * successful non-empty reply is parsed with Gson into AllAppListBean and becomes a new
 * AllAppAdapter. Once that adapter exists, the search box filters through it. Both back and the
 * finish button simply close the screen.
 */
package com.velnevik.icolleague2.cmp.appstore.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import okhttp3.Response;

/**
 * 所有应用
 */
public class AllAppActivity extends BaseActivity {

	private TextView mTitleTv;
	private TextView mBackTv;
	private TextView mRightTv;

	private ListView mListView;
	private EditText searchEt;

	private AllAppAdapter allAppAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_app);
		findView();
		initView();
		initListeners();
		sendRequest();
		// Result code 1 is set up front, so the caller receives it however the screen is closed.
		setResult(1);

	}

	/**
	 * Reloads the list; it is public with a View parameter so it can serve as a click handler.
	 */
	public void doClick(View mView) {
		sendRequest();
	}

	//发送请求
	private void sendRequest() {
		DialogUtil.getInstance().showProgressDialog(this);
		AppStoreNetWork.getInstance().sendRequest(new AppListRequest(), new NetWorkCallback() {
			@Override
			public void success(final String responseString, Response response, Object... args) {
				// The callbacks switch to the UI thread before touching the list view and dialog.
				AllAppActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty reply or a Gson failure leaves the current list as it is, but
						// the dialog is still dismissed.
						if (!TextUtils.isEmpty(responseString)) {
							try {
								Gson gson = new Gson();
								AllAppListBean allAppListBean = gson.fromJson(responseString, AllAppListBean.class);
								// Each successful load builds a fresh adapter and replaces the
								// previous one on the list.
								allAppAdapter = new AllAppAdapter(AllAppActivity.this, allAppListBean);
								mListView.setAdapter(allAppAdapter);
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

				AllAppActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A failed request only dismisses the dialog; the list keeps its previous
						// contents.
						DialogUtil.getInstance().cancelProgressDialog();
					}
				});

			}
		});

	}

	private void initListeners() {
		mBackTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right header button is relabeled finish in findView and closes the screen just like
		// back.
		mRightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void findView() {
		mTitleTv = (TextView) this.findViewById(R.id.header_bar_tv_title);
		mBackTv = (TextView) this.findViewById(R.id.header_bar_tv_back);
		mRightTv = (TextView) this.findViewById(R.id.header_bar_tv_more);

		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setText(R.string.base_label_finish);
		mListView = (ListView) this.findViewById(R.id.all_app_listview);
		searchEt = (EditText) this.findViewById(R.id.search_et);
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				String searchKey = searchEt.getText().toString();
				// 列表未加载完成时适配器尚未创建
				if (allAppAdapter != null) {
					allAppAdapter.searchApp(searchKey);
				}
				SoftInputUtil.hideSoftInputMode(AllAppActivity.this, searchEt);
				// Returning false lets the editor's default action handling continue after the
				// search.
				return false;
			}
		});
	}

	private void initView() {
		mTitleTv.setText(R.string.appstore_title_all_app);
		mBackTv.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		// Null when no response has been parsed yet.
		if(allAppAdapter != null){
			allAppAdapter.onDestroy();
		}
		super.onDestroy();
	}
}
