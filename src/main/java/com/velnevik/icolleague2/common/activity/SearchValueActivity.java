/*
 * Shows search results for one term in two switchable lists: bidding notices (noticeType=1) and
 * sale forecasts (noticeType=0), each with its own pull-up pager. onCreate binds views, wires
 * listeners, then initData reads the keyword, category fields and analytics event names from the
 * launching intent; if a keyword is present it sends both list requests at once. Each request
 * builds its URL from shared state: keword, isFenlei, the category fields, that list's event name
 * and its page number. Each callback works on the UI thread: it replaces or appends rows, toggles
 * the empty hint, sets the hasMore flag and reports the total count to the analytics SDK. A typed
 * search resets both pages to 1, leaves category mode and stores the term in the recent-search
 * list kept under HomeSearchActivity's name.
 */
package com.velnevik.icolleague2.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.bean.CpanyInfoJJYGBean;
import com.velnevik.icolleague2.bean.MonopolyListBean;
import com.velnevik.icolleague2.common.adapter.JjggListAdapter;
import com.velnevik.icolleague2.common.adapter.JyygListAdapter;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.util.ICViewUtil;
import com.velnevik.icolleague2.util.SharedPrefsStrListUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索详情界面
 */

public class SearchValueActivity extends BaseActivity {
    /**
     * Tag for the Log.e calls that print raw responses, list sizes and clicked ids.
     */
    private String TAG = SearchValueActivity.class.getSimpleName();
    private TextView headerBarLeftTv;//返回
    private TextView headerBarRightTv;//搜索
    private EditText searEt;//输入框
    private ImageView cleanIv;//清空输入内容
    private LinearLayout tableJjgg, tableJyyg;//切换表单
    private TextView tableJjggTv, tableJyygTv;//切换表单文字
    private TextView tableJjggLine, tableJyygLine;//切换表单下划线
    /**
     * Content containers of the two tabs; onPageChange shows exactly one of them.
     */
    private View jjGgView, jyygView;
    /**
     * The term currently searched. Typed text is compared with it, so searching the same text
     * again sends nothing. It also feeds the keyWord parameter, getSerchKey and the analytics
     * properties.
     */
    private String keword = "";//关键字搜索
    /**
     * Keyword received from the intent, kept so that searching it again is not added to the
     * recent-search list.
     */
    private String intentKeyWord = "";
    /**
     * Index of the visible tab. It starts at -1 so that the first onPageChange(0) from findViews
     * is not skipped as a repeat.
     */
    private int defuatIndex = -1;

    //竞价公告相关
    private PullToRefreshListView mListViewJjgg;
    private JjggListAdapter mAdapterJjgg;
    /**
     * Holds every loaded page of notices; the adapter shares this same list instance, so mutating
     * it and notifying the adapter updates the rows.
     */
    private List<MonopolyListBean.Item> mDataListJjgg = new ArrayList<MonopolyListBean.Item>();
    /**
     * One-based page of the next notice request. It grows on pull-up and steps back if that
     * request fails.
     */
    private int pageNoJjgg = 1;
    /**
     * True only when the last notice page came back with at least 10 rows, the page size sent in
     * the URL.
     */
    private boolean hasMoreJjgg = false;
    private TextView emptyTipsJjgg;

    //竞卖预告
    private PullToRefreshListView mListViewJyyg;
    private JyygListAdapter mAdapterJyyg;
    /**
     * Forecast rows, shared with mAdapterJyyg in the same way as the notice list.
     */
    private List<CpanyInfoJJYGBean> mDataListJyyg = new ArrayList<CpanyInfoJJYGBean>();
    private int pageNoJyyg = 1;
    /**
     * Same rule as hasMoreJjgg, for the forecast list.
     */
    private boolean hasMoreJyyg = false;
    private TextView emptyTipsJyyg;

