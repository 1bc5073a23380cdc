/*
 * Shows one verification fragment, chosen by the stored lock type, and sends the fragment's result
 * back to abstract hooks that each subclass implements. A subclass sets its layout, fills
 * mLockType, then calls initFragment. initFragment builds the fragment, gives it the shared
 * callBack and swaps it into base_verify_layout. Through callBack, a type switch re-runs the
 * selection, success refreshes the session before goHome, and the login path calls goLogin.
 */
package com.velnevik.icolleague2.icinit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.icinit.fragment.LockBaseVerifyFargment;
import com.velnevik.icolleague2.icinit.fragment.LockCallback;
import com.velnevik.icolleague2.icinit.fragment.LockDynamicpwdBaseVerifyFargment;
import com.velnevik.icolleague2.icinit.fragment.LockFingerprintBaseVerifyFargment;
import com.velnevik.icolleague2.icinit.fragment.LockNumBaseVerifyFargment;
import com.velnevik.icolleague2.icinit.fragment.LockPasswordBaseVerifyFargment;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.GetSsoRequst;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.SsoCallback;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 锁屏验证页面的基类，根据锁屏类型显示对应的验证Fragment。
 */
public abstract class LockBaseVerifyActivity extends BaseActivity {

	/**
	 * Hold the default and type "1" fragments. Each initFragment call for those types overwrites
	 * them with a fresh instance, while other types keep theirs only in local variables.
	 */
	private LockBaseVerifyFargment lockBaseVerifyFargment;
	private LockNumBaseVerifyFargment lockNumBaseVerifyFargment;

	/**
	 * Read by subclasses from LockCache. initFragment switches on it, so it must be set before
	 * that call.
	 */
	protected String mLockType;
	/**
	 * Filled by subclasses from intent extras and read in their goHome and back-press handling.
	 */
	protected boolean isClosePassword = false;
	protected boolean isResetPassword = false;

    private void reFreshXmasSession() {
        // A refresh is sent only when the cached "xmas_autologin" flag is exactly "1" and the
        // server config saves the password.
        if (TextUtils.equals(CacheUtil.getInstance().getAppData("xmas_autologin"), "1") && ServerConfig.getInstance().isSavePwd()) {
            NetWork.getInstance().sendSSORequest(new GetSsoRequst(), new SsoCallback() {
                @Override
                public void success(String responseString, Response response, Object... tag) {
                    try {
                        // A body that is not JSON, or that has no "code" field, throws here. The
                        // catch below prints it and no broadcast goes out.
                        JSONObject jsonObject = new JSONObject(responseString);
                        // Only the exact code string "1000" triggers the refresh broadcast. The
                        // fail callback is empty, so a network failure leaves the session
                        // untouched.
                        if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
                            Intent intent = new Intent();
                            intent.setAction(Constants.getXmasSessionRefreshAction(LockBaseVerifyActivity.this));
                            sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail() {

                }
            });
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void initFragment() {
		// Each value builds a fresh fragment wired to callBack. For example, "2" yields the
		// fragment with isFormLogin false and "3" the one with mIsFirstTime false. "0", or any
		// unlisted value, falls to the default fragment with an empty Bundle.
		switch (mLockType) {
            case "1":
                lockNumBaseVerifyFargment = new LockNumBaseVerifyFargment();
                lockNumBaseVerifyFargment.setCallBack(callBack);
                showFragment(lockNumBaseVerifyFargment);
                break;
            case "2":
                LockDynamicpwdBaseVerifyFargment lockDynamicpwdBaseVerifyFargment = new LockDynamicpwdBaseVerifyFargment();
                Bundle bundleDynamic = new Bundle();
                bundleDynamic.putBoolean("isFormLogin", false);
                lockDynamicpwdBaseVerifyFargment.setArguments(bundleDynamic);
                lockDynamicpwdBaseVerifyFargment.setCallBack(callBack);
                showFragment(lockDynamicpwdBaseVerifyFargment);
                break;
            case "3":
                LockFingerprintBaseVerifyFargment lockFingerprintBaseVerifyFargment = new LockFingerprintBaseVerifyFargment();
                Bundle bundleFingerprint = new Bundle();
                bundleFingerprint.putBoolean("mIsFirstTime", false);
                lockFingerprintBaseVerifyFargment.setArguments(bundleFingerprint);
                lockFingerprintBaseVerifyFargment.setCallBack(callBack);
                showFragment(lockFingerprintBaseVerifyFargment);
                break;
            case "4":
                LockPasswordBaseVerifyFargment mLockPasswordBaseVerifyFargment = new LockPasswordBaseVerifyFargment();
                mLockPasswordBaseVerifyFargment.setCallBack(callBack);
                showFragment(mLockPasswordBaseVerifyFargment);
                break;
            default:
                lockBaseVerifyFargment = new LockBaseVerifyFargment();
                Bundle budle = new Bundle();
                lockBaseVerifyFargment.setArguments(budle);
                lockBaseVerifyFargment.setCallBack(callBack);
                showFragment(lockBaseVerifyFargment);
                break;
		}
	}

    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (ft != null && fragment != null) {
                // replace adds no back-stack entry and drops whichever fragment was showing, so
                // changeToNum swaps types instead of stacking them. The container must exist in
                // the layout the subclass set before this runs.
                ft.replace(R.id.base_verify_layout, fragment);
                ft.commit();
            }
        }
    }




	public abstract void goHome();

	public abstract void changeToNum(String type);
	
	public abstract void goLogin();

	/**
	 * Field initialisers run at construction, so callBack already exists when a subclass onCreate
	 * calls initFragment.
	 */
	private LockCallback callBack = new LockCallback() {
		
		@Override
		public void changetonum(String type) {
			changeToNum(type);
		}
		
		@Override
		public void gohome() {
            // The refresh request is started before goHome, which in the subclasses finishes this
            // activity.
            reFreshXmasSession();
			goHome();
		}
		
		@Override
		public void gologin() {
			goLogin();
		}
	};


}
