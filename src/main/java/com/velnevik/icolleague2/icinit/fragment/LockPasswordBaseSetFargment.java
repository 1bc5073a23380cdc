/*
 * Sets a text lock password that the server must first accept as the user's account password. If a
 * password is already stored and the isUnVerifyOld argument is false, the screen starts by
 * checking that old password. Confirm or the keyboard's done action calls sendRequest. When the
 * cache reports a login, sendRequest goes straight to requestVerify; otherwise it calls loginIc,
 * which logs in and then verifies. verifyResult turns the server's answer into the next step: the
 * change-lock-type dialog after the old password passes, or saving the new password and calling
 * gohome. Three failures in a phase reset the stored password and call gologin.
 */
package com.velnevik.icolleague2.icinit.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.base.LockAbstractActivityHelper;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.icinit.request.PasswordVerifyRequest;
import com.velnevik.icolleague2.icinit.util.ICLockManager;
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
import com.velnevik.ui.pattern.LockCache;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 密码锁设置界面
 */
public class LockPasswordBaseSetFargment extends BaseFragment {
    /**
     * Passed on to the change-lock-type dialog and used by verifyResult for gohome and gologin;
     * when null, those navigations are skipped.
     */
    private LockCallback callBack;
    private Activity mActivity;
    private EditText mEditTextPwd;
    private TextView mConfirmTv;
    private TextView mUserNameTv;
    private TextView mPromptView;
    private TextView versionTv;
    /**
     * Failed attempts so far, from 0 to 2. Both phases share it, but it is set back to 0 when the
     * old password passes, so the new-password phase starts with three attempts.
     */
    private int mUnlockCount;
    private String mUserId;
    /**
     * Set in initView and cleared in verifyResult once the old password is accepted, which
     * switches the screen to setting a new one.
     */
    private boolean mNeedVerifyPreviousPassword = false; // 是否需要校验密码
    private LinearLayout bottomLayout;
    /**
     * Replaced in initView by the XML user hints; the "password" key supplies both the field hint
     * and the first prompt.
     */
    private Map<String, String> mapHint = new HashMap<>();
    /**
     * Read straight from getArguments() in initView, so the fragment must be created with
     * arguments.
     */
    private boolean isUnVerifyOld;//是否无需验证旧密码
    /**
     * Taken from the pin config entry whose id is "icolleague2.0-password". It stays null if there
     * is no such entry or parsing throws, and is passed as it stands to PasswordVerifyRequest.
     */
    private String apiUrl;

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
        View view = inflater.inflate(R.layout.fragment_pwd_lock_base_set, container, false);
        initView(view);
        initListener();
        return view;
    }

    /**
     * Both the confirm text and the keyboard action send the field's current text.
     */
    private void initListener() {
        mConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest(mEditTextPwd.getText().toString());
            }
        });
        mEditTextPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendRequest(mEditTextPwd.getText().toString());
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // of done still runs.
                return false;
            }
        });
    }

    private void initView(View view) {
        mEditTextPwd = (EditText) view.findViewById(R.id.dynameic_user_pwd_et);
        mConfirmTv = (TextView) view.findViewById(R.id.pin_dynamicpwd_confirm_tv);
        mUserNameTv = (TextView) view.findViewById(R.id.dynameic_user_name_tv);
        mPromptView = (TextView) view.findViewById(R.id.text_tag_tv);
        versionTv = (TextView) view.findViewById(R.id.curr_version);
        versionTv.setText("V"+ PackageUtils.getVersionName(mActivity));
        bottomLayout = (LinearLayout) view.findViewById(R.id.set_password_bottom_layout);

        // If the user name lookup throws, the name label keeps its layout text.
        try {
            mUserNameTv.setText(CacheUtil.getInstance().getUserName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ParseXmlFile parseXmlFile = new ParseXmlFile();
        mapHint = parseXmlFile.getUserHint(getActivity());

        isUnVerifyOld = getArguments().getBoolean("isUnVerifyOld");
        mUserId = LockCache.getLockUserId(mActivity);
        Button changePwdbtn = (Button) view.findViewById(R.id.setting_change_pwd_type);
        changePwdbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ICLockManager.getInstance().showChangeLockTypeDialog(getActivity(), callBack);
            }
        });
        Button resetBtn = (Button) view.findViewById(R.id.setting_reset);

        try {
            if (!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("pin-text-color"))) {
                // A bad colour string only skips the colours; the rest of the config still
                // applies.
                try {
                    int color = Color.parseColor(CacheUtil.getInstance().getAppData("pin-text-color"));
                    resetBtn.setTextColor(color);
                    changePwdbtn.setTextColor(color);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            PinConfigBean bean = parseXmlFile.parsePinConfigBeanXml(getActivity());
            if (!TextUtils.isEmpty(bean.unlockText)) {
                resetBtn.setText(bean.unlockText);
            }
            if (!TextUtils.isEmpty(bean.settingLockRightText)) {
                changePwdbtn.setText(bean.settingLockRightText);
            }
            // If several entries have the password id, the loop keeps the last one's apiUrl.
            if (null != bean.pinList) {
                for (int i = 0; i < bean.pinList.size(); i++) {
                    if (TextUtils.equals(bean.pinList.get(i).id, "icolleague2.0-password")) {
                        apiUrl = bean.pinList.get(i).apiUrl;
                    }
                }
            }
            // Reached only when nothing above throws (an unparsable pin-text-color only skips the
            // colour); an exception leaves the reset button visible.
            resetBtn.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A configured hint is shown both in the field and as a black prompt.
        if (!TextUtils.isEmpty(mapHint.get("password"))) {
            mEditTextPwd.setHint(mapHint.get("password"));
            showPrompt(mapHint.get("password"), false);
        }
        // The old password is checked only when verification is not waived and a non-empty
        // password is stored. While it is checked, the bottom layout stays hidden until
        // verifyResult shows it.
        if (!isUnVerifyOld && !TextUtils.isEmpty(LockCache.getPassword(getContext(), mUserId))) {
            showPrompt(mapHint.get("password"), false);
            mNeedVerifyPreviousPassword = true;
            bottomLayout.setVisibility(View.GONE);
        } else {
            mNeedVerifyPreviousPassword = false;
            bottomLayout.setVisibility(View.VISIBLE);
        }
        // The 400 ms delay lets the view attach before focus is requested and the keyboard is
        // shown.
        new Handler().postDelayed(new Runnable() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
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

    private void sendRequest(String text) {
        // Empty input sends no request and counts no attempt; the toast uses the field's hint, or
        // a default string when the hint is empty.
        if (TextUtils.isEmpty(text)) {
            String hintStr = mEditTextPwd.getHint().toString();
            if (TextUtils.isEmpty(hintStr)) {
                hintStr = getString(R.string.init_hint_password_text);
            }
            Toast.makeText(getContext(), hintStr, Toast.LENGTH_SHORT).show();
        } else {
            // Without a login session the text is first used to log in, and loginIc verifies after
            // that login succeeds.
            if (CacheUtil.getInstance().isLogin()) {
                requestVerify(text);
            } else {
                loginIc(CacheUtil.getInstance().getUserName(), text);
            }
        }
    }

    /**
     * isRight is the server's verdict on the entered text. In the old-password phase, success
     * opens the change-lock-type dialog; in the new-password phase, success stores the text as the
     * lock password.
     */
    private void verifyResult(boolean isRight) {
        if (mNeedVerifyPreviousPassword) { // 需先验证原密码
            if (isRight) { // 验证成功，弹出切换锁类型对话框
                mEditTextPwd.setText("");
                mNeedVerifyPreviousPassword = false;
                bottomLayout.setVisibility(View.VISIBLE);
                ICLockManager.getInstance().showChangeLockTypeDialog(getActivity(), callBack);
                // Reset so that failures made while checking the old password do not reduce the
                // attempts for the new one.
                mUnlockCount = 0;
            } else {
                if (mUnlockCount < 2) {
                    mUnlockCount++;
                    String string = getActivity().getString(R.string.init_label_ic_chance_count);
                    // The prompt shows the attempts left: after the first failure mUnlockCount is
                    // 1, so it shows 3 - 1 = 2; after the second it shows 1. The third failure
                    // finds 2 and takes the else branch.
                    string = String.format(string, 3 - mUnlockCount);
                    showPrompt(string, true);
                    mEditTextPwd.setText("");
                } else {
                    // 之前的密码清除
                    String userId = LockCache.getLockUserId(getActivity());
                    // An empty lock user id skips the reset, but gologin still runs.
                    if (!TextUtils.isEmpty(userId)) {
                        LockCache.resetPassWord(getActivity(), userId);
                    }
                    if (callBack != null) {
                        callBack.gologin();
                    }
                }
            }
        } else {// 设置新密码
            if (isRight) {
                // Clears the close-pin flag for this user and marks the app as in the foreground
                // before the password is saved and home is opened.
                LockCache.setIsClosePin(getActivity(), mUserId, false);
                LockAbstractActivityHelper.isForeground = true;
                // The value saved is the field's text run through JQEncrypt.encrypt, not the raw
                // text; the field is cleared only on failure, so it still holds the accepted
                // entry.
                LockCache.savePassword(getActivity(), mUserId,
                        JQEncrypt.encrypt(mEditTextPwd.getText().toString()));
                if (callBack != null) {
                    callBack.gohome();
                }
            } else {
                if (mUnlockCount < 2) {
                    mUnlockCount++;
                    String string = getActivity().getString(R.string.init_label_ic_chance_count);
                    string = String.format(string, 3 - mUnlockCount);
                    showPrompt(string, true);
                    mEditTextPwd.setText("");
                } else {
                    // 之前的密码清除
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
    }

    /**
     * Needs a network connection; when offline, only a toast is shown and no attempt is counted.
     * The response is handled on the UI thread only while the fragment still has an activity.
     */
    private void requestVerify(final String text) {
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            DialogUtil.getInstance().showProgressDialog(getActivity());
            NetWork.getInstance().sendRequest(new PasswordVerifyRequest(CacheUtil.getInstance().getUserName(), text, apiUrl), new NetWorkCallback() {
                @Override
                public void success(final String responseString, Response response, Object... args) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                if (!TextUtils.isEmpty(responseString)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        // The codes are compared as strings with equals, so the
                                        // outer and inner "code" values must arrive as JSON
                                        // strings; a numeric value compares unequal and takes the
                                        // failure branch.
                                        if (null != jsonObject && String.valueOf(NetWork.SUCCESS_CODE_SUCCESS).equals(jsonObject.get("code"))) {
                                            JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                                            String tip = dataObj.getString("message");
                                            // An outer success code means the request went
                                            // through; the inner code in the nested "data" object
                                            // is the verdict, and on failure its message is shown.
                                            if (String.valueOf(NetWork.SUCCESS_CODE_SUCCESS).equals(dataObj.get("code"))) {
                                                verifyResult(true);
                                            } else {
                                                verifyResult(false);
                                                Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
                                            }
                                        } else if (null != jsonObject && String.valueOf(NetWork.ERROR_CODE_IC_SESSION_NOT_FOUND).equals(jsonObject.get("code"))) {
                                            loginIc(CacheUtil.getInstance().getUserName(), text);
                                        } else {
                                            verifyResult(false);
                                            Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        DialogUtil.getInstance().cancelProgressDialog();
                                    }
                                } else {
                                    // An empty response body likewise only closes the dialog.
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
        } else {
            Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing once the fragment is detached. With no message controller, it shows no dialog
     * and does not log in.
     */
    private void loginIc(final String userName, final String password) {
        if (getActivity() != null) {
            if (NetWorkUtil.isNetworkConnected(getActivity())) {
                if (ICContext.getInstance().getMessageController() != null) {
                    DialogUtil.getInstance().showProgressDialog(getActivity());
                    ICContext.getInstance().getMessageController().loginIC(userName, password, getActivity(), new ICLoginCallback() {
                        @Override
                        public void loginSuccess() {
                            // On success, it verifies the field's current text rather than the
                            // password argument; requestVerify shows its own progress dialog.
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
                // When offline, the only result is a network toast.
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
     * The colour is set on every call, so an error prompt turns red and any later prompt goes back
     * to black.
     */
    private void showPrompt(int strResId, boolean isRed) {
        mPromptView.setVisibility(View.VISIBLE);
        mPromptView.setText(strResId);
        if (isRed) mPromptView.setTextColor(Color.RED);
        else mPromptView.setTextColor(Color.BLACK);
    }

    private void showPrompt(String str, boolean isRed) {
        mPromptView.setVisibility(View.VISIBLE);
        mPromptView.setText(str);
        if (isRed) mPromptView.setTextColor(Color.RED);
        else mPromptView.setTextColor(Color.BLACK);
    }
}
