/*
 * Shows one multi-item auction lot and lets the user submit a single weighted-average bid for it.
 * The lot arrives as a serialized intent extra. initData fills the header prices, and initPplist
 * builds one editable price row per item. Those rows keep the top price field equal to the
 * quantity-weighted mean of all of them, while getRecentBidList draws the bid history. A local
 * broadcast receiver, registered in onCreate and removed in onDestroy, updates the current price
 * and reloads the history when a notice for this lot arrives. Submitting runs checkPrice, a floor
 * check, one or two confirmation dialogs and then zhijiechujia; an accepted bid closes the screen
 * with reflush set to true.
 */
package com.velnevik.icolleague2.common.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.HallCjjlBean;
import com.velnevik.icolleague2.bean.HallJjListBean;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class JJGKZJJQActivity extends BaseCjActivity {
    private String TAG = JJGKZJJQActivity.class.getSimpleName();

    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private TextView jjtype;
    private TextView dateTv;
    private TextView ppfs;
    private LinearLayout cjjlView;
    private LinearLayout cjjlBaseView;
    private LinearLayout jqPPlist;
    private TextView zhiJieTv;
    private TextView price, priceDw;
    private TextView qpjTv, qpjDw;
    private TextView dqjTv, dqjDw;
    /**
     * The lot read from the "items" extra; its items list, jjdw unit, flag2 and prices drive every
     * row, check and dialog below.
     */
    private HallJjListBean.Pplist pplist;

    /**
     * Taken from pplist.fullPpid. It is the title, the ppid query parameter of both requests, and
     * the filter for incoming broadcasts.
     */
    private String ppid = "";
    private String jjtypeStr = "";
    private String datetvStr = "";
    /**
     * Becomes true only after the server accepts a bid; onBackPressed hands it back as the
     * "reflush" extra.
     */
    private boolean isEdit = false;
    /**
     * Current price. 0 means no bid yet, which makes the submit check fall back to the start price
     * qpj. It is set from the lot, from matching broadcasts and from an accepted bid.
     */
    private double dqj = 0;
    private double qpj = 0;
    /**
     * Gates loading the bid history both at start-up and on every matching notice.
     */
    private boolean isShowJjgc = true;
    /**
     * Parallel with priceSlList: entry i of each list belongs to pplist.items[i], because both are
     * appended in the same loop iteration. checkPrice and the text watchers rely on this
     * alignment.
     */
    private List<EditText> priceListEt = new ArrayList<>();
    private List<Double> priceSlList = new ArrayList<>();

    private JJGKZJJQActivity.CustomDialogReceiver customDialogReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hall_jjdialog_jq_layout);
        setSwipeBackEnable(false);
        initView();
        initListener();
        initData();
        // The receiver listens only for the hall notice action and must stay paired with the
        // unregister call in onDestroy.
        customDialogReceiver = new JJGKZJJQActivity.CustomDialogReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.getXhbHallNoticeAction(this));
        LocalBroadcastManager.getInstance(this).registerReceiver(customDialogReceiver, filter);
    }

    private void initView() {
        headerBarLeftTv = findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = findViewById(R.id.header_bar_tv_title);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("关闭");
        jjtype = findViewById(R.id.hall_info_pplist_jjtype);
        dateTv = findViewById(R.id.hall_info_pplist_date);
        ppfs = findViewById(R.id.hall_info_pplist_ppms);
        cjjlView = findViewById(R.id.hall_info_pplist_cjjl_layout);
        cjjlBaseView = findViewById(R.id.jjdialog_cjjl_view);
        jqPPlist = findViewById(R.id.hall_info_pplist_jqlist_layout);
        zhiJieTv = findViewById(R.id.hall_info_pplist_td_zhijie);
        price = findViewById(R.id.hall_info_pplist_jq_price);
        priceDw = findViewById(R.id.hall_info_pplist_jq_price_jjdw);
        qpjTv = findViewById(R.id.hall_info_pplist_jq_qpj);
        qpjDw = findViewById(R.id.hall_info_pplist_jq_qpj_jjdw);
        dqjTv = findViewById(R.id.hall_info_pplist_jq_dqj);
        dqjDw = findViewById(R.id.hall_info_pplist_jq_dqj_jjdw);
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
            public void onClick(View view) {
                // The parsed value is the weighted average that initPplist's watchers write into
                // the price field as "#0.00" text.
                double myPrice = Double.parseDouble(price.getText().toString());
                // checkPrice runs first. It requires every item to be at least its own start
                // price, and it rebuilds mxStr for the request.
                if (checkPrice()) {
                    // Floor rule: with dqj 150, a bid of 150 is refused because it must be
                    // strictly higher. With dqj 0 and qpj 100, a bid of 100 passes, since only
                    // bids below qpj are refused.
                    if (dqj > 0) {
                        if (myPrice <= dqj) {
                            DialogUtil.showToast(JJGKZJJQActivity.this, "不能小于当前价");
                            return;
                        }
                    } else {
                        if (myPrice < qpj) {
                            DialogUtil.showToast(JJGKZJJQActivity.this, "不能小于起拍价");
                            return;
                        }
                    }
                    // The ratio is measured against the start price. With qpj 100, a bid of 180
                    // gives 80 / 100 = 0.8, so the extra warning shows. A bid of 140 gives 0.4
                    // and goes straight to confirmation.
                    double bfb = (myPrice - qpj) / qpj;
                    // Total is the weighted unit price times the summed quantity, for example 175
                    // × 40 = 7000, shown as 7,000.00.
                    double sumprice = myPrice * sumZl;
                    // 控制价格小数点为两位，且显示千分位
                    DecimalFormat decimalFormat = new DecimalFormat("###,##0.00");
                    if (bfb > 0.5) {
                        showTxDialog("" + myPrice, decimalFormat.format(sumprice));
                    } else {
                        showSureDialog("" + myPrice, decimalFormat.format(sumprice));
                    }
                }
            }
        });
    }

    private void initData() {
        Intent data = getIntent();
        // The "items" extra must be present, since fullPpid is read from it immediately.
        pplist = (HallJjListBean.Pplist) data.getSerializableExtra("items");
        ppid = pplist.fullPpid;
        jjtypeStr = data.getStringExtra("jjtypeStr");
        datetvStr = data.getStringExtra("datetvStr");
        ppfs.setText("单价报盘");

        //初始化
        dqj = TextUtils.isEmpty(pplist.dqj) ? 0 : Double.parseDouble(pplist.dqj);
        // Empty price strings on the lot count as 0, so a lot with no current price gets the
        // start-price floor.
        qpj = TextUtils.isEmpty(pplist.qpj) ? 0 : Double.parseDouble(pplist.qpj);
        jjtype.setText("" + jjtypeStr);
        dateTv.setText("" + datetvStr);
        headerBarTvTitle.setText(ppid);
        // The price field shows dqj only until initPplist runs; if the lot has items, the watchers
        // overwrite it with the weighted average.
        price.setText("" + dqj);
        priceDw.setText("元/" + pplist.jjdw);
        qpjTv.setText("" + qpj);
        qpjDw.setText("元/" + pplist.jjdw);
        dqjTv.setText("" + dqj);
        dqjDw.setText("元/" + pplist.jjdw);
        // Must run after pplist is set, because it fills priceListEt, priceSlList and sumZl, which
        // the submit path reads.
        initPplist();
        if (isShowJjgc) {
            DialogUtil.getInstance().showProgressDialog(JJGKZJJQActivity.this);
            getRecentBidList();
        }
    }

    private void getRecentBidList() {
        // Loads recent bids for this lot; it is called again from the receiver on each matching
        // notice.
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/getRecentBidList?ppid=" + ppid), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... param) {
                // The callback result is moved onto the UI thread before any view is touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "" + responseString);
                        DialogUtil.getInstance().cancelProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            String msg = jsonObject.getString("message");
                            // Only code "1000" redraws the list. An empty data list leaves the
                            // previous history rows in place.
                            if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
                                HallCjjlBean listBean = new Gson().fromJson(responseString, HallCjjlBean.class);
                                if (listBean.data != null && listBean.data.size() > 0) {
                                    initJiluView(listBean.data);
                                }
                            } else {
                                DialogUtil.showToast(JJGKZJJQActivity.this, TextUtils.isEmpty(msg) ? "请求失败" : msg);
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged, and the progress dialog has already
                            // been cancelled above.
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void fail(final int errorCode, final String errorMsg, Object... param) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(JJGKZJJQActivity.this, errorCode + "=" + errorMsg);
                    }
                });
            }
        });
    }

    private void initJiluView(List<HallCjjlBean.Data> list) {
        cjjlBaseView.setVisibility(View.VISIBLE);
        // Clearing first makes each refresh redraw the history instead of appending a second copy.
        if (cjjlView.getChildCount() > 0) {
            cjjlView.removeAllViews();
        }
        // Bids whose HYDM equals this cached hydm fill the right-hand view of their row; all other
        // bids fill the left-hand view.
        String hydm = CacheUtil.getInstance().getAppData("hydm");
        for (int i = 0; i < list.size(); i++) {
            HallCjjlBean.Data data = list.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.hall_jjlsjl_list_item, null);
            cjjlView.addView(view);
            LinearLayout viewLeft = view.findViewById(R.id.hall_jjlsjl_list_left_view);
            LinearLayout viewRight = view.findViewById(R.id.hall_jjlsjl_list_right_view);
            if (TextUtils.equals(hydm, data.HYDM)) {
                viewRight.setVisibility(View.VISIBLE);
                TextView time = view.findViewById(R.id.hall_jjlsjl_list_right_view_time);
                TextView prive = view.findViewById(R.id.hall_jjlsjl_list_right_view_price);
                time.setText("" + data.CJSJ);
                prive.setText("" + data.CJ);
            } else {
                viewLeft.setVisibility(View.VISIBLE);
                TextView time = view.findViewById(R.id.hall_jjlsjl_list_left_view_time);
                TextView prive = view.findViewById(R.id.hall_jjlsjl_list_left_view_price);
                time.setText("" + data.CJSJ);
                prive.setText("" + data.CJ);
            }
        }
    }

    /**
     * Declared as an inner class so it can write the activity's dqj field and current-price view
     * directly.
     */
    public class CustomDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            try {
                String action = intent.getAction();
                if (TextUtils.equals(action, Constants.getXhbHallNoticeAction(ctx))) {
                    // Notices for other lots are ignored.
                    if (TextUtils.equals(intent.getStringExtra("ppid"), ppid)) {
                        // Raises the floor for the next submission. A missing or non-numeric dqj
                        // throws here; the catch below swallows it and the old value stays.
                        dqj = Double.parseDouble(intent.getStringExtra("dqj"));
                        dqjTv.setText("" + dqj);
                        if (isShowJjgc) {
                            getRecentBidList();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (customDialogReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(customDialogReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("reflush", isEdit);
        // RESULT_OK is returned on every exit, including a plain close, so the caller has to look
        // at reflush to tell an accepted bid apart.
        setResult(RESULT_OK, intent);
        this.finish();
        this.overridePendingTransition(R.anim.welcome_come_in, R.anim.welcome_come_out);
    }

    /**
     * 提交直接出价
     */
    private void zhijiechujia() {
        // The price sent is the text of the price field, not the dialog's string argument. The
        // progress dialog is cancelled on failure or rejection; on acceptance the screen closes
        // instead.
        DialogUtil.getInstance().showProgressDialog(JJGKZJJQActivity.this);
        try {
            // mxStr carries '#' and ',' separators, for example "idA#120.0,". Encoding it stops
            // the '#' from ending the query string as a URL fragment. checkPrice rebuilds it from
            // empty before each attempt, so it is encoded once per submission.
            mxStr = URLEncoder.encode(mxStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 直接出价：cjType=9
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/saveAuction.do?cjType=9&price=" + price.getText().toString() + "&ppid=" + ppid
                + "&mxStr=" + mxStr), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... param) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "" + responseString);
                        try {
                            // dqj takes the submitted price only when the server accepted the bid.
                            JSONObject jsonObject = new JSONObject(responseString);
                            // The reply nests a JSON string under "data", which is parsed to read
                            // both message and result.
                            String msg = new JSONObject(jsonObject.getString("data")).getString("message");
                            String result = new JSONObject(jsonObject.getString("data")).getString("result");
                            // Only result "1" counts as accepted; any other result keeps the
                            // screen open.
                            if (TextUtils.equals("1", result)) {
                                dqj = Double.parseDouble(price.getText().toString());
                                isEdit = true;
                                onBackPressed();
                            } else {
                                DialogUtil.getInstance().cancelProgressDialog();
                            }
                            // The server's message is shown for both outcomes, with a fixed
                            // fallback when it is empty.
                            DialogUtil.showToast(JJGKZJJQActivity.this, TextUtils.isEmpty(msg) ? "请求失败" : msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void fail(final int errorCode, final String errorMsg, Object... param) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        // Transport failures show a fixed service message rather than the error
                        // code.
                        DialogUtil.showToast(JJGKZJJQActivity.this, "服务异常，请联系平台管理员！客服热线400-000-0000");
                    }
                });
            }
        });
    }

    /**
     * Extra warning step for bids more than 50% above the start price. Confirming chains into
     * showSureDialog with the same strings; cancelling drops the bid.
     */
    private void showTxDialog(final String myprice, final String sumprice) {
        final Dialog progressDialog = new Dialog(this, R.style.Dialog);
        // Back or an outside touch dismisses the dialog just like cancel, so nothing is submitted.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();
        Window w = progressDialog.getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = w.getAttributes();
        w.setGravity(Gravity.CENTER);
        // The dialog is 80% of the screen width, for example 1080 px gives 864.
        lp.width = (int) (DisplayUtil.getWidthPixel(this) * 0.8);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        View view = LayoutInflater.from(this).inflate(R.layout.home_dialog_joinsucces, null);
        progressDialog.setContentView(view);
        ImageView iv = view.findViewById(R.id.dialog_iv);
        TextView tv = view.findViewById(R.id.dialog_tips);
        View line = view.findViewById(R.id.dialog_btn_line);
        Button sure = view.findViewById(R.id.dialog_sure_btn);
        Button cancle = view.findViewById(R.id.dialog_cancell_btn);
        // The layout's divider and cancel button are shown so the dialog offers two choices.
        line.setVisibility(View.VISIBLE);
        cancle.setVisibility(View.VISIBLE);
        tv.setText("您的出价已高出起拍价的50%，确认出价吗？");
        iv.setImageResource(R.drawable.icon_exclaimation);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
                // The warning is dismissed before the final confirmation opens, so only one dialog
                // is on screen.
                showSureDialog(myprice, sumprice);
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Final confirmation showing the weighted unit price with its unit and the total. Only its
     * confirm button calls zhijiechujia.
     */
    private void showSureDialog(final String myprice, final String sumprice) {
        final Dialog progressDialog = new Dialog(this, R.style.Dialog);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();
        Window w = progressDialog.getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = w.getAttributes();
        w.setGravity(Gravity.CENTER);
        lp.width = (int) (DisplayUtil.getWidthPixel(this) * 0.8);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        View view = LayoutInflater.from(this).inflate(R.layout.home_dialog_sure_cj, null);
        progressDialog.setContentView(view);
        TextView priceTv = view.findViewById(R.id.hall_info_pplist_tv);
        TextView myPriceTv = view.findViewById(R.id.hall_info_pplist_myprice);
        TextView myPriceDw = view.findViewById(R.id.hall_info_pplist_myprice_danwei);
        TextView sumPriceTv = view.findViewById(R.id.hall_info_pplist_sumprice);
        RelativeLayout tdgsView = view.findViewById(R.id.hall_info_pplist_tdgs_view);
        // The tdgs row of the shared layout is hidden on this screen.
        tdgsView.setVisibility(View.GONE);
        priceTv.setText("我的加权平均价");
        myPriceDw.setText("元/" + pplist.jjdw);
        myPriceTv.setText(myprice);
        sumPriceTv.setText(sumprice);
        Button sure = view.findViewById(R.id.dialog_sure_btn);
        Button cancle = view.findViewById(R.id.dialog_cancell_btn);
        cancle.setVisibility(View.VISIBLE);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    /**
     * Builds one row per lot item: a name, grade, spec, start price and an editable price field.
     */
    private void initPplist() {
        List<HallJjListBean.Items> items = pplist.items;
        // With no items there are no rows, sumZl stays 0 and the price field keeps showing dqj.
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            HallJjListBean.Items data = items.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.hall_jjdialog_jq_list_item, null);
            jqPPlist.addView(view);
            TextView pm = view.findViewById(R.id.jjdialog_jq_list_item_pm);
            EditText itemPrice = view.findViewById(R.id.jjdialog_jq_list_item_price);
            TextView ph = view.findViewById(R.id.jjdialog_jq_list_item_ph);
            TextView gg = view.findViewById(R.id.jjdialog_jq_list_item_gg);
            TextView qpj = view.findViewById(R.id.jjdialog_jq_list_item_qpj);
            pm.setText("" + data.pm);
            ph.setText("牌号:" + data.cz_full);
            gg.setText("规格:" + data.gg_full);
            qpj.setText("起拍价:" + data.hsdj + "元/" + pplist.jjdw);
            priceListEt.add(itemPrice);
            // When flag2 is "0" the weight comes from sl2, otherwise from sl1; an empty value
            // counts as 0.
            if (pplist.flag2.equals("0")) {
                priceSlList.add(Double.parseDouble(TextUtils.isEmpty(data.sl2) ? "0.00" : data.sl2));
            } else {
                priceSlList.add(Double.parseDouble(TextUtils.isEmpty(data.sl1) ? "0.00" : data.sl1));
            }
            // sumZl is both the divisor of the weighted average and the multiplier for the total
            // shown in the dialogs.
            sumZl = sumZl + priceSlList.get(i);
            // Each field gets its own watcher, but every watcher recomputes over all fields, so
            // editing any row updates the average.
            itemPrice.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    double price_dj = 0;
                    // Example: prices 100 and 200 with quantities 10 and 30 give a sum of 100×10 +
                    // 200×30 = 7000.
                    for (int i = 0; i < priceListEt.size(); i++) {
                        String str = priceListEt.get(i).getText().toString();
                        // Empty or unparsable text counts as 0, so typing a partial value lowers
                        // the average instead of throwing.
                        if (TextUtils.isEmpty(str)) {
                            str = "0.00";
                        }
                        double itemDj;
                        try {
                            itemDj = Double.parseDouble(str);
                        } catch (NumberFormatException e) {
                            itemDj = 0;
                        }
                        price_dj = price_dj + itemDj * priceSlList.get(i);
                    }
                    // Continuing the example, 7000 / 40 gives 175.00 in the price field.
                    price_dj = price_dj / sumZl;
                    DecimalFormat df = new DecimalFormat("#0.00");
                    price.setText("" + df.format(price_dj));
                }
            });
        }
        // This pass runs after every watcher is attached, so each setText triggers a
        // recomputation. Earlier passes still see later fields as empty; only the last one yields
        // the full average. Each field is prefilled with mp_format if present, otherwise with the
        // start price hsdj.
        for (int i = 0; i < priceListEt.size(); i++) {
            HallJjListBean.Items data = items.get(i);
            priceListEt.get(i).setText(TextUtils.isEmpty(data.mp_format) ? data.hsdj : data.mp_format);
        }
    }

    /**
     * Summed item quantities, filled by initPplist; it starts at 0 before onCreate runs.
     */
    private double sumZl = 0;
    /**
     * Item detail string built by checkPrice and URL-encoded in place by zhijiechujia.
     */
    private String mxStr = "";

    /**
     * Validates each item price against its own start price and builds mxStr along the way. It
     * returns false when there are no fields at all.
     */
    private boolean checkPrice() {
        // Reset so that a cancelled or repeated submission never reuses an already encoded or
        // partial string.
        mxStr = "";
        boolean backType = false;
        for (int i = 0; i < priceListEt.size(); i++) {
            String str = priceListEt.get(i).getText().toString();
            // Items are indexed by the field index, which relies on the parallel order set up in
            // initPplist.
            HallJjListBean.Items data = pplist.items.get(i);
            if (TextUtils.isEmpty(str)) {
                str = "0.00";
            }
            double price = Double.parseDouble(str);
            double hsdj = Double.parseDouble(TextUtils.isEmpty(data.hsdj) ? "0.00" : data.hsdj);
            // Example: an item with hsdj 50 left empty becomes 0.00 and fails. Checking stops at
            // the first failing item and shows that item's name.
            if (price < hsdj) {
                DialogUtil.showToast(this, data.pm + " 出价不能低于起拍价");
                backType = false;
                break;
            }
            // Appends "ppid#price," per item, e.g. "idA#120.0,idB#50.0,", since price is a double.
            mxStr = mxStr + data.ppid + "#" + price + ",";
            backType = true;
        }
        return backType;
    }
}
