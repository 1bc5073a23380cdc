/*
 * Shows the user's available balance and a paged list of fund records filtered by one of three
 * tabs, and opens recharge and withdraw screens. toWithdrawal fetches the balance plus bankPhone
 * and accNo, which the withdraw button forwards. getMyFundsDetails fetches one page of records
 * using the shared type and pageNo fields and puts the rows into mDataList, which the adapter
 * displays. Tab clicks, pull-down and pull-up only change type or pageNo and then call
 * getMyFundsDetails. Both network callbacks switch to the UI thread before touching views.
 */
package com.velnevik.icolleague2.common.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.bean.MineMoneyListBean;
import com.velnevik.icolleague2.common.adapter.MineMoneyListAdapter;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.util.ICViewUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineMoneyActivity extends BaseActivity {

    private String TAG = MineMoneyActivity.class.getSimpleName();
    private TextView headerBarLeftTv;
    private RelativeLayout tabAll, tabShouru, tabZhichu;
    private TextView tabAllTv,tabJxzTv,tabYwcTv;
    private TextView tabAllLine,tabJxzLine,tabYwcLine;
    private TextView kyje, emptyTips;
    private LinearLayout chongzhi, tixian, mainTopLayout;
    private PullToRefreshListView mListview;
    private MineMoneyListAdapter mAdapter;
    /**
     * Page to request next. Tab change, pull-down and a returning child screen reset it to 1,
     * pull-up raises it, and a failed request lowers it again.
     */
    private int pageNo = 1;
    /**
     * This same list instance is given to the adapter in initData, so rows change by mutating it
     * in place and then calling notifyDataSetChanged.
     */
    private List<MineMoneyListBean.Data> mDataList = new ArrayList<MineMoneyListBean.Data>();
    /**
     * Selected tab, 0 to 2; onPageChange maps it to type and to the highlighted tab.
     */
    private int defuatIndex = 0;
    /**
     * Filter value sent as the type query parameter, kept in step with defuatIndex by
     * onPageChange.
     */
    private String type = "0";
    /**
     * Set from the latest successful toWithdrawal reply and passed to JoinTxQyActivity; they stay
     * empty until such a reply arrives.
     */
    private String bankPhone = "";
    private String accNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_money_activity);
        // Views must be bound before listeners are attached and before initData sets the adapter,
        // or those fields would still be null.
        findViews();
        initListener();
        getStatusBarHeightSetView();
        initData();

        ICViewUtil.transparencyBar(this);
        ICViewUtil.setStatusBarLightMode(this);
    }

    /**
     * Maps defuatIndex 0, 1, 2 to the type sent to the server, highlights the matching tab and
     * reloads from page 1. showProgress shows the progress dialog, which both callbacks dismiss.
     */
    private void onPageChange(boolean showProgress) {
        switch (defuatIndex) {
            case 0:
                type = "0";
                tabAllLine.setVisibility(View.VISIBLE);
                tabJxzLine.setVisibility(View.INVISIBLE);
                tabYwcLine.setVisibility(View.INVISIBLE);
                tabAllTv.setTextColor(ContextCompat.getColor(this,R.color.text_color_0090fb));
                tabJxzTv.setTextColor(ContextCompat.getColor(this,R.color.text_color_666666));
                tabYwcTv.setTextColor(ContextCompat.getColor(this,R.color.text_color_666666));
                break;
            case 1:
                type = "1";
                tabAllLine.setVisibility(View.INVISIBLE);
                tabJxzLine.setVisibility(View.VISIBLE);
                tabYwcLine.setVisibility(View.INVISIBLE);
                tabAllTv.setTextColor(ContextCompat.getColor(this,R.color.text_color_666666));
                tabJxzTv.setTextColor(ContextCompat.getColor(this,R.color.text_color_0090fb));
                tabYwcTv.setTextColor(ContextCompat.getColor(this,R.color.text_color_666666));
                break;
            case 2:
                type = "2";
                tabAllLine.setVisibility(View.INVISIBLE);
                tabJxzLine.setVisibility(View.INVISIBLE);
                tabYwcLine.setVisibility(View.VISIBLE);
                tabAllTv.setTextColor(ContextCompat.getColor(this,R.color.text_color_666666));
                tabJxzTv.setTextColor(ContextCompat.getColor(this,R.color.text_color_666666));
                tabYwcTv.setTextColor(ContextCompat.getColor(this,R.color.text_color_0090fb));
                break;
        }
        if (showProgress){
            DialogUtil.getInstance().showProgressDialog(MineMoneyActivity.this);
        }
        // A tab change always restarts paging, so the page-1 reply replaces mDataList instead of
        // appending to the previous tab's rows.
        pageNo = 1;
        getMyFundsDetails();
    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing, so the same list is not
                // fetched twice.
                if (defuatIndex != 0) {
                    defuatIndex = 0;
                    onPageChange(true);
                }
            }
        });

        tabShouru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (defuatIndex != 1) {
                    defuatIndex = 1;
                    onPageChange(true);
                }
            }
        });

        tabZhichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (defuatIndex != 2) {
                    defuatIndex = 2;
                    onPageChange(true);
                }
            }
        });

        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down restarts at page 1, so the reply replaces the current rows.
                pageNo = 1;
                getMyFundsDetails();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull-up asks for the next page. If that request fails, fail() steps pageNo back
                // so the same page is requested again: 2 becomes 3, a failure returns it to 2, and
                // the next pull-up asks for 3 again.
                pageNo++;
                getMyFundsDetails();
            }
        });

        chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // codeType "V" opens JoinCzActivity and any other value opens JoinCzQyActivity.
                // Both get the displayed balance text as dqye and request code 100, which
                // onActivityResult uses to reload.
                if (TextUtils.equals(CacheUtil.getInstance().getAppData("codeType"), "V")){
                    Intent intent = new Intent(MineMoneyActivity.this, JoinCzActivity.class);
                    intent.putExtra("dqye", "" + kyje.getText().toString());
                    startActivityForResult(intent, 100);
                }else {
                    Intent intent = new Intent(MineMoneyActivity.this, JoinCzQyActivity.class);
                    intent.putExtra("dqye", "" + kyje.getText().toString());
                    startActivityForResult(intent, 100);
                }
            }
        });

        tixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under codeType "V" the withdraw screen gets no extras. Otherwise it receives the
                // balance text plus the bankPhone and accNo read by toWithdrawal.
                if (TextUtils.equals(CacheUtil.getInstance().getAppData("codeType"), "V")){
                    Intent intent = new Intent(MineMoneyActivity.this, JoinTxActivity.class);
                    startActivityForResult(intent, 100);
                }else {
                    Intent intent = new Intent(MineMoneyActivity.this, JoinTxQyActivity.class);
                    intent.putExtra("dqye", "" + kyje.getText().toString());
                    intent.putExtra("bankPhone", bankPhone);
                    intent.putExtra("accNo", accNo);
                    startActivityForResult(intent, 100);
                }
            }
        });
    }

    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        tabAll = (RelativeLayout) findViewById(R.id.mine_money_all);
        tabShouru = (RelativeLayout) findViewById(R.id.mine_money_shouru);
        tabZhichu = (RelativeLayout) findViewById(R.id.mine_money_zhichu);

        tabAllTv = (TextView)findViewById(R.id.contract_tabs_all_tv);
        tabJxzTv = (TextView)findViewById(R.id.contract_tabs_zxz_tv);
        tabYwcTv = (TextView)findViewById(R.id.contract_tabs_ywc_tv);

        tabAllLine = (TextView)findViewById(R.id.contract_tabs_all_line);
        tabJxzLine = (TextView)findViewById(R.id.contract_tabs_zxz_line);
        tabYwcLine = (TextView)findViewById(R.id.contract_tabs_ywc_line);

        kyje = (TextView) findViewById(R.id.mine_money_kyje);
        chongzhi = (LinearLayout) findViewById(R.id.mine_money_chongzhi);
        tixian = (LinearLayout) findViewById(R.id.mine_money_tixian);
        mListview = (PullToRefreshListView) findViewById(R.id.mine_money_view_listview);
        // ColorDrawable(0) is fully transparent, so rows show no press highlight. BOTH mode
        // enables pull-down and pull-up, which feed the refresh listener in initListener.
        mListview.getRefreshableView().setSelector(new ColorDrawable(0));
        mListview.getRefreshableView().setDividerHeight(0);
        mListview.setMode(PullToRefreshBase.Mode.BOTH);
        emptyTips = (TextView) findViewById(R.id.empty_tips);
    }

    /**
     * 增加假的statusbar
     */
    public void getStatusBarHeightSetView(){
        mainTopLayout = (LinearLayout) findViewById(R.id.topLayout);
        int statusBarHeight = 0;
        // Reads the platform's status bar height in pixels. resourceId is 0 when the dimension is
        // absent, which leaves the height at 0.
        int resourceId = getResources().getIdentifier("status_bar_height","dimen","android");
        if (resourceId > 0){
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        TextView view = new TextView(this);
        LinearLayout.LayoutParams layoutParams;
        // Heights of 20 px or less, including the missing case, fall back to 20 dp converted to
        // pixels. For example, a 63 px status bar gives a 63 px spacer, while 0 gives dip2px(20).
        if (statusBarHeight <= 20){
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DisplayUtil.dip2px(this,20f));
        }else {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,statusBarHeight);
        }
        // The spacer is appended as the last child of topLayout, and its height comes from the
        // layout params set next.
        mainTopLayout.addView(view);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    private void initData() {
        mAdapter = new MineMoneyListAdapter(MineMoneyActivity.this, mDataList);
        mListview.setAdapter(mAdapter);
        // Puts the list into its refreshing state; onRefreshComplete in either getMyFundsDetails
        // callback clears it.
        mListview.setRefreshing(true);

        //我的账号余额
        toWithdrawal();
    }

    private void getMyFundsDetails() {
        // pageSize is fixed at 10. type and pageNo are read when the URL is built, so callers must
        // set them before calling.
        String url = ICApplication.HTTPURL + "busi/getMyFundsDetails"
                + "?type=" + type
                + "&pageNo=" + pageNo
                + "&pageSize=" + 10
                + "&userCode=" + CacheUtil.getInstance().getAppData("userCode");
        NetWork.getInstance().sendRequest(new getMonopolyList(url), new NetWorkCallback() {

            @Override
            public void success(final String responseString, Response response, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh state and progress dialog are cleared before parsing, so
                        // they end on every outcome, including malformed JSON.
                        mListview.onRefreshComplete();
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, "" + responseString);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseString);
                            String code = "";
                            String message = "";
                            if (jsonObject.has("code")){
                                code = jsonObject.getString("code");
                            }
                            if (jsonObject.has("message")){
                                message = jsonObject.getString("message");
                            }
                            // Only code "1000" counts as success. Any other code shows the server
                            // message, or a fixed failure toast when the message is empty or
                            // absent.
                            if (!TextUtils.isEmpty(code) && TextUtils.equals(code, "1000")) {
                                // The data array is parsed here only to test for emptiness; the
                                // rows themselves come from Gson on the whole response. An empty
                                // array shows a toast, and on page 1 also clears mDataList and
                                // shows emptyTips.
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                                if (jsonArray.length() > 0){
                                    MineMoneyListBean listBean = new Gson().fromJson(responseString, MineMoneyListBean.class);
                                    if (listBean.data != null && listBean.data.size() > 0){
                                        // On page 1 the new rows replace the old ones. On later
                                        // pages they are appended, so 10 rows plus a second page
                                        // of 4 gives 14.
                                        if (pageNo == 1){
                                            mDataList.clear();
                                        }
                                        mDataList.addAll(listBean.data);
                                        Log.e(TAG, mDataList.size() + "条");
                                        mAdapter.notifyDataSetChanged();
                                    }else {
                                        if (pageNo == 1){
                                            mDataList.clear();
                                        }
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // emptyTips is hidden first and shown again only when no rows
                                    // remain after the merge.
                                    emptyTips.setVisibility(View.GONE);
                                    if (mDataList.size() == 0){
                                        emptyTips.setVisibility(View.VISIBLE);
                                    }
                                }else {
                                    // On pages after 1 an empty reply keeps the rows already shown
                                    // and only shows the toast.
                                    if (pageNo == 1){
                                        mDataList.clear();
                                        mAdapter.notifyDataSetChanged();
                                        emptyTips.setVisibility(View.VISIBLE);
                                    }
                                    DialogUtil.showToast(MineMoneyActivity.this, "暂无数据");
                                }
                            } else {
                                DialogUtil.showToast(MineMoneyActivity.this, TextUtils.isEmpty(message) ? "请求失败" : message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogUtil.showToast(MineMoneyActivity.this, "请求失败");
                        }
                    }
                });
            }

            @Override
            public void fail(final int code, final String message, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListview.onRefreshComplete();
                        DialogUtil.getInstance().cancelProgressDialog();
                        // Undo the pull-up increment so the failed page is asked for again. Page 1
                        // is never lowered below 1.
                        if (pageNo > 1){
                            pageNo--;
                        }
                        DialogUtil.showToast(MineMoneyActivity.this, code + "=" + message);
                    }
                });
            }
        });
    }

    private void toWithdrawal() {
        // The dialog is dismissed in both callbacks of this request.
        DialogUtil.getInstance().showProgressDialog(MineMoneyActivity.this);
        String url = ICApplication.HTTPURL + "busi/toWithdrawal.do";
        NetWork.getInstance().sendRequest(new getMonopolyList(url), new NetWorkCallback() {

            @Override
            public void success(final String responseString, Response response, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, "" + responseString);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseString);
                            // getString throws when "code" is missing, which lands in the
                            // JSONException catch with no toast.
                            if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
                                JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                                // Both values are cleared before reading, so a key absent from
                                // this reply does not keep a value from an earlier one.
                                bankPhone = "";
                                accNo = "";
                                if (jsonObject1.has("bankPhone")){
                                    bankPhone = jsonObject1.getString("bankPhone");
                                }
                                // The reply key is spelled "accNO", unlike the field.
                                if (jsonObject1.has("accNO")){
                                    accNo = jsonObject1.getString("accNO");
                                }
                                // Groups thousands and keeps two decimals: 1234.5 shows as
                                // "1,234.50" and 0 as "0.00".
                                DecimalFormat df = new DecimalFormat("###,##0.00");
                                kyje.setText(df.format(Double.parseDouble(jsonObject1.getString("kyye"))));
                            } else {
                                DialogUtil.showToast(MineMoneyActivity.this, TextUtils.isEmpty(jsonObject.getString("message")) ? "请求失败" : jsonObject.getString("message"));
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
            public void fail(final int code, final String message, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(MineMoneyActivity.this, code + "=" + message);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from request 100, which both child screens use, reloads the balance and
        // page 1 of the current tab.
        switch (resultCode){
            case RESULT_OK:
                switch (requestCode){
                    case 100:
                        toWithdrawal();
                        pageNo = 1;
                        getMyFundsDetails();
                        break;
                }
                break;
        }
    }
}
