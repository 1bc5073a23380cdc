/*
 * Drives the four-digit PIN setup screen as a small state machine inside a TextWatcher: an
 * optional check of the old PIN, a first entry, then a confirming entry. Each time the field
 * reaches four characters the current phase decides what happens, and the field is cleared for the
 * next phase. Whether the old PIN must be checked is decided once in onCreateView, from the
 * isUnVerifyOld argument and from whether LockCache holds a password for the lock user. A matching
 * confirmation saves the PIN and calls callBack.gohome, while three wrong old PINs reset the
 * password and call gologin.
 */
package com.velnevik.icolleague2.icinit.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.base.LockAbstractActivityHelper;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.icinit.util.ICLockManager;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.initdata.PinConfigBean;
import com.velnevik.ui.pattern.LockCache;

import java.util.Timer;
import java.util.TimerTask;

public class LockNumBaseSetFargment extends BaseFragment {

    /**
     * True while waiting for the confirming entry; it is set after the first entry and cleared by
     * a mismatch or by the reset button.
     */
    private boolean isSecondTime;
    private boolean isUnVerifyOld;//true 不验证旧密码,默认不传这个参数

    private Activity activity;
    /**
     * PIN from the first entry, compared against the confirming entry; during verification it
     * briefly holds the old-PIN attempt.
     */
    private String mPINCode;

    private TextView mPromptView;
    private TextView versionTv;
    private Button resetBtn;
    private LinearLayout bottomLayout;
    private String mUserId;

    /**
     * True while the old PIN still has to be entered; cleared once it matches.
     */
    private boolean mNeedVerifyPreviousPassword = false;
    /**
     * Wrong old-PIN attempts so far, starting from the int default 0.
     */
    private int mUnlockCount;
    private EditText mEditText;
    private LockCallback callBack;

    public void setCallBack(LockCallback callBack) {
        this.callBack = callBack;
    }

