/*
 * Runs the pattern-lock setup screen for the user returned by LockCache.getLockUserId, as a small
 * state machine inside the draw-complete listener. When a pattern is already stored and the
 * isUnVerifyOld argument is not true, the user must first redraw the old pattern. Three failed
 * tries reset the stored pattern and send the callback to login. After that check, or straight
 * away when it is skipped, the new pattern is drawn twice, and mCurrentPwd holding the first
 * drawing is what tells the two rounds apart. A matching second drawing is saved and the callback
 * is sent home.
 */
package com.velnevik.icolleague2.icinit.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.base.LockAbstractActivityHelper;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.icinit.util.ICLockManager;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.initdata.PinConfigBean;
import com.velnevik.ui.pattern.LockCache;
import com.velnevik.ui.pattern.PatternLockView;

public class LockBaseSetFargment extends BaseFragment {

    public static final String SET_LOCK_ACTION = ".SET_LOCK_ACTION";
    /**
     * Step values are written to mCurrentStepIndex, but only STEP_SAVE_FINAL is ever compared; the
     * branching itself depends on mNeedVerifyPreviousPassword and on whether mCurrentPwd is empty.
     */
    private static final int STEP_VERFIY_OLD = -1;
    private static final int STEP_DRAW_NEW_1ST = 1;
    private static final int STEP_DRAW_NEW_2ND = 2;
    private static final int STEP_SAVE_FINAL = 3;
    /**
     * First drawing of the new pattern; empty means the next completed drawing is a first round,
     * non-empty means it is the confirmation round.
     */
    private String mCurrentPwd = "";
    private PatternLockView mPatternLockView;
    private TextView mPromptView;
    private int mCurrentStepIndex = STEP_DRAW_NEW_1ST;
    private String mUserId;
    /**
     * Set from the isUnVerifyOld argument; true skips checking the old pattern even when one is
     * stored for the user.
     */
    private boolean isUnVerifyOld = false;
    private Button resetBtn;
    private boolean mNeedVerifyPreviousPassword = false;
    /**
     * Failed old-pattern attempts for this fragment instance only; it is not persisted, so a new
     * instance starts again at zero.
     */
    private int mUnlockCount;
    private TextView versionTv;
    private LinearLayout bottomLayout;
    private Activity activity;
    private View view;
    /**
     * Receives gohome after a successful save and gologin after the third failed old-pattern
     * check; each use checks it for null, so without a callback the screen simply stays in place.
     */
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
        view = inflater.inflate(R.layout.fragment_lock_base_set, container, false);
        bottomLayout =view.findViewById(R.id.set_password_bottom_layout);
        mPromptView = (TextView) view.findViewById(R.id.please_draw_lock);
        versionTv =view.findViewById(R.id.curr_version);
        versionTv.setText("V"+ PackageUtils.getVersionName(activity));
        mPatternLockView = (PatternLockView) view.findViewById(R.id.setting_set_pin_plv_pattern_lock);
        mUserId = LockCache.getLockUserId(getActivity());
        if(getArguments()!=null){
            isUnVerifyOld = getArguments().getBoolean("isUnVerifyOld");
        }
        Button changePwdbtn = (Button) view.findViewById(R.id.setting_change_pwd_type);
        changePwdbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ICLockManager.getInstance().showChangeLockTypeDialog(getActivity(),callBack);
            }
        });
        resetBtn = (Button) view.findViewById(R.id.setting_reset);
        resetBtn.setVisibility(View.GONE);
        // Reset throws away the first drawing so the next one starts over as a first round, and
        // hides itself until a new first round is drawn.
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrompt(R.string.init_hint_reset_again, false);
                mPatternLockView.clearPassword();
                mCurrentPwd = "";
                resetBtn.setVisibility(View.GONE);
            }
        });
        // Colour and label overrides share one try: an unparsable pin-text-color makes
        // Color.parseColor throw, which also skips the XML label texts and leaves the layout
        // defaults.
        try {
            if (!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("pin-text-color"))) {
                int color = Color.parseColor(CacheUtil.getInstance().getAppData("pin-text-color"));
                changePwdbtn.setTextColor(color);
                resetBtn.setTextColor(color);
            }
            ParseXmlFile parseXmlFile = new ParseXmlFile();
            PinConfigBean bean = parseXmlFile.parsePinConfigBeanXml(getActivity());
            if(!TextUtils.isEmpty(bean.settingLockRightText)){
                changePwdbtn.setText(bean.settingLockRightText);
            }
            if(!TextUtils.isEmpty(bean.settingLockLeftText)){
                resetBtn.setText(bean.settingLockLeftText);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Verification is needed only when a pattern is stored for mUserId and the caller did not
        // set isUnVerifyOld; the bottom controls stay hidden until the old pattern is confirmed.
        if (isUnVerifyOld || mPatternLockView.isPasswordEmpty(mUserId)) {
            mNeedVerifyPreviousPassword = false;
            showPrompt(R.string.init_label_please_draw_lock, false);
        } else {
            mNeedVerifyPreviousPassword = true;
            mCurrentStepIndex = STEP_VERFIY_OLD;
            showPrompt(R.string.init_label_type_in_old_pin, false);
            bottomLayout.setVisibility(View.GONE);

        }
        // The view is put in set mode only while a new pattern is being drawn; this is switched to
        // true once the old pattern passes.
        mPatternLockView.setIsSet(!mNeedVerifyPreviousPassword);
        mPatternLockView.setOnCompleteListener(new PatternLockView.OnDrawActionListener() {

            @Override
            public void onComplete(String pwd) {
                // An empty result counts as too short and leaves the drawing on screen; every
                // other result clears it before any branch runs.
                if (TextUtils.isEmpty(pwd)) {
                    showPrompt(R.string.init_label_ic_password_too_short, false);
                }else {
                    mPatternLockView.clearPassword();
                    if (TextUtils.isEmpty(mCurrentPwd)) {
                        if (mNeedVerifyPreviousPassword) {
                            if (mPatternLockView.verifyPassword(mUserId, pwd)) {
                                mCurrentStepIndex = STEP_DRAW_NEW_1ST;
                                mNeedVerifyPreviousPassword = false;
                                mPatternLockView.setIsSet(true);
                                showPrompt(R.string.init_label_ic_verified_type_in_new, false);
                                bottomLayout.setVisibility(View.VISIBLE);
                            } else {
                                // Attempt counting: with mUnlockCount at 0 the first failure makes
                                // it 1 and shows 3 - 1 = 2 chances, the second shows 1, and the
                                // third finds it at 2, skips the prompt and resets the stored
                                // pattern before sending the callback to login.
                                mPatternLockView.markError(1000);
                                if (mUnlockCount < 2) {
                                    mUnlockCount++;
                                    String text = activity.getString(R.string.init_label_ic_chance_count);
                                    text = String.format(text, 3 - mUnlockCount);
                                    showPrompt(text, false);
                                }else{
                                    // The user id is read again from LockCache instead of using
                                    // mUserId, and the reset is skipped when that id is empty
                                    // while the callback still runs.
                                    String userId=LockCache.getLockUserId(activity);
                                    if(!TextUtils.isEmpty(userId)){
                                        LockCache.resetPassWord(activity,userId);
                                    }
                                    if (null!=callBack){
                                        callBack.gologin();
                                    }

                                }
                            }
                        } else {
                            // First round of the new pattern: keep it and show the reset button so
                            // the user can discard it.
                            mPatternLockView.setIsSet(true);
                            mCurrentPwd = pwd;
                            mCurrentStepIndex = STEP_DRAW_NEW_2ND;
                            showPrompt(R.string.init_label_input_pattemlock_again, false);
                            resetBtn.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Second round: a mismatch clears mCurrentPwd through disableNextButton,
                        // so the user has to draw both rounds again.
                        if (mCurrentPwd.equals(pwd)) {
                            mCurrentStepIndex = STEP_SAVE_FINAL;
                            showPrompt(R.string.init_label_input_pattemlock_again, false);
                        } else {
                            showPrompt(R.string.init_label_set_pin_mismatch, false);
                            disableNextButton();
                        }
                        if (mCurrentStepIndex == STEP_SAVE_FINAL) {
                            // Saving also marks the PIN as not closed for this user and raises
                            // LockAbstractActivityHelper.isForeground before control is handed
                            // back through the callback.
                            LockCache.savePassword(activity, mUserId, mCurrentPwd);
                            LockCache.setIsClosePin(activity,mUserId, false);
                            showPrompt(R.string.init_label_set_pin_succeed, false);
                            LockAbstractActivityHelper.isForeground = true;
                            if (null!=callBack){
                                callBack.gohome();
                            }
                        }
                    }
                }
            }

            @Override
            public void onStart() {
            }
        });
        return view;
    }

    /**
     * Clears both the on-screen drawing and the kept first round; it changes no button.
     */
    protected void disableNextButton() {
        mPatternLockView.clearPassword();
        mCurrentPwd = "";
    }

    /**
     * The text overload resets the colour to black when not warning.
     */
    private void showPrompt(String text, boolean isWarning) {
        mPromptView.setVisibility(View.VISIBLE);
        mPromptView.setText(text);
        if (isWarning) {
            mPromptView.setTextColor(Color.RED);
        } else {
            mPromptView.setTextColor(Color.BLACK);
        }
    }

    /**
     * Unlike the text overload, this one leaves the current colour unchanged when isWarning is
     * false; every caller in this class passes false.
     */
    private void showPrompt(int strResId, boolean isWarning) {
        mPromptView.setVisibility(View.VISIBLE);
        mPromptView.setText(strResId);
        if (isWarning) {
            mPromptView.setTextColor(Color.RED);
        }
    }
}
