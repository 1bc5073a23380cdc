/*
 * Hosts MonopolyMjXyFragment under a header bar with an optional confirm button. initView reads
 * the wtid, bzj and showBtn extras before the fragment is created, so the fragment's wtid argument
 * comes from the launching Intent. Opening the screen records a ZhugeSDK event. Confirming with a
 * non-empty bzj forwards bzj, wtid and jump_fragment_type to JoinAuctionActivity and records a
 * second event. Both buttons finish the screen.
 */
package com.velnevik.icolleague2.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.fragment.MonopolyMjXyFragment;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卖家协议
 */
public class MjxyActivity extends BaseActivity {
	private final static String TAG = "MjxyActivity";
	/** 返回按钮 */
	private TextView headerBarLeftTv;
	/** 标题 */
	private TextView headerBarTvTitle;
	/** 确定按钮 **/
	private Button sureBtn;
	/** fagment管理工具 */
	private FragmentManager fm;
	
	private String wtid = "";
	private String bzj = "";
	private boolean showBtn = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mjxy);
		// Must run before the fragment is built, because it fills wtid from the Intent.
		initView();
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores the one already tagged "MjxyActivity", so no duplicate is added.
		if (savedInstanceState == null) {
			MonopolyMjXyFragment mCurFragment = new MonopolyMjXyFragment();
			Bundle args = new Bundle();
			args.putBoolean("back", true);
			args.putString("wtid", wtid);
			mCurFragment.setArguments(args);
			fm = getSupportFragmentManager();
			fm.beginTransaction()
					.add(R.id.container, mCurFragment,"MjxyActivity").commit();
		}
	}

	private void initView() {
		wtid = getIntent().getStringExtra("wtid");
		bzj = getIntent().getStringExtra("bzj");
		// The button is shown unless the caller passes showBtn false.
		showBtn = getIntent().getBooleanExtra("showBtn", true);
		headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
		headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
		headerBarLeftTv.setVisibility(View.VISIBLE);
		headerBarLeftTv.setText("返回");
		headerBarTvTitle.setText("卖家协议");
		sureBtn = (Button) findViewById(R.id.mjxy_sure_btn);
		
		if(!showBtn){
			sureBtn.setVisibility(View.GONE);
		}
		
		final Intent data = getIntent();
		// 用户行为统计
		try {
			JSONObject personObject = new JSONObject();
			personObject.put("公告id", data.getStringExtra("ggid"));
			personObject.put("公告名称", data.getStringExtra("ggmc"));
			personObject.put("场次编号", data.getStringExtra("ccbh"));
			ZhugeSDK.getInstance().track(getApplicationContext(),
					"APP同意卖家协议", personObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With an empty or missing bzj the button only closes the screen, without opening
				// JoinAuctionActivity or tracking.
				if (!TextUtils.isEmpty(bzj)) {
					Intent intent = new Intent(MjxyActivity.this,
							JoinAuctionActivity.class);
					intent.putExtra("bzj", bzj);
					intent.putExtra("wtid", wtid);
					intent.putExtra("jump_fragment_type", getIntent().getIntExtra("jump_fragment_type", 0));
					startActivity(intent);
					
					// 用户行为统计
					try {
						JSONObject personObject = new JSONObject();
						personObject.put("公告id", data.getStringExtra("ggid"));
						personObject.put("场次编号", data.getStringExtra("ccbh"));
						ZhugeSDK.getInstance().track(getApplicationContext(),
								"竞价公告详情页-确认协议", personObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs on both paths, so this screen is removed from the back stack and the user
				// returns past it.
				finish();
			}
		});

		headerBarLeftTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


}