    //埋点参数
    private String jjggEventName = "";
    private String jyygEventName = "";
    private String productName = "";
    private String secondCategory = "";
    private String firstCategory = "";
    /**
     * Category mode flag from the intent. While true, requests send a pzlx path built from the
     * category fields instead of a keyword; a typed search clears it.
     */
    private boolean isFenlei = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_info_view);
        // Views must be bound before initListener and initData, since both dereference the view
        // fields at once.
        findViews();
        initListener();
        initData();
        // Adds the spacer under the transparent status bar that the next two calls set up.
        getStatusBarHeightSetView();
        ICViewUtil.transparencyBar(this);
        ICViewUtil.setStatusBarLightMode(this);
    }
    /**
     * Adds a white spacer at the top of the screen as tall as the status bar, so the header is not
     * drawn beneath the transparent bar. The height comes from the system dimen status_bar_height
     * when it exists.
     */
    public void getStatusBarHeightSetView() {

        LinearLayout mainTopLayout = (LinearLayout) findViewById(R.id.topLayout);
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        TextView topView = new TextView(this);
        LinearLayout.LayoutParams layoutParams;
        // Heights of 20 px or less fall back to 20dp converted to pixels; this includes a missing
        // resource, which leaves result at 0. For example, a 63 px system value gives a 63 px
        // spacer, while a missing value gives dip2px(20).
        if (result <= 20) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dip2px(this, 20.0F));
        } else {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    result);
        }
        // addView appends the spacer after any children topLayout already has; the layout params
        // are applied right after.
        mainTopLayout.addView(topView);
        topView.setLayoutParams(layoutParams);
        topView.setBackgroundColor(ContextCompat.getColor(this, R.color.text_color_ffffff));
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // getStringExtra yields null for an absent extra, so keword may be null here; the isEmpty
        // check below covers that case.
        intentKeyWord = getIntent().getStringExtra("keword");
        isFenlei = getIntent().getBooleanExtra("isFenlei",false);
        jjggEventName = getIntent().getStringExtra("key1");
        jyygEventName = getIntent().getStringExtra("key2");
        productName = getIntent().getStringExtra("key3");
        secondCategory = getIntent().getStringExtra("key4");
        firstCategory = getIntent().getStringExtra("key5");
        //当前经纬度
        String Latitude = ICApplication.Latitude;
        String Longitude = ICApplication.Longitude;
        keword = intentKeyWord;
        // Both adapters wrap the list instances that the network callbacks later clear and fill.
        mAdapterJjgg = new JjggListAdapter(this, mDataListJjgg, Latitude, Longitude);
        mListViewJjgg.setAdapter(mAdapterJjgg);
        mAdapterJyyg = new JyygListAdapter(this, mDataListJyyg);
        mListViewJyyg.setAdapter(mAdapterJyyg);
        // Results load on entry only when a keyword was passed; in category mode a keyword is
        // still needed to trigger the first search.
        if (!TextUtils.isEmpty(keword)) {
            searEt.setText(keword);
            // Puts the cursor after the prefilled text.
            searEt.setSelection(keword.length());
            searchValue();
        }

    }

    /**
     * list切换点击事件
     *
     * @param position 点击标识
     */
    private void onPageChange(int position) {

        // Tapping the tab already shown does nothing. Both lists keep loading whichever tab is
        // visible.
        if (defuatIndex != position) {
            defuatIndex = position;
            switch (position) {
                case 0:
                    //竞价公告
                    jjGgView.setVisibility(View.VISIBLE);
                    jyygView.setVisibility(View.GONE);

                    tableJjggTv.setTextColor(ContextCompat.getColor(this, R.color.text_color_399BFC));
                    tableJyygTv.setTextColor(ContextCompat.getColor(this, R.color.text_color_333333));
                    tableJjggLine.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the hidden underline's space, so the tab row keeps its size
                    // when switching.
                    tableJyygLine.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    //竞卖预告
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
     * 开始搜索内容
     */
    private void searchValue() {
        // One progress dialog covers both requests, and each callback calls cancelProgressDialog
        // when it finishes.
        DialogUtil.getInstance().showProgressDialog(this);
        // The two requests run side by side and read the current keword and page numbers when
        // their URLs are built.
        selectNoticeJjgg();
        selectNoticeJyyg();
    }

    /**
     * 设置监听
     */
    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {//顶部左侧返回按钮
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The header search button and the keyboard search action run the same steps.
        headerBarRightTv.setOnClickListener(new View.OnClickListener() {//顶部右侧搜索按钮
            @Override
            public void onClick(View v) {

                // Empty input only shows a toast; no request is made.
                if (TextUtils.isEmpty(searEt.getText().toString())) {
                    DialogUtil.showToast(SearchValueActivity.this, "搜索关键字不能为空");
                } else {
                    // Text equal to the current keword is ignored, so no request and no history
                    // entry result.
                    if (!TextUtils.equals(keword, searEt.getText().toString())) {
                        keword = searEt.getText().toString();
                        // A term equal to the intent keyword is not stored in history; any other
                        // new term is.
                        if (!TextUtils.equals(intentKeyWord, keword)) {
                            insertLabels(keword);
                        }
                        SoftInputUtil.hideSoftInputMode(SearchValueActivity.this, searEt);
                        // Resetting both pages to 1 makes each callback clear old rows before
                        // adding results.
                        pageNoJjgg = 1;
                        pageNoJyyg = 1;
                        // These names differ from the keyword-search event names tested in the
                        // select methods, so later requests use the keyWord parameter instead of a
                        // getSerchKey path.
                        jjggEventName = "公告表单搜索";
                        jyygEventName = "预告表单搜索";
                        // Leaving category mode makes the next URLs use the typed keyword.
                        if(isFenlei){
                            isFenlei = false;
                        }
                        searchValue();
                    }
                }
            }
        });

        tableJjgg.setOnClickListener(new View.OnClickListener() {//竞价公告
            @Override
            public void onClick(View v) {
                onPageChange(0);
            }
        });

        tableJyyg.setOnClickListener(new View.OnClickListener() {//竞卖预告
            @Override
            public void onClick(View v) {
                onPageChange(1);
            }
        });

        searEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {//搜索输入框软键盘搜索
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search. Returning false leaves the
                // event unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searEt.getText().toString())) {
                        DialogUtil.showToast(SearchValueActivity.this, "搜索关键字不能为空");
                    } else {
                        if (!TextUtils.equals(keword, searEt.getText().toString())) {
                            keword = searEt.getText().toString();
                            if (!TextUtils.equals(intentKeyWord, keword)) {
                                insertLabels(keword);
                            }
                            SoftInputUtil.hideSoftInputMode(SearchValueActivity.this, searEt);
                            pageNoJjgg = 1;
                            pageNoJyyg = 1;
                            jjggEventName = "公告表单搜索";
                            jyygEventName = "预告表单搜索";
                            if(isFenlei){
                                isFenlei = false;
                            }
                            searchValue();
                        }
                    }
                }
                return false;
            }
        });

        searEt.addTextChangedListener(new TextWatcher() {//输入框内容变化监听
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the text length. It also reacts to the setText in
                // initData and to the clear button.
                if (searEt.getText().toString().length() > 0) {
                    cleanIv.setVisibility(View.VISIBLE);
                } else {
                    cleanIv.setVisibility(View.GONE);
                }
            }
        });

        cleanIv.setOnClickListener(new View.OnClickListener() {//清空输入内容
            @Override
            public void onClick(View v) {

                // Clearing the text leaves keword unchanged, so typing the same term again and
                // searching sends no request.
                searEt.setText("");
            }
        });


        //公告列表监听
        mListViewJjgg.setOnItemClickListener(new AdapterView.OnItemClickListener() {//列表item的时间监听
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of the data indexes, so row position 1 maps to
                // mDataListJjgg item 0.
                if (!TextUtils.isEmpty(mDataListJjgg.get(position - 1).noticeId + "")) {

                    Log.e(TAG, mDataListJjgg.get(position - 1).noticeId + "");

                    Intent intent = new Intent(SearchValueActivity.this, MonopolyInfoActivity.class);

                    // The notice id and wtid are passed to MonopolyInfoActivity as strings.
                    intent.putExtra("ggid", mDataListJjgg.get(position - 1).noticeId + "");
                    intent.putExtra("wtid", mDataListJjgg.get(position - 1).wtid + "");

                    startActivity(intent);
                }
            }
        });
        mListViewJjgg.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {//上拉加载 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A further page is requested only when the previous one was full. Otherwise the
                // pull indicator is released after 200 ms and a "no more data" toast appears.
                if (hasMoreJjgg) {
                    // The page is advanced before the request; the fail callback steps it back so
                    // the next pull retries the same page.
                    pageNoJjgg++;
                    DialogUtil.getInstance().showProgressDialog(SearchValueActivity.this);
                    selectNoticeJjgg();

                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mListViewJjgg.onRefreshComplete();
                        }
                    }, 200);
                    DialogUtil.showToast(SearchValueActivity.this, "暂无更多数据");
                }
            }
        });

