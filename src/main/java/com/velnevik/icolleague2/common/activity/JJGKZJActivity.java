/*
 * Shows the bidding screen for one lot. It reads the lot from the launching intent and fills
 * tdNumber with a price one step (td) above the current or starting price. The user can step that
 * price up or down, bid directly, or place or cancel an entrusted bid. initChooseCj checks the
 * typed price and leads through showTxDialog and showSureDialog to zhijiechujia or Weituochujia. A
 * local broadcast for the same ppid updates dqj, the lead badge and the record list. The text of
 * weituoTv holds the entrust state, and closing the screen returns a "reflush" flag telling the
 * caller whether a bid or entrust succeeded.
 */
package com.velnevik.icolleague2.common.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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

import com.google.gson.Gson;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.HallCjjlBean;
import com.velnevik.icolleague2.bean.HallJjListBean;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its state lives in the fields below and is shared between the click handlers, the network
 * callbacks (switched to the UI thread) and the broadcast receiver (delivered on the main thread
 * by LocalBroadcastManager), so dqj, pplist and the price field are only read and written on the
 * main thread.
 */
public class JJGKZJActivity extends BaseCjActivity {
        /**
         * Log tag used when the raw server responses are logged.
         */
        private String TAG = JJGKZJActivity.class.getSimpleName();

        /**
         * View references bound in initView; they stay null until onCreate calls it, so
         * initListener and initData must run after it.
         */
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
        // 领先或落后
        private TextView lx;
        // 起拍价
        private TextView qpjTv;
        // 起拍价单位，根据总价报盘或单价报盘会有变化
        private TextView qpjDw;
        // 梯度
        private int td = 0;
        // 起拍价
        private double qpj = 0;
        // 当前价
        private double dqj = 0;
        // 是否是总价报盘
        private boolean isZjBp;
        /**
         * Full lot id copied from pplist.fullPpid. It goes into every request URL and is matched
         * against the ppid extra of incoming broadcasts, so it is empty until initData runs.
         */
        private String ppid = "";
        /**
         * Lot passed in the intent as "items". initData reads its price strings, the receiver
         * rewrites dqj, bjjt, jssj and wtprice in place, and showSureDialog reads bpfs and jjdw
         * from it.
         */
        private HallJjListBean.Pplist pplist;

        // 记录
        private LinearLayout cjjlBaseView;
        /**
         * Container that initJiluView refills with one row per bid record; cjjlBaseView around it
         * is made visible only by initJiluView.
         */
        private LinearLayout cjjlView;

        // 当前用户的 hydm
        private String localHydm = "";


