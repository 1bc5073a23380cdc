/*
 * Drives a screen that either registers a phone account or resets its password. The user requests
 * an SMS code, then enters a password of 6 to 15 characters twice. Submitting sends a register or
 * reset request through the shared NetWork singleton, with this activity as the callback. On
 * result code "1000" it logs in with the same phone and password, caches the user data and header
 * tokens, and posts message 1 to MyHandler. MyHandler holds the activity weakly: message 2 runs
 * the 60-second code countdown, message 1 picks the unlock type and next screen, and any other
 * message shows an error toast.
 */
package com.velnevik.icolleague2.icinit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.LockAbstractActivityHelper;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.icinit.bean.LoginBean;
import com.velnevik.icolleague2.icinit.request.GetSmsNumRequest;
import com.velnevik.icolleague2.icinit.request.LoginRequest;
import com.velnevik.icolleague2.icinit.request.RegistRequest;
import com.velnevik.icolleague2.icinit.request.ResetPwdRequest;
import com.velnevik.icolleague2.util.ICViewUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.initdata.PinItem;
import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.ui.pattern.LockCache;

import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * 注册/忘记密码页面
 */
public class PwdSetActivity extends Activity implements NetWorkCallback {
    public EditText mPhoneNumEt;//手机号
    public EditText mVerifyEt;//验证码
    public EditText mPwdEt;//密码
    public EditText mPwdEt2;//确认密码
    public Button mSubmitBtn;//提交按钮

    public TextView mGetVerifyTv;//获取验证码按钮
    public TextView mTitleTv;//标题
    public TextView versionTv; //版本号
    public TextView mBackTv;//返回键
    public TextView mTypeTagTv;//设置密码/确认密码

    public boolean forGetPwd;//忘记密码跳转
    /**
     * Created in onCreate on the main thread, so its messages run there. Set to null in onDestroy
     * so that login callbacks arriving afterwards post nothing.
     */
    public MyHandler mHandler;


