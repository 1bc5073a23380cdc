/*
 * Password lock screen: the user types the account password, which the server checks, or which is
 * used to log in first when there is no session. On success the stored lock password is refreshed
 * and the callback's gohome runs. onCreateView builds the views, wires the listeners, then
 * initData loads hint texts, the reset button's colour and text, and the verify endpoint from
 * config. The confirm click and the keyboard Done action both go through sendRequest, which routes
 * to requestVerify or loginIc. Server verdicts end in verifyResult on the UI thread, where
 * mUnlockCount counts rejections across attempts and the third one sends the user to login.
 */
package com.velnevik.icolleague2.icinit.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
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
import com.velnevik.icolleague2.icinit.request.PasswordVerifyRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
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

public class LockPasswordBaseVerifyFargment extends BaseFragment {

    private EditText mEditTextPwd;
    private Button mResetBtn;
    private TextView mConfirmTv;
    private TextView mPromptView;
    private TextView mUserNameTv;
    /**
     * Rejections counted so far by this fragment instance; it only grows from 0 up to 2, since the
     * third rejection leaves through gologin instead of incrementing.
     */
    private int mUnlockCount;
    private TextView versionTv;
    private Activity mActivity;
    /**
     * May be null; verifyResult then still updates the lock cache but navigates nowhere.
     */
    private LockCallback callBack;
    private String mUserId;
    /**
     * Starts empty and is replaced in initData by the hints read from config.
     */
    private Map<String, String> mapHint = new HashMap<>();
    /**
     * Taken from the pin config entry with id "icolleague2.0-password". It stays null if there is
     * no such entry or initData hits an exception first, and is then passed as is into
     * PasswordVerifyRequest.
     */
    private String apiUrl;

