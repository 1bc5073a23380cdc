/*
 * Shows a lock screen that asks for the account password and a dynamic password, checks both with
 * the server, and hands success to the host through a LockCallback. onCreateView binds the views,
 * wires the listeners and reads the arguments. The confirm button and the keyboard's Done action
 * both call sendRequest. sendRequest checks the input, then sends a DynamicpwdVerifyRequest
 * through NetWork when the cached session is logged in, or calls loginIc otherwise. When that
 * login succeeds, loginIc calls sendRequest again. forgetPwd clears the lock and cached account
 * data and restarts at LoginActivity.
 */
package com.velnevik.icolleague2.icinit.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.base.LockAbstractActivityHelper;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.icinit.activity.LoginActivity;
import com.velnevik.icolleague2.icinit.request.DynamicpwdVerifyRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.cmp.ICLoginCallback;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.initdata.PinConfigBean;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.ui.pattern.LockCache;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 动态密码输入
 */

public class LockDynamicpwdBaseVerifyFargment extends BaseFragment {

	/**
	 * Set in onCreate, so it is non-null by the time initView reads the version name and forgetPwd
	 * builds its dialog and intent.
	 */
	private Activity mActivity;
	/**
	 * mEditTextPwd holds the account password and mEditText the dynamic password; sendRequest
	 * takes the dynamic value as a parameter and reads the password itself.
	 */
	private EditText mEditTextPwd, mEditText;
	private TextView mConfirmTv,mUserNameTv;
	private Button mResetBtn;
	/**
	 * Replaced in initData by the hints parsed from configuration; only the "password" key is
	 * read, as the hint of the password field.
	 */
	private Map<String, String> mapHint = new HashMap<String, String>();
	/**
	 * Set by the host through setCallBack and may stay null, so its one use is null-checked.
	 */
	private LockCallback callBack;
	private String mUserId;
	private TextView versionTv;
	/**
	 * Read from the "isFormLogin" argument. When it is true and a password argument is present,
	 * the password field is prefilled and hidden, and a successful check also updates the lock
	 * cache for mUserId.
	 */
	private boolean isFormLogin;//第一次登录（首次进入修改）手势密码标志位
	private TextView mWarnTagTv;
	
	public void setCallBack(LockCallback callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_dynamic_lock_base_verify, container, false);

