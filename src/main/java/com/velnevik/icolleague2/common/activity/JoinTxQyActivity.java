/*
 * Runs a withdrawal screen. On start it fetches the gross balance and the bound bank account, then
 * a second request subtracts a pending amount to give the withdrawable limit, which is shown as
 * the input hint. With no account it shows only the bind row, which opens JpBangkQyActivity with
 * request code 100; a RESULT_OK return reloads everything. With an account it shows the masked
 * card number, a bank logo, an unbind action and the submit button. Every network callback
 * switches to the UI thread before it touches views or the shared fields kyye, accNo, khh and dq.
 */
package com.velnevik.icolleague2.common.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签约提现
 */
public class JoinTxQyActivity extends BaseActivity {
    private String TAG = JoinTxQyActivity.class.getSimpleName();
    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private EditText czje;
    private Button sureBtn;
    private LinearLayout bangkView;
    private RelativeLayout cardNoView;
    private TextView cardNo;
    private ImageView cardIv;
    private TextView jiebang;
    /**
     * Withdrawable balance. toWithdrawal resets it to zero, getSelectUserInfo then sets it, and the
     * submit check compares the typed amount against it.
     */
    private double kyye = 0.00d;
    /**
     * Bound card number. An empty value means no card is bound: initView then shows the bind row,
     * and submit is refused.
     */
    private String accNo = "";
    /**
     * Filled in, along with dq, from the toWithdrawal response and left empty when the key is
     * missing. Both are sent with each withdrawal.
     */
    private String khh;//开户行
    private String dq;//地区
    /**
     * Holds the success dialog built by showTxDialog, despite its name. It is created lazily and
     * set back to null when its button is pressed, so the next success builds a new one.
     */
    private Dialog progressDialog = null;

    /**
     * findViews must run first, because initListener and initData both use the view fields it
     * fills. initData then starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monopoly_activity_joinjp_tx_qy_view);
        findViews();
        initListener();
        initData();
    }

    /**
     * The first load shows the progress dialog. Reloads after unbinding pass false instead.
     */
    private void initData() {

        toWithdrawal(true);

    }