    public void setCallBack(LockCallback callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here because onCreate runs before onCreateView, and initView needs it for the
        // version label.
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_pwd_lock_base_verify, container, false);
        // initView must run first, because initListener and initData both use the view fields it
        // assigns.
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
            public void onClick(View v) {
                sendRequest(mEditTextPwd.getText().toString());
            }
        });
        //表示点击虚拟键盘的那个动作时触发
        mEditTextPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendRequest(mEditTextPwd.getText().toString());
                }
                // Returning false leaves the editor's default handling of the action in place,
                // even after a request is sent.
                return false;
            }
        });
    }

    private void initView(View view) {
        mEditTextPwd = (EditText) view.findViewById(R.id.dynameic_user_pwd_et);
        mResetBtn = (Button) view.findViewById(R.id.setting_forget_pwd);
        mConfirmTv = (TextView) view.findViewById(R.id.pin_dynamicpwd_confirm_tv);
        mUserNameTv = (TextView) view.findViewById(R.id.dynameic_user_name_tv);
        mPromptView = (TextView) view.findViewById(R.id.text_tag_tv);
        versionTv = (TextView) view.findViewById(R.id.curr_version);
        versionTv.setText("V" + PackageUtils.getVersionName(mActivity));
        try {
            // If reading the cached user name throws, the exception is only printed and the label
            // keeps its layout text.
            mUserNameTv.setText(CacheUtil.getInstance().getUserName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        ParseXmlFile parseXmlFile = new ParseXmlFile();
        mapHint = parseXmlFile.getUserHint(getActivity());
        mUserId = LockCache.getLockUserId(mActivity);
        mResetBtn.setVisibility(View.VISIBLE);

        // An unparsable pin-text-color only skips the colour. Any other exception in this block
        // skips every later step, so apiUrl can stay null.
        try {
            if (!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("pin-text-color"))) {
                try {
                    int color = Color.parseColor(CacheUtil.getInstance().getAppData("pin-text-color"));
                    mResetBtn.setTextColor(color);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            PinConfigBean bean = parseXmlFile.parsePinConfigBeanXml(getActivity());
            if (!TextUtils.isEmpty(bean.unlockText)) {
                mResetBtn.setText(bean.unlockText);
            }
            if (bean.pinList != null) {
                // The loop does not break, so when several entries share the id, the last one's
                // apiUrl wins.
                for (int i = 0; i < bean.pinList.size(); i++) {
                    if (TextUtils.equals(bean.pinList.get(i).id, "icolleague2.0-password")) {
                        apiUrl = bean.pinList.get(i).apiUrl;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same configured hint serves as the field's placeholder and as the initial black,
        // non-warning prompt.
        if (!TextUtils.isEmpty(mapHint.get("password"))) {
            mEditTextPwd.setHint(mapHint.get("password"));
            showPrompt(mapHint.get("password"), false);
        }
        //改值用来使输入框获得焦点，直接获取的话弹不出键盘
        new Handler().postDelayed(new Runnable() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            @Override
            public void run() {
                mEditTextPwd.setFocusable(true);
                mEditTextPwd.setFocusableInTouchMode(true);
                mEditTextPwd.requestFocus();
                InputMethodManager imm = (InputMethodManager) mEditTextPwd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(mEditTextPwd, 0);
                }
            }
        }, 400);
    }

    private void sendRequest(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            // An empty password sends no request; it shows the field's hint as a toast, or the
            // default password string when the hint is empty.
            String s = mEditTextPwd.getHint().toString();
            if (TextUtils.isEmpty(s)) {
                s = getString(R.string.init_hint_password_text);
            }
            Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
        } else {
            // Without a session, loginIc logs in with the cached user name, and its success
            // callback then calls requestVerify.
            if (CacheUtil.getInstance().isLogin()) {//已登录
                requestVerify(pwd);
            } else {//若未进行登录或登录数据被清除，则单独登录ic
                loginIc(CacheUtil.getInstance().getUserName(), pwd);
            }
        }
    }

    private void verifyResult(boolean success) {
        // Dismisses the progress dialog that requestVerify or loginIc opened, for both outcomes.
        DialogUtil.getInstance().cancelProgressDialog();
        if (success) {
            // These cache updates happen before gohome, so whatever the callback opens already
            // sees the new state.
            LockCache.setIsClosePin(getActivity(), mUserId, false);
            LockAbstractActivityHelper.isForeground = true;
            // Stores the encrypted current contents of the text field, not a separate copy of the
            // password that was sent.
            LockCache.savePassword(getActivity(), mUserId, JQEncrypt.encrypt(mEditTextPwd.getText().toString()));
            if (callBack != null) {
                callBack.gohome();
            }
        } else {
            // Worked example: the first rejection makes the count 1 and formats 3 - 1 = 2
            // remaining; the second makes it 2 and shows 1. The third finds 2, not below 2, so it
            // resets the stored password and calls gologin.
            if (mUnlockCount < 2) {
                ++mUnlockCount;
                String text = getActivity().getString(R.string.init_label_ic_chance_count);
                text = String.format(text, 3 - mUnlockCount);
                showPrompt(text, true);
                mEditTextPwd.setText("");
            } else {
                // Reads the lock user id again from LockCache instead of using mUserId.
                String userId = LockCache.getLockUserId(getActivity());
                if (!TextUtils.isEmpty(userId)) {
                    LockCache.resetPassWord(getActivity(), userId);
                }
                if (callBack != null) {
                    callBack.gologin();
                }
            }
        }
    }

    /**
     * 调用服务器验证该密码
     */
    private void requestVerify(final String pwd) {
        // With no network, only a toast is shown; no request is sent and mUnlockCount is not
        // touched.
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            DialogUtil.getInstance().showProgressDialog(getActivity());
            NetWork.getInstance().sendRequest(new PasswordVerifyRequest(CacheUtil.getInstance().getUserName(), pwd, apiUrl), new NetWorkCallback() {
                @Override
                public void success(final String responseString, Response response, Object... obj) {
                    // The callback's thread is not assumed, so UI work is posted to the activity.
                    // If the fragment is detached, getActivity is null and the result is dropped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(responseString)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        // Only a response whose top-level "code" equals the
                                        // success code as a string counts as accepted. Its "data"
                                        // field is itself a JSON string, parsed again for the real
                                        // verdict.
                                        if (jsonObject != null && String.valueOf(NetWork.SUCCESS_CODE_SUCCESS).equals(jsonObject.get("code"))) {
                                            JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                                            // "message" is read before the inner code is checked,
                                            // so a data object without it throws into the catch
                                            // below even for a correct password.
                                            String tip = dataObj.getString("message");
                                            if (String.valueOf(NetWork.SUCCESS_CODE_SUCCESS).equals(dataObj.get("code"))) {
                                                verifyResult(true);
                                            } else {
                                                verifyResult(false);
                                                Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
                                            }
                                        } else if (jsonObject != null && String.valueOf(NetWork.ERROR_CODE_IC_SESSION_NOT_FOUND).equals(jsonObject.get("code"))) {//token失效
                                            loginIc(CacheUtil.getInstance().getUserName(), pwd);//重新登录ic
                                        } else {
                                            // Any other top-level code counts as a rejection, and
                                            // the top-level "message" is shown as a toast.
                                            verifyResult(false);
                                            Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        DialogUtil.getInstance().cancelProgressDialog();
                                    }
                                } else {
                                    DialogUtil.getInstance().cancelProgressDialog();
                                }
                            }
                        });
                    }
                }

                @Override
                public void fail(int errorCode, String message, Object... obj) {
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
        } else {
            Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 登录ic，用于未登录或token失效时
     */
    private void loginIc(String userName, String password) {
        if (getActivity() != null) {
            if (NetWorkUtil.isNetworkConnected(getActivity())) {
                // Without a message controller, nothing happens: no dialog, no toast, no request.
                if (ICContext.getInstance().getMessageController() != null) {
                    DialogUtil.getInstance().showProgressDialog(getActivity());
                    //密码验证进行登录，不需要跳登录页重新登录
                    ICContext.getInstance().getMessageController().loginIC(userName, password, getActivity(), new ICLoginCallback() {
                        @Override
                        public void loginSuccess() {
                            // Verifies whatever the field holds now, not the password argument,
                            // and calls requestVerify directly from this callback.
                            requestVerify(mEditTextPwd.getText().toString());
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
                // The offline toast is posted through runOnUiThread, as in the other branches.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Red marks warnings such as the remaining-chances text; black marks plain hints.
     */
    private void showPrompt(int strResId, boolean isWarning) {
        mPromptView.setVisibility(View.VISIBLE);
        mPromptView.setText(strResId);
        if (isWarning) {
            mPromptView.setTextColor(Color.RED);
        } else {
            mPromptView.setTextColor(Color.BLACK);
        }
    }

    private void showPrompt(String text, boolean isWarning) {
        mPromptView.setVisibility(View.VISIBLE);
        mPromptView.setText(text);
        if (isWarning) {
            mPromptView.setTextColor(Color.RED);
        } else {
            mPromptView.setTextColor(Color.BLACK);
        }
    }

    //忘记密码
    public void forgetPwd() {
        // Asks for confirmation first; cancel only dismisses the dialog and keeps all cached
        // state.
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(mActivity);
        customBuilder.setTitle(R.string.base_dialog_warnning);
        customBuilder.setMessage(R.string.init_hint_dynamic_login_again);
        customBuilder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clears both the lock-screen data and the login cache before starting
                // LoginActivity, so the login screen starts from an empty state.
                LockCache.clearData(mActivity);
                LockCache.saveLockLauncher(mActivity, false);
                //ic重新登录并清除缓存
                CacheUtil.getInstance().clearData();
                Intent intent = new Intent(mActivity, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK starts login in a fresh task and drops the
                // existing back stack, this lock screen included.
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
}
