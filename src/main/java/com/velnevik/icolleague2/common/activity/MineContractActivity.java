/*
 * Shows the user's contracts as a paged pull-to-refresh list with three filter tabs. Each tab sets
 * the query value dhqr and starts a refresh. The refresh listener maps a pull-down to page 1 and a
 * pull-up to the next page, and both call getContractList. Item clicks either open a read-only
 * comment screen, open a detail screen, or, after a permission check, fetch buyer invoice data and
 * route by invoice type in jumpType. Returning from those screens can reload the list, through
 * onActivityResult or through the reflush flag checked in onResume.
 */
package com.velnevik.icolleague2.common.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.bean.ContractKpInfoBean;
import com.velnevik.icolleague2.bean.MineContractListBean;
import com.velnevik.icolleague2.common.adapter.MineContractListAdapter;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives row button clicks from MineContractListAdapter through onClick, with the row index and
 * the flags that decide where to navigate.
 */
public class MineContractActivity extends BaseActivity implements MineContractListAdapter.onItemClickListener {
    private String TAG = MineContractActivity.class.getSimpleName();
    private TextView headerBarLeftTv, headerBarTvTitle;
    private PullToRefreshListView mListview;
    /**
     * Page number sent with each request, starting at 1. It is reset on pull-down, raised on
     * pull-up, and lowered again when a later page fails, so the next pull-up asks for the same
     * page.
     */
    private int pageNo = 1;
    private MineContractListAdapter mAdapter;
    /**
     * Backing rows for the list, passed to the adapter in initData. It is cleared and appended in
     * place before each notifyDataSetChanged, and onClick reads rows from it by index.
     */
    private List<MineContractListBean.Data> mDataList = new ArrayList<>();
    private RelativeLayout tabAll, tabJxz, tabYwc;
    private TextView tabJxzLine, tabAllLine, tabYwcLine;
    private TextView tabJxzTv, tabAllTv, tabYwcTv;
    /**
     * Selected tab, 0, 1 or 2. Each tab click handler changes it only when it differs, so tapping
     * the current tab does not reload.
     */
    private int defuatIndex = 0;
    /**
     * Value of the dhqr query parameter, set by onPageChange: "" for tab 0, "0" for tab 1, "1" for
     * tab 2.
     */
    private String dhqr = "";
    private TextView emptyTips;
    /**
     * Set by jumpType before opening an invoice screen and consumed once in onResume, which resets
     * it and starts a refresh.
     */
    private boolean reflush = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_contract_activity_view);
        // Views must be found before listeners are attached, and listeners must exist before
        // initData, because its setRefreshing call is handled by the refresh listener.
        findViews();
        initListener();
        initData();
    }

    private void initData() {
        mAdapter = new MineContractListAdapter(this, mDataList);
        mAdapter.setOnItemClickClickListener(this);
        mListview.setAdapter(mAdapter);
        // Starts the first load. The pull-to-refresh view reports a programmatic refresh to
        // OnRefreshListener2 as a pull-down, so this path runs with pageNo set to 1.
        mListview.setRefreshing(true);
    }


    /**
     * Restyles the tabs for defuatIndex by showing one underline and coloring one label, then
     * stores the matching dhqr. An index outside 0 to 2 leaves dhqr and the styling unchanged but
     * still refreshes.
     */
    private void onPageChange() {
        switch (defuatIndex) {
            case 0://全部
                dhqr = "";
                tabAllLine.setVisibility(View.VISIBLE);
                tabJxzLine.setVisibility(View.INVISIBLE);
                tabYwcLine.setVisibility(View.INVISIBLE);
                tabAllTv.setTextColor(ContextCompat.getColor(this, R.color.text_color_0090fb));
                tabJxzTv.setTextColor(ContextCompat.getColor(this, R.color.text_color_666666));
                tabYwcTv.setTextColor(ContextCompat.getColor(this, R.color.text_color_666666));
                break;
            case 1://进行中
                dhqr = "0";
                tabAllLine.setVisibility(View.INVISIBLE);
                tabJxzLine.setVisibility(View.VISIBLE);
                tabYwcLine.setVisibility(View.INVISIBLE);
                tabAllTv.setTextColor(ContextCompat.getColor(this, R.color.text_color_666666));
                tabJxzTv.setTextColor(ContextCompat.getColor(this, R.color.text_color_0090fb));
                tabYwcTv.setTextColor(ContextCompat.getColor(this, R.color.text_color_666666));
                break;
            case 2://已完成
                dhqr = "1";
                tabAllLine.setVisibility(View.INVISIBLE);
                tabJxzLine.setVisibility(View.INVISIBLE);
                tabYwcLine.setVisibility(View.VISIBLE);
                tabAllTv.setTextColor(ContextCompat.getColor(this, R.color.text_color_666666));
                tabJxzTv.setTextColor(ContextCompat.getColor(this, R.color.text_color_666666));
                tabYwcTv.setTextColor(ContextCompat.getColor(this, R.color.text_color_0090fb));
                break;
        }
        // The refresh goes through onPullDownToRefresh, so pageNo returns to 1 and the first page
        // of the new tab replaces the old rows.
        mListview.setRefreshing(true);
    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (defuatIndex != 0) {
                    defuatIndex = 0;
                    onPageChange();
                }
            }
        });

        tabJxz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (defuatIndex != 1) {
                    defuatIndex = 1;
                    onPageChange();
                }
            }
        });

        tabYwc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (defuatIndex != 2) {
                    defuatIndex = 2;
                    onPageChange();
                }
            }
        });
        // Both directions are enabled by Mode.BOTH in findViews. Only pageNo differs between the
        // two, and getContractList reads it when building the URL.
        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                pageNo = 1;
                getContractList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // pageNo is raised before the request. If the request fails, the handlers lower it
                // again.
                pageNo++;
                getContractList();
            }
        });
    }

    private void findViews() {
        headerBarLeftTv = findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = findViewById(R.id.header_bar_tv_title);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("我的合同");
        tabAll = findViewById(R.id.contract_tabs_all);
        tabJxz = findViewById(R.id.contract_tabs_zxz);
        tabYwc = findViewById(R.id.contract_tabs_ywc);
        tabAllTv = findViewById(R.id.contract_tabs_all_tv);
        tabJxzTv = findViewById(R.id.contract_tabs_zxz_tv);
        tabYwcTv = findViewById(R.id.contract_tabs_ywc_tv);
        tabAllLine = findViewById(R.id.contract_tabs_all_line);
        tabJxzLine = findViewById(R.id.contract_tabs_zxz_line);
        tabYwcLine = findViewById(R.id.contract_tabs_ywc_line);
        mListview = findViewById(R.id.contract_view_listview);
        // Color 0 is fully transparent, so a tapped row shows no highlight. A divider height of 0
        // removes the lines between rows.
        mListview.getRefreshableView().setSelector(new ColorDrawable(0));
        mListview.getRefreshableView().setDividerHeight(0);
        mListview.setMode(PullToRefreshBase.Mode.BOTH);
        emptyTips = findViewById(R.id.empty_tips);
    }

    private void getContractList() {
        DialogUtil.getInstance().showProgressDialog(this);
        // The URL is built from the current dhqr and pageNo with a fixed page size of 10. For
        // example, tab 1 on the second page requests
        // busi/getContractList?dhqr=0&pageNo=2&pageSize=10.
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/getContractList?dhqr=" + dhqr + "&pageNo=" + pageNo + "&pageSize=10"), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The refresh spinner and the progress dialog are closed first, so they
                        // stop even if the JSON parsing below throws.
                        mListview.onRefreshComplete();
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, "" + responseString);
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            // Only code "1000" is treated as success. Any other code keeps the
                            // current rows and shows the server message, or a fallback text when
                            // the message is empty.
                            if (!TextUtils.isEmpty(code) && TextUtils.equals(code, "1000")) {
                                MineContractListBean listBean = new Gson().fromJson(responseString, MineContractListBean.class);
                                // the first page replaces whatever the previous tab or refresh showed
                                if (pageNo == 1) {
                                    mDataList.clear();
                                }
                                if (listBean.data != null && listBean.data.size() > 0) {
                                    mDataList.addAll(listBean.data);
                                    Log.e(TAG, mDataList.size() + "条");
                                }
                                mAdapter.notifyDataSetChanged();
                                // The empty hint is hidden on every successful response. It is
                                // shown again only when page 1 produced no rows at all. A later
                                // page that returns nothing leaves the rows as they are and shows
                                // a "no more data" toast instead.
                                emptyTips.setVisibility(View.GONE);
                                if (pageNo == 1) {
                                    if (mDataList.size() == 0) {
                                        emptyTips.setVisibility(View.VISIBLE);
                                    }
                                } else if (listBean.data == null || listBean.data.size() == 0) {
                                    DialogUtil.showToast(MineContractActivity.this, "暂无更多数据");
                                }
                            } else {
                                // A failed page above 1 rolls pageNo back. For example, when page
                                // 3 fails, pageNo drops to 2, and the next pull-up asks for page 3
                                // again. Page 1 never drops below 1.
                                if (pageNo > 1) {
                                    pageNo--;
                                }
                                DialogUtil.showToast(MineContractActivity.this, TextUtils.isEmpty(message) ? "请求失败" : message);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void fail(final int code, final String message, Object... args) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        mListview.onRefreshComplete();
                        DialogUtil.getInstance().cancelProgressDialog();
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        DialogUtil.showToast(MineContractActivity.this, code + "=" + message);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three screens are started with request code 1. A refresh happens only when the
        // returned intent carries reflush set to true.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1://详情返回
                    boolean needReflush = data.getBooleanExtra("reflush", false);
                    if (needReflush) {
                        mListview.setRefreshing(true);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(int index, boolean dhqrBtn, boolean fbplBtn, String btnStr, boolean jyplbtn, String onlinePayment) {
        Log.e(TAG, dhqrBtn + "==" + fbplBtn);
        // The comment-view branch is tested first. When btnStr is the view-comment label and
        // jyplbtn is set, it wins even if dhqrBtn or fbplBtn is also true, and it opens
        // ContractPJJYActivity with isLook true.
        if (!TextUtils.isEmpty(btnStr) && TextUtils.equals("查看评论", btnStr) && jyplbtn) {//查看评论
            Intent intent = new Intent(this, ContractPJJYActivity.class);
            intent.putExtra("hth", mDataList.get(index).fphm + "");
            intent.putExtra("isLook", true);
            startActivityForResult(intent, 1);
        } else if (dhqrBtn) {
            // The confirmation path requires DataUtil.isQXJoin("20306") to return true. Otherwise
            // it only shows a no-permission toast and makes no request.
            if (!DataUtil.isQXJoin("20306")) {
                DialogUtil.showToast(this, "您暂无权限使用,请联系管理员");
            } else {
                // The row's fphm and flags are carried through the invoice request to jumpType.
                // The button label passed on is fixed to the confirmation text, not the btnStr
                // received.
                getBuyerInvoice(mDataList.get(index).fphm + "", dhqrBtn, fbplBtn, "到货确认", onlinePayment);
            }
        } else if (fbplBtn) {
            //跳转到详情
            Intent intent = new Intent(this, ContractInfoctivity.class);
            // The detail screen receives the contract number under the key "hth" and the flags
            // that control which buttons it shows.
            intent.putExtra("hth", mDataList.get(index).fphm + "");
            intent.putExtra("dhqrBtn", dhqrBtn);  //是否显示到货确认按钮
            intent.putExtra("fbplBtn", fbplBtn);  //是否显示发布评论按钮
            intent.putExtra("btnStr", btnStr);   //发布评论按钮显示的值
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reflush) {
            reflush = false;
            mListview.setRefreshing(true);
        }
    }


    private void getBuyerInvoice(final String fphm, final boolean dhqrBtn, final boolean fbplBtn, final String btnStr, final String onlinePayment) {
        DialogUtil.getInstance().showProgressDialog(this);
        // The request carries only the cached hydm value. fphm and the flags are kept in the
        // callback closure and used after a "1000" response.
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/getBuyerInvoice?hydm=" + CacheUtil.getInstance().getAppData("hydm")), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, "" + responseString);
                        // The whole response is mapped to ContractKpInfoBean. Its code and message
                        // drive the branch, and on success the bean itself is passed on to
                        // jumpType.
                        ContractKpInfoBean kpInfoBean = new Gson().fromJson(responseString, ContractKpInfoBean.class);
                        if (!TextUtils.isEmpty(kpInfoBean.code) && TextUtils.equals(kpInfoBean.code, "1000")) {
                            jumpType(kpInfoBean, fphm, dhqrBtn, fbplBtn, btnStr, onlinePayment);
                        } else {
                            DialogUtil.showToast(MineContractActivity.this, TextUtils.isEmpty(kpInfoBean.message) ? "请求失败" : kpInfoBean.message);
                        }
                    }
                });
            }

            @Override
            public void fail(final int code, final String message, Object... args) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(MineContractActivity.this, code + "=" + message);
                    }
                });
            }
        });
    }


    private void showContractPay(String fphm, final boolean dhqrBtn, final boolean fbplBtn, final String btnStr, final String onlinePayment) {
        DialogUtil.getInstance().showProgressDialog(this);
        // Sends hydm, the contract number as hthm, and the cached userCode. On success it only
        // closes the dialog and logs the body, leaving the list and the screen unchanged.
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/showContractPay?hydm=" + CacheUtil.getInstance().getAppData("hydm") + "&hthm=" + fphm + "&uCode=" + CacheUtil.getInstance().getAppData("userCode")), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, "" + responseString);
                    }
                });
            }

            @Override
            public void fail(final int code, final String message, Object... args) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(MineContractActivity.this, code + "=" + message);
                    }
                });
            }
        });
    }


    /**
     * 根据发票类型判断跳转页面
     *
     * @param beanData
     * @param fphm
     * @param dhqrBtn
     * @param fbplBtn
     * @param btnStr
     */
    private void jumpType(ContractKpInfoBean beanData, String fphm, final boolean dhqrBtn, final boolean fbplBtn, String btnStr, final String onlinePayment) {
        // The flag is set for every invoice type before the switch, so the list reloads the next
        // time this activity resumes.
        reflush = true;
        // Because this is a switch on a String, beanData.data and its invoicetype must be
        // non-null, or a NullPointerException is thrown. Only type "1" opens a screen.
        switch (beanData.data.invoicetype) {
            case "1":
                Intent intent = new Intent(this, ContractKPOneActivity.class);
                intent.putExtra("hth", fphm);
                intent.putExtra("dhqrBtn", dhqrBtn);  //是否显示到货确认按钮
                intent.putExtra("fbplBtn", fbplBtn);  //是否显示发布评论按钮
                intent.putExtra("btnStr", btnStr);   //发布评论按钮显示的值
                // The bean is sent to ContractKPOneActivity together with the same hth and flag
                // extras that the detail screen uses.
                intent.putExtra("beanData", beanData);
                // Request code 1 lets onActivityResult also refresh when this screen returns with
                // reflush set.
                startActivityForResult(intent, 1);
                break;
            case "2":

                break;
            case "3":

                break;
        }
    }


}
