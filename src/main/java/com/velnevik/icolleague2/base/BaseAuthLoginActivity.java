/*
 * Confirmation screen that approves a login using the code it was launched with. launch() puts the
 * code in the intent, and onCreate reads it back, wires the confirm, close and cancel buttons, and
 * may restyle them in a cached top-text color. Confirming sends an AuthLoginRequest with that code
 * behind a progress dialog. A JSON reply with code "1000" shows success and finishes; any other
 * reply shows the server's message and leaves the screen open.
 */
package com.velnevik.icolleague2.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.AuthLoginRequest;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import okhttp3.Response;

import org.json.JSONObject;

public class BaseAuthLoginActivity extends BaseActivity {

    private Button mLoginBtn;
    private TextView mCloseTv;
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_auth_login);
        // getStringExtra returns null if no code extra was set, replacing the "" default.
        code = getIntent().getStringExtra("code");
        mLoginBtn = (Button) findViewById(R.id.login_pc);
        mCloseTv = (TextView) findViewById(R.id.close_tv);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPc();
            }
        });
        findViewById(R.id.scanner_close_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.login_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String topTextColorStr = CacheUtil.getInstance().getAppData("top-text-color");
        // Restyles only when a color is cached and the device is at API 16 or above, the level
        // where View.setBackground exists. The cached value must be a string Color.parseColor
        // accepts, for example "#3F51B5".
        if (Build.VERSION.SDK_INT >= 16 && !TextUtils.isEmpty(topTextColorStr)) {
            int topTextColor = Color.parseColor(topTextColorStr);
            int strokeWidth = DisplayUtil.dip2px(this, 1);
            int roundRadius = DisplayUtil.dip2px(this, 6);
            GradientDrawable topBgDrawable = new GradientDrawable();
            topBgDrawable.setColor(Color.TRANSPARENT);
            // The eight values are x/y radius pairs for the four corners, so every corner gets the
            // same 6 dp rounding. With a transparent fill and a 1 dp stroke, the button is drawn
            // as an outline in the text color.
            topBgDrawable.setCornerRadii(new float[]{roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius});
            topBgDrawable.setStroke(strokeWidth, Color.parseColor(topTextColorStr));
            mCloseTv.setTextColor(topTextColor);
            mLoginBtn.setTextColor(topTextColor);
            mLoginBtn.setBackground(topBgDrawable);
        }
    }

    private void loginPc() {
        // Without a connection, only a check-network toast is shown and no request is sent.
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            NetWork.getInstance().sendRequest(new AuthLoginRequest(code), new NetWorkCallback() {
                @Override
                public void success(final String responseString, Response response, Object... args) {
                    // The reply is handled on the UI thread because it touches the dialog, toasts
                    // and finish().
                    BaseAuthLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Fallback text, shown when the body is not JSON or lacks the code or
                            // message field, since getString then throws.
                            String message = BaseAuthLoginActivity.this.getString(R.string.base_toast_auth_fail);
                            try {
                                // The dialog is closed before parsing, so a parse failure still
                                // removes it.
                                DialogUtil.getInstance().cancelProgressDialog();
                                JSONObject jsonObject = new JSONObject(responseString);
                                // Code "1000" means success; the return skips the message toast
                                // below.
                                if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
                                    Toast.makeText(BaseAuthLoginActivity.this, R.string.base_toast_auth_success, Toast.LENGTH_SHORT).show();
                                    finish();
                                    return;
                                } else {
                                    message = jsonObject.getString("message");

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(BaseAuthLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                @Override
                public void fail(int code, String message, Object... args) {
                    // A request failure closes the dialog and shows the callback's message,
                    // leaving the screen open for another try.
                    DialogUtil.getInstance().cancelProgressDialog();
                    Toast.makeText(BaseAuthLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Entry point that starts this screen with the code to approve, stored under the "code" extra
     * that onCreate reads.
     */
    public static void launch(Context context, String code) {
        Intent intent = new Intent(context, BaseAuthLoginActivity.class);
        intent.putExtra("code", code);
        context.startActivity(intent);
    }

}
