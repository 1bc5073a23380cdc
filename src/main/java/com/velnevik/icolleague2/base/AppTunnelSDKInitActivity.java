/*
 * Shows a loading screen while making sure each local tunnel proxy named in the launching intent
 * is running, then calls toTrueActivity(), an empty hook for subclasses. initView() must run
 * before initHttpProxy(), because initHttpProxy() writes to mProgressTv. initHttpProxy() starts
 * any proxy whose port is still 0. If every start succeeds it hands off at once; otherwise it
 * authenticates the tunnel with credentials from the intent and starts every key again. One tap on
 * the loading area shows a cancel prompt, and a second tap while the prompt shows closes the
 * screen.
 */
package com.velnevik.icolleague2.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretia.tunnel.EMMTunnelUtil;
import com.velnevik.apptunnel.AppTunnelUtil;
import com.velnevik.apptunnel.auth.AuthTunnelCallback;
import com.velnevik.apptunnel.entity.AppTunnelStatusCode;
import com.velnevik.apptunnel.entity.GatewayConfig;
import com.velnevik.apptunnel.jni.AppTunnelNative;

import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

/**
 * 初始化隧道中间页
 */
public class AppTunnelSDKInitActivity extends BaseActivity {

    protected RelativeLayout loadingLayout;

    protected GifImageView mGifImageView;

    protected TextView mProgressTv;

    /**
     * Current wait text, switched to base_text_tunnel_init when there are keys to set up.
     * loadingLayoutClick() compares the label with it to tell waiting from the cancel prompt.
     */
    protected int initStrRes = R.string.base_text_init;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the loading views from the layout the subclass has already set, starts the GIF and
     * shows the wait text.
     */
    protected void initView() {
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        mGifImageView = (GifImageView) findViewById(R.id.gifView);
        mGifImageView.setImageResource(R.drawable.animate_loading);
        mProgressTv = (TextView) findViewById(R.id.base_progress_tv);
        mProgressTv.setText(initStrRes);
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayoutClick();
            }
        });
    }

    /**
     * The first tap swaps in the cancel prompt and restores the wait text after 3000 ms; a tap
     * while the prompt shows finishes. Example: taps at 0 s and 2 s close the screen, but taps at
     * 0 s and 4 s only show the prompt again.
     */
    private void loadingLayoutClick() {
        if (TextUtils.equals(mProgressTv.getText().toString(),getString(initStrRes))){
            mProgressTv.setText(R.string.base_text_tunnel_init_cancel);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressTv.setText(initStrRes);
                }
            },3000);
        }else {
            finish();
        }
    }

    /**
     * 初始化隧道成功之后如何调启需要调启的真实页面
     */
    protected void toTrueActivity() {
    }

    /**
     * Example: with keys {"a","b"}, where "a" already has a port and "b" starts with
     * START_PROXY_SERVER_SUCCESS, isSuccess stays true and authentication is skipped. If "b" had
     * no GatewayConfig, the auth path runs. A missing or empty "proxy-key" extra hands off
     * directly.
     */
    protected void initHttpProxy() {
        final String[] strHttpProxyKeys = getIntent().getStringArrayExtra("proxy-key");
        if (strHttpProxyKeys != null && strHttpProxyKeys.length > 0) {
            initStrRes = R.string.base_text_tunnel_init;
            mProgressTv.setText(initStrRes);
            boolean isSuccess = true;
            for (int i = 0; i != strHttpProxyKeys.length; i++) {
                String strNowKey = strHttpProxyKeys[i];
                // A key with a nonzero port is skipped and counts as a success. A start result
                // other than START_PROXY_SERVER_SUCCESS counts as a failure.
                if (0 == AppTunnelUtil.getPortForBusinessName(strNowKey)) {//第一次认证
                    GatewayConfig config = AppTunnelUtil.getConfigMap().get(strNowKey);
                    if (config != null) {
                        if (AppTunnelUtil.startProxyServer(strNowKey) != AppTunnelStatusCode.START_PROXY_SERVER_SUCCESS) {
                            isSuccess = false;
                        }
                    } else {
                        isSuccess = false;
                    }
                }
            }
            if (isSuccess) {
                toTrueActivity();
            } else {//初始化SDK
                // Credentials come from the current intent's extras and go into the map under
                // fixed keys; a missing extra goes in as null.
                String url = getIntent().getStringExtra("url");
                Map<String, String> map = new HashMap<String, String>();
                map.put("strusername", getIntent().getStringExtra("username"));
                map.put("tokenId", getIntent().getStringExtra("tokenId"));
                map.put("uidmobiledevid", getIntent().getStringExtra("deviceId"));
                AppTunnelUtil.authTunnel(getApplicationContext(), url, map, new AuthTunnelCallback() {

                    @Override
                    public void onSuccess() {
                        AppTunnelNative.localProxyInit();//初始化本地服务器
                        boolean bAllSuccess = true;
                        // Every key is started again through EMMTunnelUtil, including keys that
                        // already had a port. Each reported failure shows its own toast, and the
                        // loop still tries the remaining keys.
                        for (int i = 0; i != strHttpProxyKeys.length; i++) {
                            // Only START_PROXY_SERVER_FAIL, CONFIG_NULL and CONFIG_NOT_FOUND are
                            // reported. Any other result is treated as success for that key.
                            int response = EMMTunnelUtil.startProxyServer(strHttpProxyKeys[i]);
                            switch (response) {
                                case AppTunnelStatusCode.START_PROXY_SERVER_FAIL:
                                    showTips(getString(R.string.base_toast_apptunnel_auth_fail) + strHttpProxyKeys[i] + ",START_PROXY_SERVER_FAIL");
                                    bAllSuccess = false;
                                    break;
                                case AppTunnelStatusCode.CONFIG_NULL:
                                    showTips(getString(R.string.base_toast_apptunnel_auth_fail) + strHttpProxyKeys[i] + " CONFIG_NULL");
                                    bAllSuccess = false;
                                    break;
                                case AppTunnelStatusCode.CONFIG_NOT_FOUND:
                                    showTips(getString(R.string.base_toast_apptunnel_auth_fail) + strHttpProxyKeys[i] + " CONFIG_NOT_FOUND");
                                    bAllSuccess = false;
                                    break;
                            }
                        }
                        // Any reported failure closes the screen without reaching the target page.
                        if(!bAllSuccess){
                            finish();
                            return;
                        }
                        // Pauses the callback's thread for 800 ms before handing off; an interrupt
                        // only shortens the pause, and the hand-off still happens.
                        try {
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        toTrueActivity();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Shows the SDK error code and message through the format string, then
                        // closes.
                        showTips(getString(R.string.base_toast_apptunnel_init_fail, errorCode, message));
                        finish();
                    }
                });
            }
        } else {
            //不存在需要初始化的隧道信息
            toTrueActivity();
        }
    }

    /**
     * Builds the toast on the application context, so it does not depend on this activity, which
     * callers finish right after.
     */
    private void showTips(String strTips) {
        Toast toast = Toast.makeText(getApplicationContext(), strTips, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * Storing the new intent first makes later getIntent() calls, such as those in
     * initHttpProxy(), read the newest keys and credentials rather than those that first created
     * the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
    }

}
