/*
 * Static recharge-instructions screen: it shows the balance from the "dqye" extra, defaulting to
 * "0.0", and a fixed HTML instructions text. Swipe-back is turned off, and the header back label
 * returns RESULT_OK with an empty intent before finishing.
 */
package com.velnevik.icolleague2.common.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;

public class JoinCzQyActivity extends BaseActivity {
	private String TAG = JoinCzQyActivity.class.getSimpleName();
	private TextView headerBarLeftTv, headerBarTvTitle;
	private TextView dqye;
	private TextView tips;
	private String dqyeStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monopoly_activity_joinjp_cz_qy_view);
		// Disables the swipe-back gesture that setSwipeBackEnable controls, leaving the header
		// label and system back key as the ways out.
		setSwipeBackEnable(false);
		findViews();
		initListener();
		initData();
	}

	private void initData() {
		dqyeStr = getIntent().getStringExtra("dqye");
		dqye.setText(""+(TextUtils.isEmpty(dqyeStr)?"0.0":dqyeStr));
		String shuoming = "说明：<br/>" +
				"1、首次使用转账功能，因需开通专属代码，请您尝试2-10元小金额转账，确认成功后再进行大金额转账；<br/>" +
				"2、该账户资金到账时间受付款行业务受理时间影响，预计到账时间为30分钟左右。紧急转入请使用东方付通网银在线支付，以保障您的资金到账时间；<br/>" +
				"3、工作日16:30后付款，资金到账时间为下个工作日上午。";
		// Html.fromHtml(String) is deprecated from API 24, so newer devices pass
		// FROM_HTML_MODE_LEGACY. The br tags become line breaks either way.
		if(Build.VERSION.SDK_INT>=24) {
			tips.setText(Html.fromHtml(shuoming, Html.FROM_HTML_MODE_LEGACY));//内容
		} else {
			tips.setText(Html.fromHtml(shuoming));
		}
	}

	private void initListener() {
		headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				setResult(RESULT_OK,intent);
				finish();
			}
		});
	}

	private void findViews() {
		headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
		headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
		headerBarLeftTv.setVisibility(View.VISIBLE);
		headerBarLeftTv.setText("返回");
		headerBarTvTitle.setText("立即充值");

		dqye = (TextView) findViewById(R.id.join_jp_cz_dqye);
		tips = (TextView) findViewById(R.id.jp_cz_qy_tips);
	}

}
