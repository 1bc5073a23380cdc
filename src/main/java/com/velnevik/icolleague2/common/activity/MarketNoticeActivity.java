/*
 * Shows a paged list of market notices fetched from the server, and opens a notice's detail page
 * when a row is tapped. Pulling down reloads from page 1, and pulling up loads the next page. Both
 * gestures go through selectMarketNoticeList, which reads the shared pageNo and fills mDataList,
 * the list the adapter displays. Tapping a row calls getMarketDetail with that notice's ggid. On a
 * "1000" reply it starts MyWebviewActivity with the notice's content, name and date.
 */
package com.velnevik.icolleague2.common.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.bean.MarketDetailBean;
import com.velnevik.icolleague2.bean.MarketNoticeBean;
import com.velnevik.icolleague2.common.adapter.MarketListAdapter;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class MarketNoticeActivity extends BaseActivity {

    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private PullToRefreshListView mListview;

    private MarketListAdapter mAdapter;
    private TextView emptyTips;
    /**
     * 1-based page index sent with each list request. Pull-down resets it to 1, pull-up increments
     * it, and a failed request steps it back.
     */
    private int pageNo = 1;
    private String TAG = MarketNoticeActivity.class.getSimpleName();

    /**
     * The adapter is built on this same list instance, so it is cleared and appended in place
     * rather than replaced. Page 1 replaces its contents; later pages are added to the end.
     */
    private List<MarketNoticeBean.Data> mDataList = new ArrayList<MarketNoticeBean.Data>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monopoly_activity_view);
        findViews();
        initListener();
        initData();
    }

    /**
     * Setting the list to refreshing shows the pull-down state and fires the pull-down listener,
     * which loads the first page. No other call starts the initial load.
     */
    private void initData() {
        mAdapter = new MarketListAdapter(MarketNoticeActivity.this, mDataList);
        mListview.setAdapter(mAdapter);
        mListview.setRefreshing(true);
    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Resetting to 1 makes the success handler clear the old rows before adding the
                // fresh first page.
                pageNo = 1;
                selectMarketNoticeList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // 上拉加载下一页
                pageNo++;
                selectMarketNoticeList();
            }
        });
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // PullToRefreshListView puts its own header view at position 0, so a row's index in
            // mDataList is position - 1.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击发送数据给公告详情接口
                if (!TextUtils.isEmpty("" + mDataList.get(position - 1).ggid)) {
                    Log.e(TAG, mDataList.get(position - 1).ggid + "");
                    getMarketDetail(mDataList.get(position - 1).ggid);
                }
            }
        });
    }

    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("市场公告");
        mListview = (PullToRefreshListView) findViewById(R.id.monopoly_view_listview);
        //去掉点击高亮
        mListview.getRefreshableView().setSelector(new ColorDrawable(0));
        //去掉分隔线
        mListview.getRefreshableView().setDividerHeight(0);
        // BOTH enables the pull-down and pull-up gestures, which reach onPullDownToRefresh and
        // onPullUpToRefresh respectively.
        mListview.setMode(PullToRefreshBase.Mode.BOTH);
        emptyTips = (TextView) findViewById(R.id.empty_tips);
        findViewById(R.id.monopoly_view_dateview).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        headerBarLeftTv = null;
        headerBarTvTitle = null;
    }

    /**
     * Requests one page of ten notices for the current pageNo; for example, pageNo 3 builds
     * "busi/selectMarketNoticeList.do?pageNo=3&pageSize=10". Both callbacks post their work with
     * runOnUiThread because they update views and the adapter.
     */
    private void selectMarketNoticeList() {
        getMonopolyList request = new getMonopolyList(ICApplication.HTTPURL + "busi/selectMarketNoticeList.do?" + "pageNo=" + pageNo
                + "&pageSize=10");
        NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
            @Override
            public void success(final String responseString, final Response response, final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh indicator is stopped before parsing, so it ends whatever the
                        // reply contains.
                        mListview.onRefreshComplete();
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, responseString + "");
                        MarketNoticeBean listBean = new Gson().fromJson(responseString, MarketNoticeBean.class);
                        // Only the code "1000" counts as success. Any other code shows the
                        // server's message, or "请求失败" when the message is empty.
                        if (!TextUtils.isEmpty(listBean.code) && TextUtils.equals("1000", listBean.code)) {
                            if (listBean.data != null && listBean.data.size() > 0) {
                                emptyTips.setVisibility(View.GONE);
                                // A pull-down after three loaded pages of 10 rows leaves 10 rows,
                                // not 40, because page 1 clears the list first.
                                if (pageNo == 1) {
                                    mDataList.clear();
                                }
                                mDataList.addAll(listBean.data);
                                Log.e(TAG, mDataList.size() + "条");
                                //通知适配器，数据条目变化，可以动态刷新列表
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // An empty first page means there are no notices, so the
                                // empty-state text is shown. An empty later page keeps the loaded
                                // rows and only shows a toast.
                                if (pageNo == 1){
                                    emptyTips.setVisibility(View.VISIBLE);
                                }else {
                                    DialogUtil.showToast(MarketNoticeActivity.this, "暂无更多数据");
                                }
                            }
                        } else {
                            DialogUtil.showToast(MarketNoticeActivity.this, TextUtils.isEmpty(listBean.message) ? "请求失败" : listBean.message);
                        }
                    }
                });
            }

            @Override
            public void fail(final int code, final String message, final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListview.onRefreshComplete();
                        // Step back so the next pull-up requests the page that failed again.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(MarketNoticeActivity.this, code + "=" + message);
                    }
                });
            }
        });
    }

    /**
     * Shows a progress dialog that both callbacks dismiss, then requests the detail for one notice
     * by its ggid.
     */
    private void getMarketDetail(String ggid) {
        DialogUtil.getInstance().showProgressDialog(MarketNoticeActivity.this);
        getMonopolyList request = new getMonopolyList(ICApplication.HTTPURL + "busi/selectMarketNoticeDetail.do?" + "ggid=" + ggid);
        NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
            @Override
            public void success(final String responseString, final Response response, final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, responseString + "");
                        MarketDetailBean detailBean = new Gson().fromJson(responseString, MarketDetailBean.class);
                        // On success the detail is not rendered here. Its ggny, ggmc and fbrq
                        // fields are passed as the "url", "ggmc" and "dateTv" extras to
                        // MyWebviewActivity.
                        if (!TextUtils.isEmpty(detailBean.code) && TextUtils.equals("1000", detailBean.code)) {
                            //跳转h5页面
                            Intent intent = new Intent(MarketNoticeActivity.this, MyWebviewActivity.class);
                            intent.putExtra("isShowLocal", true);
                            intent.putExtra("isShowTop", true);
                            intent.putExtra("url", "" + detailBean.data.ggny);
                            intent.putExtra("ggmc", "" + detailBean.data.ggmc);
                            intent.putExtra("dateTv", "" + detailBean.data.fbrq);
                            intent.putExtra("title", "市场公告详情");
                            startActivity(intent);
                        } else {
                            DialogUtil.showToast(MarketNoticeActivity.this, "请求失败");
                        }
                    }
                });
            }

            @Override
            public void fail(final int code, final String message, final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(MarketNoticeActivity.this, code + "=" + message);
                    }
                });
            }
        });
    }
}
