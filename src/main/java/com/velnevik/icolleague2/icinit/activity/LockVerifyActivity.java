/*
 * Checks the lock credential at unlock, using the parent's fragment selection. On success, goHome
 * logs the launch, starts the main screen only if no activity is left, optionally turns the lock
 * off, and marks the launcher as verified. goLogin resets the lock type from the default pin item,
 * logs out, clears caches and restarts at login. On a normal unlock, back must be pressed twice
 * within two seconds to exit.
 */
package com.velnevik.icolleague2.icinit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.PinItem;
import com.velnevik.ui.pattern.LockCache;

import java.util.List;

/**
 * 锁屏密码验证界面
 */
public class LockVerifyActivity extends LockBaseVerifyActivity {

    // 两次返回键退出APP
    private long exitTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_base_verify);

        setSwipeBackEnable(false);

        isClosePassword = getIntent().getBooleanExtra("isClosePassword", false);
        isResetPassword = getIntent().getBooleanExtra("isResetPassword", false);
        mLockType = LockCache.getLockPwdType(LockVerifyActivity.this);
        initFragment();
        // The mine controller is looked up for each call. Any pending update dialog is cancelled
        // before a new update request is sent.
        if(ICContext.getInstance().getMineController()!=null){
            ICContext.getInstance().getMineController().cancelUpdateDialog();
        }
        if(ICContext.getInstance().getMineController()!=null){
            ICContext.getInstance().getMineController().sendUpdateRequest();
        }
    }

    @Override
    public void goLogin() {

        List<PinItem> pinItems = InitConfig.getInstance().pinList;
        // Every item whose defaultValue is "true" writes its type, so the last match wins. For
        // example, if the gesture item and then the number item both match, the stored type ends
        // as "1". Other ids change nothing.
        if(pinItems != null && !pinItems.isEmpty()){
            for(PinItem pinItem : pinItems){
                if("true".equals(pinItem.defaultValue)){
                    if("icolleague2.0-gesturepwd".equals(pinItem.id)){
                        LockCache.setLockPwdType(LockVerifyActivity.this,"0");
                    }else if("icolleague2.0-numberpwd".equals(pinItem.id)){
                        LockCache.setLockPwdType(LockVerifyActivity.this,"1");
                    }else if("icolleague2.0-dynamicpwd".equals(pinItem.id)){
                        LockCache.setLockPwdType(LockVerifyActivity.this,"2");
                    }
                }
            }
        }


        // Logout goes through the message controller only when one is registered. The lock and
        // cache data are cleared either way.
        if(ICContext.getInstance().getMessageController()!=null){
            ICContext.getInstance().getMessageController().logoutIC(this);
        }
        LockCache.clearData(this);
        CacheUtil.getInstance().clearData();

        // 设置第一次打开为false，若进行了手势密码验证，则改为true
        LockCache.saveLockLauncher(LockVerifyActivity.this, false);
        Intent intent = new Intent(LockVerifyActivity.this,LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

	@Override
	public void changeToNum(String type) {
		// Rebuilds the fragment for the requested type in place. The choice is not written to
		// LockCache here.
		mLockType = type;
		initFragment();
	}

    @Override
    public void goHome() {

        ICActionLogUtil.getInstance().addActionLogBykey("launchPageAction","launchPINAction");
        ICActionLogUtil.getInstance().uploadActionLog();
        ICContext.getInstance().finishGuideActivity();
        boolean isActivityEmpty = ICContext.getInstance().isActivityEmpty();
        // The main screen is started only when no other activity is alive. Otherwise finishing
        // this page leaves the existing activities as they are.
        if(isActivityEmpty){
            Intent intent = new Intent();
            intent.setAction(getPackageName()+".action.MAIN_ACTION");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//目标存在就删掉创建新的
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//若目标存在则使用
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        System.gc();

        // When the page was opened to turn the lock off, a successful check does three things for
        // the current user. It marks the pin closed, resets the password and marks the pattern as
        // not open.
        if (isClosePassword) {
            LockCache.setIsClosePin(this, CacheUtil.getInstance().getUserId(), true);
            LockCache.resetPassWord(this, LockCache.getLockUserId(this));
            LockCache.saveOpenPattern(LockVerifyActivity.this, CacheUtil.getInstance().getUserId(), false);
        }
        LockCache.saveLockLauncher(LockVerifyActivity.this, true);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (isResetPassword || isClosePassword) {
            finish();
        } else {
                // 两次返回键退出APP
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), R.string.init_toast_quit, Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    ConfigUtil.getInst().exit();
                    finish();
                    System.exit(0);
                }
        }
    }

    @Override
    protected void onDestroy() {
        setContentView(R.layout.base_view_null);
        super.onDestroy();
    }

}
