/*
 * Base screen for keyword search built on a swipe-menu pull-to-refresh list. Its refresh and
 * load-more callbacks go to refreshData() and getMore(). Typing stores the trimmed text in
 * mKeyword, swaps between the hint layout and the list, and calls search(). Subclasses override
 * these three hooks to run the query and fill the list. The list starts hidden, with load-more
 * disabled.
 */
package com.velnevik.icolleague2.base;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.interfaces.IXListViewListener;
import com.baoyz.swipemenulistview.pulltorefresh.PullToRefreshSwipeMenuListView;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;

public class BaseSwipeSearchActivity extends BaseActivity {
	/** 下拉刷新listview */
	protected PullToRefreshSwipeMenuListView mPullToRefreshListView;
	/** 提示文字 */
	protected TextView mHintTv, mHint2Tv;
	/** 空提示语 */
	protected TextView mEmptyTv;
	/** 提示图片 */
	protected RoundedImageView mHintIv;
	protected EditText searchEt;
	protected ImageView mClearIv;
	protected TextView mCancelTv;
	/**查询关键字*/
	protected String mKeyword;
	/** 提示语所在的布局 */
	protected LinearLayout mHintLayout;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The layout must be set before initViewDatas(), which looks up its views by id.
		setContentView(R.layout.activity_swipe_search);
		initViewDatas();
		showBackButton();
	}

	protected void initViewDatas() {
		mPullToRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listview);
		mHintTv = (TextView) findViewById(R.id.search_hint_tv);
		mHint2Tv = (TextView) findViewById(R.id.search_hint2_tv);
		mEmptyTv = (TextView) findViewById(R.id.empty_view);
		mHintIv = (RoundedImageView) findViewById(R.id.search_hint_iv);
		mHintLayout = (LinearLayout) findViewById(R.id.hint_layout);
		searchEt = (EditText) findViewById(R.id.search_et);
		mClearIv = (ImageView) findViewById(R.id.search_clear_iv);
		mCancelTv = (TextView) findViewById(R.id.cancel_tv);

		// Both callbacks only forward to the hooks, so all loading behaviour lives in subclasses.
		mPullToRefreshListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				refreshData();
			}

			@Override
			public void onLoadMore() {
				getMore();
			}
		});
		// Load-more is off, so getMore() is not reached until a subclass enables it. The list
		// stays hidden until a keyword is typed.
		mPullToRefreshListView.setPullLoadEnable(false);
		mPullToRefreshListView.setVisibility(View.GONE);

		/** 取消按钮的监听器 */
		mCancelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/** 清除按钮的监听器 */
		mClearIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEt.setText("");
			}
		});
		/** edittext内容改变的监听器 */
		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A whitespace-only entry trims to empty and shows the hint layout, but search()
				// still runs, so overrides must accept an empty mKeyword.
				mKeyword = searchEt.getText().toString().trim();
				if (TextUtils.isEmpty(mKeyword)) {
					mPullToRefreshListView.setVisibility(View.GONE);
					mEmptyTv.setVisibility(View.GONE);
					mHintLayout.setVisibility(View.VISIBLE);
				} else {
					mEmptyTv.setVisibility(View.VISIBLE);
					mPullToRefreshListView.setVisibility(View.VISIBLE);
					mHintLayout.setVisibility(View.GONE);
				}
				search();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 自动弹出键盘
		searchEt.setFocusable(true);
		searchEt.setFocusableInTouchMode(true);
		searchEt.requestFocus();
		searchEt.findFocus();
	}

	/**
	 * Hook called on each keyword change; it is empty in the base class.
	 */
	protected void search() {

	}

	protected void refreshData() {
		// The default ends the refresh at once. An override that replaces this takes over calling
		// stopRefresh() when its data is ready.
		mPullToRefreshListView.stopRefresh();
	}

	protected void getMore() {

	}
}