//        预告列表监听
        mListViewJyyg.setOnItemClickListener(new AdapterView.OnItemClickListener() {//列表item的时间监听
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same one-row offset as the notice list: row position 1 is mDataListJyyg item 0.
                if (!TextUtils.isEmpty(mDataListJyyg.get(position - 1).ggid + "")) {

                    Log.e(TAG, mDataListJyyg.get(position - 1).ggid + "");

                    Intent intent = new Intent(SearchValueActivity.this, BusinessInfoActivity.class);

                    // Only the forecast's ggid is passed to BusinessInfoActivity.
                    intent.putExtra("ggid", mDataListJyyg.get(position - 1).ggid + "");

                    startActivity(intent);
                }
            }
        });
        mListViewJyyg.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {//上拉加载 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Same paging rule as the notice list, using the forecast flag and page counter.
                if (hasMoreJyyg) {
                    pageNoJyyg++;
                    DialogUtil.getInstance().showProgressDialog(SearchValueActivity.this);
                    selectNoticeJyyg();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mListViewJyyg.onRefreshComplete();
                        }
                    }, 200);
                    DialogUtil.showToast(SearchValueActivity.this, "暂无更多数据");
                }
            }
        });
    }

    /**
     * 绑定控件
     */
    private void findViews() {

        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarRightTv = (TextView) findViewById(R.id.header_bar_tv_search);
        searEt = (EditText) findViewById(R.id.search_et);
        cleanIv = (ImageView) findViewById(R.id.search_clear_iv);
        tableJjgg = (LinearLayout) findViewById(R.id.search_tabs_jjgg);
        tableJyyg = (LinearLayout) findViewById(R.id.search_tabs_jyyg);
        tableJjggTv = (TextView) findViewById(R.id.search_tabs_jjgg_tv);
        tableJyygTv = (TextView) findViewById(R.id.search_tabs_jyyg_tv);
        tableJjggLine = (TextView) findViewById(R.id.search_tabs_jjgg_line);
        tableJyygLine = (TextView) findViewById(R.id.search_tabs_jyyg_line);
        jjGgView = findViewById(R.id.search_tabs_jjgg_view);
        jyygView = findViewById(R.id.search_tabs_jyyg_view);

        mListViewJjgg = (PullToRefreshListView) findViewById(R.id.company_jjgg_listView);
        //设置上拉加载更多
        mListViewJjgg.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        emptyTipsJjgg = (TextView) this.findViewById(R.id.empty_tips_jjgg);

        mListViewJyyg = (PullToRefreshListView) findViewById(R.id.company_jyyg_listView);
        //设置上拉加载更多
        mListViewJyyg.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        emptyTipsJyyg = (TextView) this.findViewById(R.id.empty_tips_jyyg);

        // Shows the notice tab first; this works because defuatIndex starts at -1.
        onPageChange(0);
    }


    /**
     * 关键字搜索竞价公告
     */
    private void selectNoticeJjgg() {

        // Default URL: the keyword is URL-encoded, and pageSize 10 matches the "at least 10 rows"
        // test that sets hasMoreJjgg.
        String value = "busi/selectNotice.do?noticeType=1&keyWord=" + encodeKeyword(keword)
                + "&pageNo=" + pageNoJjgg + "&pageSize=10";


        // Category mode sends pzlx as firstCategory/secondCategory/productName instead of a
        // keyword. When productName equals secondCategory (empty or null counts as ""), the last
        // level is dropped: firstCategory "A", secondCategory "B", productName "B" gives "A/B".
        if (isFenlei) {
            String key = firstCategory + "/" + secondCategory + "/" + productName;
            if ((TextUtils.isEmpty(productName) ? "" : productName).equals((TextUtils.isEmpty(secondCategory) ? "" : secondCategory))) {
                key = firstCategory + "/" + secondCategory;
                // The pzlx path is appended as is, without going through encodeKeyword.
                value = "busi/selectNotice.do?noticeType=1&pzlx=" + key
                        + "&pageNo=" + pageNoJjgg + "&pageSize=10";
            } else {
                value = "busi/selectNotice.do?noticeType=1&pzlx=" + key
                        + "&pageNo=" + pageNoJjgg + "&pageSize=10";
            }
        }else{
            // Only the event name "公告关键词搜索" switches to the fixed category lookup. A search typed
            // on this screen overwrites jjggEventName, so it falls back to keyWord.
            if (jjggEventName.equals("公告关键词搜索")) {
                // getSerchKey maps the keyword to a fixed category path; a keyword outside its
                // cases gives an empty pzlx.
                value = "busi/selectNotice.do?noticeType=1&pzlx=" + getSerchKey()
                        + "&pageNo=" + pageNoJjgg + "&pageSize=10";
            }
        }

        // Both callbacks move to the UI thread with runOnUiThread before touching views, the data
        // list or the paging fields.
        NetWork.getInstance().sendRequest(
                new getMonopolyList(ICApplication.HTTPURL + value),
                new NetWorkCallback() {
                    @Override
                    public void success(final String responseString, Response response, Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, responseString + "");
                                if (mListViewJjgg != null) {
                                    // Releases the pull-up indicator whether this was a first page
                                    // or a later one.
                                    mListViewJjgg.onRefreshComplete();
                                }
                                DialogUtil.getInstance().cancelProgressDialog();
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    String code = jsonObject.getString("code");
                                    // Only code "1000" counts as success; any other code shows a
                                    // failure toast and leaves the list as it was.
                                    if (!TextUtils.isEmpty(code) && TextUtils.equals("1000", code)) {


                                        // The flag is reset before parsing, so an empty or short
                                        // page leaves it false.
                                        hasMoreJjgg = false;
                                        // A first page replaces the rows and later pages append.
                                        // For example, 10 rows on page 1 and then 4 rows on page 2
                                        // give 14 rows, with hasMoreJjgg false after page 2.
                                        if (pageNoJjgg == 1) {
                                            mDataListJjgg.clear();//清除之前的数据
                                        }
                                        // The data field is read as a string and parsed again; the
                                        // notice rows sit in its array under key "1", matching
                                        // noticeType=1.
                                        JSONArray jsonArray = new JSONObject(jsonObject.getString("data")).getJSONArray("1");

                                        if (jsonArray.length() > 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                Gson gson = new Gson();
                                                MonopolyListBean.Item listBean = gson.fromJson(jsonArray.getString(i), MonopolyListBean.Item.class);
                                                mDataListJjgg.add(listBean);//添加新获取的数据
                                            }
                                            // A full page of 10 rows is taken to mean more may
                                            // follow.
                                            if (jsonArray.length() >= 10) {
                                                //说明还有数据可以加载
                                                hasMoreJjgg = true;
                                            }
                                        }
                                        Log.e(TAG, mDataListJjgg.size() + "条");
                                        // With no rows at all, the list is hidden and the empty
                                        // hint shown instead.
                                        if (mDataListJjgg.size() == 0) {
                                            emptyTipsJjgg.setVisibility(View.VISIBLE);
                                            mListViewJjgg.setVisibility(View.GONE);
                                        } else {
                                            mAdapterJjgg.notifyDataSetChanged();
                                            if (mDataListJjgg.size() == 0) {
                                                emptyTipsJjgg.setVisibility(View.VISIBLE);
                                                mListViewJjgg.setVisibility(View.GONE);
                                            } else {
                                                emptyTipsJjgg.setVisibility(View.GONE);
                                                mListViewJjgg.setVisibility(View.VISIBLE);
                                            }
                                        }


                                        // A missing totalRecords throws into the outer catch,
                                        // which skips the analytics event; the rows were already
                                        // updated by then.
                                        String totalRecords = new JSONObject(jsonObject.getString("data")).getString("totalRecords");
                                        try {
                                            // Analytics properties: the three category fields in
                                            // category mode, otherwise the keyword, plus the
                                            // server's total count in both cases.
                                            JSONObject personObject = new JSONObject();
                                            if(isFenlei){
                                                personObject.put("产品名称", productName);
                                                personObject.put("二级分类", secondCategory);
                                                personObject.put("一级分类", firstCategory);
                                            } else {
                                                personObject.put("关键词", keword);
                                            }
                                            personObject.put("搜索条数", totalRecords);
                                            // The event name is jjggEventName, taken from the
                                            // intent or set by a typed search.
                                            ZhugeSDK.getInstance().track(getApplicationContext(), jjggEventName, personObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        DialogUtil.showToast(SearchValueActivity.this, "请求失败");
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
                                if (mListViewJjgg != null) {
                                    mListViewJjgg.onRefreshComplete();
                                }
                                DialogUtil.getInstance().cancelProgressDialog();
                                // A failed later page rolls the counter back so the next pull-up
                                // asks for that page again; page 1 stays at 1.
                                if (pageNoJjgg > 1) {
                                    pageNoJjgg--;
                                }
                                // The toast shows the failure as code=message.
                                DialogUtil.showToast(SearchValueActivity.this, code + "=" + message);
                            }
                        });

                    }

                });

    }

    /**
     * 关键字搜索竞卖预告
     */
    private void selectNoticeJyyg() {
        // Forecast counterpart of selectNoticeJjgg: noticeType=0, its own page counter and flag,
        // and the same pageSize of 10.
        String value = "busi/selectNotice.do?noticeType=0&keyWord=" + encodeKeyword(keword)
                + "&pageNo=" + pageNoJyyg + "&pageSize=10";


        if (isFenlei) {
            String key = firstCategory + "/" + secondCategory + "/" + productName;
            // Builds pzlx the same way as in selectNoticeJjgg, with noticeType=0.
            if ((TextUtils.isEmpty(productName) ? "" : productName).equals((TextUtils.isEmpty(secondCategory) ? "" : secondCategory))) {
                key = firstCategory + "/" + secondCategory;
                value = "busi/selectNotice.do?noticeType=0&pzlx=" + key
                        + "&pageNo=" + pageNoJyyg + "&pageSize=10";
            } else {
                value = "busi/selectNotice.do?noticeType=0&pzlx=" + key
                        + "&pageNo=" + pageNoJyyg + "&pageSize=10";
            }
        } else {
            // Only the event name "预告关键词搜索" switches to the fixed category lookup. A search typed
            // on this screen overwrites jyygEventName.
            if (jyygEventName.equals("预告关键词搜索")) {
                // Same fixed category lookup through getSerchKey, for forecasts.
                value = "busi/selectNotice.do?noticeType=0&pzlx=" + getSerchKey()
                        + "&pageNo=" + pageNoJyyg + "&pageSize=10";
            }
        }

        NetWork.getInstance().sendRequest(
                new getMonopolyList(ICApplication.HTTPURL + value),
                new NetWorkCallback() {
                    @Override
                    public void success(final String responseString, Response response, Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, responseString + "");
                                if (mListViewJyyg != null) {
                                    mListViewJyyg.onRefreshComplete();
                                }
                                // Releases the indicator and dialog before parsing, so a parse
                                // error still leaves the screen usable.
                                DialogUtil.getInstance().cancelProgressDialog();
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    String code = jsonObject.getString("code");
                                    if (!TextUtils.isEmpty(code) && TextUtils.equals("1000", code)) {

                                        hasMoreJyyg = false;
                                        // Page 1 replaces the forecast rows; later pages append.
                                        if (pageNoJyyg == 1) {
                                            mDataListJyyg.clear();//清除之前的数据
                                        }

                                        // Forecast rows sit in the data array under key "0",
                                        // matching noticeType=0.
                                        JSONArray jsonArray = new JSONObject(jsonObject.getString("data")).getJSONArray("0");

                                        if (jsonArray.length() > 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                Gson gson = new Gson();
                                                CpanyInfoJJYGBean listBean = gson.fromJson(jsonArray.getString(i), CpanyInfoJJYGBean.class);
                                                mDataListJyyg.add(listBean);//添加新获取的数据
                                            }
                                            // A full page of 10 forecast rows means more may
                                            // follow.
                                            if (jsonArray.length() >= 10) {
                                                //说明还有数据可以加载
                                                hasMoreJyyg = true;
                                            }
                                        }
                                        Log.e(TAG, mDataListJyyg.size() + "条");
                                        // Shows the empty hint when no forecast rows exist.
                                        if (mDataListJyyg.size() == 0) {
                                            emptyTipsJyyg.setVisibility(View.VISIBLE);
                                            mListViewJyyg.setVisibility(View.GONE);
                                        } else {
                                            mAdapterJyyg.notifyDataSetChanged();
                                            if (mDataListJyyg.size() == 0) {
                                                emptyTipsJyyg.setVisibility(View.VISIBLE);
                                                mListViewJyyg.setVisibility(View.GONE);
                                            } else {
                                                emptyTipsJyyg.setVisibility(View.GONE);
                                                mListViewJyyg.setVisibility(View.VISIBLE);
                                            }
                                        }


                                        // As with notices, a missing totalRecords skips only the
                                        // analytics event.
                                        String totalRecords = new JSONObject(jsonObject.getString("data")).getString("totalRecords");
                                        try {
                                            JSONObject personObject = new JSONObject();
                                            if(isFenlei){
                                                personObject.put("产品名称", productName);
                                                personObject.put("二级分类", secondCategory);
                                                personObject.put("一级分类", firstCategory);
                                            }else {
                                                personObject.put("关键词", keword);
                                            }

                                            personObject.put("搜索条数", totalRecords);
                                            // The event name is jyygEventName, taken from the
                                            // intent or set by a typed search.
                                            ZhugeSDK.getInstance().track(getApplicationContext(), jyygEventName, personObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        DialogUtil.showToast(SearchValueActivity.this, "请求失败");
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
                                if (mListViewJyyg != null) {
                                    mListViewJyyg.onRefreshComplete();
                                }
                                DialogUtil.getInstance().cancelProgressDialog();
                                // Steps the forecast page back after a failed later page so it can
                                // be retried.
                                if (pageNoJyyg > 1) {
                                    pageNoJyyg--;
                                }
                                DialogUtil.showToast(SearchValueActivity.this, code + "=" + message);
                            }
                        });

                    }

                });

    }


    /**
     * Saves a term to the recent-search list in SharedPreferences, keyed by HomeSearchActivity's
     * simple name, presumably so that screen shows the same history. A term already in the list
     * moves to the front; a new term is put first. For example, ["钢","铝"] plus "铝" gives
     * ["铝","钢"].
     */
    private void insertLabels(String str) {
        SharedPrefsStrListUtil dataSave = new SharedPrefsStrListUtil(this);
        List<String> label = dataSave.getDataList(HomeSearchActivity.class.getSimpleName());
        // When the stored list already holds 20 or more entries, nothing is changed or saved.
        if (label.size() < 20) {
            if (label.size() != 0) {//list中有数据
                boolean isContinue = true;
                for (String bean : label) {//遍历list
                    if (TextUtils.equals(bean, str)) {
                        // The loop breaks right after remove, so it does not keep iterating over
                        // the changed list.
                        label.remove(bean);
                        label.add(0, str);
                        isContinue = false;
                        break;
                    }
                }
                if (isContinue) {
                    label.add(0, str);
                }
            } else {
                // With an empty list, add(str) and add(0, str) give the same one-entry result.
                label.add(str);
            }

            // The whole list is written back under the same key it was read from.
            dataSave.setDataList(HomeSearchActivity.class.getSimpleName(), label);
        }
    }

    /**
     * Maps a fixed set of product keywords to category paths for the pzlx parameter. For example,
     * "热轧尾卷" gives the three-level path under "钢材废次材", while "废铝压块" maps to itself. Any other
     * keyword returns "".
     */
    private String getSerchKey() {
        String key = "";
        switch (keword) {
            case "酸洗废次材":
                key = "钢材废次材/酸洗废次材";
                break;
            case "冷轧废次材":
                key = "钢材废次材/冷轧废次材";
                break;
            case "热轧尾卷":
                key = "钢材废次材/热轧废次材/热轧尾卷";
                break;
            case "热镀锌废次材":
                key = "钢材废次材/热镀锌废次材";
                break;
            case "管切头":
                key = "钢材废次材/钢管废次材/管切头";
                break;
            case "废铝压块":
                key = "废铝压块";
                break;
            case "电气设备":
                key = "闲废设备/电气设备";
                break;
        }
        return key;
    }

    /**
     * URL-encodes the keyword as UTF-8, so each Chinese character becomes percent-escaped bytes
     * and a space becomes "+". If the encoding is refused, the raw text is returned instead.
     */
    private String encodeKeyword(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
