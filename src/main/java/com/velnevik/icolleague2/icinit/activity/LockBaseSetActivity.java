/*
 * Base for screens that set up or verify an app lock: a subclass fills mLockType and the flags,
 * calls initFragment, and implements goHome and goLogin. initFragment picks a fragment by lock
 * type, passes the flags as arguments and shows it in the base_set_layout container, replacing any
 * previous one. Every fragment reports back through one shared callback. The callback can go home,
 * first refreshing an SSO session when auto-login and a saved password are both on. It can also go
 * to login, or switch to another lock type by rebuilding the fragment.
 */
package com.velnevik.icolleague2.icinit.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.icinit.fragment.LockBaseSetFargment;
import com.velnevik.icolleague2.icinit.fragment.LockCallback;
import com.velnevik.icolleague2.icinit.fragment.LockDynamicpwdBaseVerifyFargment;
import com.velnevik.icolleague2.icinit.fragment.LockFingerprintBaseSetFargment;
import com.velnevik.icolleague2.icinit.fragment.LockNumBaseSetFargment;
import com.velnevik.icolleague2.icinit.fragment.LockPasswordBaseSetFargment;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.GetSsoRequst;
import com.velnevik.icolleague2.utils.net.NetWork;

public abstract class LockBaseSetActivity extends BaseActivity {

    protected LockBaseSetFargment lockBaseSetFargment;
    protected LockNumBaseSetFargment lockNumBaseSetFargment;

    /**
     * Lock type code as a string: "1" to "4" select specific fragments and any other value selects
     * the default one. It must be set before initFragment, because a switch on a null string
     * throws.
     */
    protected String mLockType;
    /**
     * isUnVerifyOld becomes true once the callback switches the lock type.
     */
    protected boolean isReOpenPassword = false, isResetPassword = false, isUnVerifyOld;

    /**
     * Passed only to the type "2" fragment.
     */
    protected String password;

    public abstract void goHome();

    public abstract void goLogin();

    private void reFreshXmasSession() {
        // The SSO refresh runs only when the cached xmas_autologin flag is "1" and the server
        // config saves the password; no callback is passed, so its result is not handled here.
        if (TextUtils.equals(CacheUtil.getInstance().getAppData("xmas_autologin"), "1") && ServerConfig.getInstance().isSavePwd()) {
            NetWork.getInstance().sendSSORequest(new GetSsoRequst(), null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void initFragment() {
        Bundle budle;
        switch (mLockType) {
            case "3":
                LockFingerprintBaseSetFargment lockFingerprintBaseSetFargment = new LockFingerprintBaseSetFargment();
                Bundle bundle = new Bundle();
                // Only isResetPassword true with isUnVerifyOld false gives false; every other
                // combination gives true.
                bundle.putBoolean("mIsFirstTime", isResetPassword && !isUnVerifyOld ? false : true);
                lockFingerprintBaseSetFargment.setArguments(bundle);
                lockFingerprintBaseSetFargment.setCallBack(callBack);
                showFragment(lockFingerprintBaseSetFargment);
                break;
            case "4":
                LockPasswordBaseSetFargment mLockPasswordBaseSetFargment = new LockPasswordBaseSetFargment();
                budle = new Bundle();
                budle.putBoolean("isResetPassword", isResetPassword);
                budle.putBoolean("isUnVerifyOld", isUnVerifyOld);
                mLockPasswordBaseSetFargment.setArguments(budle);
                mLockPasswordBaseSetFargment.setCallBack(callBack);
                showFragment(mLockPasswordBaseSetFargment);
                break;
            case "1":
                // Only the default and type "1" fragments are kept in fields, and onDestroy clears
                // both.
                lockNumBaseSetFargment = new LockNumBaseSetFargment();
                lockNumBaseSetFargment.setCallBack(callBack);
                budle = new Bundle();
                budle.putBoolean("isResetPassword", isResetPassword);
                budle.putBoolean("isUnVerifyOld", isUnVerifyOld);
                lockNumBaseSetFargment.setArguments(budle);
                showFragment(lockNumBaseSetFargment);
                break;
            case "2":
                LockDynamicpwdBaseVerifyFargment lockDynamicpwdBaseVerifyFargment = new LockDynamicpwdBaseVerifyFargment();
                budle = new Bundle();
                // Type "2" always marks the flow as coming from login and does not pass the reset
                // flags.
                budle.putBoolean("isFormLogin", true);
                budle.putString("password", password);
                lockDynamicpwdBaseVerifyFargment.setArguments(budle);
                lockDynamicpwdBaseVerifyFargment.setCallBack(callBack);
                showFragment(lockDynamicpwdBaseVerifyFargment);
                break;
            default:
                lockBaseSetFargment = new LockBaseSetFargment();
                budle = new Bundle();
                budle.putBoolean("isResetPassword", isResetPassword);
                budle.putBoolean("isUnVerifyOld", isUnVerifyOld);
                lockBaseSetFargment.setArguments(budle);
                lockBaseSetFargment.setCallBack(callBack);
                showFragment(lockBaseSetFargment);
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (ft != null && fragment != null) {
                // replace removes whatever fragment is in the container, so after a type switch
                // only the new fragment is left.
                ft.replace(R.id.base_set_layout, fragment);
                ft.commit();
            }
        }
    }

    /**
     * Shared by every fragment this class creates.
     */
    private LockCallback callBack = new LockCallback() {
        @Override
        public void gohome() {
            reFreshXmasSession();
            goHome();
        }

        @Override
        public void gologin() {
            goLogin();
        }

        @Override
        public void changetonum(String lockType) {
            // After a switch the old lock counts as verified, so a rebuilt fingerprint fragment
            // gets mIsFirstTime true and the other fragments get isUnVerifyOld true.
            isUnVerifyOld = true;
            mLockType = lockType;
            initFragment();
        }
    };

    @Override
    protected void onDestroy() {
        lockBaseSetFargment = null;
        lockNumBaseSetFargment = null;
        super.onDestroy();
    }

}
