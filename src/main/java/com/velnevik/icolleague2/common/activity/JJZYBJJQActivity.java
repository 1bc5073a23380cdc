/*
 * Shows one cluster lot to a broker and lets them submit one bid for it, built from a price typed
 * for each item in the lot. The intent extras fill the header fields and one input row per item.
 * Each row's quantity is kept in a list that runs in parallel with the row inputs, and the
 * quantities are summed into `sumZl`. Every edit recomputes the quantity-weighted average into
 * `price`. The bid button checks each row against its start price and the average against `qpj`,
 * then goes through one or two confirm dialogs before `zhijiechujia` posts the bid. Local
 * broadcasts for the same `ppid` overwrite the displayed price.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.HallJjListBean;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DataUtil;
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

/**
 * 类名称 : JJZYBJJQActivity 类描述 : 集群 经纪商进入集群
 */
public class JJZYBJJQActivity extends BaseCjActivity {

    /** 头部 关闭和title部分 */
    private TextView headerBarLeftTv, headerBarTvTitle;

    /**
     * Created and registered in onCreate and unregistered in onDestroy; the null check there
     * covers the case where registration never ran.
     */
    private CustomDialogReceiver customDialogReceiver;

    /** 经济类型 */
    private TextView jjtype;

    /** 时间 */
    private TextView dateTv;

    /** 交易方式 */
    private TextView ppfs;

    /** 集群品牌列表 */
    private LinearLayout jqPPlist;

    /** 直接出价 */
    private TextView zhiJieTv;

    /**
     * `price` holds the weighted average of the row prices with two decimals, and its text is
     * exactly what `zhijiechujia` sends as the price parameter; `priceDw` shows the price unit
     * built from `pplist.jjdw`.
     */
    private TextView price, priceDw;

    /**
     * Display only; the comparison against the start price uses the `qpj` field parsed in
     * initData, not this text.
     */
    private TextView qpjTv, qpjDw;

    /**
     * Comes from the "items" intent extra; its items list fixes how many input rows there are and
     * in what order.
     */
    private HallJjListBean.Pplist pplist;

    private String TAG = JJZYBJJQActivity.class.getSimpleName();

    // 品牌id
    private String ppid = "";

    /**
     * 经纪方式
     */
    private String jjtypeStr = "";

    /**
     * 时间
     */
    private String datetvStr = "";


    /** 是否编辑，返回时通知刷新 */
    private boolean isEdit = false;

    // 最新价与起拍价
    private double dqj = 0, qpj = 0;

    /**
     * Only showTxDialog uses this field, and it sets it back to null after either of its buttons;
     * showSureDialog builds its own local Dialog.
     */
    private Dialog progressDialog = null;

