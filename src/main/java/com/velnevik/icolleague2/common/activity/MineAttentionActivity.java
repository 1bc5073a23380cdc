/*
 * Shows the user's followed notices in two tabbed, pull-to-refresh lists, each filled page by page
 * from the same endpoint with a different lx value (1 for the first list, 0 for the second).
 * onCreate binds views, wires listeners, builds adapters over the two backing lists, then starts
 * both first-page requests under one progress dialog. Each list keeps its own page counter:
 * pull-down resets it to 1, pull-up adds one, and a network failure steps it back. Responses are
 * handled on the UI thread, where page 1 replaces a list's contents and later pages append to it.
 * Tapping a row opens a detail screen with that row's ggid.
 */
package com.velnevik.icolleague2.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.bean.CpanyInfoJJYGBean;
import com.velnevik.icolleague2.bean.MonopolyListBean;
import com.velnevik.icolleague2.common.adapter.JjggListAttAdapter;
import com.velnevik.icolleague2.common.adapter.JyygListAttAdapter;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.util.AttMenuPopuwindow;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineAttentionActivity extends BaseActivity {
    private String TAG = MineAttentionActivity.class.getSimpleName();
    /**
     * The two tab content panels; onPageChange keeps exactly one of them visible for tab 0 or 1.
     */
    private View        jjGgView;
    private View        jyygView;
    private LinearLayout    tableJjgg;
    private LinearLayout    tableJyyg;
    private TextView        tableJjggTv;
    private TextView        tableJyygTv;
    /**
     * Underline indicators under the tab labels, switched between VISIBLE and INVISIBLE so the tab
     * row keeps its layout.
     */
    private TextView        tableJjggLine;
    private TextView        tableJyygLine;

    private JjggListAttAdapter mAdapterJjgg; //经济公告列表适配器
    private JyygListAttAdapter mAdapterJyyg; //营业公告列表适配器
    private String keword        = "";
    private String intentKeyWord = "";

    //搜索筛选相关
    private int defuatIndex = -1;//当前所选搜索tab

    private PullToRefreshListView mListViewJjgg;        //经济公告列表视图
    /**
     * The adapters hold these same list instances, so the callbacks mutate them in place and only
     * need notifyDataSetChanged.
     */
    private List<MonopolyListBean.Item> mDataListJjgg = new ArrayList<MonopolyListBean.Item>(); //经济公告列表数据
    /**
     * One-based page number for the next request; it is also read inside the response callbacks to
     * choose between replacing and appending.
     */
    private int pageNoJjgg = 1;                        //请求数据页码

    private PullToRefreshListView mListViewJyyg;        //营业公告列表视图
    private List<CpanyInfoJJYGBean> mDataListJyyg = new ArrayList<CpanyInfoJJYGBean>(); //营业公告列表数据
    private int pageNoJyyg = 1;                        //请求数据页码

    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;

    private TextView emptyTipsJjgg;
    private TextView emptyTipsJyyg;

    private TextView mRightTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_attention);
        // Order matters: listeners and adapters need the views found first, and initData starts
        // requests whose callbacks use the adapters it creates.
        findViews();
        initListener();
        initData();
    }

    private void initData() {

        // Coordinates are read once from application-wide static fields and passed to the first
        // adapter; later changes to those fields do not reach it.
        String Latitude  = ICApplication.Latitude;
        String Longitude = ICApplication.Longitude;
        //搜索关键词

        keword = intentKeyWord;//关键词
        mAdapterJjgg = new JjggListAttAdapter(this, mDataListJjgg,Latitude,Longitude);
        mListViewJjgg.setAdapter(mAdapterJjgg);

        mAdapterJyyg = new JyygListAttAdapter(this, mDataListJyyg);
        mListViewJyyg.setAdapter(mAdapterJyyg);

        // Starts both lists' first page, since both page counters are still 1 here.
        searchValue();
    }

    /**
     * Switches the visible panel, label colours and underlines. The current index starts at -1, so
     * the first call from findViews always applies; tapping the active tab again does nothing. A
     * position other than 0 or 1 only records the index.
     */
    private void onPageChange(int position) {
        if (defuatIndex != position) {
            defuatIndex = position;
            switch (position) {
                case 0:
                    jjGgView.setVisibility(View.VISIBLE);
                    jyygView.setVisibility(View.GONE);
                    tableJjggTv.setTextColor(ContextCompat.getColor(this, R.color.text_color_399BFC));
                    tableJyygTv.setTextColor(ContextCompat.getColor(this, R.color.text_color_333333));
                    tableJjggLine.setVisibility(View.VISIBLE);
                    tableJyygLine.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    jjGgView.setVisibility(View.GONE);
                    jyygView.setVisibility(View.VISIBLE);
                    tableJjggTv.setTextColor(ContextCompat.getColor(this, R.color.text_color_333333));
                    tableJyygTv.setTextColor(ContextCompat.getColor(this, R.color.text_color_399BFC));
                    tableJjggLine.setVisibility(View.INVISIBLE);
                    tableJyygLine.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * 过滤条件变更, 启动搜索
     */
    private void searchValue() {
        // One dialog covers both requests. Every success and fail handler cancels it, so it closes
        // as soon as the first of the two responses arrives.
        DialogUtil.getInstance().showProgressDialog(this);
        selectNoticeJjgg();
        selectNoticeJyyg();
    }

    /**
     * 监听器初始化
     */
    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back button closes the screen.
                finish();
            }
        });

      mRightTv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Settings button in the header opens the popup menu.
            showMenu();
        }
      });

        tableJjgg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tab taps only switch panels; they do not reload either list.
                onPageChange(0);
            }
        });

        tableJyyg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onPageChange(1);
            }
        });

        // 经济公告列表item点击事件
        mListViewJjgg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is mapped to data index position - 1, so row 0 is treated as a
                // non-data row. The ggid is sent to the detail screen as a string.
                if (!TextUtils.isEmpty("" + mDataListJjgg.get(position - 1).ggid)) {
                    Log.e(TAG, "" + mDataListJjgg.get(position - 1).ggid);
                    Intent mIntent = new Intent(MineAttentionActivity.this, MonopolyInfoActivity.class);
                    mIntent.putExtra("ggid", "" + mDataListJjgg.get(position - 1).ggid);
                    startActivity(mIntent);
                }
            }
        });

        // 经济公告列表动态刷新监听
        mListViewJjgg.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 刷新
                pageNoJjgg = 1;
                // Pull-down sets the page to 1, so the success handler clears the list before
                // adding the fresh page.
                selectNoticeJjgg();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // 加载更多
                pageNoJjgg++;
                // Pull-up asks for the next page; for example, after pages 1 and 2 are loaded it
                // requests page 3, which is appended.
                selectNoticeJjgg();
            }
        });

        // 营业公告列表item点击事件
        mListViewJyyg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!TextUtils.isEmpty("" + mDataListJyyg.get(position - 1).ggid)) {
                    Log.e(TAG, "" + mDataListJyyg.get(position - 1).ggid);
                    // Same mapping as the first list, but opening the business detail screen.
                    Intent mIntent = new Intent(MineAttentionActivity.this, BusinessInfoActivity.class);
                    mIntent.putExtra("ggid", "" + mDataListJyyg.get(position - 1).ggid);
                    startActivity(mIntent);
                }
            }
        });

        // 营业公告列表动态刷新监听
        mListViewJyyg.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 刷新
                pageNoJyyg = 1;
                // Same reset-to-first-page behaviour as the first list, using this list's own
                // counter.
                selectNoticeJyyg();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // 加载更多
                pageNoJyyg++;
                // Next page for this list only; the first list's counter is untouched.
                selectNoticeJyyg();
            }
        });
    }

    /**
     * 初始化View
     */
    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
      mRightTv = (TextView) findViewById(R.id.header_bar_tv_more);
      // The header's right slot is reused as a settings button with an icon background.
      mRightTv.setBackgroundResource(R.drawable.topbar_btn_setting);
      mRightTv.setVisibility(View.VISIBLE);

        headerBarLeftTv.setVisibility(View.VISIBLE);
        // Back button label and screen title are set in code.
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("我的关注");

        tableJjgg = (LinearLayout) findViewById(R.id.search_tabs_jjgg);
        tableJyyg = (LinearLayout) findViewById(R.id.search_tabs_jyyg);

        tableJjggTv = (TextView) findViewById(R.id.search_tabs_jjgg_tv);
        tableJyygTv = (TextView) findViewById(R.id.search_tabs_jyyg_tv);

        tableJjggLine = (TextView) findViewById(R.id.search_tabs_jjgg_line);
        tableJyygLine = (TextView) findViewById(R.id.search_tabs_jyyg_line);

        jjGgView = findViewById(R.id.search_tabs_jjgg_view);
        jyygView = findViewById(R.id.search_tabs_jyyg_view);

        // 经济公告列表
        mListViewJjgg = (PullToRefreshListView) findViewById(R.id.company_jjgg_listView);
        // BOTH enables pull-down and pull-up, so both refresh callbacks below can fire.
        mListViewJjgg.setMode(PullToRefreshBase.Mode.BOTH);
        emptyTipsJjgg = (TextView) findViewById(R.id.empty_tips_jjgg);

        // 营业公告列表
        mListViewJyyg = (PullToRefreshListView) findViewById(R.id.company_jyyg_listView);
        mListViewJyyg.setMode(PullToRefreshBase.Mode.BOTH);
        emptyTipsJyyg = (TextView) findViewById(R.id.empty_tips_jyyg);

        //初始化Tabs
        onPageChange(0);
    }

    /**
     * 请求经济高公告列表数据
     */
    private void selectNoticeJjgg() {
        // With pageNoJjgg at 3 the request carries lx=1&pageNo=3&pageSize=10. The page number is
        // read when the URL is built, so counter changes made later do not affect a request
        // already sent.
        NetWork.getInstance()
            .sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/selectMySignUpPushed.do?" + "lx=" + 1 + "&pageNo=" + pageNoJjgg + "&pageSize=" + 10), new NetWorkCallback() {
                @Override
                public void success(final String responseString, Response response, Object... args) {
                    // Updates run via runOnUiThread so the list, tip and toast are touched on the
                    // main thread whatever thread delivers the callback.
                    MineAttentionActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            // Ends the pull indicator whether this was a pull or the initial load.
                            mListViewJjgg.onRefreshComplete();
                            DialogUtil.getInstance().cancelProgressDialog();
                            Log.e(TAG, "" + responseString);
                            MonopolyListBean listBean = null;
                            try {
                                listBean = new Gson().fromJson(responseString, MonopolyListBean.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            // An empty bean has no code, so the failure toast branch below handles
                            // it.
                            if (listBean == null) listBean = new MonopolyListBean();
                            // Only code "1000" takes the data path. Any other code, or a body that
                            // is empty or not JSON, leaves the list unchanged and shows the server
                            // message, or "请求失败" when the message is empty.
                            if (!TextUtils.isEmpty(listBean.code) && TextUtils.equals(listBean.code, "1000")) {
                                // Page 1 replaces the list; later pages append, so a refresh never
                                // leaves stale rows.
                                if (pageNoJjgg == 1) mDataListJjgg.clear();
                                if (listBean.data != null) mDataListJjgg.addAll(listBean.data);
                                Log.e(TAG, mDataListJjgg.size() + "条");
                                mAdapterJjgg.notifyDataSetChanged();
                                emptyTipsJjgg.setVisibility(View.GONE);
                                // The empty-state decision uses only this page's data. With zero
                                // items on page 1 the tip shows; with zero on page 3 the earlier
                                // rows stay and a toast says there is no more data.
                                if (listBean.data == null || listBean.data.size() == 0) {
                                    if (pageNoJjgg == 1) {
                                        emptyTipsJjgg.setVisibility(View.VISIBLE);
                                    } else {
                                        DialogUtil.showToast(MineAttentionActivity.this, "暂无更多数据");
                                    }
                                }
                            } else {
                                DialogUtil.showToast(MineAttentionActivity.this, TextUtils.isEmpty(listBean.message) ? "请求失败" : listBean.message);
                            }
                        }
                    });
                }

                @Override
                public void fail(final int code, final String message, Object...
                    args) {
                    MineAttentionActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            mListViewJjgg.onRefreshComplete();
                            // A failed pull-up is rolled back, for example from 3 to 2, so the
                            // next pull-up asks for 3 again; page 1 is never pushed below 1.
                            if (pageNoJjgg > 1) pageNoJjgg--;
                            // The toast shows the failure code and message joined by "=".
                            DialogUtil.showToast(MineAttentionActivity.this, "" + code + "=" + message);
                        }
                    });
                }
            });
    }

    /**
     * 请求营业高公告列表数据
     */
    private void selectNoticeJyyg() {
        // Same endpoint and page size as the first list, with lx=0 and this list's own page
        // counter.
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL +
            "busi/selectMySignUpPushed.do?"
            + "lx=" + 0 + "&pageNo=" + pageNoJyyg + "&pageSize=" + 10), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args) {
                MineAttentionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ends the pull indicator and closes the shared dialog before parsing, so
                        // both happen even if parsing throws.
                        mListViewJyyg.onRefreshComplete();
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, "" + responseString);
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // getString throws JSONException when "code" is absent, which ends in
                            // the catch branch.
                            String code = jsonObject.getString("code");
                            if (!TextUtils.isEmpty(code) && TextUtils.equals("1000", code)) {

                                // As in the first list, page 1 replaces the contents and later
                                // pages append.
                                if (pageNoJyyg == 1) mDataListJyyg.clear();

                                // A missing "code" or "data" key or a malformed body throws
                                // JSONException. That lands in the catch below, which shows
                                // "请求失败" and lets the adapter see a list already cleared.
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                                // Each array element is converted back to its JSON text and parsed
                                // into a bean one at a time; an empty array adds nothing.
                                if (jsonArray.length() > 0){
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        CpanyInfoJJYGBean listBean = new Gson().fromJson(jsonArray.getString(i), CpanyInfoJJYGBean.class);
                                        mDataListJyyg.add(listBean);
                                    }
                                }
                                Log.e(TAG, mDataListJyyg.size() + "条");
                                mAdapterJyyg.notifyDataSetChanged();
                                emptyTipsJyyg.setVisibility(View.GONE);
                                // Unlike the first list, the tip depends on the whole list: an
                                // empty page 1 shows it, while an empty later page leaves the tip
                                // hidden and shows no toast.
                                if (mDataListJyyg.size() == 0) emptyTipsJyyg.setVisibility(View.VISIBLE);
                            } else {
                                // Any code other than "1000" gives a fixed message; the server's
                                // message is not shown for this list.
                                DialogUtil.showToast(MineAttentionActivity.this, "请求失败");
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            // Refreshes the adapter because the list may already have been cleared
                            // before the exception.
                            mAdapterJyyg.notifyDataSetChanged();
                            DialogUtil.showToast(MineAttentionActivity.this, "请求失败");
                        }
                    }
                });
            }

            @Override
            public void fail(final int code, final String message, Object...
                args) {
                MineAttentionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        mListViewJyyg.onRefreshComplete();
                        // Same rollback as the first list: a failed page N, where N > 1, returns
                        // the counter to N - 1.
                        if (pageNoJyyg > 1) pageNoJyyg--;
                        DialogUtil.showToast(MineAttentionActivity.this, "" + code + "=" + message);
                    }
                });
            }
        });
    }

  private void showMenu(){
      // A new popup is built on each tap and anchored to the settings button.
      AttMenuPopuwindow popuwindow = new AttMenuPopuwindow (MineAttentionActivity.this);
      popuwindow.show(mRightTv);
  }

    @Override
    protected void onDestroy() {
        // After the base teardown, the references to the two header text views are cleared.
        super.onDestroy();
        headerBarLeftTv = null;
        headerBarTvTitle = null;
    }

}