        // 设置页面刷新
        private boolean isEdit = false;
        /**
         * Price of the entrust the server accepted, set from bidPrice in Weituochujia; the
         * receiver compares each pushed current price with it to reset the entrust button once it
         * is outbid.
         */
        private double wtPrice = 0;
        // Price text taken when the bid was checked; this is the price that is sent.
        private String bidPrice = "";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                // Order matters: initView binds the views that the listeners and initData use. The
                // receiver is registered only after initData has set pplist and ppid, which
                // onReceive reads.
                super.onCreate(savedInstanceState);
                setContentView(R.layout.hall_jjdialog_layout_gkzj);
                this.setSwipeBackEnable(false);
                initView();
                initListener();
                initData();
                customDialogReceiver = new CustomDialogReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Constants.getXhbHallNoticeAction(this));
                LocalBroadcastManager.getInstance(this).registerReceiver(customDialogReceiver, intentFilter);
        }

        private void initData() {
                // Empty price strings in the lot count as 0; td comes from bjtd as a whole number.
                Intent inent = getIntent();
                pplist = (HallJjListBean.Pplist) inent.getSerializableExtra("items");
                dqj = TextUtils.isEmpty(pplist.dqj) ? 0 : Double.parseDouble(pplist.dqj);
                td = TextUtils.isEmpty(pplist.bjtd) ? 0 : Integer.parseInt(pplist.bjtd);
                qpj = !TextUtils.isEmpty(pplist.qpj) ? Double.parseDouble(pplist.qpj) : 0;
                // qpj is shown as a double, so a starting price of 1000 displays as 1000.0.
                qpjTv.setText("" + qpj);
                pm.setText("" + pplist.pm);
                jjtype.setText("" + inent.getStringExtra("jjtypeStr"));
                // The end-time label replaces the text 响应人数不足 inside datetvStr.
                dateTv.setText("" + inent.getStringExtra("datetvStr").replace("响应人数不足", "结束时间："));
                ppfs.setText("无");
                // bpfs "1" means unit-price quoting, with the unit taken from jjdw. Any other
                // value, null included, is treated as total-price quoting here.
                if (TextUtils.equals("1", pplist.bpfs)) {
                        isZjBp = false;
                        ppfs.setText("单价报盘");
                        qpjDw.setText("元/" + pplist.jjdw);
                } else {
                        isZjBp = true;
                        ppfs.setText("总价报盘");
                        qpjDw.setText("元");
                }
                // Suggests the first valid bid one step above whichever base applies. With qpj
                // 1000, td 50 and no bid yet (dqj 0) the field shows 1050.0; with dqj 1200 it
                // shows 1250.0. The text keeps Java's double formatting.
                if (dqj > qpj) {
                        tdNumber.setText("" + (dqj + td));
                } else {
                        tdNumber.setText("" + (qpj + td));
                }
                // Puts the cursor after the last character so the user edits from the end.
                tdNumber.setSelection(tdNumber.getText().toString().length());
                tdJian.setText("-" + td);
                tdJia.setText("+" + td);
                // ppid must be set before getRecentBidList at the end of this method and before
                // onCreate registers the receiver.
                ppid = pplist.fullPpid;
                headerBarTvTitle.setText(ppid);
                initLxView();
                // Cached member code; the receiver compares it with the pushing member to tell
                // whether a pushed bid is the user's own.
                localHydm = CacheUtil.getInstance().getAppData("hydm");
                // The progress dialog shown here is dismissed in either callback of
                // getRecentBidList.
                DialogUtil.getInstance().showProgressDialog(this);
                getRecentBidList();
        }

        private void initLxView() {
                // A zero dqj means nobody has bid yet, so the badge is hidden but keeps its space.
                // Otherwise bjjt "领先" picks the red badge, and any other value shows the gray 落后
                // badge.
                if (dqj == 0) {
                        lx.setVisibility(View.INVISIBLE);
                } else {
                        lx.setVisibility(View.VISIBLE);
                        if (TextUtils.equals("领先", pplist.bjjt)) {
                                lx.setText("领先");
                                lx.setBackgroundResource(R.drawable.shape_red_btn);
                        } else {    // 落后
                                lx.setText("落后");
                                lx.setBackgroundResource(R.drawable.shape_gray_btn);
                        }
                }
        }

        private void initListener() {
                // Close runs the same path as the back key, so the result flag is always set.
                headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                onBackPressed();
                        }
                });
                // 降
                tdJian.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // An empty field counts as 0.
                                double price = Double.parseDouble(TextUtils.isEmpty(tdNumber.getText().toString()) ? "0" : tdNumber.getText().toString());
                                // With dqj 1200 and td 50, stepping down from 1250 is refused
                                // because 1200 is not above dqj, so the field never drops to the
                                // current price itself.
                                if (dqj > 0) { // 已有出价，就判断当前价
                                        if (price - td <= dqj) {
                                                DialogUtil.showToast(JJGKZJActivity.this, "不能小于当前价");
                                                return;
                                        }
                                } else {
                                        // Without a bid the field may go down to qpj exactly: with
                                        // qpj 1000 and td 50, pressing at 1050 reaches 1000, and
                                        // the next press is refused.
                                        if (price - td < qpj) {
                                                DialogUtil.showToast(JJGKZJActivity.this, "不能小于起拍价");
                                                return;
                                        }
                                }

                                tdNumber.setText("" + (price - td));
                                tdNumber.setSelection(tdNumber.getText().toString().length());
                        }
                });
                // 加
                tdJia.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Stepping up has no upper limit and no check; all validation
                                // happens later in initChooseCj.
                                double price = Double.parseDouble(TextUtils.isEmpty(tdNumber.getText().toString()) ? "0" : tdNumber.getText().toString());
                                tdNumber.setText("" + (td + price));
                                tdNumber.setSelection(tdNumber.getText().toString().length());
                        }
                });
                weituoTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // The button's own text is the entrust state: 取消委托 means an
                                // entrust is active, so the same button cancels it; any other text
                                // starts an entrusted bid.
                                if (TextUtils.equals("取消委托", weituoTv.getText().toString())) {
                                        quitWeituo();
                                } else {
                                        initChooseCj(true);
                                }
                        }
                });

                zhiJieTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // A direct bid is refused while an entrust is active, read from
                                // the same button text.
                                if (TextUtils.equals("取消委托", weituoTv.getText().toString())) {
                                        DialogUtil.showToast(JJGKZJActivity.this, "请先取消委托出价");
                                } else {
                                        initChooseCj(false);
                                }
                        }
                });
        }


        // 减法
        public static double sub(double d1, double d2) {
                // Subtracts through BigDecimal values built from the decimal strings of the
                // doubles. The difference then follows the digits as written instead of the binary
                // rounding of a plain double subtraction; initChooseCj uses it before testing
                // divisibility by td.
                BigDecimal bd1 = new BigDecimal(Double.toString(d1));
                BigDecimal bd2 = new BigDecimal(Double.toString(d2));
                return bd1.subtract(bd2).doubleValue();
        }


        private void initChooseCj(boolean wt) {
                // Checks the price typed in tdNumber and opens the confirmation path; wt is true
                // for an entrusted bid and false for a direct one. An empty field counts as 0.
                double price = Double.parseDouble(TextUtils.isEmpty(tdNumber.getText().toString()) ? "0" : tdNumber.getText().toString());
                // The raw text is saved in bidPrice before any check, so the request later sends
                // exactly what the field held, for example 1150.0, not a reformatted number.
                bidPrice = tdNumber.getText().toString();
                // Number of steps above qpj, truncated toward zero: with qpj 1000, td 50 and price
                // 1175 it is 3. It is only displayed in the confirmation dialog.
                int tdCount = (int) ((price - qpj) / td);
                //判断梯度出价
                boolean istd = td == 0 || sub(price, qpj) % td == 0;
                // For istd, a td of 0 accepts any price; otherwise price minus qpj must be a whole
                // multiple of td, so with qpj 1000 and td 50, 1150 passes and 1175 fails. Both
                // kinds of bid first need a price above dqj once a bid exists, or at least qpj
                // before that.
                if (dqj > 0) { // 已有出价，就判断当前价
                        if (price <= dqj) {
                                DialogUtil.showToast(JJGKZJActivity.this, "不能小于当前价");
                                return;
                        }
                } else {
                        if (price < qpj) {
                                DialogUtil.showToast(JJGKZJActivity.this, "不能小于起拍价");
                                return;
                        }
                }
                // 委托的判断一下
                if (wt) {
                        // An entrust must be on a step and at least two steps above the base. With
                        // dqj 1200 and td 50 the lowest accepted entrust is 1300; with dqj not
                        // above qpj 1000 it is 1100.
                        if (!istd) {
                                DialogUtil.showToast(JJGKZJActivity.this, "请按梯度倍数的价格委托");
                                return;
                        }
                        if (dqj > qpj) {
                                if (price < td * 2 + dqj) {
                                        DialogUtil.showToast(JJGKZJActivity.this, "请委托至少超过当前价格两个梯度的价格");
                                        return;
                                }
                        } else {
                                if (price < td * 2 + qpj) {
                                        DialogUtil.showToast(JJGKZJActivity.this, "请委托至少超过起拍价两个梯度的价格");
                                        return;
                                }
                        }

                } else {
                        // A direct bid only has to be on a step; one step above the base is
                        // enough.
                        if (!istd) {
                                DialogUtil.showToast(JJGKZJActivity.this, "请按梯度倍数的价格出价");
                                return;
                        }
                }
                // Total-price quoting shows the price itself as the total. Unit-price quoting
                // multiplies by pplist.zzl and keeps at most two decimals, so a price of 12.5 and
                // a zzl of 80 show as 1000.
                String sumprice = "";
                // 总价
                if (isZjBp) {    //总价报盘
                        sumprice = "" + price;
                } else {        // 根据重量计算
                        DecimalFormat df = new DecimalFormat("#.##");
                        sumprice = df.format(Double.parseDouble(pplist.zzl) * price);

                }
                // Warns when the gain over qpj is more than half of qpj, as the warning says.
                // With qpj 1000, 1500 goes straight to confirm and 1550 warns first.
                if ((price - qpj) / qpj > 0.5) {
                        // The warning dialog opens showSureDialog when the user confirms, so both
                        // branches end at the same confirmation.
                        showTxDialog("" + price, sumprice, "" + tdCount, wt);
                } else {
                        showSureDialog("" + price, sumprice, "" + tdCount, wt);
                }
        }

        private void initView() {
                // Only finds and prepares views and reads no data, which is why onCreate runs it
                // before initListener and initData.
                headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
                headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
                headerBarLeftTv.setVisibility(View.VISIBLE);
                headerBarLeftTv.setText("关闭");
                jjtype = (TextView) findViewById(R.id.hall_info_pplist_jjtype);
                dateTv = (TextView) findViewById(R.id.hall_info_pplist_date);
                ppfs = (TextView) findViewById(R.id.hall_info_pplist_ppms);
                pm = (TextView) findViewById(R.id.hall_info_pplist_pm);
                tdJian = (TextView) findViewById(R.id.hall_info_pplist_td_jian);
                tdNumber = (EditText) findViewById(R.id.hall_info_pplist_td_number);
                tdJia = (TextView) findViewById(R.id.hall_info_pplist_td_jia);
                weituoTv = (TextView) findViewById(R.id.hall_info_pplist_td_weituo);
                zhiJieTv = (TextView) findViewById(R.id.hall_info_pplist_td_zhijie);
                cjjlView = (LinearLayout) findViewById(R.id.hall_info_pplist_cjjl_layout);
                cjjlBaseView = (LinearLayout) findViewById(R.id.jjdialog_cjjl_view);
                qpjTv = (TextView) findViewById(R.id.hall_info_pplist_qpj);
                qpjDw = (TextView) findViewById(R.id.hall_info_pplist_qpj_danwei);
                lx = (TextView) findViewById(R.id.hallinfo_list_item_lx);
        }

        // 获取最新的出价记录
        private void getRecentBidList() {
                // Loads recent bid records for ppid. It is called from initData and again after
                // each matching broadcast. Success is the top-level code "1000", and an empty or
                // missing data list leaves the existing record rows as they are.
                getMonopolyList getMonopolyList = new getMonopolyList(ICApplication.HTTPURL + "busi/getRecentBidList?ppid=" + ppid);
                NetWork.getInstance().sendRequest(getMonopolyList, new NetWorkCallback() {
                        @Override
                        public void success(final String responseString, Response response, Object... args) {
                                // Callbacks are moved to the UI thread before they touch views or
                                // the progress dialog.
                                JJGKZJActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                                Log.e(TAG, responseString + "");
                                                DialogUtil.getInstance().cancelProgressDialog();
                                                try {
                                                        JSONObject jsonObject = new JSONObject(responseString);
                                                        String msg = jsonObject.getString("message");
                                                        if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
                                                                // The same response text is parsed again with Gson
                                                                // into HallCjjlBean to read the data list.
                                                                HallCjjlBean listBean = new Gson().fromJson(responseString, HallCjjlBean.class);
                                                                if (listBean.data != null && listBean.data.size() > 0) {
                                                                        initJiluView(listBean.data);
                                                                }
                                                        } else {
                                                                DialogUtil.showToast(JJGKZJActivity.this, TextUtils.isEmpty(msg) ? "请求失败" : msg);
                                                        }
                                                } catch (JSONException e1) {
                                                        // A malformed body is only logged; the progress
                                                        // dialog was already dismissed above.
                                                        e1.printStackTrace();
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
                                               // Network-layer failures show their code and message
                                               // as they come.
                                               DialogUtil.showToast(JJGKZJActivity.this, code + "=" + message);
                                       }
                               });
                        }
                });
        }

        private void initJiluView(List<HallCjjlBean.Data> list) {
                // Rebuilds the record list each call, removing old rows first so repeated
                // refreshes do not stack duplicates.
                cjjlBaseView.setVisibility(View.VISIBLE);
                if (cjjlView.getChildCount() > 0) {
                        cjjlView.removeAllViews();
                }
                // Rows whose HYDM equals the cached member code are the user's own bids and go in
                // the right-hand column, all others on the left. Every inflated row holds both
                // sides, and only the chosen side is made visible.
                String hydm = CacheUtil.getInstance().getAppData("hydm");
                for (int i = 0; i < list.size(); i++) {
                        HallCjjlBean.Data data = list.get(i);
                        // Inflated with a null parent and then added, so the row takes its layout
                        // params from addView rather than from the item layout's root.
                        View view = LayoutInflater.from(this).inflate(R.layout.hall_jjlsjl_list_item, null);
                        cjjlView.addView(view);
                        LinearLayout viewLeft = (LinearLayout) view.findViewById(R.id.hall_jjlsjl_list_left_view);
                        LinearLayout viewRight = (LinearLayout) view.findViewById(R.id.hall_jjlsjl_list_right_view);
                        if (TextUtils.equals(hydm, data.HYDM)) {
                                viewRight.setVisibility(View.VISIBLE);
                                TextView time = (TextView) view.findViewById(R.id.hall_jjlsjl_list_right_view_time);
                                TextView prive = (TextView) view.findViewById(R.id.hall_jjlsjl_list_right_view_price);
                                time.setText("" + data.CJSJ);
                                prive.setText("" + data.CJ);
                        } else {
                                viewLeft.setVisibility(View.VISIBLE);
                                TextView time = (TextView) view.findViewById(R.id.hall_jjlsjl_list_left_view_time);
                                TextView prive = (TextView) view.findViewById(R.id.hall_jjlsjl_list_left_view_price);
                                time.setText("" + data.CJSJ);
                                prive.setText("" + data.CJ);
                        }
                }
        }

        @Override
        public void onBackPressed() {
                // Every exit, including the one after an accepted direct bid, returns RESULT_OK
                // with reflush telling the caller whether a bid or entrust succeeded here. The
                // transition animation is set right after finish.
                Intent intent = new Intent();
                intent.putExtra("reflush", isEdit);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.welcome_come_in, R.anim.welcome_come_out);
        }

        // 直接出价
        private void zhijiechujia() {
                // Sends a direct bid (cjType=3) with the price text saved in bidPrice and an empty
                // mxStr. The outcome sits in a JSON string under data: result "1" with a non-empty
                // myMaxCj counts as accepted. That records dqj, sets isEdit and closes the screen;
                // any other outcome dismisses the progress dialog. The server message is shown in
                // both cases.
                DialogUtil.getInstance().showProgressDialog(this);
                getMonopolyList getMonopolyList = new getMonopolyList(ICApplication.HTTPURL + "busi/saveAuction.do?cjType=3&price=" + bidPrice + "&ppid=" + ppid + "&mxStr=");
                NetWork.getInstance().sendRequest(getMonopolyList, new NetWorkCallback() {
                        @Override
                        public void success(final String responseString, Response response, Object... args) {
                                JJGKZJActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                                Log.e(TAG, responseString + "");
                                                try {
                                                        JSONObject jsonObject = new JSONObject(responseString);
                                                        // data is itself JSON text, so it is parsed once for
                                                        // each of the three keys; a missing key raises
                                                        // JSONException and ends in the generic failure
                                                        // toast.
                                                        String message = new JSONObject(jsonObject.getString("data")).getString("message");
                                                        String result = new JSONObject(jsonObject.getString("data")).getString("result");
                                                        String myMaxCj = new JSONObject(jsonObject.getString("data")).getString("myMaxCj");
                                                        if (TextUtils.equals("1", result) && !TextUtils.isEmpty(myMaxCj)) {
                                                                isEdit = true;
                                                                dqj = Double.parseDouble(tdNumber.getText().toString());
                                                                onBackPressed();
                                                        } else {
                                                                DialogUtil.getInstance().cancelProgressDialog();
                                                        }
                                                        DialogUtil.showToast(JJGKZJActivity.this, TextUtils.isEmpty(message) ? "请求失败" : message);
                                                } catch (JSONException e1) {
                                                        e1.printStackTrace();
                                                        DialogUtil.getInstance().cancelProgressDialog();
                                                        DialogUtil.showToast(JJGKZJActivity.this, "请求失败");
                                                }

                                        }
                                });
                        }

                        @Override
                        public void fail(final int code, final String message, Object... args) {
                                JJGKZJActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                                DialogUtil.getInstance().cancelProgressDialog();
                                                // Transport failures show a fixed service-error text
                                                // instead of the code and message.
                                                DialogUtil.showToast(JJGKZJActivity.this, "服务异常，请联系平台管理员！客服热线400-000-0000");
                                        }
                                });
                        }
                });
        }

        // 委托出价
        private void Weituochujia() {
                // Places an entrusted bid (cjType=0) at bidPrice, judged like the direct bid by
                // data.result and data.myMaxCj. Acceptance keeps the screen open: it stores
                // wtPrice and sets weituoTv to 取消委托, which puts both action buttons into entrust
                // mode. It also marks isEdit.
                DialogUtil.getInstance().showProgressDialog(this);
                getMonopolyList getMonopolyList = new getMonopolyList(ICApplication.HTTPURL + "busi/saveAuction.do?cjType=0&price=" + bidPrice + "&ppid=" + ppid + "&mxStr=");
                NetWork.getInstance().sendRequest(getMonopolyList, new NetWorkCallback() {
                        @Override
                        public void success(final String responseString, Response response, Object... args) {
                                JJGKZJActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                                Log.e(TAG, responseString + "");
                                                try {
                                                        // The progress dialog is dismissed before parsing,
                                                        // so a JSON error here only logs.
                                                        DialogUtil.getInstance().cancelProgressDialog();
                                                        JSONObject jsonObject = new JSONObject(responseString);
                                                        String message = new JSONObject(jsonObject.getString("data")).getString("message");
                                                        String result = new JSONObject(jsonObject.getString("data")).getString("result");
                                                        String myMaxCj = new JSONObject(jsonObject.getString("data")).getString("myMaxCj");
                                                        if (TextUtils.equals("1", result) && !TextUtils.isEmpty(myMaxCj)) {
                                                                wtPrice = Double.parseDouble(bidPrice);
                                                                weituoTv.setText("取消委托");
                                                                isEdit = true;
                                                        }
                                                        DialogUtil.showToast(JJGKZJActivity.this, TextUtils.isEmpty(message) ? "请求失败" : message);
                                                } catch (JSONException e1) {
                                                        e1.printStackTrace();
                                                }

                                        }
                                });
                        }

                        @Override
                        public void fail(final int code, final String message, Object... args) {
                                JJGKZJActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                                DialogUtil.getInstance().cancelProgressDialog();
                                                DialogUtil.showToast(JJGKZJActivity.this, "服务异常，请联系平台管理员！客服热线400-000-0000");
                                        }
                                });
                        }
                });
        }

        private void quitWeituo() {
                // Cancels the active entrust with cjType=5 and a fixed price parameter of 1.
                // Success here is the top-level code "1000", unlike the bid calls; the button text
                // then returns to 委托出价 and direct bids are allowed again.
                DialogUtil.getInstance().showProgressDialog(this);
                getMonopolyList getMonopolyList = new getMonopolyList(ICApplication.HTTPURL + "busi/saveAuction.do?cjType=5&price=1&ppid=" + ppid + "&mxStr=");
                NetWork.getInstance().sendRequest(getMonopolyList, new NetWorkCallback() {
                        @Override
                        public void success(final String responseString, Response response, Object... args) {
                                JJGKZJActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                                DialogUtil.getInstance().cancelProgressDialog();
                                                Log.e(TAG, responseString + "");
                                                try {
                                                        JSONObject jsonObject = new JSONObject(responseString);
                                                        String msg = jsonObject.getString("message");
                                                        if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
                                                                DialogUtil.showToast(JJGKZJActivity.this, "取消委托成功！");
                                                                weituoTv.setText("委托出价");
                                                        } else {
                                                                DialogUtil.showToast(JJGKZJActivity.this, TextUtils.isEmpty(msg) ? "请求失败" : msg);
                                                        }
                                                } catch (JSONException e1) {
                                                        e1.printStackTrace();
                                                }
                                        }
                                });
                        }

                        @Override
                        public void fail(final int code, final String message, Object... args) {
                                JJGKZJActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                                DialogUtil.getInstance().cancelProgressDialog();
                                                DialogUtil.showToast(JJGKZJActivity.this, code + "=" + message);
                                        }
                                });
                        }
                });
        }


        // 报价高于起拍价50% 的提示
        private void showTxDialog(final String myprice, final String sumprice, final String td, final boolean isWt) {
                // Warning shown when the bid exceeds qpj by more than half of it. Confirm passes
                // the arguments unchanged to showSureDialog; cancel, back or an outside touch only
                // dismiss it.
                final Dialog progressDialog = new Dialog(this, R.style.Dialog);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.show();
                Window w = progressDialog.getWindow();
                w.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                WindowManager.LayoutParams lp = w.getAttributes();
                w.setGravity(Gravity.CENTER);
                // The window is sized after show(): 80% of the screen width in pixels, with the
                // height wrapping the content.
                lp.width = (int) (DisplayUtil.getWidthPixel(JJGKZJActivity.this) * 0.8);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                w.setAttributes(lp);
                View view = LayoutInflater.from(JJGKZJActivity.this).inflate(R.layout.home_dialog_joinsucces, null);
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
                sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                progressDialog.dismiss();
                                showSureDialog(myprice, sumprice, td, isWt);
                        }
                });
                cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                progressDialog.dismiss();
                        }
                });
        }

        // 确认出价
        private void showSureDialog(final String myprice, final String sumprice, final String td, final boolean isWt) {
                // Final confirmation showing price, total and step count. The td parameter is the
                // step-count text and shadows the td field.
                final Dialog progressDialog = new Dialog(this, R.style.Dialog);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.show();
                Window w = progressDialog.getWindow();
                w.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                WindowManager.LayoutParams lp = w.getAttributes();
                w.setGravity(Gravity.CENTER);
                lp.width = (int) (DisplayUtil.getWidthPixel(JJGKZJActivity.this) * 0.8);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                w.setAttributes(lp);
                View view = LayoutInflater.from(JJGKZJActivity.this).inflate(R.layout.home_dialog_sure_cj, null);
                progressDialog.setContentView(view);
                TextView mypriceTitle = (TextView) view.findViewById(R.id.hall_info_pplist_tv);
                TextView myPriceTv = (TextView) view.findViewById(R.id.hall_info_pplist_myprice);
                TextView myPriceDw = (TextView) view.findViewById(R.id.hall_info_pplist_myprice_danwei);
                TextView sumPriceTv = (TextView) view.findViewById(R.id.hall_info_pplist_sumprice);
                TextView tdTv = (TextView) view.findViewById(R.id.hall_info_pplist_tdgs);
                RelativeLayout tdView = (RelativeLayout) view.findViewById(R.id.hall_info_pplist_tdgs_view);
                // The step-count row is always shown in this dialog.
                tdView.setVisibility(View.VISIBLE);

                // 判断报盘方式，改变价格单位
                mypriceTitle.setText("我的出价");
                if (isWt) {
                        mypriceTitle.setText("我的委托");
                }
                // A null bpfs is read as "2", total-price quoting, as in initData. Values other
                // than "1" and "2" leave the unit as the layout sets it.
                switch (pplist.bpfs == null ? "2" : pplist.bpfs) {
                        case "1": // 单价报盘
                                myPriceDw.setText("元/" + pplist.jjdw);
                                break;
                        case "2":  // 总价报盘
                                myPriceDw.setText("元");
                                break;
                }
                myPriceTv.setText(myprice);
                sumPriceTv.setText(sumprice);
                tdTv.setText(td);
                Button sure = (Button) view.findViewById(R.id.dialog_sure_btn);
                Button cancle = (Button) view.findViewById(R.id.dialog_cancell_btn);
                cancle.setVisibility(View.VISIBLE);
                sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                progressDialog.dismiss();
                                // Both requests send bidPrice rather than myprice; the two come
                                // from the same text in initChooseCj.
                                if (isWt) {
                                        Weituochujia();
                                } else {
                                        zhijiechujia();
                                }
                        }
                });
                cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                progressDialog.dismiss();
                        }
                });
        }

        // 广播
        private CustomDialogReceiver customDialogReceiver;

        @Override
        protected void onDestroy() {
                // Unregisters the receiver registered in onCreate so broadcasts stop reaching the
                // finished screen.
                super.onDestroy();
                if (customDialogReceiver != null) {
                        LocalBroadcastManager.getInstance(this).unregisterReceiver(customDialogReceiver);
                }
        }

        /**
         * Handles live price pushes on the hall notice action for this ppid only. dqj is parsed
         * first, so a missing or non-numeric value throws into the catch before any field changes
         * and the broadcast is dropped.
         */
        public class CustomDialogReceiver extends BroadcastReceiver {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                        try {
                                String action = intent.getAction();
                                if (TextUtils.equals(action, Constants.getXhbHallNoticeAction(ctx)) && TextUtils.equals(intent.getStringExtra("ppid"), ppid)) {
                                        JJGKZJActivity.this.dqj = Double.parseDouble(intent.getStringExtra("dqj"));
                                        // The suggested price moves to one step above the pushed
                                        // dqj, replacing whatever the user had typed.
                                        tdNumber.setText(""+ (dqj + td));
                                        tdNumber.setSelection(tdNumber.getText().toString().length());
                                        // An active entrust is shown as ended once the pushed
                                        // price passes wtPrice: with wtPrice 1300, a push of 1350
                                        // resets the button while 1300 does not.
                                        if (TextUtils.equals("取消委托", weituoTv.getText().toString()) && dqj >wtPrice){
                                                weituoTv.setText("委托出价");
                                        }
                                        pplist.dqj = ""+dqj;
                                        // Lead status starts as 落后. It becomes 领先 if the pushing
                                        // member is this user, whose wtprice is then stored, or if
                                        // the user's non-zero wtprice is still above the new dqj.
                                        pplist.bjjt = "落后";
                                        // jssj is cut down from a full date-time to the time of
                                        // day.
                                        pplist.jssj = DateUtil.stringToString(intent.getStringExtra("jssj"), "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
                                        if (TextUtils.equals(localHydm,intent.getStringExtra("hydm"))){
                                                pplist.bjjt = "领先";
                                                pplist.wtprice = intent.getStringExtra("wtprice");

                                        }else if (!TextUtils.isEmpty(pplist.wtprice) && !TextUtils.equals("0",pplist.wtprice)){
                                                if (dqj < Double.parseDouble(pplist.wtprice)){
                                                        pplist.bjjt = "领先";
                                                }
                                        }
                                        // Redraws the badge from the updated pplist and reloads
                                        // the records; no progress dialog is shown for this
                                        // refresh.
                                        initLxView();
                                        getRecentBidList();
                                }
                        }catch (Exception e){
                                e.printStackTrace();
                        }
                }
        }

}
