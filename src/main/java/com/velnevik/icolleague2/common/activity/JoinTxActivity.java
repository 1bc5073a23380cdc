/*
 * Lets the user withdraw their available balance to a bound bank card, and shows either a
 * bind-card entry or the bound card. On creation it fetches the bound card number, the bank phone
 * and the raw balance. It then fetches user info to subtract a pending amount, and only after that
 * decides which views to show. Getting an SMS code needs the bank phone and starts a countdown
 * that locks the get-code button, while submitting checks the amount against the net balance
 * before calling the withdrawal endpoint. Every network callback hands its work to the UI thread
 * before it touches views or the shared fields.
 */
package com.velnevik.icolleague2.common.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现申请
 */

public class JoinTxActivity extends BaseActivity{

    private String TAG = JoinTxActivity.class.getSimpleName();

    private TextView headerBarLeftTv,headerBarTvTitle;
    private EditText czje;
    private Button sureBtn;
    private EditText code;//验证码
    private TextView getCode;//获取验证码
    private TextView cardNo;
    private LinearLayout bangkView;
    private RelativeLayout cardNoView;
    private ImageView cardIv;//银行卡图标
    private TextView kyyeTv;//可用余额
    private TextView jiebang;//解绑
    /**
     * Mobile number returned with the bound card; empty means no card is bound, so the get-code
     * button refuses to send.
     */
    private String bankPhone = "";
    /**
     * Full bound card number from the server; empty means unbound, and initView uses it to pick
     * which layout to show.
     */
    private String accNo = "";
    /**
     * Net withdrawable amount, the raw balance minus the pending amount; the submit check compares
     * the entered amount against it.
     */
    private double kyye = 0;//可用余额
    /**
     * Timer and task for the SMS countdown; each countdown creates a new pair, and both are
     * cancelled when the count drops below zero.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Seconds left in the countdown; taskDate resets it to 60 and it is decremented once per tick.
     */
    private int recLen = 60;