    /**
     * One entry per row in `pplist.items` order, so index i here, in `priceSlList` and in
     * `pplist.items` all refer to the same item.
     */
    private List<EditText> priceListEt = new ArrayList<>();
    /**
     * Quantity of each row, used as the weight in every average; the entries are summed into
     * `sumZl`.
     */
    private List<Double> priceSlList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hall_jjdialog_jq_layout);
        // 侧滑关闭
        setSwipeBackEnable(false);
        // initView must run first because initListener and initData use the views it looks up;
        // initData also builds the rows through initPplist.
        initView();
        initListener();
        initData();
        customDialogReceiver = new CustomDialogReceiver();
        IntentFilter filter = new IntentFilter();
        // The receiver is registered only after initData has set `ppid`, which onReceive compares
        // against.
        filter.addAction(Constants.getXhbHallNoticeAction(this));
        LocalBroadcastManager.getInstance(this).registerReceiver(customDialogReceiver, filter);
    }

    /**
     * Looks up the header and price views and hides the current-price row, so the screen shows the
     * bid average and the start price.
     */
    private void initView() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("关闭");
        jjtype = (TextView) findViewById(R.id.hall_info_pplist_jjtype);
        dateTv = (TextView) findViewById(R.id.hall_info_pplist_date);
        ppfs = (TextView) findViewById(R.id.hall_info_pplist_ppms);
        jqPPlist = (LinearLayout) findViewById(R.id.hall_info_pplist_jqlist_layout);
        zhiJieTv = (TextView) findViewById(R.id.hall_info_pplist_td_zhijie);
        price = (TextView) findViewById(R.id.hall_info_pplist_jq_price);
        priceDw = (TextView) findViewById(R.id.hall_info_pplist_jq_price_jjdw);
        qpjTv = (TextView) findViewById(R.id.hall_info_pplist_jq_qpj);
        qpjDw = (TextView) findViewById(R.id.hall_info_pplist_jq_qpj_jjdw);
        findViewById(R.id.hall_info_pplist_jq_dqj_view).setVisibility(View.GONE);
    }

    /**
     * The back label finishes the screen through onBackPressed, so the refresh flag is returned
     * the same way as with the system back key.
     */
    private void initListener() {
        headerBarLeftTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Bid button: normalises the average, lets checkPrice validate and rewrite every row, then
        // picks the confirm path from the resulting average.
        zhiJieTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DecimalFormat df1 = new DecimalFormat("#0.00");
                DecimalFormat df = new DecimalFormat("#0.0");
                // Rounding to one decimal and parsing again; 12.34 becomes 12.3. checkPrice then
                // rewrites the field, so the compared value is read again after it. The parse
                // throws if the field does not hold a number.
                double myPrice = Double.parseDouble(price.getText().toString());
                price.setText(""+df.format(myPrice));
                myPrice = Double.parseDouble(price.getText().toString());
                // checkPrice returns false, after showing its own toast, when any row is below its
                // start price; it also returns false, without a toast, when there are no rows.
                if(checkPrice()) {
                    myPrice = Double.parseDouble(price.getText().toString());
                    if (myPrice < qpj) {
                        DialogUtil.showToast(JJZYBJJQActivity.this,"出价不能小于起拍价");
                    } else {
                        // The ratio is taken against the start price: with qpj 100, a bid of 180
                        // gives 80/100 = 0.8 and a warning, while 140 gives 40/100 = 0.4 and none.
                        double bfb = (myPrice - qpj) / qpj;
                        // The total is the average unit price times the summed quantity; for
                        // example an average of 115 over quantities 10 and 30 gives 115 × 40 =
                        // 4600.
                        double sumprice = myPrice * sumZl;
                        // When `qpj` is 0 the ratio is a double division by zero: a positive bid
                        // gives infinity and takes the warning path, and a bid of 0 gives NaN and
                        // goes straight to the confirm dialog.
                        if (bfb > 0.5) {
                            showTxDialog(""+df1.format(myPrice), df1.format(sumprice) );
                        } else {
                            showSureDialog(""+df1.format(myPrice), df1.format(sumprice));
                        }
                    }
                }
            }
        });
    }

    /**
     * Expects the "items" extra to be present; without it `pplist` is null and reading `fullPpid`
     * throws.
     */
    private void initData() {
        Intent intent = getIntent();
        pplist = (HallJjListBean.Pplist) intent.getSerializableExtra("items");
        ppid = pplist.fullPpid;
        jjtypeStr = intent.getStringExtra("jjtypeStr");
        datetvStr = intent.getStringExtra("datetvStr");
        ppfs.setText("单价报盘");
        // An empty value becomes 0; a value that is not a number makes parseDouble throw.
        dqj = TextUtils.isEmpty(pplist.dqj) ? 0 : Double.parseDouble(pplist.dqj);
        qpj = TextUtils.isEmpty(pplist.qpj) ? 0 : Double.parseDouble(pplist.qpj);
        jjtype.setText("" + jjtypeStr);
        dateTv.setText("" + datetvStr);
        headerBarTvTitle.setText(ppid);
        // This starting value does not last: filling the rows at the end of initPplist fires their
        // watchers, which overwrite `price` with the average.
        price.setText("" + dqj);
        priceDw.setText("元/" + pplist.jjdw);
        qpjTv.setText("" + qpj);
        qpjDw.setText("元/" + pplist.jjdw);
        initPplist();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the LocalBroadcastManager no longer keeps a reference to this finishing
        // activity.
        if(customDialogReceiver!=null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(customDialogReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("reflush", isEdit);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.welcome_come_in, R.anim.welcome_come_out);
    }

    /**
     * Posts the bid. It must be called after checkPrice, which has just rebuilt `mxStr` and
     * written the average into `price`.
     */
    private void zhijiechujia() {
        DialogUtil.getInstance().showProgressDialog(this);
        try {
            // Encodes in place; this does not stack across bids because checkPrice resets `mxStr`
            // before every submit.
            mxStr = URLEncoder.encode(mxStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The query carries cjType 6, the displayed average as price, the lot id, and the encoded
        // per-item detail string.
        NetWork.getInstance().sendRequest(
                new getMonopolyList(ICApplication.HTTPURL + "busi/saveAuction.do" + "?cjType=" + 6 + "&price="
                        + price.getText().toString() + "&ppid=" + ppid+ "&mxStr="  + mxStr), new NetWorkCallback() {

                    @Override
                    public void success(final String responseString, Response response, Object... args) {
                        // The callback may arrive off the main thread, so all view and dialog work
                        // is moved to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "" + responseString);
                                try {
                                    // Records the submitted average as the latest price before the
                                    // response is looked at.
                                    dqj = Double.parseDouble(price.getText().toString());
                                    JSONObject json = new JSONObject(responseString);
                                    // The "data" member is read as a string that itself holds
                                    // JSON, so it is parsed a second time to reach message and
                                    // result.
                                    String message = new JSONObject(json.getString("data")).getString("message");
                                    String result = new JSONObject(json.getString("data")).getString("result");
                                    // Only result "1" counts as accepted: it sets the refresh flag
                                    // and closes the screen. Any other result just hides the
                                    // progress dialog and keeps the screen open.
                                    if (TextUtils.equals("1", result)) {
                                        isEdit = true;
                                        DialogUtil.getInstance().cancelProgressDialog();
                                        onBackPressed();
                                    }else{
                                        DialogUtil.getInstance().cancelProgressDialog();
                                    }
                                    // Shown in both branches; an empty server message is replaced
                                    // by a generic failure text.
                                    DialogUtil.showToast(JJZYBJJQActivity.this,

                                            TextUtils.isEmpty(message) ? "请求失败" : message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    DialogUtil.showToast(JJZYBJJQActivity.this, "请求失败");
                                }
                            }
                        });
                    }

                    @Override
                    public void fail(int code, String message, Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                DialogUtil.showToast(JJZYBJJQActivity.this, "服务异常，请联系平台管理员！客服热线400-000-0000");
                            }
                        });
                    }
                });
    }

    /**
     * Inner class, so it can update the activity's `dqj` and `price` directly.
     */
    public class CustomDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            try {
                String action = intent.getAction();
                if (TextUtils.equals(action, Constants.getXhbHallNoticeAction(ctx))) {
                    // 拍品id
                    String ppId = intent.getStringExtra("ppid");
                    // Notices for other lots are ignored.
                    if (TextUtils.equals(ppId, ppid)) {
                        // Uses Integer.parseInt, so a decimal value such as "12.5" or a missing
                        // extra throws, is caught below, and leaves the display unchanged. A whole
                        // number replaces the average shown in `price`.
                        dqj = Integer.parseInt(intent.getStringExtra("dqj"));
                        price.setText("" + dqj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Warning dialog for bids more than 50% above the start price; confirming continues to the
     * normal confirm dialog with the same strings.
     */
    private void showTxDialog(final String myprice,final String sumprice){
        // Closing by back or by tapping outside does not clear the field, so the next call reuses
        // that Dialog and replaces its content view.
        if (progressDialog == null) {
            progressDialog = new Dialog(JJZYBJJQActivity.this, R.style.Dialog);
        }
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before its window attributes and content are set.
        progressDialog.show();
        Window w = progressDialog.getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final WindowManager.LayoutParams lp = w.getAttributes();
        w.setGravity(Gravity.CENTER);
        // 80% of the screen width; for example 1080 px gives 864 px.
        lp.width = (int) (DisplayUtil.getWidthPixel(JJZYBJJQActivity.this) * 0.8);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        View view = LayoutInflater.from(JJZYBJJQActivity.this).inflate(R.layout.home_dialog_joinsucces, null);
        progressDialog.setContentView(view);
        ImageView iv = (ImageView) view.findViewById(R.id.dialog_iv);
        TextView tv = (TextView) view.findViewById(R.id.dialog_tips);
        View line = view.findViewById(R.id.dialog_btn_line);
        Button sure = (Button) view.findViewById(R.id.dialog_sure_btn);
        Button cancle = (Button) view.findViewById(R.id.dialog_cancell_btn);
        line.setVisibility(View.VISIBLE);
        cancle.setVisibility(View.VISIBLE);
        tv.setText("您的出价已高出起拍价的50%，确认出价吗？");
        iv.setImageResource(R.drawable.icon_exclaimation);
        // The field is cleared before moving on, so the next warning creates a fresh Dialog.
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
                progressDialog = null;
                showSureDialog(myprice,sumprice);
            }
        });
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        });
    }

    private void showSureDialog(final String myprice,final String sumprice) {
        // A new Dialog on every call, which shadows the field of the same name.
        final Dialog progressDialog = new Dialog(JJZYBJJQActivity.this, R.style.Dialog);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();
        Window w = progressDialog.getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final WindowManager.LayoutParams lp = w.getAttributes();
        w.setGravity(Gravity.CENTER);
        lp.width = (int) (DisplayUtil.getWidthPixel(JJZYBJJQActivity.this) * 0.8);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        View view = LayoutInflater.from(JJZYBJJQActivity.this).inflate(R.layout.home_dialog_sure_cj, null);
        progressDialog.setContentView(view);
        TextView priceTv = (TextView) view.findViewById(R.id.hall_info_pplist_tv);
        TextView myPriceTv = (TextView) view.findViewById(R.id.hall_info_pplist_myprice);
        TextView myPriceDw = (TextView) view.findViewById(R.id.hall_info_pplist_myprice_danwei);
        TextView sumPriceTv = (TextView) view.findViewById(R.id.hall_info_pplist_sumprice);
        view.findViewById(R.id.hall_info_pplist_tdgs_view).setVisibility(View.GONE);
        // The price shown is the weighted average of the rows, not a single typed price.
        priceTv.setText("我的加权平均价");
        myPriceDw.setText("元/" + pplist.jjdw);
        myPriceTv.setText(myprice);
        sumPriceTv.setText(sumprice);
        Button sure = (Button) view.findViewById(R.id.dialog_sure_btn);
        Button cancle = (Button) view.findViewById(R.id.dialog_cancell_btn);
        cancle.setVisibility(View.VISIBLE);
        // Only this button leads to the network request.
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
                zhijiechujia();
            }
        });
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Builds one input row per item and records its quantity. Listeners are attached before the
     * initial values are written, so writing those values already computes the first average.
     */
    private void initPplist(){
        List<HallJjListBean.Items> items = pplist.items;
        if(items!=null){
            for (int i = 0; i < items.size(); i++) {
                final HallJjListBean.Items data = items.get(i);

                View view = LayoutInflater.from(JJZYBJJQActivity.this).inflate(R.layout.hall_jjdialog_jq_list_item, null);
                // Rows are added in list order, which keeps the view order, `priceListEt` and
                // `priceSlList` aligned by index.
                jqPPlist.addView(view);
                TextView pm = (TextView) view.findViewById(R.id.jjdialog_jq_list_item_pm);
                final EditText itemPrice = (EditText) view.findViewById(R.id.jjdialog_jq_list_item_price);
                TextView ph = (TextView) view.findViewById(R.id.jjdialog_jq_list_item_ph);
                TextView gg = (TextView) view.findViewById(R.id.jjdialog_jq_list_item_gg);
                TextView qpj = (TextView) view.findViewById(R.id.jjdialog_jq_list_item_qpj);
                ph.setText("牌号:" + data.cz_full);
                gg.setText("规格:" + data.gg_full);
                qpj.setText("起拍价:" + data.hsdj + "元/"+pplist.jjdw);
                pm.setText(""+data.pm);
                priceListEt.add(itemPrice);
                // `flag2` must not be null. "0" takes the quantity from sl2; any other value takes
                // it from sl1. An empty value counts as 0.
                if(pplist.flag2.equals("0")) {
                    priceSlList.add(Double.parseDouble(TextUtils.isEmpty(data.sl2)?"0.00":data.sl2));
                }else{
                    // Removes CJK ideographs, so a quantity with a Chinese unit attached, such as
                    // "25件", parses as 25.
                    String pattern = "[\u4e00-\u9fa5]";
                    if(TextUtils.isEmpty(data.sl1)) {
                        priceSlList.add(0.00);
                    }else{
                        priceSlList.add(Double.parseDouble(data.sl1.replaceAll(pattern,"")));
                    }
                }
                // Each row adds to the running total that every average divides by.
                sumZl = sumZl+ priceSlList.get(i);
                // After any row changes, recomputes the average over all rows, reading empty rows
                // as 0.
                itemPrice.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        double sumPrice = 0;
                        for (int i = 0; i < priceListEt.size(); i++) {
                            String price = priceListEt.get(i).getText().toString();
                            // Only text containing a dot is checked with DataUtil.isNumber. When
                            // the check fails, a toast is shown and the loop stops, so the average
                            // covers only the rows before that one.
                            if(price.contains(".")) {
                                if (!DataUtil.isNumber(price)) {
                                    DialogUtil.showToast(JJZYBJJQActivity.this,"请输入正确的数字");
                                    break;
                                }
                            }
                            price = TextUtils.isEmpty(price)?"0.00":price;
                            sumPrice += Double.parseDouble(price) * priceSlList.get(i);
                        }
                        // Double division: a total quantity of 0 gives NaN or infinity instead of
                        // an exception.
                        double priceDj = sumPrice / sumZl;
                        DecimalFormat df = new DecimalFormat("#0.00");
                        price.setText(""+df.format(priceDj));
                    }
                });
                // When a row loses focus, every row is rounded to one decimal and the average is
                // recomputed.
                itemPrice.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(!hasFocus) {
                            DecimalFormat df = new DecimalFormat("#0.0");
                            DecimalFormat df1 = new DecimalFormat("#0.00");
                            double sumPrice = 0;
                            for (int i = 0; i < priceListEt.size(); i++) {
                                double price = Double.parseDouble(TextUtils.isEmpty(priceListEt.get(i).getText().toString())?"0.00":priceListEt.get(i).getText().toString());
                                // Rounds through the "#0.0" pattern and parses again, so 7.06
                                // becomes 7.1, and writing it back with string concatenation turns
                                // 7 into "7.0".
                                price = Double.parseDouble(df.format(price));
                                // Each setText fires that row's watcher, which recomputes `price`
                                // before this loop finishes.
                                priceListEt.get(i).setText("" + price);
                                String priceStr = priceListEt.get(i).getText().toString();
                                priceStr = TextUtils.isEmpty(priceStr)?"0.00":priceStr;
                                double rowPrice = Double.parseDouble(priceStr);
                                sumPrice = sumPrice + priceSlList.get(i) * rowPrice;
                            }
                            double priceDj = sumPrice / sumZl;
                            price.setText("" + df1.format(priceDj));
                        }
                    }
                });
            }
            // Writes the initial prices, preferring mp_format over hsdj. For example, rows with
            // quantities 10 and 30 and prices 100 and 120 end with `price` showing (1000 + 3600) /
            // 40 = 115.00.
            for (int i = 0; i < priceListEt.size(); i++) {
                HallJjListBean.Items data = items.get(i);
                priceListEt.get(i).setText(TextUtils.isEmpty(data.mp_format)?data.hsdj:data.mp_format);
            }
        }
    }

    /**
     * Sum of all row quantities, built once in initPplist; it is the divisor of every average and
     * the multiplier for the confirm total.
     */
    private double sumZl = 0;
    /**
     * Per-item detail for the request, rebuilt by checkPrice and then URL-encoded in place by
     * zhijiechujia.
     */
    private String mxStr = "";

    /**
     * Rounds and rewrites every row, sets the average, then checks each row against its start
     * price while building `mxStr`.
     */
    private boolean checkPrice(){
        DecimalFormat df = new DecimalFormat("#0.0");
        DecimalFormat df1 = new DecimalFormat("#0.00");
        double sumPrice = 0;
        for (int i = 0; i < priceListEt.size(); i++) {
            double price = Double.parseDouble(TextUtils.isEmpty(priceListEt.get(i).getText().toString())?"0.00":priceListEt.get(i).getText().toString());
            price = Double.parseDouble(df.format(price));
            // Writing the rounded value back fires the row watcher, just as losing focus does.
            priceListEt.get(i).setText("" + price);
            String priceStr = priceListEt.get(i).getText().toString();
            priceStr = TextUtils.isEmpty(priceStr)?"0.00":priceStr;
            double rowPrice = Double.parseDouble(priceStr);
            sumPrice = sumPrice + priceSlList.get(i) * rowPrice;
        }
        // Same weighted average as in the watchers; the final setText below leaves `price` showing
        // this value.
        double priceDj = sumPrice / sumZl;
        price.setText(""+df1.format(priceDj));
        // Reset here so the entries from an earlier attempt are not carried into the new string.
        mxStr = "";
        boolean backType = false;
        for (int i = 0; i < priceListEt.size(); i++) {
            String priceStr = priceListEt.get(i).getText().toString();
            HallJjListBean.Items data = pplist.items.get(i);
            priceStr = TextUtils.isEmpty(priceStr)?"0.00":priceStr;
            double price1 = Double.parseDouble(priceStr);
            double hsdj = Double.parseDouble(TextUtils.isEmpty(data.hsdj)?"0.00":data.hsdj);
            // The first row below its item's hsdj stops the check with a toast naming that item;
            // an empty hsdj counts as 0.
            if(price1 < hsdj) {
                DialogUtil.showToast(this, data.pm + " 出价不能低于起拍价");
                return false;
            }
            // Adds one "ppid#price," entry per row; for example, items P1 at 100.0 and P2 at 120.0
            // give "P1#100.0,P2#120.0,".
            mxStr = mxStr  +  data.ppid+ "#" + price1 + ",";
            backType = true;
        }
        // True only when there is at least one row and no row is below its start price; with no
        // rows `mxStr` stays empty and the bid is not submitted.
        return backType;
    }
}