    public LockNumBaseSetFargment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the view setup and the TextWatcher can use it.
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_num_lock_base_set, container, false);
        mPromptView = (TextView) rootView.findViewById(R.id.text_tag_tv);
        mEditText = (EditText) rootView.findViewById(R.id.setting_pin_et_group1_item1);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.set_password_bottom_layout);
        versionTv = (TextView) rootView.findViewById(R.id.curr_version);
        versionTv.setText("V" + PackageUtils.getVersionName(activity));

        // This id keys the stored password read below and the one saved after a successful
        // confirmation.
        mUserId = LockCache.getLockUserId(activity);
        isUnVerifyOld = getArguments().getBoolean("isUnVerifyOld");

        // Old-PIN verification is skipped when the caller asks for that or when there is no stored
        // password to check; otherwise bottomLayout stays hidden until verification passes.
        if (isUnVerifyOld || TextUtils.isEmpty(LockCache.getPassword(getContext(), mUserId))) {
            showPrompt(R.string.init_hint_setting_pin, false);
            mNeedVerifyPreviousPassword = false;
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            showPrompt(R.string.init_hint_setting_before_pin, false);
            mNeedVerifyPreviousPassword = true;
            bottomLayout.setVisibility(View.GONE);
        }

        Button changePwdbtn = (Button) rootView.findViewById(R.id.setting_change_pwd_type);
        changePwdbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ICLockManager.getInstance().showChangeLockTypeDialog(getActivity(),callBack);
            }
        });

        resetBtn = (Button) rootView.findViewById(R.id.setting_reset);
        resetBtn.setVisibility(View.GONE);
        // Restarts at the first entry; the stored password and the old-PIN state are left
        // untouched.
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrompt(R.string.init_hint_reset_again, false);
                mEditText.setText("");
                mPINCode = "";
                isSecondTime = false;
                resetBtn.setVisibility(View.GONE);
            }
        });
        // Colour and label overrides are optional; a bad colour string or a failure reading the
        // PIN config XML is only printed, and the buttons keep their layout defaults.
        try {
            if (!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("pin-text-color"))) {
                int color = Color.parseColor(CacheUtil.getInstance().getAppData("pin-text-color"));
                changePwdbtn.setTextColor(color);
                resetBtn.setTextColor(color);
            }
            ParseXmlFile parseXmlFile = new ParseXmlFile();
            PinConfigBean bean = parseXmlFile.parsePinConfigBeanXml(getActivity());
            if (!TextUtils.isEmpty(bean.settingLockRightText)) {
                changePwdbtn.setText(bean.settingLockRightText);
            }
            if (!TextUtils.isEmpty(bean.settingLockLeftText)) {
                resetBtn.setText(bean.settingLockLeftText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initData();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a 100 ms delay, on the Timer's own thread, asks the input method to show the
        // keyboard for the PIN field.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) mEditText.getContext().getSystemService(mEditText.getContext().INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditText, 0);
            }
        }, 100);

    }


    private void initData() {

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String code = mEditText.getText().toString();
                // Only a full four-character entry is acted on; the setText("") calls below
                // re-enter this method with length 0, and this check ignores them.
                if (code.length() == 4) {
                    if (isSecondTime) {
                        // Confirming entry: the PIN is saved only if it equals the first entry.
                        String tempPinCode = getEditTextGroup1Value();
                        if (TextUtils.isEmpty(tempPinCode)) {
                            Toast.makeText(activity, R.string.init_hint_verity_pwd, Toast.LENGTH_LONG).show();
                        } else if (TextUtils.equals(mPINCode, tempPinCode)) {
                            LockCache.savePassword(activity, mUserId, mPINCode);
                            LockCache.setIsClosePin(activity,mUserId,false);
                            showPrompt(R.string.init_hint_setting_pin_success, false);
                            // Marks the app as in the foreground for LockAbstractActivityHelper
                            // before leaving through the callback.
                            LockAbstractActivityHelper.isForeground = true;

                            if (callBack != null) {
                                callBack.gohome();
                            }
                        } else {
                            // A mismatch shows a red prompt and drops back to the first entry,
                            // discarding the first PIN.
                            showPrompt(R.string.init_hint_setting_pin_fail, true);
                            isSecondTime = false;
                            mPINCode = "";
                            mEditText.setText("");
                        }
                    } else {
                        mPINCode = mEditText.getText().toString();
                        // Old-PIN phase: a match clears the flag and discards the attempt, so the
                        // next four digits count as the first entry of the new PIN.
                        if (mNeedVerifyPreviousPassword) {
                            String pwd = LockCache.getPassword(activity,mUserId);
                            if (TextUtils.equals(pwd, mPINCode)) {
                                mNeedVerifyPreviousPassword = false;
                                mPINCode = "";
                                showPrompt(R.string.init_hint_setting_new_pin, false);
                                mEditText.setText("");
                                bottomLayout.setVisibility(View.VISIBLE);
                            } else {
                                // For a wrong old PIN with mUnlockCount at 0, the first miss makes
                                // it 1 and shows 3 - 1 = 2 chances, and the second shows 1. The
                                // third miss, with the count already at 2, resets the password and
                                // calls gologin.
                                if (mUnlockCount < 2) {
                                    mUnlockCount++;
                                    String text = activity.getString(R.string.init_label_ic_chance_count);
                                    text = String.format(text,3 - mUnlockCount);
                                    showPrompt(text, false);
                                    mEditText.setText("");
                                } else {
                                    String userId = LockCache.getLockUserId(activity);
                                    if (!TextUtils.isEmpty(userId)) {
                                        LockCache.resetPassWord(activity, userId);
                                    }
                                    if (callBack != null) {
                                        callBack.gologin();
                                    }
                                }
                            }
                        } else {
                            // First entry of a new PIN: it stays in mPINCode, the field is cleared
                            // for the confirmation, and the reset button appears.
                            isSecondTime = true;
                            mEditText.setText("");
                            resetBtn.setVisibility(View.VISIBLE);
                            showPrompt(R.string.init_hint_setting_pin_again, false);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Returns the field's current text; the StringBuffer only copies that single value.
     */
    public String getEditTextGroup1Value() {
        StringBuffer groupValue = new StringBuffer();
        groupValue.append(mEditText.getText().toString());
        return groupValue.toString();
    }

    /**
     * True only when the field holds no characters.
     */
    private boolean isPINEmpty() {
        boolean t = false;
        if (TextUtils.isEmpty(mEditText.getText().toString())) {
            t = true;
        }
        return t;
    }

    /**
     * Makes the prompt visible, red for errors and black otherwise; this overload takes an already
     * formatted string such as the remaining-chances text.
     */
    private void showPrompt(String text, boolean ifError) {
        mPromptView.setVisibility(View.VISIBLE);
        mPromptView.setText(text);
        if (ifError) {
            mPromptView.setTextColor(Color.RED);
        } else {
            mPromptView.setTextColor(Color.BLACK);
        }
    }

    /**
     * Resource-id overload with the same visibility and colour rules.
     */
    private void showPrompt(int id, boolean ifError) {
        mPromptView.setVisibility(View.VISIBLE);
        mPromptView.setText(id);
        if (ifError) {
            mPromptView.setTextColor(Color.RED);
        } else {
            mPromptView.setTextColor(Color.BLACK);
        }
    }

}
