/*
 * Signs the user in from a login screen in two stages: a first request with the typed user name
 * and password, then, after a code "1000" reply, a second login keyed on the login name that reply
 * returns. Network callbacks and timers reach the screen only through MyHandler messages, whose
 * what codes select navigation, error toasts, password re-masking, tap-counter reset and dialog
 * dismissal. The second stage either posts a LoginRequest or logs in through the message
 * controller, depending on the cached ic_app_login_type, and on success case 1 routes to the main
 * screen or the share target. State shared across these steps lives in the ICLOGIN flag, the
 * CacheUtil store and the xhbUserName field.
 */
package com.velnevik.icolleague2.icinit.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.base.xmasnet.XhbLoginRequest;
import com.velnevik.bean.XhbLoginBean;
import com.velnevik.icolleague2.base.ICServerSetAcitvity;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.icinit.bean.LoginBean;
import com.velnevik.icolleague2.icinit.request.JfScoreRequest;
import com.velnevik.icolleague2.icinit.request.LoginRequest;
import com.velnevik.icolleague2.util.ICViewUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.cmp.ICLoginCallback;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.ui.pattern.LockCache;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * Receives every result from network callbacks and delayed timers; set to null in onDestroy so
	 * that late callbacks, which all check it, post nothing.
	 */
	private MyHandler mHandler;
	private EditText usernameEditText, passwordEditText;
	/**
	 * True while the password is shown as plain text; flipped by the eye icon and reset to false
	 * by message 11.
	 */
	private boolean showPwdText;
	/**
	 * Share payload read from the launching intent and forwarded to the chat share screen after a
	 * successful login when fromShare is set.
	 */
	private String filePathJson;
	private boolean fromShare;
	private ImageView loginLogoIv;

	private CheckBox checkCb;

	private NetCheckReceiver mNetCheckReceiver = new NetCheckReceiver();
	/**
	 * Hint texts keyed "username" and "password", replaced in onCreate by the parsed XML config
	 * before initData reads them.
	 */
	private Map<String, String> mapHint = new HashMap<>();
	/**
	 * Taps counted toward opening the server settings screen; five taps with gaps under one second
	 * are needed, since message 111 clears the count a second after the last tap.
	 */
	private int mTapCount;

	private TextView mForgetPwdTv, mRegistTv, versionTv;
	private Dialog mLoginOutDialog;
	private View nameLine, pwdLine;
	private TextView backTv;
	private Button loginBtn;
	/**
	 * Page names, not full addresses: showYsDialog appends them to an agreement base path chosen
	 * by the configured host.
	 */
	private String ysxyUrl = "Privacypolicy.html";
	private String rsxyUrl = "marketAgree.html";


	/**
	 * Ends the login with RESULT_OK, so a caller waiting on this screen sees success.
	 */
	private void goToMainActivity() {
		// Started without a result receiver (guide, lock screens, LOGIN_ACTION), nothing below
		// shows the main screen, so it is opened here.
		if (getCallingActivity() == null) {
			// CLEAR_TOP with SINGLE_TOP brings an existing main screen to the front instead of
			// stacking a new one.
			startActivity(new Intent(getPackageName() + ".action.MAIN_ACTION").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		}
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Back also reports RESULT_OK, unlike the header back text, which finishes without setting a
	 * result and so yields RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The layout can be swapped by name through the uncleared cache key ic_login_page_name; an
		// empty value falls back to activity_login.
		String strId = CacheUtil.getInstance().getAppDataUnClear("ic_login_page_name");
		if (TextUtils.isEmpty(strId)) {
			strId = "activity_login";
		}
		int id = getResources().getIdentifier(strId, "layout", getPackageName());
		setContentView(id);
		// Created before initData because showLoginOutDialog, reached from initData, posts message
		// 1000 to it.
		mHandler = new MyHandler(this);
		// Hints must be parsed before initData, which applies them to the two input fields.
		ParseXmlFile parseXmlFile = new ParseXmlFile();
		parseXmlFile.parseXml(this);
		mapHint = parseXmlFile.getUserHint(this);
		ICViewUtil.setNavBarStyle(this);
		findViews();
		initData();
		initListener();
		// 更新用户信息
		if (ICContext.getInstance().getMineController() != null) {
			ICContext.getInstance().getMineController().sendUpdateRequest();
		}
		// Unregistered in onDestroy; on regained connectivity the receiver restarts the message
		// service.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetCheckReceiver, filter);
		// Opening this screen marks the app as not logged in until a login succeeds.
		ServerConfig.getInstance().ICLOGIN = false;

	}

	private void findViews() {
		usernameEditText = (EditText) findViewById(R.id.username_edit_text);
		passwordEditText = (EditText) findViewById(R.id.password_edit_text);
		versionTv = (TextView) findViewById(R.id.curr_version);
		mForgetPwdTv = (TextView) findViewById(R.id.forget_pwd_tv);
		mRegistTv = (TextView) findViewById(R.id.regist_tv);
		loginBtn=findViewById(R.id.login_btn);
		loginLogoIv = (ImageView) findViewById(R.id.login_logo_iv);
		backTv=  findViewById(R.id.header_bar_tv_back);
		nameLine=findViewById(R.id.username_edit_text_line);
		pwdLine=findViewById(R.id.password_edit_text_line);
		checkCb=(CheckBox)findViewById(R.id.check_cb);
	}

	/**
	 * Sizes the logo, fills the version text and hints, reads the launch extras, and each launch
	 * flag present shows its own notice.
	 */
	private void initData() {
		if (loginLogoIv != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the bitmap bounds are decoded, so no pixels are loaded just to learn the aspect
			// ratio.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.login_logo, options);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loginLogoIv.getLayoutParams();
			// Height keeps the image ratio at full screen width: a 400x200 logo on a
			// 1080-pixel-wide screen gets 1080*200/400 = 540.
			params.height = DeviceUtils.getScreenWidth(this) * options.outHeight / options.outWidth;
		}
		versionTv.setText("V" + PackageUtils.getVersionName(this));
		versionTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		if (!TextUtils.isEmpty(mapHint.get("username"))) {
			usernameEditText.setHint(mapHint.get("username"));
		}
		if (!TextUtils.isEmpty(mapHint.get("password"))) {
			passwordEditText.setHint(mapHint.get("password"));
		}
		Intent intent = getIntent();
		fromShare = intent.getBooleanExtra("fromShare", false);
		filePathJson = intent.getStringExtra("filePathJson");

		// Exits after a second login reuse the session-timeout text.
		if (intent.getBooleanExtra("isFromTwoLoginExit", false)) {
			showWarnning(getString(R.string.init_dialog_session_timeout));
		}

		if (intent.getBooleanExtra("sessionTimeOut", false)) {
			// A positive type selects the password-changed text; 0 or a missing extra selects the
			// session-timeout text.
			int type = getIntent().getIntExtra("type", 0);
			if (type > 0) {
				showWarnning(getString(R.string.init_dialog_pwd_change));
			} else {
				showWarnning(getString(R.string.init_dialog_session_timeout));
			}
		}

		if (intent.getBooleanExtra("isFromClickLoginOut", false)) {
			showLoginOutDialog(this, getString(R.string.init_dialog_loginout_hint));
		}
		// App type "1" shows both links with a set-password label and type "2" with a register
		// label; any other value leaves their layout visibility unchanged.
		if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_app_type"), "1")) {
			mForgetPwdTv.setVisibility(View.VISIBLE);
			mRegistTv.setVisibility(View.VISIBLE);
			mRegistTv.setText(R.string.init_label_set_pwd);
		} else if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_app_type"), "2")) {
			mForgetPwdTv.setVisibility(View.VISIBLE);
			mRegistTv.setVisibility(View.VISIBLE);
			mRegistTv.setText(R.string.init_label_regist);
		}
	}

	/**
	 * Single-button warning dialog; confirming only dismisses it.
	 */
	private void showWarnning(String content) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle(R.string.base_dialog_warnning);
		customBuilder.setMessage(content);
		customBuilder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * 登出弹框
	 * 
	 *
	 * @param content
	 *            显示提示内容
	 * 
	 */
	private void showLoginOutDialog(Context context, String content) {
		mLoginOutDialog = new Dialog(context, R.style.customDialog);
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.dialog_login_out_layout, null);
		TextView showHintTx = (TextView) layout.findViewById(R.id.show_hint_text);
		showHintTx.setText(content);

		mLoginOutDialog.setCanceledOnTouchOutside(true);
		mLoginOutDialog.setContentView(layout);
		mLoginOutDialog.show();
		// Message 1000 closes the dialog after 2 seconds if it is still showing; touching outside
		// closes it earlier.
		Message msg = new Message();
		msg.what = 1000;
		mHandler.sendMessageDelayed(msg, 2000);
	}

	private void initListener() {
		// Finishes without setResult, so a caller receives RESULT_CANCELED.
		backTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mForgetPwdTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = "https://bsp.portal.example/bsp/forget/forgrtPassWordPage";
				// When the IM host equals the fixed address compared here, the alternative page is
				// opened instead; either page opens in the in-app web view without local content.
				if (TextUtils.equals(ConfigUtil.getInst().getImHost(), "10.60.26.2")) {
					url = "http://uatbsp.portal.example/bsp/forget/forgrtPassWordPage";
				}
				Intent intentJump = new Intent();
				intentJump.setAction(getPackageName() + ".action.XHBWEBVIEW_ACTION");
				intentJump.putExtra("isShowLocal", false);
				intentJump.putExtra("url", url);
				intentJump.putExtra("title", "找回密码");
				LoginActivity.this.startActivity(intentJump);
			}
		});
		mRegistTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intentJump = new Intent();
				intentJump.setAction(getPackageName() + ".action.XHBZC_ACTION");
				LoginActivity.this.startActivity(intentJump);
			}
		});

		// Both the root view and the root image feed the same hidden five-tap counter.
		findViewById(R.id.rootView).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setServer();
			}
		});

		findViewById(R.id.rootIv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setServer();
			}
		});

		findViewById(R.id.pwd_show_iv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancels a pending re-mask so each reveal gets a full 3 seconds.
				mHandler.removeMessages(11);
				if (showPwdText) {
					passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					// Changing the transformation moves the cursor, so it is put back at the end
					// of the text.
					passwordEditText.setSelection(passwordEditText.getText().toString().length());
					findViewById(R.id.pwd_show_iv).setBackgroundResource(R.drawable.login_icon_eyeclose);

				} else {
					findViewById(R.id.pwd_show_iv).setBackgroundResource(R.drawable.login_icon_eye);
					passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					passwordEditText.setSelection(passwordEditText.getText().toString().length());
					// Message 11 hides the password again after 3 seconds and sets showPwdText
					// back to false.
					Message msg = new Message();
					msg.what = 11;
					mHandler.sendMessageDelayed(msg, 3000);
				}
				showPwdText = !showPwdText;
			}
		});
		
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// The agreement box must be checked; otherwise the privacy page opens, and even if
				// it is accepted there the user must tap login again.
				if(checkCb.isChecked()){
					xhbLogin();
				}else{
					showYsDialog(ysxyUrl);
				}
			}
		});
		
		passwordEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String pwd = passwordEditText.getText().toString();
				// The eye icon is shown only while the password is non-empty.
				if (pwd.length() > 0) {
					findViewById(R.id.pwd_show_iv).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.pwd_show_iv).setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false still lets the default editor action run.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Goes through the button so the agreement check still applies.
					loginBtn.performClick();
				}
				return false;
			}
		});
		usernameEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Only gaining focus recolours: the focused field's underline is highlighted
					// and the other's turns grey.
					nameLine.setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.text_color_0066ff));
					pwdLine.setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.text_color_cdcdcd));
				}
			}
		});
		passwordEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					pwdLine.setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.text_color_0066ff));
					nameLine.setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.text_color_cdcdcd));

				}
			}
		});

		findViewById(R.id.yszc).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showYsDialog(ysxyUrl);
			}
		});
		findViewById(R.id.rsxy).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showYsDialog(rsxyUrl);
			}
		});
	}

	/**
	 * Counts taps; the fifth inside the window resets the count and opens the server settings
	 * screen.
	 */
	private synchronized void setServer() {
		mTapCount++;
		if (mTapCount == 5) {
			// 重置点击次数
			mTapCount = 0;
			Intent intent = new Intent(this, ICServerSetAcitvity.class);
			startActivity(intent);
		}
		// Rescheduling message 111 on each tap keeps the count only while taps come less than a
		// second apart: taps at 0, 0.6 and 2.0 seconds give counts 1, 2 and then 1 again after the
		// reset at 1.6 seconds.
		mHandler.removeMessages(111);
		mHandler.sendEmptyMessageDelayed(111, 1000);
	}

	/**
	 * 所有输入框文本是否为空
	 */
	private boolean isTextEmpty() {
		// The field hints double as the error text, so a missing user name shows the user-name
		// hint; the user name is checked before the password.
		String userName = usernameEditText.getText().toString();
		String pwd = passwordEditText.getText().toString();
		String temp = usernameEditText.getHint().toString();
		if (TextUtils.isEmpty(userName)) {
			DialogUtil.showCustomToast(this, temp, Gravity.CENTER);
			return true;
		}
		if (TextUtils.isEmpty(pwd)) {
			temp = passwordEditText.getHint().toString();
			DialogUtil.showCustomToast(this, temp, Gravity.CENTER);
			return true;
		}
		return false;
	}
	/**
	 * Login name returned by the first-stage reply; onLogin sends it, not the typed user name, in
	 * the second stage.
	 */
	private String xhbUserName="";

	/**
	 * Second login stage, reached through message 2 after xhbLogin succeeds.
	 */
	private void onLogin() {
		if (isTextEmpty()) {
			return;
		}
		if (NetWorkUtil.isNetworkConnected(this)) {
			ServerConfig.getInstance().ICLOGIN = false;
			final String userName = xhbUserName;
			final String pwd = passwordEditText.getText().toString();

			// Cached ic_app_login_type "1" posts a LoginRequest; any other value logs in through
			// the message controller.
			if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_app_login_type"), "1")) {
				NetWork.getInstance().sendRequest(new LoginRequest(userName, pwd), new NetWorkCallback() {
					@Override
					public void success(String body, Response response, Object... args) {
						// Default error text, kept when parsing throws or when code 1000 arrives
						// with a null bean.
						String message = LoginActivity.this.getString(R.string.base_toast_request_fail);
						try {
							JSONObject jsonObject = new JSONObject(body);
							// Only code "1000" counts as success; any other code shows the
							// server's message field.
							if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
								String data = jsonObject.getString("data");
								LoginBean loginBean = new Gson().fromJson(data, LoginBean.class);
								if (loginBean != null) {
									// ICLOGIN is true only after a login succeeds. onCreate,
									// onLogin and xhbLogin reset it to false.
									ServerConfig.getInstance().ICLOGIN = true;
									// 缓存用户id
									CacheUtil.getInstance().setUserId(loginBean.userId);
									// The reply's userCode becomes the cached user name and its
									// userName the display name.
									CacheUtil.getInstance().setUserName(loginBean.userCode);
									CacheUtil.getInstance().setChineseName(loginBean.userName);
									if (ServerConfig.getInstance().isSavePwd()) {
										// 缓存密码
										CacheUtil.getInstance().setPwd(pwd);
									}
									// 存储用户名和用户id加密之后的MD5
									CacheUtil.getInstance().saveDataBaseUnClear(MD5Util.MD5(JQEncrypt.encrypt(
											loginBean.userCode + loginBean.userId)));
									// 缓存session
									Headers responseHeaders = response.headers();
									// Session and access tokens come from response headers, not
									// the body; a missing header yields null.
									String xmas_sso = responseHeaders.get("auth_token");
									String access_token = responseHeaders.get("access_token");
									CacheUtil.getInstance().setSession(xmas_sso);
									CacheUtil.getInstance().setToken(access_token);
									if (mHandler != null) {
										Message msg = new Message();
										msg.what = 1;
										msg.obj = LoginActivity.this.getString(R.string.base_toast_request_fail);
										mHandler.sendMessage(msg);
									}
									if (ICContext.getInstance().getMineController() != null) {
										ICContext.getInstance().getMineController().getUserInfo();
									}
									if (ICContext.getInstance().getWCController() != null) {
										ICContext.getInstance().getWCController().resetDBUtil();
									}
									// 初始化数据库
									if (!TextUtils.isEmpty(userName)) {
										// App store data is initialised only for a non-empty user
										// name, which here is xhbUserName.
										if (ICContext.getInstance().getAppStoreController() != null) {
											ICContext.getInstance().getAppStoreController().initDatabase();
											ICContext.getInstance().getAppStoreController().initAppStoreDisplay();
										}
									}
									// 连接IM
									if (ICContext.getInstance().getMessageController() != null) {
										ICContext.getInstance().getMessageController().initMessageDb();
										ICContext.getInstance().getMessageController().getPushToken(LoginActivity.this);
										// A connected message service only resyncs system
										// messages; otherwise the service is started.
										if (!ICContext.getInstance().getMessageController().isConnected()) {
											ICContext.getInstance().getMessageController()
													.startMessageManagerServic(LoginActivity.this);
										} else {
											ICContext.getInstance().getMessageController().synSysMessage(null);
										}
									}
									// Returning skips the failure message below.
									return;
								}
							} else {
								message = jsonObject.getString("message");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached on a non-1000 code, a null bean or a parse error.
						if (mHandler != null) {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = message;
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void fail(int errCode, String errMsg, Object... args) {
						if (mHandler != null) {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = LoginActivity.this.getString(R.string.base_toast_request_fail);
							mHandler.sendMessage(msg);
						}
					}
				});
			} else {
				// Without a message controller nothing is sent and no progress dialog is shown.
				if (ICContext.getInstance().getMessageController() != null) {
					DialogUtil.getInstance().showProgressDialog(this);
					// Message 200 shows a timeout toast unless loginIC reports first: after 10
					// seconds when the service was just started, 15 when it was already connected.
					if (!ICContext.getInstance().getMessageController().isConnected()) {
						ICContext.getInstance().getMessageController().startMessageManagerServic(this);
						if (mHandler != null) {
							Message msg = new Message();
							msg.what = 200;
							mHandler.sendMessageDelayed(msg, 10 * 1000);
						}
					} else {
						if (mHandler != null) {
							Message msg = new Message();
							msg.what = 200;
							mHandler.sendMessageDelayed(msg, 15 * 1000);
						}
					}
					ICContext.getInstance().getMessageController().loginIC(userName, pwd, this, new ICLoginCallback() {
						@Override
						public void loginSuccess() {
							ServerConfig.getInstance().ICLOGIN = true;
							if (mHandler != null) {
								// Removing 200 stops the timeout toast once a real result arrives.
								mHandler.removeMessages(200);
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
							}
						}

						@Override
						public void loginFail(String errorMsg) {
							if (mHandler != null) {
								mHandler.removeMessages(200);
								Message msg = new Message();
								msg.what = 0;
								msg.obj = errorMsg;
								mHandler.sendMessage(msg);
							}
						}
					});
				}
			}
		} else {
			Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Dispatches on msg.what; every case runs only while the activity is still referenced.
	 */
	public class MyHandler extends Handler {
		private final WeakReference<LoginActivity> mActivity;

		public MyHandler(LoginActivity activity) {
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mActivity.get() != null) {
				// Every message, timers included, first dismisses any progress dialog.
				DialogUtil.getInstance().cancelProgressDialog();
				try {
					switch (msg.what) {
					case 1:
						// 登录成功跳转到对应的页面
						if (TextUtils.equals("4", LockCache.getLockPwdType(mActivity.get()))) {
							mActivity.get().goToMainActivity();
						} else {
							if (mActivity.get().fromShare) {
								if (ICContext.getInstance().getMessageController() != null) {
									Intent intent = ICContext.getInstance().getMessageController().getChatShareToActivityIntent(mActivity.get());
									intent.putExtra("filePathJson", mActivity.get().filePathJson);
									intent.putExtra("fromShare", mActivity.get().fromShare);
									mActivity.get().startActivity(intent);
								}
							} else {
								mActivity.get().goToMainActivity();
							}
						}
						// Auto-login is enabled on each successful route.
						CacheUtil.getInstance().setIsAutoLogin(true);
						mActivity.get().finish();
						break;
					case 2:
						// Starts the second stage once the first-stage reply is handled.
						onLogin();
						break;
						case 3:
							// Shown for first-stage code 900010.
							Intent intent=new Intent(LoginActivity.this,ArlterDialogActivity.class);
							startActivity(intent);
							break;
					// Timed re-mask after a reveal; mirrors the hide branch of the eye icon.
					case 11:
						mActivity.get().passwordEditText
								.setTransformationMethod(PasswordTransformationMethod.getInstance());
						mActivity.get().passwordEditText
								.setSelection(mActivity.get().passwordEditText.getText().toString().length());
						mActivity.get().findViewById(R.id.pwd_show_iv).setBackgroundResource(R.drawable.login_icon_eyeclose);
						mActivity.get().showPwdText = false;
						break;
					case 200:
						Toast.makeText(mActivity.get(), R.string.base_toast_connect_timeout, Toast.LENGTH_SHORT).show();
						break;
					case 111:
						mActivity.get().mTapCount = 0;
						break;
					case 1000:
						// 关闭登出提示框
						if (mActivity.get().mLoginOutDialog != null && mActivity.get().mLoginOutDialog.isShowing()) {
							try {
								mActivity.get().mLoginOutDialog.dismiss();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
						break;
					// Handles 0 and any unlisted code: shows msg.obj as the toast text, falling
					// back to the login-failure text only if the cast to String fails.
					default:
						String errorMsg = mActivity.get().getString(R.string.init_toast_login_fail);
						try {
							errorMsg = (String) msg.obj;
						} catch (Exception e) {
							e.printStackTrace();
						}
						DialogUtil.showCustomToast(mActivity.get(), errorMsg, Gravity.CENTER);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Restarts the message service whenever a connectivity broadcast reports a connection.
	 */
	class NetCheckReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// EXTRA_NO_CONNECTIVITY is true when no network is available, so its negation is
				// the connected flag.
				boolean isConnected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				// 网络连接又恢复了
				if (isConnected) {
					if (ICContext.getInstance().getMessageController() != null) {
						ICContext.getInstance().getMessageController().startMessageManagerServic(context);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		DialogUtil.getInstance().cancelProgressDialog();
		// Only message 11 is removed; nulling mHandler afterwards stops callbacks that check it
		// from posting.
		if (mHandler != null) {
			mHandler.removeMessages(11);
		}
		mHandler = null;
		try {
			// Wrapped because unregistering a receiver that is not registered throws
			// IllegalArgumentException.
			unregisterReceiver(mNetCheckReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ConfigUtil.getInst().finishActivityByName(LoginActivity.class.getSimpleName());
		// Swaps in an empty layout before the activity is torn down.
		setContentView(R.layout.base_view_null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 123 closes this screen only when the result carries finish=true.
		if (requestCode == 123 && data != null) {
			if (data.getBooleanExtra("finish", false)) {
				finish();
			}
		}
	}

	/**
	 * First login stage: validates input, checks the network, then posts the typed credentials.
	 */
	private void xhbLogin(){
		if (isTextEmpty()) {
			return;
		}
		if (NetWorkUtil.isNetworkConnected(this)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard using the focused view's window token.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			final String userName = usernameEditText.getText().toString();
			String pwd = passwordEditText.getText().toString();
			ServerConfig.getInstance().ICLOGIN = false;
			// The stored session id is cleared before the request, so a failed login leaves none
			// behind.
			CacheUtil.getInstance().saveAppData("JSESSIONID", "");
			DialogUtil.getInstance().showProgressDialog(this);
			// XhbLoginRequest URL-encodes the password into the query; "a b&c" becomes "a+b%26c".
			NetWork.getInstance().sendRequest(new XhbLoginRequest(userName, pwd), new NetWorkCallback() {
				@Override
				public void success(final String body, Response response, Object... args) {
					// Parsing, caching and handler posts run on the UI thread through
					// runOnUiThread.
					LoginActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 返回内容含会话标识，只记录长度
							Log.e("循环宝登录返回参数", body == null ? "null" : "length=" + body.length());
							try {
								JSONObject jsonObject = new JSONObject(body);
								String code=jsonObject.getString("code");
								String msg=jsonObject.getString("message");
								// Code "1000" continues to stage two, "900010" opens the alert
								// screen, anything else shows a fixed failure text.
								if (!TextUtils.isEmpty(code)&&TextUtils.equals("1000", code)) {
									// The whole body maps to XhbLoginBean, while dataObject reads
									// sessionMap from the raw data object.
									XhbLoginBean loginBean = new Gson().fromJson(body, XhbLoginBean.class);
									JSONObject  dataObject=new JSONObject(jsonObject.getString("data"));

									xhbUserName = loginBean.data.umcLoginName + "";

									String  sessionMap="";
									// An absent sessionMap stores an empty string, so settings
									// from a previous login are not kept.
									if (dataObject.has("sessionMap")){
										sessionMap=dataObject.getString("sessionMap");
										CacheUtil.getInstance().saveAppData("XHBQX_SETTING_DATA",sessionMap);
									}else {

										CacheUtil.getInstance().saveAppData("XHBQX_SETTING_DATA","");
									}
									// Appending "" turns a null field into the text "null" instead
									// of storing null.
									CacheUtil.getInstance().saveAppData("JSESSIONID", loginBean.data.JSESSIONID + "");
									CacheUtil.getInstance().saveAppData("hydm", loginBean.data.hydm + "");
									CacheUtil.getInstance().saveAppData("czydm", loginBean.data.czydm + "");
									CacheUtil.getInstance().saveAppData("companyName", loginBean.data.userInfo.userSummary.userInfoMap.bspCompany.companyName + "");
									CacheUtil.getInstance().saveAppData("codeType", loginBean.data.userInfo.userSummary.userInfoMap.bspUser.codeType + "");
									CacheUtil.getInstance().saveAppData("userCode", loginBean.data.userInfo.userSummary.userInfoMap.bspCompany.umcCompanyCode + "");
									CacheUtil.getInstance().saveAppData("nameXhb", loginBean.data.userInfo.userSummary.name + "");
									CacheUtil.getInstance().saveAppData("memberNumber",loginBean.data.userInfo.userSummary.memberNumber + "");
									String userid=loginBean.data.userInfo.userSummary.userInfoMap.bspCompany.umcCompanyCode;
									// Properties sent with the identify call; the member type is
									// fixed text.
									JSONObject personObject=new JSONObject();
									personObject.put("会员类型","暂无");
									personObject.put("用户名",loginBean.data.userInfo.userSummary.name);
									personObject.put("用户id",loginBean.data.userInfo.userSummary.memberNumber);
									// Awards points in a separate request whose result is only
									// logged.
									jfScore(loginBean.data.czydm+"");
									CacheUtil.getInstance().saveAppData("IS_SHOW_TIPS_PL_DATE","");
									//诸葛识别
									ZhugeSDK.getInstance().identify(getApplicationContext(),userid,personObject);
									if (mHandler != null) {
										Message msg1 = new Message();
										msg1.what = 2;
										if (TextUtils.isEmpty(msg)){
											msg1.obj = LoginActivity.this.getString(R.string.base_toast_request_fail);
										}else {
											msg1.obj = msg;
										}

										// Message 2 runs onLogin, the second stage.
										mHandler.sendMessage(msg1);
									}
								}else if (!TextUtils.isEmpty(code)&&TextUtils.equals("900010", code)){

									if (mHandler != null) {
										mHandler.sendEmptyMessage(3);
									}


								}else {
									if (mHandler!=null){
										Message msg1 = new Message();
										msg1.what = 0;
										msg1.obj ="登录失败，请检查登录信息是否正确";
										mHandler.sendMessage(msg1);
									}

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}

				@Override
				public void fail(int errCode, String errMsg, Object... args) {
					if (mHandler != null) {
						Message msg = new Message();
						msg.what = 0;
						// The server's error text is used when present, otherwise the generic
						// request-failure text.
						msg.obj = TextUtils.isEmpty(errMsg)?LoginActivity.this.getString(R.string.base_toast_request_fail):errMsg;
						mHandler.sendMessage(msg);
					}
				}
			});
		} else {
			Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}
	}
	//弹出用户协议
	private void showYsDialog(String houzui) {
		final Dialog dialog = new Dialog(this, R.style.customDialog);
		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_ysxy_layout, null);
		WebView  mWebview=layout.findViewById(R.id.mWebView);
		// The web view loads the given page from the agreement site, switching to the alternative
		// site for the same IM host check used by the forgot-password link.
		String url="http://www.exchange.example/newexchange/Reg-Log/"+houzui;
		if (TextUtils.equals(ConfigUtil.getInst().getImHost(),"10.60.26.2")){
			url="http://uat.exchange.example/newexchange/Reg-Log/"+houzui;
		}
		mWebview.loadUrl(url);
		layout.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Accept checks the agreement box and cancel clears it; neither starts a login.
				checkCb.setChecked(true);
				dialog.dismiss();
			}
		});
		layout.findViewById(R.id.cancle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				checkCb.setChecked(false);

				dialog.dismiss();
			}
		});

		// The dialog can close only through its two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		dialog.show();
	}
	/**
	 * Request with the operator code from the first-stage reply; it does not affect the login
	 * flow.
	 */
	private void jfScore(String czydm){
		NetWork.getInstance().sendRequest(new JfScoreRequest(czydm), new NetWorkCallback() {
			@Override
			public void success(String body, Response response, Object... args) {
				Log.e("循环宝送积分返回参数",""+body);
			}

			@Override
			public void fail(int errCode, String errMsg, Object... args) {
				Log.e("循环宝送积分返回参数错误",""+errMsg+errCode);

			}
		});
	}
}
