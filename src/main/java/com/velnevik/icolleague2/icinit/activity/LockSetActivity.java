/*
 * Lets the user set a lock credential, then saves the chosen type and routes onward. onCreate
 * reads the launch extras, takes the stored lock type, builds the fragment and asks the mine
 * controller to check for updates. On completion, goHome records the type, marks the pattern open,
 * and then opens the share screen, opens the main screen or just closes. goLogin clears the lock
 * and returns to login.
 */
package com.velnevik.icolleague2.icinit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.ui.pattern.LockCache;

/**
 * 设置锁屏密码页面，设置完成后根据来源进入主页、分享页面或直接关闭。
 */
public class LockSetActivity extends LockBaseSetActivity {

    private boolean fromShare;
    private String filePathJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_base_set);
        setSwipeBackEnable(false);
        isReOpenPassword = getIntent().getBooleanExtra("BUNDLE_IS_RESET_LOCK", false);
        isResetPassword = getIntent().getBooleanExtra("isResetPassword", false);
        isUnVerifyOld = getIntent().getBooleanExtra("isUnVerifyOld", false);
        fromShare = getIntent().getBooleanExtra("fromShare", false);
        filePathJson = getIntent().getStringExtra("filePathJson");
        password =  getIntent().getStringExtra("password");

        mLockType = LockCache.getLockPwdType(LockSetActivity.this);
        initFragment();
        if (ICContext.getInstance().getMineController() != null) {
            ICContext.getInstance().getMineController().sendUpdateRequest();
        }
    }
    
    @Override
    public void goLogin() {
        // Resets the stored password for the cached lock user and sets the type to "0". The login
        // screen then replaces the whole task through NEW_TASK with CLEAR_TASK.
        LockCache.resetPassWord(this, LockCache.getLockUserId(this));
        LockCache.saveLockLauncher(this, false);
        LockCache.setLockPwdType(LockSetActivity.this, "0");
        Intent intent = new Intent(LockSetActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void goHome() {
        LockCache.setLockPwdType(LockSetActivity.this, mLockType);
        // Fingerprint data is kept only when the newly set type is "3". Any other type clears it
        // to an empty string.
        if(!TextUtils.equals(mLockType, "3")){
            CacheUtil.getInstance().setFingerprintData("");
        }
        ICActionLogUtil.getInstance().uploadActionLog();
        LockCache.saveOpenPattern(LockSetActivity.this, CacheUtil.getInstance().getUserId(), true);
        //关闭或重置密码的情况下什么都不做，直接回到手势密码页面，因此进来后要finish()
        if(fromShare){
            // If fromShare is set but no message controller exists, no screen is started and the
            // page still closes below.
            if(ICContext.getInstance().getMessageController()!=null){
                Intent  intent = ICContext.getInstance().getMessageController().getChatShareToActivityIntent(LockSetActivity.this);
                intent.putExtra("filePathJson",filePathJson);
                intent.putExtra("fromShare",true);
                startActivity(intent);
            }
        }else {
            // The main action is started, clearing the task, only when both flags are false. If
            // either flag is true, only the delayed finish remains.
            if (!isResetPassword && !isReOpenPassword) {
                Intent intent = new Intent();
                intent.setAction(getPackageName()+".action.MAIN_ACTION");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//目标存在就删掉创建新的
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//若目标存在则使用
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
        System.gc();
        // 延迟关闭当前页面
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 100);

    }

    @Override
    public void onBackPressed() {
        // In every other case back does nothing, so a first-time setup stays on this page.
        if (isResetPassword || isUnVerifyOld) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Swaps in the empty base_view_null layout before the parent's teardown runs.
        setContentView(R.layout.base_view_null);
        super.onDestroy();
    }

}
