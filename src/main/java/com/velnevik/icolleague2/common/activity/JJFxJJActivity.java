/*
 * Direct-bid screen for one auction item, passed in as a serialized HallJjListBean.Pplist under
 * "items". initData fills the header and price fields from it and parses qpj as the ceiling price.
 * The bid button checks the typed price against that ceiling, computes the total (the price times
 * zzl for unit-price bidding, or the price itself for total-price bidding) and opens a
 * confirmation dialog. Confirming sends the bid to busi/saveAuction.do; a success reply sets
 * isEdit and closes the screen, returning isEdit to the caller as "reflush".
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.HallJjListBean;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.text.DecimalFormat;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class JJFxJJActivity extends BaseCjActivity {
    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private TextView jjtype;
    private TextView dateTv;
    private TextView ppfs;
    private TextView pm;
    private TextView tdJian;
    private EditText tdNumber;
    private TextView tdJia;
    private TextView weituoTv;
    private TextView zhiJieTv;
    private String TAG = JJFxJJActivity.class.getSimpleName();
    private TextView qpjTv;
    private TextView qpjDw;
    /**
     * The item being bid on; read once in initData and used afterwards by the bid check, the
     * dialog and the request.
     */
    private HallJjListBean.Pplist pplist;
    /**
     * Starting price from the item; an empty qpj string becomes 0, and typed prices above it are
     * refused.
     */
    private double qpj = 0.0;
    /**
     * Set in initData: only bpfs "1" gives unit-price bidding, and every other value gives
     * total-price bidding.
     */
    private boolean isZjBp;//是否总价报盘
    /**
     * Becomes true only after the server accepts a bid; onBackPressed sends it back so the caller
     * can tell whether to reload.
     */
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hall_jjdialog_layout);
        setSwipeBackEnable(false);
        // initView must run first because the listener and data steps use the fields it assigns.
        initView();
        initListener();
        initData();
    }

    private void initData() {
        Intent data = getIntent();
        // Every later step reads pplist, so the caller must supply this extra.
        pplist = (HallJjListBean.Pplist) data.getSerializableExtra("items");
        qpj = TextUtils.isEmpty(pplist.qpj) ? 0 : Double.parseDouble(pplist.qpj);
        pm.setText("" + pplist.pm);
        jjtype.setText("" + data.getStringExtra("jjtypeStr"));
        dateTv.setText("" + data.getStringExtra("datetvStr"));
        qpjTv.setText("" + qpj);

        if (TextUtils.equals(pplist.bpfs, "1")) {
            isZjBp = false;
            ppfs.setText("单价报盘");
            qpjDw.setText("元/" + pplist.jjdw);
        } else {
            isZjBp = true;
            ppfs.setText("总价报盘");
            qpjDw.setText("元");

        }
        // Prefills the input with the starting price as Java prints a double, so a qpj of 500
        // shows "500.0", and then moves the cursor to the end.
        tdNumber.setText("" + qpj);

        tdNumber.setSelection(tdNumber.getText().toString().length());
        headerBarTvTitle.setText(pplist.fullPpid);

    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        zhiJieTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double price;
                try {
                    // An empty field counts as 0, so a bid of zero passes the ceiling check; text
                    // that does not parse shows a toast and stops here.
                    price = Double.parseDouble(TextUtils.isEmpty(tdNumber.getText().toString()) ? "0" : tdNumber.getText().toString());
                } catch (NumberFormatException e) {
                    DialogUtil.showToast(JJFxJJActivity.this, "请输入正确的价格");
                    return;
                }
                // A price equal to the starting price is allowed; only a strictly greater price is
                // refused.
                if (price > qpj) {
                    DialogUtil.showToast(JJFxJJActivity.this, "不能大于起拍价");
                } else {
                    double sumprice;
                    if (isZjBp) {
                        sumprice = price;
                    } else {
                        // Unit-price bidding multiplies by zzl: a price of 12.5 with zzl "80"
                        // gives 1000.0, which is formatted below as "1,000.00".
                        sumprice = price * Double.parseDouble(pplist.zzl);
                    }

                    // Groups thousands and keeps two decimals, so 1234567.891 becomes
                    // "1,234,567.89".
                    DecimalFormat decimalFormat = new DecimalFormat("###,##0.00");//格式化设置
                    showSureDialog("" + price, decimalFormat.format(sumprice));
                }

            }
        });
    }

    private void initView() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("关闭");

        jjtype = (TextView) findViewById(R.id.hall_info_pplist_jjtype);
        dateTv = (TextView) findViewById(R.id.hall_info_pplist_date);
        ppfs = (TextView) findViewById(R.id.hall_info_pplist_ppms);
        pm = (TextView) findViewById(R.id.hall_info_pplist_pm);
        tdJian = (TextView) findViewById(R.id.hall_info_pplist_td_jian);
        // The step buttons are INVISIBLE, so they keep their layout space, while the entrust
        // button below is GONE and takes up none.
        tdJian.setVisibility(View.INVISIBLE);
        tdNumber = (EditText) findViewById(R.id.hall_info_pplist_td_number);
        tdJia = (TextView) findViewById(R.id.hall_info_pplist_td_jia);
        tdJia.setVisibility(View.INVISIBLE);
        weituoTv = (TextView) findViewById(R.id.hall_info_pplist_td_weituo);
        weituoTv.setVisibility(View.GONE);
        zhiJieTv = (TextView) findViewById(R.id.hall_info_pplist_td_zhijie);
        qpjTv = (TextView) findViewById(R.id.hall_info_pplist_qpj);
        qpjDw = (TextView) findViewById(R.id.hall_info_pplist_qpj_danwei);

    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Every exit, including the header close button, returns RESULT_OK; "reflush" is what
        // tells the caller that a bid went through.
        intent.putExtra("reflush", isEdit);
        setResult(RESULT_OK, intent);
        finish();
        // The custom transition is set right after finish() so that it applies to this screen
        // closing.
        overridePendingTransition(R.anim.welcome_come_in, R.anim.welcome_come_out);//结束Activity并设置动画

    }

    private void zhijiechujia() {
        DialogUtil.getInstance().showProgressDialog(JJFxJJActivity.this);
        // The price sent is the input field's text at the moment the request is built, with cjType
        // fixed at 10 and an empty mxStr.
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/saveAuction.do?cjType=10&price="
                + tdNumber.getText().toString() + "&ppid=" + pplist.fullPpid + "&mxStr="), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args) {
                // Reply handling touches views and dialogs, so it is posted to the UI thread.
                JJFxJJActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "" + responseString);
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // data is itself a JSON string and is parsed again for each of
                            // message, result and myMaxCj; if any of the three is missing, a
                            // JSONException is thrown and handled in the catch.
                            String message = new JSONObject(jsonObject.getString("data")).getString("message");
                            String result = new JSONObject(jsonObject.getString("data")).getString("result");
                            String myMaxCj = new JSONObject(jsonObject.getString("data")).getString("myMaxCj");


                            // Success needs result "1" and a non-empty myMaxCj: then isEdit is set
                            // and onBackPressed closes the screen. Otherwise the progress dialog
                            // is closed and the user stays on the form.
                            if (TextUtils.equals("1", result) && !TextUtils.isEmpty(myMaxCj)) {
                                isEdit = true;
                                onBackPressed();
                            } else {
                                DialogUtil.getInstance().cancelProgressDialog();
                            }
                            // The server message is shown in both cases, with a fixed fallback
                            // text when it is empty.
                            DialogUtil.showToast(JJFxJJActivity.this, TextUtils.isEmpty(message) ? "请求失败" : message);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogUtil.getInstance().cancelProgressDialog();
                            DialogUtil.showToast(JJFxJJActivity.this, "请求失败");
                        }
                    }
                });
            }

            @Override
            public void fail(int code, String message, Object... args) {
                JJFxJJActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a transport failure the progress dialog is closed and a fixed
                        // service-error toast is shown.
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(JJFxJJActivity.this, "服务异常，请联系平台管理员！客服热线400-000-0000");
                    }
                });
            }
        });
    }

    private void showSureDialog(String myprice, String sumprice) {
        // A new dialog is made on each call; it can be cancelled by back or by an outside tap,
        // which simply drops the bid.
        final Dialog progressDialog = new Dialog(JJFxJJActivity.this, R.style.Dialog);

        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();
        Window w = progressDialog.getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = w.getAttributes();
        w.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
        lp.width = (int) (DisplayUtil.getWidthPixel(this) * 0.8);  //宽度为屏幕0.8
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        View view = LayoutInflater.from(this).inflate(R.layout.home_dialog_sure_cj, null);
        progressDialog.setContentView(view);
        TextView myPriceTv = (TextView) view.findViewById(R.id.hall_info_pplist_myprice);
        TextView myPriceDw = (TextView) view.findViewById(R.id.hall_info_pplist_myprice_danwei);
        TextView sumPriceTv = (TextView) view.findViewById(R.id.hall_info_pplist_sumprice);
        RelativeLayout tdgsVIew = (RelativeLayout) view.findViewById(R.id.hall_info_pplist_tdgs_view);


        tdgsVIew.setVisibility(View.GONE);
        // Unit text: "2" shows the plain total-price unit and "1" shows the per-unit form with
        // jjdw; other values leave the layout's text in place.
        switch (pplist.bpfs) {
            case "2":
                myPriceDw.setText("元");
                break;
            case "1":
                myPriceDw.setText("元/" + pplist.jjdw);
                break;
        }
        myPriceTv.setText(myprice);
        sumPriceTv.setText(sumprice);
        final Button sure = (Button) view.findViewById(R.id.dialog_sure_btn);
        final Button cancle = (Button) view.findViewById(R.id.dialog_cancell_btn);
        cancle.setVisibility(View.VISIBLE);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then sends the request, which shows its own progress dialog.
                progressDialog.dismiss();
                zhijiechujia();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
            }
        });
    }
}
