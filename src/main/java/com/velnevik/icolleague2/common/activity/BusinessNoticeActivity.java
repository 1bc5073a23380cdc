/*
 * Lists trade notices page by page from busi/selectResNotice.do, with pull-down reloading page 1
 * and pull-up appending the next page. Area and date filters are kept in fields, edited in
 * BusinessNoticeSxActivity and returned through onActivityResult, which stores them and triggers a
 * refresh. Each load builds a query from pageNo and the non-empty filters, and the callbacks
 * switch to the UI thread to merge results into mDataList, which the adapter shares. A failed load
 * rolls pageNo back so the same page is requested again.
 */
package com.velnevik.icolleague2.common.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.bean.CpanyInfoJJYGBean;
import com.velnevik.icolleague2.common.adapter.JyygListAdapter;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessNoticeActivity extends BaseActivity {

    private TextView headerBarLeftTv, headerBarTvTitle, emptyTips, headerBarRightTv;
    private PullToRefreshListView mListview;
    /**
     * 1-based page index: reset to 1 on pull-down, incremented before a pull-up request, and
     * rolled back by one on failure if above 1.
     */
    private int pageNo = 1;

    private JyygListAdapter mAdapter;

    /**
     * jjdq holds the chosen areas joined by commas; empty strings mean no filter and are left out
     * of the query.
     */
    private String jjdq = "", rqStart1 = "", rqEnd1 = "";
    private String TAG = BusinessNoticeActivity.class.getSimpleName();
    private List<CpanyInfoJJYGBean> mDataList = new ArrayList<>();
    /**
     * Raw area selections, sent back to the filter screen so it can show the current choice.
     */
    private ArrayList<String> jjdqList = new ArrayList<>();
    private static final int LOGIN_INTENT_VALUE = 0X0001;
    private static final int SX_INTENT_VALUE = 0X0002;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monopoly_activity_view);

        findViews();
        initListener();
        initData();
    }

    private void initData() {
        mAdapter = new JyygListAdapter(this, mDataList);
        mListview.setAdapter(mAdapter);
        // Putting the list into the refreshing state fires the refresh listener, which makes the
        // first request with pageNo 1; nothing else in onCreate starts the initial load.
        mListview.setRefreshing(true);
        //上报统计事件
        try {
            JSONObject personObject = new JSONObject();
            personObject.put("关键词","预告列表");
            ZhugeSDK.getInstance().track(getApplicationContext(), "预告列表", personObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initListener() {

        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerBarRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BusinessNoticeActivity.this, BusinessNoticeSxActivity.class);
                // The current filters are passed in so the filter screen opens with them; its
                // result comes back under SX_INTENT_VALUE.
                intent.putStringArrayListExtra("jjdq", jjdqList);
                intent.putExtra("rqStart1", rqStart1);
                intent.putExtra("rqEnd1", rqEnd1);
                startActivityForResult(intent, SX_INTENT_VALUE);
            }
        });

        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                selectResNotice();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNo is advanced before the request; fail undoes this so a retry asks for the
                // same page.
                pageNo++;
                selectResNotice();
            }
        });

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions from this list run one past mDataList, so position - 1 is the data
                // index; tapping position 1 opens mDataList.get(0).
                if (!TextUtils.isEmpty(mDataList.get(position - 1).ggid + "")) {
                    Log.e(TAG, mDataList.get(position - 1).ggid + "");
                    Intent intent = new Intent(BusinessNoticeActivity.this, BusinessInfoActivity.class);
                    intent.putExtra("ggid", mDataList.get(position - 1).ggid + "");
                    startActivity(intent);
                }

            }
        });
    }

    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarRightTv = (TextView) findViewById(R.id.header_bar_tv_more);

        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarRightTv.setVisibility(View.VISIBLE);

        headerBarRightTv.setBackgroundResource(R.drawable.topbar_btn_filtre);
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("交易预告");

        mListview = (PullToRefreshListView) findViewById(R.id.monopoly_view_listview);
        // A transparent selector and zero divider height hide the default press highlight and row
        // separators.
        mListview.getRefreshableView().setSelector(new ColorDrawable(0));
        mListview.getRefreshableView().setDividerHeight(0);
        // BOTH enables pulling from the top and the bottom, which map to the two callbacks set in
        // initListener.
        mListview.setMode(PullToRefreshBase.Mode.BOTH);
        emptyTips = (TextView) findViewById(R.id.empty_tips);

        findViewById(R.id.monopoly_view_dateview).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        headerBarLeftTv = null;
        headerBarTvTitle = null;
        headerBarRightTv = null;
    }

    private void selectResNotice() {
        // Page size is fixed at 10. Example: pageNo 2 with jjdq "x,y" and both dates empty gives
        // ?pageNo=2&pageSize=10&jjdq=x,y.
        String query = "?pageNo=" + pageNo + "&pageSize=" + 10;

        if (!TextUtils.isEmpty(jjdq)) {
            query = query + "&jjdq=" + jjdq;
        }
        if (!TextUtils.isEmpty(rqStart1)) {
            query = query + "&rqStart1=" + rqStart1;
        }
        if (!TextUtils.isEmpty(rqEnd1)) {
            query = query + "&rqEnd1=" + rqEnd1;
        }

        // The progress dialog is cancelled in both success and fail, on the UI thread.
        DialogUtil.getInstance().showProgressDialog(BusinessNoticeActivity.this);

        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/selectResNotice.do" + query), new NetWorkCallback() {

            @Override
            public void success(final String responseString, Response response, Object... args) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh state and dialog are cleared before parsing, so they end even if
                        // the JSON is malformed.
                        mListview.onRefreshComplete();
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, responseString + "");
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            String code = jsonObject.getString("code");
                            // Only code "1000" counts as success; any other code shows a toast and
                            // leaves the list as it was.
                            if (!TextUtils.isEmpty(code) && TextUtils.equals("1000", code)) {
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));

                                // Page 1 replaces the list and later pages append; clearing
                                // happens only once data has arrived, so a failed reload keeps the
                                // old rows visible.
                                if (pageNo == 1) {
                                    mDataList.clear();
                                }

                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        CpanyInfoJJYGBean listBean = new Gson().fromJson(jsonArray.getString(i), CpanyInfoJJYGBean.class);
                                        mDataList.add(listBean);
                                    }
                                }

                                Log.e(TAG, "" + mDataList.size() + "条");

                                mAdapter.notifyDataSetChanged();

                                // The empty hint shows only when the merged list has no rows, so
                                // an empty later page does not trigger it.
                                emptyTips.setVisibility(View.GONE);
                                if (mDataList.size() == 0) {
                                    emptyTips.setVisibility(View.VISIBLE);
                                }

                            } else {
                                DialogUtil.showToast(BusinessNoticeActivity.this, "请求失败");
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
                        mListview.onRefreshComplete();
                        DialogUtil.getInstance().cancelProgressDialog();
                        // Example: a pull-up to page 3 fails, pageNo falls back to 2, and the next
                        // pull-up asks for 3 again; page 1 is never decremented.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        DialogUtil.showToast(BusinessNoticeActivity.this, code + "=" + message);
                    }
                });
            }
        });

    }

    //筛选条件发生改变时才刷新
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case LOGIN_INTENT_VALUE:
                    Log.e(TAG, "登录成功返回");
                    // A login result reloads the list through the same refresh path as a
                    // pull-down.
                    mListview.setRefreshing(true);
                    break;
                case SX_INTENT_VALUE:
                    // Only a result flagged reflush changes the filters; otherwise the previous
                    // filters and list stay.
                    if (data.getBooleanExtra("reflush", false)) {
                        jjdqList = data.getStringArrayListExtra("jjdq");
                        jjdq = "";
                        if (jjdqList != null && jjdqList.size() > 0) {
                            for (String item : jjdqList) {
                                // Example: ["x","y"] builds "x,y," and the trailing comma is cut
                                // to give "x,y"; a null or empty list leaves jjdq empty, so no
                                // area is sent.
                                jjdq += item + ",";
                            }
                            if (jjdq.endsWith(",")) {
                                jjdq = jjdq.substring(0, jjdq.length() - 1);
                            }
                        }
                        // A missing date extra yields null, which TextUtils.isEmpty treats as
                        // empty, so that bound is omitted from the query.
                        rqStart1 = data.getStringExtra("rqStart1");
                        rqEnd1 = data.getStringExtra("rqEnd1");
                        mListview.setRefreshing(true);
                        Log.e(TAG, "筛选成功回调");
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