    /**
     * 分享携带参数
     */
    public String filePathJson;
    /**
     * When true, any final unlock type other than "4" opens the chat share screen instead of
     * LockSetActivity, passing filePathJson along.
     */
    public boolean fromShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        mHandler = new MyHandler(this);
        ParseXmlFile parseXmlFile = new ParseXmlFile();
        parseXmlFile.parseXml(this);
        ICViewUtil.setNavBarStyle(this);
        ICViewUtil.initTopLayoutStyle(this, findViewById(R.id.header_bar_root));
        // findViews must run before initData and initListener, because both dereference the view
        // fields it assigns.
        findViews();
        initData();
        initListener();
    }

    private void findViews() {
        mPhoneNumEt = (EditText) findViewById(R.id.phone_et);
        mVerifyEt = (EditText) findViewById(R.id.verify_et);
        mPwdEt = (EditText) findViewById(R.id.pwd_et);
        mPwdEt2 = (EditText) findViewById(R.id.pwd2_et);
        mSubmitBtn = (Button) findViewById(R.id.login_btn);
        mGetVerifyTv = (TextView) findViewById(R.id.verify_tv);
        mTypeTagTv = (TextView) findViewById(R.id.type_tag_tv);
        versionTv = (TextView) findViewById(R.id.curr_version);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
    }

    private void initData() {
        mBackTv.setVisibility(View.VISIBLE);
        versionTv.setText("V" + PackageUtils.getVersionName(this));
        // The two extras decide the flow. Missing extras mean registration that did not start from
        // a share, with a null file path.
        forGetPwd = getIntent().getBooleanExtra("forgetPwd", false); //默认为注册，forgetPwd:true 忘记密码 false:注册
        fromShare = getIntent().getBooleanExtra("fromShare", false);
        filePathJson = getIntent().getStringExtra("filePathJson");
        if (forGetPwd) {
            mTitleTv.setText(R.string.init_label_forget_pwd);
            mTypeTagTv.setText(R.string.init_label_set_pwd_again);
        } else {
            // Only ic_app_type "1" shows the set-password title; any other value, including a
            // missing one, shows the register title.
            if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_app_type"),"1")){
                mTitleTv.setText(R.string.init_label_set_pwd);
            }else {
                mTitleTv.setText(R.string.init_label_regist);
            }
            mTypeTagTv.setText(R.string.init_label_set_pwd);
        }
    }

    private void initListener() {
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
        mGetVerifyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyNum();
            }
        });
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * 获取手机短信验证码
     */
    private void getVerifyNum() {
        String num = mPhoneNumEt.getText().toString();
        // Only emptiness is checked; the phone number's format is left to the server.
        if (TextUtils.isEmpty(num)) {
            Toast.makeText(this, R.string.init_hint_phone_num, Toast.LENGTH_SHORT).show();
        } else {
            if (NetWorkUtil.isNetworkConnected(this)) {
                DialogUtil.getInstance().showProgressDialog(this);
                NetWork.getInstance().sendRequest(new GetSmsNumRequest(num), this);
                // The button stays disabled until fail() re-enables it, a non-"1000" reply
                // re-enables it, or the countdown reaches "0".
                mGetVerifyTv.setEnabled(false);
            } else {
                Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 提交
     */
    private void onSubmit() {
        String phone = mPhoneNumEt.getText().toString();
        String verifyNum = mVerifyEt.getText().toString();
        String pwd = mPwdEt.getText().toString();
        String pwd2 = mPwdEt2.getText().toString();
        // Checks run in order and only the first failing one shows a toast; for example, an empty
        // code with a short password reports just the code.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.init_hint_phone_num, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(verifyNum)) {
            Toast.makeText(this, R.string.init_hint_verify_num, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, R.string.init_hint_password_text, Toast.LENGTH_SHORT).show();
        } else if (pwd.length() < 6 || pwd.length() > 15) {//密码长度最小6位最大15位
            Toast.makeText(this, R.string.init_hint_password_length, Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.equals(pwd, pwd2)) {
            Toast.makeText(this, R.string.init_hint_password_different, Toast.LENGTH_SHORT).show();
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            if (NetWorkUtil.isNetworkConnected(this)) {
                DialogUtil.getInstance().showProgressDialog(this);
                // A register request is sent only when ic_app_type is "2" and this is not the
                // forgot-password flow. Every other case, including type "1", sends a reset
                // request.
                if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_app_type"),"2") && !forGetPwd) {
                    NetWork.getInstance().sendRequest(new RegistRequest(phone, pwd, verifyNum), this);
                } else {
                    NetWork.getInstance().sendRequest(new ResetPwdRequest(phone, pwd, verifyNum), this);
                }

            } else {
                Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 登录处理
     */
    private void login() {
        // The phone and password are read again from the fields, so login uses whatever the fields
        // hold when the server reply arrives.
        String phone = mPhoneNumEt.getText().toString();
        String pwd = mPwdEt.getText().toString();
        NetWork.getInstance().sendRequest(new LoginRequest(phone, pwd), new NetWorkCallback() {
            @Override
            public void success(String responseString, okhttp3.Response response, Object... args) {
                // This default is kept when parsing throws or the parsed bean is null, and is then
                // reported through message 0.
                String message = getString(R.string.base_toast_request_fail);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // "1000" is the success code used by every reply handled in this screen.
                    if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
                        String data = jsonObject.getString("data");
                        LoginBean loginBean = new Gson().fromJson(data, LoginBean.class);
                        if (loginBean != null) {
                            ServerConfig.getInstance().ICLOGIN = true;
                            CacheUtil.getInstance().setUserId(loginBean.userId);
                            CacheUtil.getInstance().setUserName(loginBean.userCode);
                            CacheUtil.getInstance().setChineseName(loginBean.userName);
                            okhttp3.Headers responseHeaders = response.headers();
                            // The auth_token header is cached as the session and access_token as
                            // the token. A missing header gives null.
                            String xmas_sso = responseHeaders.get("auth_token");
                            String access_token = responseHeaders.get("access_token");
                            CacheUtil.getInstance().setSession(xmas_sso);
                            CacheUtil.getInstance().setToken(access_token);
                            if (mHandler != null) {
                                Message msg = new Message();
                                msg.what = 1;
                                mHandler.sendMessage(msg);
                            }
                            if (ICContext.getInstance().getMessageController() != null) {
                                ICContext.getInstance().getMessageController().startMessageManagerServic(PwdSetActivity.this);
                            }
                            // Returning here skips the failure message posted below, so a
                            // successful login posts only message 1.
                            return;
                        }
                    } else {
                        message = jsonObject.getString("message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = TextUtils.isEmpty(message) ? getString(R.string.init_toast_login_fail) : message;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void fail(int code, String message, Object... args) {
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = getString(R.string.base_toast_request_fail);
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void success(final String responseString, final okhttp3.Response response, Object... args) {

        if (!isFinishing()) {
            // Posted to the UI thread so that toasts and view changes run there, whichever thread
            // the network layer calls back on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Request request = response.request();
                    String message = getString(R.string.base_toast_request_fail);
                    if (!TextUtils.isEmpty(responseString) && request != null && request.tag() != null) {
                        switch (request.tag().toString()) {
                            case "GetSmsNumRequest"://获取验证码
                                DialogUtil.getInstance().cancelProgressDialog();
                                BaseResponse baseResponse = new Gson().fromJson(responseString, BaseResponse.class);
                                // A success starts the countdown through message 2. The toast
                                // shows the server's message, or the generic sent text when that
                                // message is empty.
                                if (baseResponse != null && TextUtils.equals(baseResponse.code, "1000")) {//请求成功
                                    if (mHandler != null){
                                        mHandler.sendEmptyMessage(2);
                                    }
                                    if (TextUtils.isEmpty(baseResponse.message)) {
                                        message = getString(R.string.base_toast_send_success);
                                    } else {
                                        message = baseResponse.message;
                                    }
                                } else {
                                    // Re-enabled so the user can ask again; the countdown never
                                    // started in this case.
                                    mGetVerifyTv.setEnabled(true);
                                }
                                Toast.makeText(PwdSetActivity.this, message, Toast.LENGTH_SHORT).show();
                                break;
                            case "RegistRequest":
                            case "ResetPwdRequest":
                                // This local shadows the okhttp response parameter within this
                                // case.
                                BaseResponse response = new Gson().fromJson(responseString, BaseResponse.class);
                                if (response != null && TextUtils.equals(response.code, "1000")) {//请求成功
                                    // The progress dialog is left open while login runs; message 0
                                    // in MyHandler closes it if login fails.
                                    login();
                                } else {
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    if (response != null && !TextUtils.isEmpty(response.message)) {
                                        message = response.message;
                                    }
                                    Toast.makeText(PwdSetActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void fail(int code, String message, final Object... args) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Closes the dialog whichever request failed, because one dialog is shared by
                    // all three requests.
                    DialogUtil.getInstance().cancelProgressDialog();
                    // A network failure re-enables the code button unless the countdown is running.
                    if (TextUtils.equals(mGetVerifyTv.getText().toString(), getString(R.string.init_label_verify_get))) {
                        mGetVerifyTv.setEnabled(true);
                    }
                    Toast.makeText(PwdSetActivity.this, R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        setContentView(R.layout.base_view_null); //此处将Activity的内容设置为base_view_null
        // Any login callback that arrives later skips its post because of the null checks.
        mHandler = null;
        super.onDestroy();
    }

    /**
     * Static with a weak reference, so delayed countdown messages still queued do not keep a
     * finished activity reachable. Each branch re-reads mActivity.get(), and the outer try only
     * prints exceptions.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<PwdSetActivity> mActivity;

        public MyHandler(PwdSetActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (mActivity.get() != null) {
                    // Countdown trace: the label text becomes "60", then each tick one second
                    // later lowers it by one ("60", "59", ..., "1", "0"). The tick that finds "0"
                    // restores the label and re-enables the button, so about 61 seconds pass from
                    // the reply to re-enabling.
                    if (msg.what == 2) {//短信验证码
                        String num = mActivity.get().mGetVerifyTv.getText().toString();
                        if (TextUtils.equals(num, mActivity.get().getString(R.string.init_label_verify_get))) {
                            mActivity.get().mGetVerifyTv.setText("60");
                            if (mActivity.get().mHandler != null){
                                mActivity.get().mHandler.sendEmptyMessageDelayed(2, 1000);
                            }
                        } else if (TextUtils.equals(num,"0")){
                            mActivity.get().mGetVerifyTv.setText(R.string.init_label_verify_get);
                            mActivity.get().mGetVerifyTv.setEnabled(true);
                        } else {
                            // Any text other than the label or "0" is assumed to be a number
                            // written by this countdown.
                            int time = Integer.parseInt(num);
                            time--;
                            mActivity.get().mGetVerifyTv.setText("" + time);
                            mActivity.get().mHandler.sendEmptyMessageDelayed(2, 1000);
                        }
                    } else if (msg.what == 1) {//登录成功
                        /**
                         * 默认设置为手势密码
                         */
                        LockCache.setLockPwdType(mActivity.get(), "0");
                        /***
                         * pinItem的配置列表里面包含了手势密码，数字密码等安全验证方式，可能返回多个
                         * 适配逻辑：
                         * 1.根据用户id，先清空该用户的缓存数据
                         * 2.依次遍历pinItem的配置列表，为true的项设置对应的安全类型
                         * 3.LockCache.setLockPwdType(..)的值即代表了用户在cache中设置的安全类型
                         * 4.如果安全类型为login(登录验证)，则跳过解锁设置页面，注册成功后直接进入首页
                         *
                         * */
                        //重置该用户的密码数据
                        LockCache.resetPassWord(mActivity.get(), CacheUtil.getInstance().getUserId());
                        // Runs after the reset so the current user's lock data starts empty before
                        // the configured type is applied.
                        LockCache.saveLockUserId(CacheUtil.getInstance().getUserId(), mActivity.get());

                        // The type starts at gesture "0". Each item whose defaultValue is "true"
                        // overwrites it, so the last true item in list order wins; for example,
                        // gesture then numberpwd both true gives "1". With a null or empty list
                        // the type stays "0".
                        List<PinItem> pinItems = InitConfig.getInstance().pinList;
                        if (pinItems != null && !pinItems.isEmpty()) {
                            for (PinItem pinItem : pinItems) {
                                if ("true".equals(pinItem.defaultValue)) {
                                    // 手势-icolleague2.0-gesturepwd
                                    //数字-icolleague2.0-numberpwd
                                    //动态-icolleague2.0-dynamicpwd
                                    //登录-icolleague2.0-password
                                    //指纹-icolleague2.0-fingerprint
                                    switch (pinItem.id) {
                                        case "icolleague2.0-gesturepwd":
                                            LockCache.setLockPwdType(mActivity.get(), "0");
                                            break;
                                        case "icolleague2.0-numberpwd":
                                            LockCache.setLockPwdType(mActivity.get(), "1");
                                            break;
                                        case "icolleague2.0-dynamicpwd":
                                            LockCache.setLockPwdType(mActivity.get(), "2");
                                            break;
                                        case "icolleague2.0-fingerprint":
                                            // A fingerprint default falls back to gesture "0" on
                                            // devices where hasFingerprint returns false.
                                            if (AppManagerUtil.hasFingerprint(mActivity.get())) {
                                                LockCache.setLockPwdType(mActivity.get(), "3");
                                            }else {
                                                LockCache.setLockPwdType(mActivity.get(), "0");
                                            }
                                            break;
                                        case "icolleague2.0-password":
                                            // Type "4" means login verification. Besides the type,
                                            // it stores the encrypted login password as the unlock
                                            // password, marks the pattern open and the pin not
                                            // closed, and sets the static foreground flag.
                                            LockCache.setLockPwdType(mActivity.get(), "4");
                                            LockCache.saveOpenPattern(mActivity.get(), CacheUtil.getInstance().getUserId(), true);
                                            LockCache.setIsClosePin(mActivity.get(), CacheUtil.getInstance().getUserId(), false);
                                            LockAbstractActivityHelper.isForeground = true;
                                            //设置密码
                                            LockCache.savePassword(mActivity.get(), CacheUtil.getInstance().getUserId(), JQEncrypt.encrypt(mActivity.get().mPwdEt.getText().toString()));
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                        // Only the final type value decides the route. "4" skips any unlock setup
                        // and goes straight to the main screen.
                        if (TextUtils.equals("4", LockCache.getLockPwdType(mActivity.get()))) {//表示登录安全，不需要配置解锁相关的信息
                            mActivity.get().goToMainActivity();
                        } else {
                            if (mActivity.get().fromShare) {
                                //如果是文件分享进入密码设置，不进入解锁设置，直接进入聊天页面
                                if (ICContext.getInstance().getMessageController() != null) {
                                    // If the message controller is null, no screen is started
                                    // here, but this activity still finishes below.
                                    Intent intent = ICContext.getInstance().getMessageController().getChatShareToActivityIntent(mActivity.get());
                                    intent.putExtra("filePathJson", mActivity.get().filePathJson);
                                    intent.putExtra("fromShare", mActivity.get().fromShare);
                                    mActivity.get().startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(mActivity.get(), LockSetActivity.class);
                                // The entered password is passed on in plain text for
                                // LockSetActivity to use.
                                intent.putExtra("password", mActivity.get().mPwdEt.getText().toString());
                                intent.putExtra("fromShare", mActivity.get().fromShare);
                                intent.putExtra("filePathJson", mActivity.get().filePathJson);
                                mActivity.get().startActivity(intent);
                            }
                        }
                        //注册成功后回退到上级页面并结束当前页面
                        Intent backIntent = new Intent();
                        // The caller can read "finish" = true from the RESULT_OK data to close
                        // itself as well. This runs on every path of message 1.
                        backIntent.putExtra("finish", true);
                        mActivity.get().setResult(Activity.RESULT_OK, backIntent);
                        mActivity.get().finish();
                    } else {
                        // This default is replaced by msg.obj; both senders of message 0 put a
                        // String there.
                        String errorMsg = mActivity.get().getString(R.string.init_toast_login_fail);
                        try {
                            errorMsg = (String) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Closes the dialog left open since submit, because on this path the login
                        // request failed.
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showCustomToast(mActivity.get(), errorMsg, Gravity.CENTER);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Opens the main screen by class name, so no compile-time reference to that class is needed.
     * If the name cannot be loaded, the exception is printed and no screen starts, while the
     * caller still finishes this activity.
     */
    private void goToMainActivity() {
        try {
            Class<?> clazz = Class.forName("com.velnevik.icolleague2.common.MainActivity");
            Intent intent = new Intent(this, clazz);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // NEW_TASK together with CLEAR_TASK clears the existing task, so the main screen
            // becomes its root and Back does not return to these setup screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            if (ICContext.getInstance().getMineController() != null) {
                // The update request is sent only when a mine controller is registered in
                // ICContext.
                ICContext.getInstance().getMineController().sendUpdateRequest();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
