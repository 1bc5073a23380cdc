/*
 * Base for the app's screens: it locks portrait orientation, enables left-edge swipe-back, styles
 * the nav bar and header, and drives a LockActivityHelper through the lifecycle. The helper is
 * created and called only when the cached EMM config is absent or its open flag is "0", a test
 * repeated in each lifecycle method. startActivity and startActivityForResult drop repeat launches
 * that arrive within 300 ms. Other helpers build intents to the login and main screens by class
 * name, set the header title and back button, and check or request permissions, with a dialog that
 * can open the app's system settings page.
 */
package com.velnevik.icolleague2.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.util.ICViewUtil;
import com.velnevik.icolleague2.utils.OnBack;
import com.velnevik.icolleague2.utils.initdata.EMMConfigItem;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BaseActivity extends SwipeBackActivity {
    /**
     * Read once in onCreate; it must be false before super.onCreate runs to skip the nav bar
     * styling.
     */
    public boolean showStyle = true;

    protected ImageView mWatermarkIv;

    protected LockActivityHelper mLockHelper;

    protected EMMConfigItem emmConfig;

    /**
     * Last accepted launch times for startActivityForResult and startActivity, kept apart so each
     * debounce runs on its own.
     */
    private long timeForResult = 0;
    private long time = 0;
    protected static final String EXTRA_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        //隧道
        emmConfig = InitConfig.getInstance().emmConfig;

        // The lock helper exists only under this test. The later lifecycle methods repeat it so
        // they call mLockHelper only when it was created, provided emmConfig keeps the value read
        // here.
        if (emmConfig == null || "0".equals(emmConfig.open)) {
            mLockHelper = new LockActivityHelper();
            mLockHelper.onCreate(this);
        }

        if (showStyle) {
            ICViewUtil.setNavBarStyle(this);
        }
    }

    @Override
    protected void onStart() {
        if (emmConfig == null || "0".equals(emmConfig.open)) {
            mLockHelper.onStart();
        }
        super.onStart();
        // findViewById gives null for layouts without header_bar_root, and that null is passed on
        // as is.
        ICViewUtil.initTopLayoutStyle(this, findViewById(R.id.header_bar_root));
    }

    @Override
    protected void onResume() {
        if (emmConfig == null || "0".equals(emmConfig.open)) {
            mLockHelper.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (emmConfig == null || "0".equals(emmConfig.open)) {
            mLockHelper.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (emmConfig == null || "0".equals(emmConfig.open)) {
            mLockHelper.onDestroy();
        }
        // Both references are cleared after the helper's onDestroy, so the destroyed activity
        // holds neither.
        mLockHelper = null;
        emmConfig = null;
        // Replaces the content with base_view_null, so the activity's own view tree is detached
        // from its window before super.onDestroy runs.
        setContentView(R.layout.base_view_null);
        super.onDestroy();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (intent != null) {
            // The launch goes ahead if the intent carries uncheckRepeat=true or more than 300 ms
            // have passed since the last accepted launch. Example: accepted at t=1000, a call at
            // t=1200 is dropped without resetting the timer, so a call at t=1301 goes through. A
            // null intent is ignored.
            boolean isGoon = intent.getBooleanExtra("uncheckRepeat", false) ? true : System.currentTimeMillis() - timeForResult > 300;
            if (isGoon) {
                timeForResult = System.currentTimeMillis();
                super.startActivityForResult(intent, requestCode);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        if (intent != null) {
            // Same rule as startActivityForResult, with its own timer; a dropped launch gives the
            // caller no signal.
            boolean isGoon = intent.getBooleanExtra("uncheckRepeat", false) ? true : System.currentTimeMillis() - time > 300;
            if (isGoon) {
                time = System.currentTimeMillis();
                super.startActivity(intent);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> getLoginActivity() {
        Class c = null;
        try {
            c = (Class<? extends Activity>) Class.forName("com.velnevik.icolleague2.icinit.activity.LoginActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Returns null if the class cannot be loaded, so callers must check. CLEAR_TOP with SINGLE_TOP
     * reuses an instance already on the back stack and delivers the intent to its onNewIntent
     * instead of creating another.
     */
    public Intent getHomeActivityIntent() {
        Intent intent = null;
        try {
            Class<?> mainActivity = Class.forName("com.velnevik.icolleague2.common.MainActivity");
            if (mainActivity != null) {
                intent = new Intent(this, mainActivity);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return intent;
    }

    public void setOnBack(OnBack onBack) {
    }

    protected void setTitle(String title) {
        if (findViewById(R.id.header_bar_tv_title) != null) {
            ((TextView) findViewById(R.id.header_bar_tv_title)).setText(title);
        }
    }

    protected void showBackButton() {
        // Shows the header back button, if the layout has one, and makes it hide the soft keyboard
        // before finishing, so the keyboard does not stay up over the previous screen.
        final View back = findViewById(R.id.header_bar_tv_back);
        if (null != back) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //关闭软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(back.getWindowToken(), 0);
                    finish();
                }
            });
        }
    }


    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        boolean result = true;
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                && !shouldShowRequestPermissionRationale(permission)) {
            permissionsList.add(permission);
            result = false;
        }
        return result;
    }

    /**
     * Request code for the location request made in getPersimmions().
     */
    private final int SDK_PERMISSION_REQUEST = 127;

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @TargetApi(23)
    public void getPersimmions() {
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }

    }

    /**
     * 判断是否缺少权限
     */
    public boolean checkAppOps(Context aContext, String aOp, String aPermission, boolean isFinish) {
        // Starts as allowed, so the check passes below API 19 or when the AppOps lookup throws.
        // Otherwise the op mode for the calling uid and aContext's package decides. Any mode but
        // MODE_ALLOWED shows the missing-permission dialog and returns false.
        int state = AppOpsManager.MODE_ALLOWED;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                state = appOpsManager.checkOpNoThrow(aOp, Binder.getCallingUid(), aContext.getPackageName());
            } catch (Exception ex) {
            }
        }
        if (state != AppOpsManager.MODE_ALLOWED) {
            showMissingPermissionDialog(aPermission, isFinish);
        }
        return state == AppOpsManager.MODE_ALLOWED ? true : false;
    }

    /**
     * Non-null while a missing-permission dialog is up; it blocks a second dialog and is cleared
     * by either button.
     */
    private CustomDialog.Builder customBuilder;

    protected void showMissingPermissionDialog(String aPermission, final boolean isFinish) {
        // Calls made while a dialog is showing do nothing, so their aPermission text is never
        // shown.
        if (customBuilder == null) {
            customBuilder = new CustomDialog.Builder(this);
            customBuilder.setTitle(R.string.base_dialog_warnning);
            customBuilder.setCanceledOnTounchOutside(false);
            customBuilder.setCanceled(false);
            customBuilder.setLayoutId(R.layout.custom_wrap_content_dialog);
            // An empty permission name falls back to the generic notice; otherwise the name goes
            // in front of the second notice text.
            if (TextUtils.isEmpty(aPermission)) {
                customBuilder.setMessage(R.string.base_dialog_notifyMsg);
            } else {
                customBuilder.setMessage(aPermission + getString(R.string.base_dialog_notifyMsg2));
            }
            customBuilder.setNegativeButton(R.string.base_label_ignore,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (isFinish)
                                finish();
                            customBuilder = null;
                        }
                    });

            // Set opens this app's settings page. Like Ignore, it then closes the dialog, finishes
            // when isFinish is true and frees the builder for the next call.
            customBuilder.setPositiveButton(R.string.base_label_set,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startAppSettings();
                            if (isFinish)
                                finish();
                            customBuilder = null;
                        }
                    }).create().show();
        }
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        // API 9 and above open the application details page for this package; older versions use
        // the legacy InstalledAppDetails screen. The launch goes through the overridden
        // startActivity, so it follows the 300 ms debounce.
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());

        }
        startActivity(localIntent);
    }


    /**
     * Adds a 1x1 transparent button as a TYPE_PHONE overlay through the application's
     * WindowManager. The flags keep it from taking focus or touches, so input reaches the windows
     * beneath. As a system overlay type, TYPE_PHONE needs overlay permission.
     */
    private void addOnePixelToWindow() {
        Button btn = new Button(getApplicationContext());
        int type = WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager wm = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = type;
        // 设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888;

        // 设置Window flag
        wmParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        wmParams.width = 1;
        wmParams.height = 1;

        wm.addView(btn, wmParams);
    }

    /**
     * Same lookup and flags as getHomeActivityIntent, but for the login screen; null if the class
     * is absent.
     */
    public Intent getLoginActivityIntent() {
        Intent intent = null;
        try {
            Class<?> loginActivity = Class.forName("com.velnevik.icolleague2.icinit.activity.LoginActivity");
            if (loginActivity != null) {
                intent = new Intent(this, loginActivity);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return intent;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // land
        } else {
            // port
        }
    }

    /**
     * Passes an activity result to a fragment and then, depth first, to every non-null child
     * fragment. The request code is masked to its low 16 bits because the support library's
     * FragmentActivity packs a fragment index into the high bits; for example, 0x00020005 becomes
     * 5.
     */
    private void handleResult(Fragment frag, int requestCode, int resultCode, Intent data) {
        frag.onActivityResult(requestCode & 0xffff, resultCode, data);
        List<Fragment> frags = frag.getChildFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null)
                    handleResult(f, requestCode, resultCode, data);
            }
        }
    }
}
