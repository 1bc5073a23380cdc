/*
 * Checks a four-digit numeric lock code against the code LockCache holds for the current lock
 * user. onCreateView builds and styles the view, reads the user id, and calls initData, which
 * attaches a TextWatcher that checks the field each time it holds exactly four characters. A match
 * shows a success prompt and calls the callback's gohome. A mismatch counts down the remaining
 * attempts, and the last failure blanks the stored code and calls gologin. The forget-password
 * button runs forgetPwd, which can wipe lock and app data and restart at LoginActivity.
 */
package com.velnevik.icolleague2.icinit.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.icinit.activity.LoginActivity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.initdata.PinConfigBean;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.ui.pattern.LockCache;

/**
 * 数字密码验证
 */
public class LockNumBaseVerifyFargment extends BaseFragment {
    /**
     * Set in onCreate, which runs before onCreateView reads it for the version name, the input
     * service and the stored code.
     */
    private Activity activity;
    private TextView mPromptView;

    private EditText mEditText;

    /**
     * Reread from LockCache on every four-character entry rather than once, so the comparison
     * always uses the currently stored value.
     */
    private String mPINCode;//数字密码

    /**
     * Attempts left. A wrong entry at 3 drops it to 2 and a second to 1, each with a prompt; a
     * third wrong entry finds 1, fails the > 1 test and forces logout, so three wrong codes in
     * total. A correct code does not restore it.
     */
    private int mUnlockCount = 3;

    private LockCallback callBack;
    private String mUserId;
    private TextView versionTv;
    private AlertDialog dialog;

    /**
     * The callback receives gohome or gologin; if none is set, a correct code only shows the
     * prompt and a final failure only clears the stored code.
     */
    public void setCallBack(LockCallback callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_num_lock_base_verify, container, false);
        mPromptView = (TextView) view.findViewById(R.id.text_tag_tv);
        mEditText = (EditText) view.findViewById(R.id.setting_pin_et_group1_item1);
        versionTv = (TextView) view.findViewById(R.id.curr_version);
        versionTv.setText("V" + PackageUtils.getVersionName(activity));

        Button resetBtn = (Button) view.findViewById(R.id.setting_forget_pwd);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgetPwd();
            }
        });
        // Color.parseColor throws on an unparsable value, and the catch then also skips the
        // unlockText step, leaving the button with its layout defaults.
        try {
            if (!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("pin-text-color"))) {
                int color = Color.parseColor(CacheUtil.getInstance().getAppData("pin-text-color"));
                resetBtn.setTextColor(color);
            }
            ParseXmlFile parseXmlFile = new ParseXmlFile();
            PinConfigBean bean = parseXmlFile.parsePinConfigBeanXml(getActivity());
            if (!TextUtils.isEmpty(bean.unlockText)) {
                resetBtn.setText(bean.unlockText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Read once here; initData's listener uses it as the key for the stored code.
        mUserId = LockCache.getLockUserId((activity));
        // Asks for the keyboard before the view is attached; the delayed request in onViewCreated
        // repeats it once the field can take focus.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);//自动显示键盘
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        initData();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The 400 ms delay lets the view attach and gain a window before focus is requested and
        // the keyboard is shown again.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mEditText.setFocusable(true);
                mEditText.setFocusableInTouchMode(true);
                mEditText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditText, 0);
            }
        }, 400);
    }

    private void initData() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the whole field instead of the callback arguments; input of any length
                // other than four is ignored.
                String code = mEditText.getText().toString();
                if (code.length() == 4) {
                    String pass = mEditText.getText().toString();//验证数字密码
                    mPINCode = LockCache.getPassword(activity, mUserId);
                    // TextUtils.equals also handles a null stored code, which never equals a
                    // four-character entry.
                    if (TextUtils.equals(pass, mPINCode)) {
                        showPrompt(R.string.init_label_pattern_login_success);
                        if (callBack != null) {
                            callBack.gohome();
                        }
                    } else {
                        if (mUnlockCount > 1) {
                            mUnlockCount--;
                            String string = activity.getString(R.string.init_label_ic_chance_count);
                            string = String.format(string, mUnlockCount);
                            showPrompt(string);
                            //每次输错密码清除文本框
                            mEditText.setText("");
                            InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInputFromInputMethod(mEditText.getWindowToken(), InputMethodManager.SHOW_FORCED);
                        } else {
                            // The user id is read again here; an empty id skips blanking the code,
                            // but gologin still runs.
                            String userId = LockCache.getLockUserId(activity);
                            if (!TextUtils.isEmpty(userId)) {
                                LockCache.savePassword(activity, userId, "");
                            }
                            if (callBack != null) {
                                callBack.gologin();
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void showPrompt(int strResId) {
        mPromptView.setVisibility(View.VISIBLE);
        mPromptView.setText(strResId);
    }

    private void showPrompt(String str) {
        mPromptView.setVisibility(View.VISIBLE);
        mPromptView.setText(str);
    }

    /**
     * 忘记密码
     */
    public void forgetPwd() {
        // The confirm action clears LockCache data, turns off the lock launcher flag and clears
        // CacheUtil before LoginActivity starts, so the login screen begins with no cached session
        // or lock settings. Cancel only closes the dialog.
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(activity);
        customBuilder.setTitle(R.string.base_dialog_warnning)
                .setMessage(R.string.init_hint_login_again)
                .setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LockCache.clearData(activity);
                        LockCache.saveLockLauncher(activity, false);
                        CacheUtil.getInstance().clearData();
                        Intent intent = new Intent(activity, LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK removes the activities already in the task, so
                        // Back cannot return to the lock screen; activity.finish then ends the
                        // host.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

}