    /**
     * Holds the success dialog only, separate from the shared progress dialog in DialogUtil; it is
     * set back to null after dismissal so the next success builds a fresh one.
     */
    private Dialog progressDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monopoly_activity_joinjp_tx_view);

        // Views must be looked up before initListener attaches handlers to them, and before any
        // callback from initData writes to them.
        findViews();
        initListener();

        initData();

    }

    private void initData() {
        // Starts the chain toWithdrawal, then getSelectUserInfo, then initView, so the card and
        // balance views stay in their layout-default state until both requests have succeeded.
        toWithdrawal();
    }

    private void initView(){
        // An unbound user sees only the bind entry; the submit button is hidden, so a withdrawal
        // can't be sent without a card.
        if ( TextUtils.isEmpty(accNo)){//没有绑定银行卡
            bangkView.setVisibility(View.VISIBLE);
            cardNoView.setVisibility(View.GONE);
            sureBtn.setVisibility(View.GONE);
        }else {//已绑定银行卡
            bangkView.setVisibility(View.GONE);
            cardNoView.setVisibility(View.VISIBLE);
            cardNoView.setVisibility(View.VISIBLE);
            sureBtn.setVisibility(View.VISIBLE);

            // Keeps the first and last four digits, e.g. "1234567890123456" becomes
            // "1234********3456"; accNo needs at least four characters or substring throws
            // StringIndexOutOfBoundsException.
            String bankNo = accNo.substring(0,4)+"********"+accNo.substring(accNo.length() - 4,accNo.length());
            cardNo.setText(bankNo);

            // The bank icon lookup runs only when a card number exists, because the number is the
            // query parameter.
            initAlbabaBank();
        }
    }

    /**
     * Always reports RESULT_OK to the caller, whether the user backs out or finishes after a
     * successful submit.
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

    @Override
    protected void onDestroy() {
        // The timer exists only if a code was sent, so cancelling it here stops ticks that would
        // otherwise post UI updates after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * True when Double.parseDouble accepts the text; the submit handler runs this before its own
     * parse so that parse cannot throw.
     */
    private boolean isAmount(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void initListener(){
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick();
            }
        });

        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SMS code is sent to the bank phone from the server, not to a number the user
                // types, so nothing is sent until a card is bound.
                if (TextUtils.isEmpty(bankPhone)){
                    DialogUtil.showToast(JoinTxActivity.this, "请先绑卡");
                }else{
                    sendNote();
                }
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: amount empty, code empty, amount format, then amount
                // against kyye; only the first failure is shown.
                if (TextUtils.isEmpty(czje.getText().toString())){
                    DialogUtil.showToast(JoinTxActivity.this, "提现金额不能为空");
                }else if (TextUtils.isEmpty(code.getText().toString())){
                    DialogUtil.showToast(JoinTxActivity.this, "验证码不能为空");
                }else if (!isAmount(czje.getText().toString())){
                    DialogUtil.showToast(JoinTxActivity.this, "提现金额格式不正确");
                }else if (Double.parseDouble(czje.getText().toString()) > kyye){
                    DialogUtil.showToast(JoinTxActivity.this, "可提现金额不足");
                }else{
                    doWithdrawal();
                }
            }
        });

        jiebang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current phone and card number to the unbind screen; request code 100
                // is shared with binding so both results lead to one refetch.
                Intent intent = new Intent(JoinTxActivity.this,JpCzJieBangkActivity.class);
                intent.putExtra("telNo",bankPhone);
                intent.putExtra("accNo",accNo);
                startActivityForResult(intent,100);
            }
        });
        bangkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bind screen gets no extras; on RESULT_OK the refetch picks up the new card.
                Intent intent = new Intent(JoinTxActivity.this,JpCzBangkActivity.class);
                startActivityForResult(intent,100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK for code 100 reloads everything from the server instead of trusting local
        // state, so a bind or unbind is reflected in accNo, bankPhone and kyye.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case 100://绑卡、解绑
                    toWithdrawal();
                    break;
            }
        }
    }

    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);

        // The header's back text gets the same handler as the hardware back key, so both return
        // RESULT_OK.
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("提现申请");

        czje = (EditText) findViewById(R.id.join_jp_tx_txje);
        sureBtn = (Button) findViewById(R.id.join_jp_tx_sure);
        code = (EditText) findViewById(R.id.join_jp_cz_telcode);
        getCode = (TextView) findViewById(R.id.join_jp_cz_getcode);
        bangkView = (LinearLayout) findViewById(R.id.join_jp_info_bangk_layout);
        cardNoView = (RelativeLayout) findViewById(R.id.join_jp_info_jiebangk_item);
        cardNo = (TextView) findViewById(R.id.join_jp_info_bankNo);
        cardIv = (ImageView) findViewById(R.id.join_jp_info_bankiv);
        kyyeTv = (TextView) findViewById(R.id.join_jp_tx_kyye);
        jiebang = (TextView) findViewById(R.id.join_jp_info_jiebang);
    };


    private void doWithdrawal(){
        DialogUtil.getInstance().showProgressDialog(JoinTxActivity.this);
        // The amount text, the bank phone and the code text are appended as the je, mobile and
        // code query parameters.
        getMonopolyList request = new getMonopolyList(ICApplication.HTTPURL + "busi/doWithdrawal.do?je="+czje.getText().toString()+"&mobile="+bankPhone+"&code="+code.getText().toString());
        NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... t) {
                JoinTxActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The shared progress dialog is closed first on both paths, so it never
                        // stays up after a reply.
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, "" + responseString);
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);

                            // Only the code "1000" means the request was accepted; any other code
                            // shows the server message, or "请求失败" when the message is empty.
                            if (TextUtils.equals(jsonObject.getString("code"),"1000")){

                                // The "data" value is itself a JSON string and must be parsed
                                // again; inside it, only the exact result "success" opens the
                                // success dialog, and any other result text is shown as a toast.
                                JSONObject data =  new JSONObject(jsonObject.getString("data"));
                                String result = data.getString("result");
                                if (TextUtils.equals("success",result)){
                                    showTxDialog();
                                }else {
                                    DialogUtil.showToast(JoinTxActivity.this,""+result);
                                }
                            }else {
                                DialogUtil.showToast(JoinTxActivity.this,TextUtils.isEmpty(jsonObject.getString("message"))?"请求失败":jsonObject.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply leaves the outcome unknown, so the user is told to
                            // check later rather than that the withdrawal failed.
                            DialogUtil.showToast(JoinTxActivity.this,"提现结果未知，请稍后查看");
                        }


                    }
                });
            }

            @Override
            public void fail(final int errorCode, final String errorStr, Object... t) {
                JoinTxActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        // Transport failures show the raw error code and text joined by "=".
                        DialogUtil.showToast(JoinTxActivity.this,errorCode+"="+errorStr);
                    }
                });
            }
        });
    }

    private void sendNote(){
        DialogUtil.getInstance().showProgressDialog(JoinTxActivity.this);
        // Sends an SMS to the bank phone; a later doWithdrawal needs the code the user receives.
        getMonopolyList request = new getMonopolyList(ICApplication.HTTPURL + "busi/sendNote.do?mobile="+bankPhone);
        NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... t) {
                JoinTxActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, "" + responseString);

                        try {

                            JSONObject jsonObject = new JSONObject(responseString);
                            if (TextUtils.equals(jsonObject.getString("code"),"1000")){
                                DialogUtil.showToast(JoinTxActivity.this,"发送成功");
                                // The button is made unclickable and greyed before the countdown
                                // starts; only the countdown's final tick turns it back on.
                                getCode.setClickable(false);
                                getCode.setTextColor(ContextCompat.getColor(JoinTxActivity.this, R.color.text_color_cdcdcd));
                                // Starts the countdown only after the server confirms the send, so
                                // a failed send leaves the button usable.
                                taskDate();
                            }else {
                                DialogUtil.showToast(JoinTxActivity.this,TextUtils.isEmpty(jsonObject.getString("message"))?"请求失败":jsonObject.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void fail(final int errorCode, final String errorStr, Object... t) {
                JoinTxActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(JoinTxActivity.this,errorCode+"="+errorStr);
                    }
                });
            }
        });
    }

    private void taskDate(){
        timer = new Timer();
        // Reset to 60 each time, so a second countdown starts from the full count.
        recLen = 60;
        task = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() { // UI thread
                    @Override
                    public void run() {
                        // Decrements before displaying, so the first tick, one second in, shows
                        // "59s后重新获取".
                        recLen--;
                        getCode.setText(recLen + "s后重新获取");
                        // The test is for below zero, not zero, so "0s" is shown for one tick; on
                        // the 61st tick the count is -1, both timer and task are cancelled, and
                        // the label and blue colour come back about 61 seconds after the send.
                        if (recLen < 0) {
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
        // The first tick comes after a one-second delay and later ticks follow at one-second
        // intervals; each tick posts its work to the UI thread because TimerTask runs on the
        // timer's own thread.
        timer.schedule(task, 1000, 1000);
    }

    private void toWithdrawal(){
        DialogUtil.getInstance().showProgressDialog(JoinTxActivity.this);
        getMonopolyList request = new getMonopolyList(ICApplication.HTTPURL + "busi/toWithdrawal.do");
        NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... t) {
                JoinTxActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, "" + responseString);
                        try {

                            JSONObject jsonObject = new JSONObject(responseString);
                            if (TextUtils.equals(jsonObject.getString("code"),"1000")){
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                // Clearing both first means a reply without the keys, as after an
                                // unbind, leaves the activity in the unbound state instead of
                                // keeping stale values.
                                bankPhone = "";
                                accNo = "";
                                if (data.has("bankPhone")){
                                    bankPhone = data.getString("bankPhone");
                                }

                                // The card number is read from the key "accNO" with capital N and
                                // O, unlike the field name.
                                if (data.has("accNO")){
                                    accNo = data.getString("accNO");
                                }

                                // kyye stays 0 until getSelectUserInfo succeeds and takes the
                                // pending amount off the raw balance.
                                double gross = Double.parseDouble(data.getString("kyye"));
                                kyye = 0;

                                // The raw balance is passed down instead of being stored, so kyye
                                // only becomes non-zero once the pending amount has been
                                // subtracted.
                                getSelectUserInfo(gross);

                            }else {
                                // A missing "kyye" or "message" key raises JSONException, and a
                                // non-numeric "kyye" raises NumberFormatException; both are only
                                // logged and leave the views unchanged.
                                DialogUtil.showToast(JoinTxActivity.this,TextUtils.isEmpty(jsonObject.getString("message"))?"请求失败":jsonObject.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }


                    }
                });
            }

            @Override
            public void fail(final int errorCode, final String errorStr, Object... t) {
                JoinTxActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(JoinTxActivity.this,errorCode+"="+errorStr);
                    }
                });
            }
        });
    }

    private void initAlbabaBank(){
        // Queries an external card-validation service with the full card number; the reply's
        // "validated" flag and "bank" value drive the icon.
        getMonopolyList request = new getMonopolyList("https://ccdcapi.alipay.com/validateAndCacheCardInfo.json?_input_charset=utf-8&cardNo="+accNo+"&cardBinCheck=true");
        NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... t) {
                JoinTxActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs even though the withdrawal-info request has already closed the
                        // shared progress dialog.
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, "" + responseString);
                        try {

                            JSONObject jsonObject = new JSONObject(responseString);

                            // getBoolean throws JSONException when "validated" is missing, which
                            // lands in the catch, so the icon stays blank.
                            boolean isBank = jsonObject.getBoolean("validated");
                            if (isBank){

                                //显示卡图标
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showImageOnLoading(R.drawable.combo) //设置图片下载期间显示的图片
                                        .cacheInMemory(true) //设置下载的图片是否缓存在内存中
                                        .cacheOnDisk(true) // 打开硬盘缓存
                                        .build();
                                // The "bank" value from the validation reply is appended as the t
                                // parameter of the icon URL; until the image loads the placeholder
                                // drawable is shown, and memory and disk caching avoid refetching
                                // it.
                                ImageLoader.getInstance().displayImage("https://apimg.alipay.com/combo.png?d=cashier&t="+jsonObject.getString("bank"),cardIv,options);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void fail(final int errorCode, final String errorStr, Object... t) {
                JoinTxActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(JoinTxActivity.this,errorCode+"="+errorStr);
                    }
                });
            }
        });
    }

    /**
     * kyyes is the raw balance from toWithdrawal; this request supplies the pending amount "dfje"
     * to subtract from it.
     */
    private void getSelectUserInfo(final double kyyes){

        getMonopolyList request = new getMonopolyList(ICApplication.HTTPURL + "busi/selectUserInfo.do");

        NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... t) {
                JoinTxActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "" + responseString);
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            String code = jsonObject.getString("code");
                            // getString throws if "message" is absent even on success, which skips
                            // the balance update.
                            String message = jsonObject.getString("message");

                            if (TextUtils.equals(code,"1000")) {
                                JSONObject data = new JSONObject(jsonObject.getString("data"));

                                // "dfje" is parsed from a string; a non-numeric value throws
                                // NumberFormatException, which the JSONException catch below does
                                // not handle.
                                double dzfje = Double.parseDouble(data.getString("dfje"));//待支付金额
                                // The pattern adds grouping commas and exactly two decimals, e.g.
                                // 1234.5 becomes "1,234.50" and 0 becomes "0.00".
                                DecimalFormat decimalFormat = new DecimalFormat("###,##0.00");

                                // No lower bound is applied, so a pending amount above the balance
                                // gives a negative kyye, e.g. 100 minus 150 shows "-50.00".
                                kyye = kyyes - dzfje;
                                czje.setHint("本次最多可转出"+decimalFormat.format(kyye));
                                kyyeTv.setText(decimalFormat.format(kyye));
                                // Called only here, so the bound or unbound layout appears only
                                // after both balance requests have succeeded.
                                initView();
                            } else {
                                DialogUtil.showToast(JoinTxActivity.this, TextUtils.isEmpty(message) ? "请求失败" : message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void fail(final int errorCode, final String errorStr, Object... t) {
                JoinTxActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This failure path does not touch the progress dialog, which toWithdrawal
                        // has already closed.
                        DialogUtil.showToast(JoinTxActivity.this, errorCode + "=" + errorStr);
                    }
                });
            }
        });
    }

    private void showTxDialog() {
        // Reuses the dialog while it is non-null; the confirm handler nulls it, so each completed
        // submit gets a fresh instance.
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.Dialog);
        }
        // Neither the back key nor an outside touch can close it, so the confirm button is the
        // only exit and it always leaves the screen.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        Window w = progressDialog.getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = w.getAttributes();
        w.setGravity(Gravity.CENTER);
        // The window is sized to 80% of the screen width, e.g. 1080 px gives 864, with height
        // wrapping the content.
        lp.width = (int) (DisplayUtil.getWidthPixel(this)*0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        View view = LayoutInflater.from(this).inflate(R.layout.home_dialog_joinsucces, null);
        // The content is set after show() and after the window attributes, so the layout is
        // inflated into the already sized window.
        progressDialog.setContentView(view);
        Button sure = (Button) view.findViewById(R.id.dialog_sure_btn);
        TextView tv1 = (TextView) view.findViewById(R.id.dialog_tips);
        View tv2 = view.findViewById(R.id.dialog_tips1);
        // The second tip view is hidden by default in the shared layout and shown for this
        // message.
        tv2.setVisibility(View.VISIBLE);

        tv1.setText("提交成功");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
                // The field is cleared before backClick finishes the activity with RESULT_OK.
                progressDialog = null;
                backClick();
            }
        });
    }

}
