/*
 * Runs a two-request bank card unbinding screen. onCreate binds the views first, then attaches the
 * click handlers, then reads the phone number and account from the launching intent. Tapping the
 * code link asks the server to text a code to that phone number. On a "1000" reply it disables the
 * link and starts a once-a-second countdown that re-enables it. The confirm button submits the
 * phone number, the typed code and a cached company name, and a lockFlag of "1" opens a modal
 * dialog that leaves through backClick.
 */
package com.velnevik.icolleague2.common.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unbinds a bank card: sends an SMS code to the passed-in phone number, then submits that code to
 * unlock the card. The result is always RESULT_OK, whether the card was unbound or the user went
 * back.
 */
public class JpCzJieBangkActivity extends BaseActivity{
    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    /**
     * Unclickable while the resend countdown runs, so taps during it send no new SMS request.
     */
    private TextView getCode;//获取验证码
    private EditText code;
    /**
     * Created anew by each taskDate call and null until the first SMS request succeeds, which is
     * why onDestroy checks it before cancelling.
     */
    private Timer timer;
    private TimerTask task;
    private Button sureBtn;
    private TextView yhkzh;
    private String TAG = JpCzJieBangkActivity.class.getSimpleName();
    /**
     * Filled from the "telNo" extra; a missing extra gives null, and string concatenation then
     * puts the text "null" into both request URLs.
     */
    private String telNo = "";
    private String accNo = "";
    /**
     * Seconds left on the resend countdown; taskDate resets it to 60, and it is only changed
     * inside runnables on the UI thread.
     */
    private int recLen = 60;
    /**
     * Holds the unbind-success dialog; it is reused if already built and set back to null when its
     * button is tapped.
     */
    private Dialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monopoly_activity_jiebangk_view);
        // Must run before initListener and initData, because both dereference the view fields it
        // assigns.
        findViews();
        initListener();
        initData();
    }
    /**
     * Always returns RESULT_OK. Back press, the header back button and the success dialog all
     * finish through here.
     */
    private void backClick() {
        Intent intent =new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initData() {
        telNo = getIntent().getStringExtra("telNo");
        accNo = getIntent().getStringExtra("accNo");
        // Concatenating with an empty string shows a missing account extra as the text "null"
        // instead of throwing.
        yhkzh.setText(""+accNo);
    }

    @Override
    public void onBackPressed() {
        backClick();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            // Stops pending ticks so no queued countdown update touches the views of a finished
            // activity.
            timer.cancel();
        }
        super.onDestroy();
    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick();
            }
        });
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNote();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; whether the code is right is decided by the
                // unlock request's reply.
                if (TextUtils.isEmpty(code.getText().toString())){
                    DialogUtil.showToast(JpCzJieBangkActivity.this, "验证码不能为空");
                }else {
                    sureJieBandYHK();
                }

            }
        });
    }

    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("解绑银行卡");
        getCode = (TextView) findViewById(R.id.join_jp_cz_getcode);
        yhkzh = (TextView) findViewById(R.id.join_jp_jiebang_yhkzh);
        code = (EditText) findViewById(R.id.join_jp_cz_telcode);
        sureBtn = (Button) findViewById(R.id.join_jp_jiebang_sure);
    }

    //解绑提交按钮  busi/sendBankUnlock.do   mobile code companyName
    private void sureJieBandYHK() {
        DialogUtil.getInstance().showProgressDialog(JpCzJieBangkActivity.this);
        // The query carries the phone number, the code as typed when confirm is tapped, and the
        // company name from CacheUtil's app data.
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/sendBankUnlock.do?mobile=" + telNo + "&code=" + code.getText().toString() +"&companyName="+ CacheUtil.getInstance().getAppData("companyName")),
                new NetWorkCallback() {
                    @Override
                    public void success(final String responseString, Response response, Object... params) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Cancelled first so the spinner clears on every branch below,
                                // including a parse failure.
                                DialogUtil.getInstance().cancelProgressDialog();
                                Log.e(TAG, responseString + "");
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(responseString);
                                    if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
                                        if (jsonObject.has("data")){
                                            // data is read as a string and parsed again, so a
                                            // nested object (via its string form) or a JSON-text
                                            // value both work.
                                            JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                                            // Read before lockFlag is checked, so a data object
                                            // without message throws into the catch, which only
                                            // prints the trace and shows the user nothing.
                                            String msg = dataObj.getString("message");
                                            // Only the exact string "1" counts as unbound: "1"
                                            // opens the success dialog, while "0" or any other
                                            // value shows data's message as a toast.
                                            if (TextUtils.equals(dataObj.getString("lockFlag"), "1")) {//1成功
                                                showTxDialog();
                                            } else {
                                                DialogUtil.showToast(JpCzJieBangkActivity.this, msg+"");
                                            }
                                        }else {
                                            DialogUtil.showToast(JpCzJieBangkActivity.this, "解绑错误");
                                        }
                                    } else {
                                        // An empty message falls back to a generic failure text; a
                                        // missing message key throws instead and lands in the
                                        // catch.
                                        DialogUtil.showToast(JpCzJieBangkActivity.this, TextUtils.isEmpty(jsonObject.getString("message")) ? "请求失败" : jsonObject.getString("message"));
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void fail(final int code, final String message, Object... params) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                // Joins the failure code and message with "=", so code 404 with
                                // message "x" shows "404=x".
                                DialogUtil.showToast(JpCzJieBangkActivity.this, code + "=" + message);
                            }
                        });
                    }
                });
    }

    //点击获取验证码接口
    private void sendNote() {
        DialogUtil.getInstance().showProgressDialog(JpCzJieBangkActivity.this);
        // Only the phone number is sent; the typed code is not checked here but by the unlock
        // request.
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/sendNote.do?mobile=" + telNo),
                new NetWorkCallback() {
                    @Override
                    public void success(final String responseString, Response response, Object... params) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                Log.e(TAG, responseString + "");
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(responseString);
                                    if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
                                        DialogUtil.showToast(JpCzJieBangkActivity.this, "发送成功");
                                        // Disabling before the countdown starts keeps repeated
                                        // taps from sending more SMS requests or starting a second
                                        // timer.
                                        getCode.setClickable(false);
                                        getCode.setTextColor(getResources().getColor(R.color.text_color_cdcdcd));
                                        taskDate();
                                    } else {
                                        DialogUtil.showToast(JpCzJieBangkActivity.this, TextUtils.isEmpty(jsonObject.getString("message")) ? "请求失败" : jsonObject.getString("message"));
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void fail(final int code, final String message, Object... params) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                DialogUtil.showToast(JpCzJieBangkActivity.this, code + "=" + message);
                            }
                        });
                    }
                });
    }

    private void taskDate() {
        // Replaces the field on each call; onDestroy cancels only the timer held here.
        timer = new Timer();
        recLen = 60;
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {      // UI thread
                    @Override
                    public void run() {
                        // Decrementing before display means the first tick, one second in, shows
                        // 59. Starting from 60, tick n leaves 60 - n, so the value first goes
                        // negative on tick 61, about 61 seconds after the send.
                        recLen--;
                        getCode.setText(recLen + "s后重新获取");
                        // On that tick the text set just above is overwritten straight away by the
                        // reset label, so the negative count never stays visible.
                        if (recLen < 0) {
                            // A cancelled Timer cannot schedule again, which is why taskDate
                            // builds a new Timer each time.
                            timer.cancel();
                            task.cancel();
                            getCode.setClickable(true);
                            getCode.setTextColor(getResources().getColor(R.color.text_color_0066ff));
                            getCode.setText("获取验证码");
                        }
                    }
                });
            }
        };
        // First run after 1000 ms, then every 1000 ms. TimerTask runs on the timer's own
        // background thread, hence the runOnUiThread inside it.
        timer.schedule(task, 1000, 1000);
    }


    private void showTxDialog(){
        // Built only when absent; the sure button sets the field back to null so the next success
        // makes a fresh dialog.
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.Dialog);
        }
        // Neither back nor an outside touch closes it, so the sure button is the only way out, and
        // it also finishes the activity.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        Window window = progressDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        int gravity = Gravity.CENTER;
        window.setGravity(gravity);
        // Eighty percent of the screen width, so a 1080-pixel-wide display gives 864 pixels; the
        // height wraps the inflated layout.
        int width = (int) (DisplayUtil.getWidthPixel(this) * 0.8d);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = width;                      //宽度
        lp.height = height;                   //高度
        window.setAttributes(lp);
        final View view = LayoutInflater.from(this).inflate(R.layout.home_dialog_joinsucces,null);
        progressDialog.setContentView(view);
        Button sure = (Button) view.findViewById(R.id.dialog_sure_btn);
        TextView dialogTips = (TextView) view.findViewById(R.id.dialog_tips);dialogTips.setText("解绑成功");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
                // Clearing the field stops the next showTxDialog call from reusing this dismissed
                // dialog.
                progressDialog = null;
                backClick();
            }
        });
    }
}
