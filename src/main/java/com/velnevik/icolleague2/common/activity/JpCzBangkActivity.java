/*
 * Collects a bank card number, an opening bank, a phone number and an SMS code, validates them,
 * and submits a card-binding request. The bank is picked in JpCardInfoActivity, launched for
 * result and read back in onActivityResult. Requesting a code calls sendNote, which on success
 * disables the get-code button and starts a countdown in taskDate that re-enables it. Every
 * network callback switches to the UI thread before dismissing the progress dialog or touching
 * views. Back navigation and a successful bind both close the screen with RESULT_OK.
 */
package com.velnevik.icolleague2.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class JpCzBangkActivity extends BaseActivity {
	
	private String TAG = JpCzBangkActivity.class.getSimpleName();
	private TextView headerBarLeftTv, headerBarTvTitle;
	private EditText khm, yhkzh, tel, code;
	private TextView khh, getCode;
	private Button sureBtn;
	private LinearLayout khhLayout;
	/**
	 * Filled from the picker's result; bankCode is sent with the bind request and bankCodeName is
	 * shown in the opening-bank label.
	 */
	private String bankCode = "", bankCodeName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monopoly_activity_bangk_view);
		findViews();
		initListener();
		initData();
	}
	
	/**
	 * Returns RESULT_OK with an empty intent; used both for back navigation and after a successful
	 * bind.
	 */
	private void backClick(){
		Intent intent = new Intent();
		setResult(RESULT_OK,intent);
		finish();
	}
	
	private void initData() {
		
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
		
		getCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same phone checks as the submit button, done first so no code request is sent
				// for an empty or invalid number.
				if (TextUtils.isEmpty(tel.getText().toString())) {
					DialogUtil.showToast(JpCzBangkActivity.this, "手机号不能为空");
				} else if (!DataUtil.isPhoneNumberValid(tel.getText().toString())) {
					DialogUtil.showToast(JpCzBangkActivity.this, "请输入正确的手机号");
				} else {
					sendNote();
				}
			}
		});
		
		khhLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showKhh();
			}
		});
		
		sureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order and stop at the first failure with a toast; the bind
				// request is sent only when all six pass. The opening-bank check compares the
				// label text with the placeholder that onActivityResult also sets when no name
				// comes back.
				if (TextUtils.isEmpty(yhkzh.getText().toString())) {
					DialogUtil.showToast(JpCzBangkActivity.this, "银行卡账户不能为空");
				} else if (!DataUtil.isBankCard(yhkzh.getText().toString())) {
					DialogUtil.showToast(JpCzBangkActivity.this, "请输入正确的银行卡账户");
				} else if (TextUtils.equals("选择开户行", khh.getText().toString())) {
					DialogUtil.showToast(JpCzBangkActivity.this, "请选择开户行");
				} else if (TextUtils.isEmpty(tel.getText().toString())) {
					DialogUtil.showToast(JpCzBangkActivity.this, "手机号不能为空");
				} else if (!DataUtil.isPhoneNumberValid(tel.getText().toString())) {
					DialogUtil.showToast(JpCzBangkActivity.this, "请输入正确的手机号");
				} else if (TextUtils.isEmpty(code.getText().toString())) {
					DialogUtil.showToast(JpCzBangkActivity.this, "验证码不能为空");
				} else {
					sureBandYHK();
				}
				
			}
		});
	}

	private void findViews() {
		headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
		headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
		headerBarLeftTv.setVisibility(View.VISIBLE);
		headerBarLeftTv.setText("返回");
		headerBarTvTitle.setText("绑定银行卡");
		khh = (TextView) findViewById(R.id.join_jp_cz_khh);
		getCode = (TextView) findViewById(R.id.join_jp_cz_getcode);
		khm = (EditText) findViewById(R.id.join_jp_cz_khm);
		yhkzh = (EditText) findViewById(R.id.join_jp_cz_yhkzh);
		tel = (EditText) findViewById(R.id.join_jp_cz_tel);
		code = (EditText) findViewById(R.id.join_jp_cz_telcode);
		sureBtn = (Button) findViewById(R.id.join_jp_cz_sure);
		khhLayout = (LinearLayout) findViewById(R.id.join_jp_cz_khh_layout);
	}
	
	/**
	 * @des 确认绑定银行卡
	 */
	private void sureBandYHK() {
		DialogUtil.getInstance().showProgressDialog(this);
		// Phone, card number, code and the picked bankCode are appended as query parameters taken
		// straight from the fields.
		String url = ICApplication.HTTPURL + "busi/bankLock.do?mobile=" + tel.getText().toString() +
				"&accNO=" + yhkzh.getText().toString() + "&code=" + code.getText().toString() + "&bankCode=" + bankCode;
		getMonopolyList request = new getMonopolyList(url);
		NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
			
			@Override
			public void success(final String responseString, Response response, Object... objs) {
				JpCzBangkActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtil.getInstance().cancelProgressDialog();
						Log.e(TAG, "" + responseString);
						try {
							JSONObject jsonObject = new JSONObject(responseString);
							// On the success code the screen closes with RESULT_OK; otherwise the
							// server message, or a generic failure text, is shown and the form
							// stays open.
							if (TextUtils.equals(jsonObject.getString("code"), "1000"))
							{
								backClick();
							} else {
								DialogUtil.showToast(JpCzBangkActivity.this, TextUtils.isEmpty(jsonObject.getString("message")) ? "请求失败" : jsonObject.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}							
					}
				});
			}
			
			@Override
			public void fail(final int code, final String message, Object... objs) {
				JpCzBangkActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtil.getInstance().cancelProgressDialog();
						DialogUtil.showToast(JpCzBangkActivity.this, code + "=" + message);
					}
				});
			}
		});
	}
	
	/**
	 * @des 发送验证码
	 */
	private void sendNote() {
		DialogUtil.getInstance().showProgressDialog(this);
		getMonopolyList request = new getMonopolyList(ICApplication.HTTPURL + "busi/sendNote.do?mobile=" + tel.getText().toString());
		NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
			
			@Override
			public void success(final String responseString, Response response, Object... objs) {
				JpCzBangkActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtil.getInstance().cancelProgressDialog();
						Log.e(TAG, "" + responseString);
						try {
							JSONObject jsonObject = new JSONObject(responseString);
							if (TextUtils.equals(jsonObject.getString("code"), "1000"))
							{
								DialogUtil.showToast(JpCzBangkActivity.this, "发送成功");
								// The button stays unclickable and greyed until the countdown in
								// taskDate ends, which blocks repeat sends meanwhile.
								getCode.setClickable(false);
								getCode.setTextColor(getResources().getColor(R.color.text_color_cdcdcd));
								taskDate();
							} else {
								DialogUtil.showToast(JpCzBangkActivity.this, TextUtils.isEmpty(jsonObject.getString("message")) ? "请求失败" : jsonObject.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}							
					}
				});
			}
			
			@Override
			public void fail(final int code, final String message, Object... objs) {
				JpCzBangkActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtil.getInstance().cancelProgressDialog();
						DialogUtil.showToast(JpCzBangkActivity.this, code + "=" + message);
					}
				});
			}
		});
	}
	
	/**
	 * @des 打开开户行列表选择开户行
	 */
	private void showKhh() {
		Intent intent = new Intent(this, JpCardInfoActivity.class);
		// 10086 is the request code matched in onActivityResult.
		startActivityForResult(intent, 10086);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, and other request codes, leave the form unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 10086:
					bankCode = data.getStringExtra("bankCode");
					bankCodeName = data.getStringExtra("bankCodeName");
					// An empty name resets the label to the placeholder, which the submit check
					// treats as no bank chosen.
					if (TextUtils.isEmpty(bankCodeName)) {
						bankCodeName = "选择开户行";
					}
					khh.setText(bankCodeName);
					Log.e(TAG, "选择开户行成功返回");
					break;
				default:
					break;
			}
		}
	}
	private Timer timer;
	private TimerTask task;
	/**
	 * Seconds left in the resend countdown, reset to 60 each time taskDate starts.
	 */
	private int recLen = 60;
	
	/**
	 * Starts a one-second tick that updates the button text on the UI thread. The first tick,
	 * after 1000 ms, turns 60 into 59; the button re-enables when recLen reaches -1, on the 61st
	 * tick, about 61 seconds after the code was sent.
	 */
	private void taskDate() {
		timer = new Timer();
		recLen = 60;
		task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() { // UI thread
					@Override
					public void run() {
						recLen--;
						getCode.setText(recLen + "s后重新获取");
						// The -1 text set just above is overwritten in the same pass by the
						// restore label.
						if (recLen < 0) {
							timer.cancel();
							task.cancel();
							getCode.setClickable(true);
							getCode.setTextColor(getResources().getColor(R.color.text_color_0066ff));
							getCode.setText("获取验证码");
						}
					}
				});
			}
		};
		timer.schedule(task, 1000, 1000);
	}
	
	@Override
	protected void onDestroy() {
		// timer is null if no code was ever sent; otherwise cancelling stops pending ticks from
		// touching views after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
}
