/*
 * Launch screen that gets the app ready and hands off to the guide or advertising screen. onCreate
 * sets a full-screen portrait layout, logs the launch, checks the config XML version and uploads
 * crash and performance logs on a background thread. For a cached user it also saves a derived
 * key, evicts the user's head image from the caches and prepares the message database. Until the
 * privacy dialog has been accepted once, that dialog must come before init_permission.
 * init_permission requests any missing runtime permissions, and onRequestPermissionsResult calls
 * it again until none are missing. Only then does init() pick the next screen, using the images
 * field and mParseXmlFile.
 */
package com.velnevik.icolleague2.main.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.actionlog.util.ICPerformanceLogUtil;
import com.velnevik.icolleague2.cmp.message.util.PushUtil;
import com.velnevik.icolleague2.icinit.activity.AdvertisingActivity;
import com.velnevik.icolleague2.icinit.activity.GuideActivity;
import com.velnevik.icolleague2.main.R;
import com.velnevik.icolleague2.util.ICViewUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.log.CrashHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 做资源初始化工作的启动页
 */
public class SplashActivity extends Activity {
    /**
     * 启动页是否是第一次启动
     */
    private boolean mIsFirstUse;
    /**
     * 启动页的图片资源
     */
    private ArrayList<String> images;
    /**
     * For parsing the init config xml data
     */
    private ParseXmlFile mParseXmlFile;


    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only acts on results
     * carrying this code.
     */
    private static final int requestPermission = 1003;
    /**
     * Checked on each pass of init_permission, which requests only the entries not yet granted.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, //写入存储卡
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, //读取电话状态
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only, with the layout drawn under the system bars.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_splash);
        ICActionLogUtil.getInstance().addActionLogBykey("launchAction");
        mParseXmlFile = new ParseXmlFile();
        // Runs before init() reads launch images from the same parser.
        mParseXmlFile.checkXmlVersion(this);
        checkCrashFile();
        // A non-empty cached user id marks a user from an earlier session; the steps below run
        // only for that user.
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getUserId())) {
            // The key is the MD5 of JQEncrypt applied to the user name followed by the user id.
            CacheUtil.getInstance().saveDataBaseUnClear(MD5Util.MD5(JQEncrypt.encrypt(CacheUtil.getInstance().getUserName() + CacheUtil.getInstance().getUserId())));
            String url = ConfigUtil.getInst().getDownloadContactHeadUrl(CacheUtil.getInstance().getUserId());
            // The head image is removed from both the disk and memory caches, so the next load
            // fetches it again instead of showing a stale copy.
            DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
            MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
            // The message controller may not be registered yet, so the database is set up only
            // when it is present.
            if (ICContext.getInstance().getMessageController() != null) {
                ICContext.getInstance().getMessageController().initMessageDb();
            }
        }
        ICViewUtil.setNavBarStyle(this);

        // Only the agree button in showSMDialog writes this flag, so the privacy dialog keeps
        // showing on each launch until the user accepts it.
        if (TextUtils.isEmpty(CacheUtil.getInstance().getAppDataUnClear("is_permiss_sm"))) {
            showSMDialog();
        } else {
            init_permission();
        }

    }

    /**
     * 初始化工作
     */
    private void init() {
        ServerConfig.getInstance().ICLOGIN = CacheUtil.getInstance().isLogin();
        // If the launch intent was handled by opening a push target, the splash just closes
        // without routing anywhere.
        if (PushUtil.hasStartPushActivity(getIntent(), this)) {
            finish();
        } else {
            // Launch images are loaded only on first use; otherwise images stays null and the
            // advertising screen is chosen below.
            mIsFirstUse = CacheUtil.getInstance().getIsFirstUse();
            if (mIsFirstUse) {
                images = mParseXmlFile.getLaunchImageList(SplashActivity.this);
            }
            // The device is registered on first use, or when the current OS release string equals
            // the stored "ic_system_version" value.
            if (mIsFirstUse || TextUtils.equals(Build.VERSION.RELEASE, CacheUtil.getInstance().getAppDataUnClear("ic_system_version"))) {
                PushUtil.registDevice();
            }
            Intent intent;
            // A non-empty list goes to GuideActivity as an extra; a null or empty list goes to
            // AdvertisingActivity.
            if (images != null && images.size() > 0) {
                //引导页
                intent = new Intent(SplashActivity.this, GuideActivity.class);
                intent.putExtra("images", images);
            } else {
                //启动页
                intent = new Intent(SplashActivity.this, AdvertisingActivity.class);
            }
            startActivity(intent);
            // The splash finishes 2000 ms after the next screen starts, not at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, (2 * 1000));
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent, so a later getIntent() in init() checks the newest launch
        // intent for push data.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * 检查否有异常日志文件
     */
    private void checkCrashFile() {

        // The crash log is processed, then uploaded, then the performance log is uploaded, all in
        // order on one thread so onCreate is not blocked.
        new Thread() {
            @Override
            public void run() {
                super.run();
                CrashHandler.getInstance().dealCrashLog();
                CrashHandler.getInstance().uploadLog();
                //上传性能统计日志
                ICPerformanceLogUtil.getInstance().uploadPerformanceLog();
            }
        }.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case requestPermission:
                // 只根据第一项权限的结果处理
                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                        if (showRationale) {
                            showPermissionDialog();
                        } else {
                            showPermissionDialog();
                        }
                    } else {
                        // If the first permission is granted, init_permission checks all four
                        // again and requests any still missing. For example, with storage granted
                        // but location denied, a new request is made for location.
                        init_permission();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result returned to this activity closes the splash.
        finish();
    }

    /**
     * Below API 23 permissions are granted at install, so the code goes straight to device setup.
     * On newer systems it either requests the missing permissions and returns, or continues when
     * none are missing.
     */
    private void init_permission() {
        // 判断当前系统的SDK版本是否大于23
        if (getSdkVersionSix()) {
            // 版本大于23需要进行权限申请操作
            // 定义一个集合，作为申请权限的容器
            List<String> mPermissionList = new ArrayList<>();
            // 遍历我们需要用的所有权限，并判断是否已经申请
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(SplashActivity.this, permissions[i])
                        != PackageManager.PERMISSION_GRANTED) {
                    // 如果没有申请，将这个权限加入到申请队列中
                    mPermissionList.add(permissions[i]);
                }
            }
            // 判断是否申请的队列是为空 , 不为空，执行权限请求操作
            if (!mPermissionList.isEmpty()) {
                String[] permissionArray = mPermissionList.toArray
                        (new String[mPermissionList.size()]);
                // The request is asynchronous; the flow resumes in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(SplashActivity.this, permissionArray,
                        requestPermission);
            } else {
                // 授权成功
                DeviceUtils.init(SplashActivity.this);
                // A push token is fetched only for a logged-in user, before init() routes onward.
                if (CacheUtil.getInstance().isLogin()) {
                    PushUtil.getPushToken(SplashActivity.this);
                }
                init();
            }
        } else {
            // 版本小于23，则不需要执行动态申请权限操作
            DeviceUtils.init(SplashActivity.this);
            if (CacheUtil.getInstance().isLogin()) {
                PushUtil.getPushToken(SplashActivity.this);
            }
            init();
        }
    }


    /**
     * @return boolean 系统版本是否为6.0及以上
     */
    public static boolean getSdkVersionSix() {
        int sdkversion = android.os.Build.VERSION.SDK_INT;
        if (sdkversion >= 23) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Shown when the first requested permission is denied; its only button closes the splash.
     */
    private void showPermissionDialog() {
        Dialog dialog = new Dialog(this, com.velnevik.icolleague2.message.R.style.customDialog);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_login_fail_hint_layout, null);
        TextView title = (TextView) layout.findViewById(R.id.login_fail_title);
        title.setText("温馨提示");
        TextView loginFailContent = (TextView) layout.findViewById(R.id.login_fail_content);
        loginFailContent.setText("已禁用权限，请前往系统设置页面手动授予");
        TextView loginFailBt = (TextView) layout.findViewById(R.id.login_fail_bt);
        loginFailBt.setText("退出");
        loginFailBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Only outside touches are blocked here; setCancelable is not changed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        dialog.show();
    }


    private void showSMDialog() {
        // The privacy dialog can be closed only by its buttons, because outside touches and back
        // are both disabled below.
        final Dialog dialog = new Dialog(this, R.style.customDialog);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_splash_tips_layout, null);
        TextView title = (TextView) layout.findViewById(R.id.login_fail_title);
        title.setText("隐私政策声明");
        TextView loginFailContent = (TextView) layout.findViewById(R.id.login_fail_content);
        loginFailContent.setText(Html.fromHtml("感谢您下载示例商城APP!\n\n<br/><br/>" +
                "我们非常重视保护您的个人信息及隐私权。为了更好的为您提供服务及保护您的个人权益，我们希望您在使用我们的产品及服务前，务必仔细阅读并充分了解隐私政策声明中的各项条款，" +
                "我们会严格按照该声明收集、使用和共享您的个人信息。\n\n<br/><br/>" +
                "如您同意该隐私政策声明，请点击\"同意\"开始接受我们的服务，如您点击\"不同意\"则退出本程序。"));
        final Button tongyi = (Button) layout.findViewById(R.id.tongyi);
        final Button butongyi = (Button) layout.findViewById(R.id.butongyi);
        tongyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed, the permission flow starts, and the flag is saved so
                // later launches skip this dialog.
                dialog.dismiss();
                init_permission();
                CacheUtil.getInstance().saveAppDataUnClear("is_permiss_sm", "true");
            }
        });
        butongyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is not saved, so the dialog shows again on the next launch.
                finish();
            }
        });
        layout.findViewById(R.id.yszc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.portal.example/newexchange/Reg-Log/Privacypolicy.html";
                // A different policy page is chosen when the configured IM host equals one fixed
                // value.
                if (TextUtils.equals(ConfigUtil.getInst().getImHost(), "10.60.26.2")) {
                    //测试环境
                    url = "http://uat.portal.example/newexchange/Reg-Log/Privacypolicy.html";
                }
                Intent intentJump = new Intent();
                // The page opens through an implicit intent whose action is prefixed with this
                // app's package name. The extras carry the page address, a title and the
                // local-display and zoom options.
                intentJump.setAction(getPackageName() + ".action.XHBWEBVIEW_ACTION");
                intentJump.putExtra("isShowLocal", false);
                intentJump.putExtra("isSupportZoom", false);
                intentJump.putExtra("url", url);
                intentJump.putExtra("title", "隐私政策");
                startActivity(intentJump);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.show();
    }
}