		// Order matters: initView binds the fields that initListener and initData dereference.
		initView(view);
		initListener();
		initData();
		return view;
	}

	private void initListener() {
		mResetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				forgetPwd();
			}
		});
		mConfirmTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendRequest(mEditText.getText().toString());
			}
		});
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    sendRequest(mEditText.getText().toString());
                }
                // Returning false reports the action as not consumed, so the editor still runs its
                // default Done handling after the request is started.
                return false;
            }
        });
	}

	private void initView(View view) {
		mEditText = (EditText)view.findViewById(R.id.setting_pin_et_group1_item1);
		mEditTextPwd = (EditText)view.findViewById(R.id.dynameic_user_pwd_et);
		mResetBtn = (Button)view.findViewById(R.id.setting_forget_pwd);
		mConfirmTv = (TextView)view.findViewById(R.id.pin_dynamicpwd_confirm_tv);
		mUserNameTv = (TextView)view.findViewById(R.id.dynameic_user_name_tv);
		mWarnTagTv = (TextView)view.findViewById(R.id.text_tag_tv);
		versionTv = (TextView)view.findViewById(R.id.curr_version);
		versionTv.setText("V"+PackageUtils.getVersionName(mActivity));
		// Any exception from the cached user name leaves the label empty instead of stopping view
		// setup.
		try {
			mUserNameTv.setText(CacheUtil.getInstance().getUserName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData() {
        ParseXmlFile parseXmlFile = new ParseXmlFile();
		mapHint = parseXmlFile.getUserHint(getActivity());
		// getArguments() must not be null; a missing key reads as false.
		isFormLogin = getArguments().getBoolean("isFormLogin");

		mUserId = LockCache.getLockUserId(mActivity);

		mResetBtn.setVisibility(View.VISIBLE);
		try {
			// Color.parseColor throws on text it cannot parse; the catch below then also skips the
			// unlock-text override that follows.
			if (!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("pin-text-color"))) {
				int color = Color.parseColor(CacheUtil.getInstance().getAppData("pin-text-color"));
				mResetBtn.setTextColor(color);
			}
			
			PinConfigBean bean = parseXmlFile.parsePinConfigBeanXml(getActivity());
			if (!TextUtils.isEmpty(bean.unlockText)) {
				mResetBtn.setText(bean.unlockText);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(!TextUtils.isEmpty(mapHint.get("password"))){
			mEditTextPwd.setHint(mapHint.get("password"));
		}
		String pwd = getArguments().getString("password");
		// For example, with isFormLogin true and a password of "abc", the field gets "abc" and is
		// hidden, and focus goes to the dynamic field. With no password argument, the warning text
		// is shown and focus goes to the password field instead.
		if (isFormLogin && !TextUtils.isEmpty(pwd)) {//密码登录成功跳转过来的，给密码框赋值
			mEditTextPwd.setText(pwd);
			mEditTextPwd.setVisibility(View.GONE);
			// After 400 ms the dynamic field is made focusable and focused, and the keyboard is
			// requested. The getActivity() null check skips the keyboard if the fragment has been
			// detached by then.
			new Handler().postDelayed(new Runnable() {

				@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
				@Override
				public void run() {
					mEditText.setFocusable(true);
					mEditText.setFocusableInTouchMode(true);
					mEditText.requestFocus();

					InputMethodManager imm = getActivity() == null ? null : (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(mEditText, 0);
					}
				}
			}, 400);
		}else{
			 mWarnTagTv.setText(R.string.init_hint_dyamic_pwd);//未带入密码时，显示提示并聚焦密码框
			 new Handler().postDelayed(new Runnable() {

					@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
					@Override
					public void run() {
						mEditTextPwd.setFocusable(true);
						mEditTextPwd.setFocusableInTouchMode(true);
						mEditTextPwd.requestFocus();

						InputMethodManager imm = getActivity() == null ? null : (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.showSoftInput(mEditTextPwd, 0);
						}
					}
				}, 400);
		}
		
	}
	
	/**
	 * Asks for confirmation first. Cancel only closes the dialog. Confirm clears the lock cache,
	 * turns off the lock launcher flag, clears the cached account data, opens LoginActivity and
	 * finishes the current activity.
	 */
	public void forgetPwd() {
		final CustomDialog.Builder customBuilder = new CustomDialog.Builder(mActivity);
		customBuilder.setTitle(R.string.base_dialog_warnning);
		customBuilder.setMessage(R.string.init_hint_dynamic_login_again);
		customBuilder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						LockCache.clearData(mActivity);
						LockCache.saveLockLauncher(mActivity, false);
						CacheUtil.getInstance().clearData();

						Intent intent = new Intent(mActivity, LoginActivity.class);
						// NEW_TASK with CLEAR_TASK drops the existing activity stack, so Back
						// cannot return to the locked screens.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						mActivity.finish();
					}

				}).setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						dialog.dismiss();
					}
				}).create().show();
	}
	
	/**
	 * Checks run in a fixed order: the password must be non-empty, then the dynamic password, and
	 * only then is the session state checked.
	 */
	private void sendRequest(String dynamicpwd) {
		final String pwd = mEditTextPwd.getText().toString().trim();
		if(TextUtils.isEmpty(pwd)){
			// The toast uses the password field's hint, which is the configured "password" hint
			// when one was set, and falls back to a string resource when that text is empty.
			String text = mEditTextPwd.getHint().toString();
			if(TextUtils.isEmpty(text)){
				text = getString(R.string.init_hint_password_text);
			}
			Toast.makeText(getContext(),text,Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(dynamicpwd)){
			Toast.makeText(getContext(),R.string.init_hint_dyamic_pwd_text,Toast.LENGTH_SHORT).show();
		}else{
			// A logged-in session is verified directly. Otherwise loginIc logs in with the same
			// password, and its success path calls back into this method.
			if(CacheUtil.getInstance().isLogin()){
				//validate dynamicpwd
				if(NetWorkUtil.isNetworkConnected(getActivity())){
					DialogUtil.getInstance().showProgressDialog(getActivity());
					DynamicpwdVerifyRequest request = new DynamicpwdVerifyRequest(CacheUtil.getInstance().getUserName(),pwd,dynamicpwd);
					// Both callbacks post their work with runOnUiThread and do nothing when the
					// fragment no longer has an activity, which leaves the progress dialog
					// showing.
					NetWork.getInstance().sendRequest(request,new NetWorkCallback(){

						@Override
						public void success(final String responseString, Response response, Object... args) {
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(!TextUtils.isEmpty(responseString)){
                                            try {
                                                JSONObject jsonObject = new JSONObject(responseString);
                                                // The "code" value must be a JSON string equal to
                                                // the decimal text of the constant. A numeric JSON
                                                // code is not a String, fails every comparison and
                                                // reaches the final branch. A missing key throws and
                                                // is handled by the catch.
                                                if(jsonObject != null && String.valueOf(NetWork.SUCCESS_CODE_SUCCESS).equals(jsonObject.get("code"))){
                                                    DialogUtil.getInstance().cancelProgressDialog();
                                                    // "data" is read with getString and parsed again,
                                                    // which works whether the server sends a nested
                                                    // object or its JSON text.
                                                    JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                                                    String tip = dataObj.getString("message");
                                                    if("success".equals(dataObj.get("result"))){

                                                        // On a first login, the pin is marked open and the
                                                        // foreground flag is set. "1" is saved as the lock
                                                        // password for mUserId before the callback runs.
                                                        if(isFormLogin){//第一次登录（首次进入修改）手势密码,验证通过
                                                            LockCache.setIsClosePin(getActivity(),mUserId,false);
                                                            LockAbstractActivityHelper.isForeground = true;
                                                            LockCache.savePassword(getActivity(),mUserId,"1");
                                                        }
                                                        if (callBack != null) {
                                                            callBack.gohome();
                                                        }
                                                    }else{
                                                        Toast.makeText(getContext(),tip,Toast.LENGTH_SHORT).show();
                                                    }
                                                }else if(jsonObject != null && String.valueOf(NetWork.ERROR_CODE_IC_SESSION_NOT_FOUND).equals(jsonObject.get("code"))){
                                                    loginIc(CacheUtil.getInstance().getUserName(), pwd);
                                                }else{
                                                    DialogUtil.getInstance().cancelProgressDialog();
                                                    Toast.makeText(getContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (Exception e) {
                                                // A parse or key error only closes the dialog, with
                                                // no message to the user.
                                                e.printStackTrace();
                                                DialogUtil.getInstance().cancelProgressDialog();
                                            }
                                        }else {
                                            DialogUtil.getInstance().cancelProgressDialog();
                                        }
                                    }
                                });
							}
						}

						@Override
						public void fail(int errorCode, String message, Object... args) {
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										DialogUtil.getInstance().cancelProgressDialog();
									}
								});
							}

						}
					});
				}else{
					Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
				}
			}else{
				loginIc(CacheUtil.getInstance().getUserName(),pwd);
			}
		}
	}

	/**
	 * Does nothing without an attached activity, and does nothing with network present if no
	 * message controller is available. Otherwise it shows progress and logs in. Success re-runs
	 * sendRequest with the current dynamic field text; failure closes the dialog and shows the
	 * error message.
	 */
	private void loginIc(String userName, String pwd) {
		if (getActivity() != null) {
			if (NetWorkUtil.isNetworkConnected(getActivity())) {
				if(ICContext.getInstance().getMessageController() != null){
					DialogUtil.getInstance().showProgressDialog(getActivity());
					ICContext.getInstance().getMessageController().loginIC(userName, pwd, getActivity(), new ICLoginCallback() {
						@Override
						public void loginSuccess() {
                            // The dynamic field is read again at this point. If the session still
                            // does not count as logged in, sendRequest calls loginIc once more.
                            sendRequest(mEditText.getText().toString());
						}

						@Override
						public void loginFail(final String errorMsg) {
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										DialogUtil.getInstance().cancelProgressDialog();
										Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					});
				}
			} else {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

}
