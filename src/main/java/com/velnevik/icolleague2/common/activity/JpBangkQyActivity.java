/*
 * Runs a bank-account binding form. The cached company name is shown as the account name, and the
 * account number, bank name and bank location must each be non-empty before the bind request is
 * sent. Binding succeeds only on code "1000" with lockFlag "1": it then shows a toast and closes
 * with RESULT_OK. Every other outcome keeps the form open and shows a toast. Closing by back also
 * returns RESULT_OK, so the calling withdrawal screen reloads either way.
 */
package com.velnevik.icolleague2.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签约绑定银行卡
 */
public class JpBangkQyActivity extends BaseActivity {
    private String TAG = JpBangkQyActivity.class.getSimpleName();
    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private Button sureBtn;
    private TextView zhmc;
    private EditText yhkzh;
    private EditText khh;
    private EditText dq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monopoly_activity_bangk_qy_view);
        findViews();
        initListener();
        initData();
    }


    /**
     * Always returns RESULT_OK with an empty intent, whether or not binding succeeded.
     * JoinTxQyActivity reloads on that result.
     */
    private void backClick() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Prefixing "" turns whatever the cache returns into text. A null value would therefore show
     * as "null".
     */
    private void initData() {
        zhmc.setText(""+ CacheUtil.getInstance().getAppData("companyName"));
    }

    @Override
    public void onBackPressed() {
        backClick();
    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backClick();
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (account number, bank name, location), and only the first
                // empty one is reported. Only emptiness is checked, not format.
                if (TextUtils.isEmpty(yhkzh.getText().toString())) {
                    DialogUtil.showToast(JpBangkQyActivity.this, "银行账户不能为空");
                } else if (TextUtils.isEmpty(khh.getText().toString())) {
                    DialogUtil.showToast(JpBangkQyActivity.this, "开户行名称不能为空");
                } else if (TextUtils.isEmpty(dq.getText().toString())) {
                    DialogUtil.showToast(JpBangkQyActivity.this, "开户行所在地不能为空");
                } else {
                    sureBandYHK();
                }
            }
        });

    }

    /**
     * Also sets the header title and shows the back label. It must run before initListener, which
     * attaches listeners to these views.
     */
    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("绑定银行账号");
        zhmc = (TextView) findViewById(R.id.join_jp_cz_zhmc);
        yhkzh = (EditText) findViewById(R.id.join_jp_cz_yhkzh);
        khh = (EditText) findViewById(R.id.join_jp_cz_khh);
        dq = (EditText) findViewById(R.id.join_jp_cz_dq);
        sureBtn = (Button) findViewById(R.id.join_jp_cz_sure);
    }


    /**
     * 确认提交银行卡信息
     */
    private void sureBandYHK() {

        DialogUtil.getInstance().showProgressDialog(JpBangkQyActivity.this);
        // bindFlag=1 binds. Inputs go into the query string URL-encoded, together with the cached
        // company name.
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/bankBind.do?khh=" + Uri.encode(khh.getText().toString()) + "&accNO=" + Uri.encode(yhkzh.getText().toString()) + "&dq=" + Uri.encode(dq.getText().toString()) + "&bindFlag=1" + "&companyName=" + Uri.encode("" + CacheUtil.getInstance().getAppData("companyName"))), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();

                        Log.e(TAG, "" + responseString);
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // Follows the same response shape as unbinding in JoinTxQyActivity.
                            // Code "1000" with a data field whose lockFlag is "1" closes the form.
                            // Another lockFlag shows data's message, and a missing data field
                            // shows a bind-error toast.
                            if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
                                if (jsonObject.has("data")) {
                                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                                    String message = data.getString("message");
                                    String lockFlag = data.getString("lockFlag");
                                    if (TextUtils.equals(lockFlag, "1")) {
                                        DialogUtil.showToast(JpBangkQyActivity.this, "绑定成功");
                                        backClick();
                                    } else {
                                        DialogUtil.showToast(JpBangkQyActivity.this, "" + message);
                                    }
                                } else {
                                    DialogUtil.showToast(JpBangkQyActivity.this, "绑定错误");
                                }

                            } else {

                                DialogUtil.showToast(JpBangkQyActivity.this, TextUtils.isEmpty(jsonObject.getString("message")) ? "请求失败" : jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON, or lacks an expected key, shows the
                            // bind-error toast and leaves the inputs in place for another try.
                            e.printStackTrace();
                            DialogUtil.showToast(JpBangkQyActivity.this, "绑定错误");
                        }
                    }
                });

            }

            @Override
            public void fail(final int code, final String message, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a network failure the dialog is closed and "code=message" is shown.
                        // The form stays open.
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(JpBangkQyActivity.this, code + "=" + message);
                    }
                });

            }
        });
    }
}
