/*
 * Builds the unlock screen and handles each completed drawing. A match shows success, restores the
 * try count, clears the launcher flag in LockCache and calls gohome. A miss flashes the error,
 * lowers the count and shows what is left, and when the last try fails it resets the stored
 * pattern and calls gologin. An empty drawing is also treated as a miss before the too-short
 * prompt appears. forgetPwd offers a separate exit that wipes lock and app cache data and restarts
 * at LoginActivity.
 */
package com.velnevik.icolleague2.icinit.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.velnevik.ui.pattern.PatternLockView;

/**
 * Unlock screen that checks the drawn pattern against the one stored for the lock user. Remaining
 * tries are kept in LockCache per user, with DEFAULT_LOCK_COUNT meaning a full allowance.
 */
public class LockBaseVerifyFargment extends BaseFragment {

    private boolean mNeedVerifyPreviousPassword = false;
    private PatternLockView mPatternLockView;
    private String mUserId;
    private TextView mPromptView;
    private int mUnlockCount;
    private TextView versionTv;
    private Activity activity;
    private LockCallback callBack;

    public void setCallBack(LockCallback callBack){
        this.callBack=callBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_lock_base_verify, container, false);
        versionTv =view.findViewById(R.id.curr_version);
        versionTv.setText("V"+PackageUtils.getVersionName(activity));
        mPromptView = (TextView) view.findViewById(R.id.setting_check_pin_tv_prompt);
        mPatternLockView = (PatternLockView) view.findViewById(R.id.setting_check_pin_plv_pattern_lock);
        mUserId = LockCache.getLockUserId(getActivity());
        // Any stored count other than DEFAULT_LOCK_COUNT is shown at once, so a user who left
        // after failing still sees how many tries remain.
        mUnlockCount =LockCache.getLockCount(activity,mUserId);
        if (mUnlockCount!=LockCache.DEFAULT_LOCK_COUNT){
            String text= activity.getString(R.string.init_label_ic_chance_count);
            text= String.format(text, mUnlockCount);
            showPrompt(text);
        }
        mPatternLockView.setIsSet(false);
        Button resetBtn = (Button) view.findViewById(R.id.setting_forget_pwd);
        // The forget button leads to the confirmation dialog in forgetPwd instead of going through
        // the callback.
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    forgetPwd();
            }
        });
        // One try covers colour and label: a bad pin-text-color value makes Color.parseColor
        // throw, so the unlockText override is skipped as well.
        try {
            if (!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("pin-text-color"))) {
                int color = Color.parseColor(CacheUtil.getInstance().getAppData("pin-text-color"));
                resetBtn.setTextColor(color);
            }
            ParseXmlFile parseXmlFile = new ParseXmlFile();
            PinConfigBean bean = parseXmlFile.parsePinConfigBeanXml(getActivity());
            if(!TextUtils.isEmpty(bean.unlockText)){
                resetBtn.setText(bean.unlockText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPatternLockView.setIsSet(!mNeedVerifyPreviousPassword);
        mPatternLockView.setOnCompleteListener(new PatternLockView.OnDrawActionListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(String mPassword) {
                    if (mPatternLockView.verifyPassword(mUserId, mPassword)) {
                        showPrompt(R.string.init_label_pattern_login_success);
                        // A correct pattern restores the full DEFAULT_LOCK_COUNT tries.
                        LockCache.saveLockCount(activity,LockCache.DEFAULT_LOCK_COUNT,mUserId);
                        LockCache.clearLauncher(activity);
                        if (null!=callBack){
                            callBack.gohome();
                        }
                    } else {
                        // Worked case: with 2 tries stored, a miss saves and shows 1; the next
                        // miss finds the count not above 1, so no new count is saved, the stored
                        // pattern is reset and gologin is called.
                        mPatternLockView.markError(1000);
                        if (mUnlockCount>1){
                            mUnlockCount--;
                            LockCache.saveLockCount(activity,mUnlockCount,mUserId);
                            String text= activity.getString(R.string.init_label_ic_chance_count);
                            text=String.format(text, mUnlockCount);
                            showPrompt(text);
                        }else {
                            // The lock user is read again here, and the reset is skipped when that
                            // id is empty; the callback is still invoked.
                            String userId=LockCache.getLockUserId(activity);
                            if(!TextUtils.isEmpty(userId)){
                                LockCache.resetPassWord(activity,userId);
                            }
                            if (null!=callBack){
                                callBack.gologin();
                            }
                        }
                        // Runs after the count update, so for an empty drawing the too-short
                        // prompt replaces the remaining-tries text and the drawing is not cleared.
                        if(TextUtils.isEmpty(mPassword)){
                            showPrompt(R.string.init_label_ic_password_too_short);
                        }else {
                            mPatternLockView.clearPassword();
                        }
                    }
            }
        });
        return view;
    }

    private void showPrompt(int strResId) {
        mPromptView.setVisibility(View.VISIBLE);
        mPromptView.setText(strResId);
    }
    private void showPrompt(String text) {
        mPromptView.setVisibility(View.VISIBLE);
        mPromptView.setText(text);
    }

    /**
     * Only the positive button changes state; cancelling just closes the dialog and keeps the lock
     * in place.
     */
    public void forgetPwd() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(activity);
        customBuilder.setTitle(R.string.base_dialog_warnning);
        customBuilder.setMessage(R.string.init_hint_login_again);
        customBuilder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //取消密码
                LockCache.clearData(activity);
                LockCache.saveLockLauncher(activity, false);
                // App cache is cleared as well, so values read through CacheUtil, such as
                // pin-text-color, are gone before the login screen starts.
                CacheUtil.getInstance().clearData();
                //跳转到登录页
                Intent intent = new Intent(activity, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes the activities of the existing task,
                // so back cannot return to this locked screen; the host activity is then finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                activity.finish();
            }
        }).setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }
}