    /**
     * Always returns RESULT_OK with an empty intent, whether or not a withdrawal was made. The
     * header back label, the system back key and the success dialog all end here.
     */
    private void backClick() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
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
                // The checks run in order and only the first failing one is reported: empty
                // amount, then malformed amount, then amount above balance, then no bound card.
                if (TextUtils.isEmpty(czje.getText().toString())) {
                    DialogUtil.showToast(JoinTxQyActivity.this, "提现金额不能为空");
                } else if (!isNumber(czje.getText().toString())) {
                    DialogUtil.showToast(JoinTxQyActivity.this, "提现金额格式不正确");
                } else if (Double.parseDouble(czje.getText().toString()) > kyye) {
                    DialogUtil.showToast(JoinTxQyActivity.this, "可提现金额不足");
                } else if (TextUtils.isEmpty(accNo)) {
                    DialogUtil.showToast(JoinTxQyActivity.this, "银行卡账户不能为空");
                } else {
                    doWithdrawal();
                }
            }
        });

        jiebang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankBindJiebang();
            }
        });

        // Opens the binding form with request code 100. That form always returns RESULT_OK, so
        // onActivityResult reloads after it closes, bound or not.
        bangkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JoinTxQyActivity.this, JpBangkQyActivity.class);
                startActivityForResult(intent, 100);
            }
        });
    }

    /**
     * Switches between the unbound layout (bind row only) and the bound layout (card row plus
     * submit). It runs from toWithdrawal and again from getSelectUserInfo, so the bound branch,
     * logo request included, can run twice per load.
     */
    private void initView() {
        if (TextUtils.isEmpty(accNo)) {
            bangkView.setVisibility(View.VISIBLE);
            cardNoView.setVisibility(View.GONE);
            sureBtn.setVisibility(View.GONE);
        } else {
            bangkView.setVisibility(View.GONE);
            cardNoView.setVisibility(View.VISIBLE);
            cardNoView.setVisibility(View.VISIBLE);
            sureBtn.setVisibility(View.VISIBLE);

            // Keeps the first four and last four characters with eight asterisks between them. For
            // example "6222020200112233" becomes "6222********2233". accNo needs at least four
            // characters, or substring throws.
            cardNo.setText(accNo.substring(0, 4) + "********" + accNo.substring(accNo.length() - 4, accNo.length()));
            initAlbabaBank();
        }
    }

    /**
     * Accepts anything Double.parseDouble accepts, including surrounding spaces and exponents.
     * "12.5" and "1e2" pass, while "12,5" and "abc" fail.
     */
    private boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Besides looking up the views, sets the header title and shows the back label, so it must run
     * before anything writes to these views.
     */
    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("提现申请");
        czje = (EditText) findViewById(R.id.join_jp_tx_txje);
        sureBtn = (Button) findViewById(R.id.join_jp_tx_sure);
        bangkView = (LinearLayout) findViewById(R.id.join_jp_info_bangk_layout_qy);
        cardNoView = (RelativeLayout) findViewById(R.id.join_jp_info_jiebangk_item_qy);
        cardNo = (TextView) findViewById(R.id.join_jp_info_bankNo_qy);
        cardIv = (ImageView) findViewById(R.id.join_jp_info_bankiv_qy);
        jiebang = (TextView) findViewById(R.id.join_jp_info_jiebang_qy);
    }

    /**
     * 提现
     */
    private void doWithdrawal() {
        // The dialog opened here is closed by both success and fail below.
        DialogUtil.getInstance().showProgressDialog(JoinTxQyActivity.this);

        // The amount is sent as typed, along with the bank fields (URL-encoded) from the last
        // toWithdrawal response.
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/doWithdrawal.do?je=" + czje.getText().toString() + "&accNO=" + Uri.encode(accNo) + "&khh=" + Uri.encode(khh) + "&dq=" + Uri.encode(dq)), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog is closed before parsing, so it also closes when the
                        // body is not valid JSON. Such a body is logged and reported by a toast.
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, "" + responseString);

                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // Only a code of "1000" goes on to the data path. data is read as a
                            // string and parsed again, which accepts either a nested object or an
                            // object encoded as a string.
                            if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                String result = data.getString("result");

                                // A result of "success" opens the confirmation dialog. Any other
                                // result text is shown as-is in a toast, and the form stays open
                                // for another try.
                                if (TextUtils.equals("success", result)) {
                                    showTxDialog();
                                } else {
                                    DialogUtil.showToast(JoinTxQyActivity.this, "" + result);
                                }

                            } else {
                                // Shows the server's message, or a default text when it is empty.
                                // If the message key is missing, getString throws and the catch
                                // below shows its toast instead.
                                DialogUtil.showToast(JoinTxQyActivity.this, TextUtils.isEmpty(jsonObject.getString("message")) ? "请求失败" : jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogUtil.showToast(JoinTxQyActivity.this, "提现结果未知，请稍后查看");
                        }
                    }
                });

            }

            @Override
            public void fail(final int code, final String message, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        // The toast joins the status code and message with "=", e.g. a code of 500
                        // shows as "500=" followed by the message.
                        DialogUtil.showToast(JoinTxQyActivity.this, code + "=" + message);
                    }
                });

            }
        });
    }

    /**
     * Reloads balance and account. show decides only whether a new progress dialog opens. Both
     * callbacks cancel the dialog either way, so the reload after unbinding runs quietly.
     */
    private void toWithdrawal(boolean show) {
        if (show) {
            DialogUtil.getInstance().showProgressDialog(JoinTxQyActivity.this);
        }

        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/toWithdrawal.do"), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();

                        Log.e(TAG, "" + responseString);

                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                // This is the gross balance. getSelectUserInfo subtracts the
                                // pending amount from it afterwards, so the limit stays at zero
                                // until that result arrives.
                                double gross = Double.parseDouble(data.getString("kyye"));
                                kyye = 0.00d;

                                getSelectUserInfo(gross);

                                //银行账号信息
                                khh = "";
                                // The three fields are cleared before being read, so any key
                                // missing from the response leaves them empty. initView then shows
                                // the unbound layout rather than a stale account.
                                accNo = "";
                                dq = "";

                                if (data.has("khh")) {
                                    khh = data.getString("khh");
                                }
                                if (data.has("dq")) {
                                    dq = data.getString("dq");
                                }
                                if (data.has("accNO")) {
                                    accNo = data.getString("accNO");
                                }
                                // At this point kyye is still 0. getSelectUserInfo calls initView
                                // again when it sets the limit.
                                initView();

                            } else {
                                DialogUtil.showToast(JoinTxQyActivity.this, TextUtils.isEmpty(jsonObject.getString("message")) ? "请求失败" : jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A parse failure in the JSON or in the balance is only printed. No
                            // toast appears, the progress dialog is already closed, and the screen
                            // keeps its previous state.
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void fail(final int code, final String message, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(JoinTxQyActivity.this, code + "=" + message);
                    }
                });

            }
        });
    }

    /**
     * The dialog ignores the back key and outside touches, so its button is the only way out. The
     * width is 80% of the screen width, e.g. 1080 px gives 864 px, and the height wraps the
     * content. The content view is set after show().
     */
    private void showTxDialog() {
        if (progressDialog == null) {
            progressDialog = new Dialog(JoinTxQyActivity.this, R.style.Dialog);
        }
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        Window window = progressDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = (int) (DisplayUtil.getWidthPixel(JoinTxQyActivity.this) * 0.8);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        View view = LayoutInflater.from(JoinTxQyActivity.this).inflate(R.layout.home_dialog_joinsucces, null);
        progressDialog.setContentView(view);
        Button sure = (Button) view.findViewById(R.id.dialog_sure_btn);
        TextView tipsTv = (TextView) view.findViewById(R.id.dialog_tips);
        View tips1 = view.findViewById(R.id.dialog_tips1);
        tips1.setVisibility(View.VISIBLE);
        tipsTv.setText("提交成功");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed and its field set to null, so a later showTxDialog
                // builds a new one. backClick then closes the screen with RESULT_OK.
                progressDialog.dismiss();
                progressDialog = null;

                backClick();
            }
        });
    }

    /**
     * Looks up the card number with an external card-info service. Only when the response has
     * validated set to true does it load a bank logo into cardIv, keyed by the returned bank
     * field. The logo is cached in memory and on disk, and a placeholder drawable shows while it
     * loads. Parse errors are printed only; a network failure shows a toast.
     */
    private void initAlbabaBank() {
        NetWork.getInstance().sendRequest(new getMonopolyList("https://ccdcapi.alipay.com/validateAndCacheCardInfo.json?_input_charset=utf-8&cardNo=" + accNo + "&cardBinCheck=true"), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();

                        Log.e(TAG, "" + responseString);
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            if (jsonObject.getBoolean("validated")) {

                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showImageOnLoading(R.drawable.combo)
                                        .cacheInMemory(true)
                                        .cacheOnDisk(true)
                                        .build();
                                ImageLoader.getInstance().displayImage("https://apimg.alipay.com/combo.png?d=cashier&t=" + jsonObject.getString("bank"), cardIv, options);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void fail(final int code, final String message, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(JoinTxQyActivity.this, code + "=" + message);

                    }
                });

            }
        });
    }

    /**
     * 银行账户解绑
     */
    private void bankBindJiebang() {
        // Sends bindFlag=0. Unbinding counts as done only when the code is "1000", a data field is
        // present and its lockFlag equals "1". Any other lockFlag shows data's message.
        DialogUtil.getInstance().showProgressDialog(JoinTxQyActivity.this);
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/bankBind.do?bindFlag=0"), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, "" + responseString);
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
                                if (jsonObject.has("data")) {
                                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                                    String message = data.getString("message");
                                    String lockFlag = data.getString("lockFlag");
                                    if (TextUtils.equals(lockFlag, "1")) {
                                        khh = "";
                                        accNo = "";
                                        dq = "";
                                        DialogUtil.showToast(JoinTxQyActivity.this, "解绑成功");
                                        // The account fields are already cleared here, and the
                                        // reload without a progress dialog fetches them again. Its
                                        // initView then shows the bind row if the server no longer
                                        // returns an account.
                                        toWithdrawal(false);
                                    } else {
                                        DialogUtil.showToast(JoinTxQyActivity.this, "" + message);
                                    }
                                } else {
                                    DialogUtil.showToast(JoinTxQyActivity.this, "解绑错误");
                                }

                            } else {

                                DialogUtil.showToast(JoinTxQyActivity.this, TextUtils.isEmpty(jsonObject.getString("message")) ? "请求失败" : jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            }

            @Override
            public void fail(final int code, final String message, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(JoinTxQyActivity.this, code + "=" + message);
                    }
                });

            }
        });
    }

    /**
     * 签约用户信息查询
     */
    private void getSelectUserInfo(final double kyyes) {
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/selectUserInfo.do"), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "" + responseString);
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            String code = jsonObject.getString("code");
                            // message is read before the code is checked, so a response without it
                            // goes to the catch even when the code is "1000". In that case kyye
                            // stays 0.
                            String message = jsonObject.getString("message");
                            if (TextUtils.equals(code, "1000")) {
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                double dzfje = Double.parseDouble(data.getString("dfje"));
                                DecimalFormat df = new DecimalFormat("###,##0.00");
                                kyye = kyyes - dzfje;
                                czje.setHint("本次最多可转出" + df.format(kyye));
                                initView();

                            } else {
                                DialogUtil.showToast(JoinTxQyActivity.this, TextUtils.isEmpty(message) ? "请求失败" : message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void fail(final int code, final String message, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No progress dialog is cancelled here, since this request never opens
                        // one. kyye stays 0, so every submit is refused as exceeding the balance.
                        DialogUtil.showToast(JoinTxQyActivity.this, code + "=" + message);
                    }
                });

            }
        });
    }


    /**
     * Only request code 100 with RESULT_OK reloads, with the progress dialog shown. Other codes
     * and results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:

                    toWithdrawal(true);
                    break;
                default:
                    break;
            }
        }
    }
}
