/*
 * Shows a detail screen for one seller, passed in by Intent extras, with three tabbed pages, a
 * follow toggle, and a search bar that becomes pinned at the top while scrolling. onCreate binds
 * views, wires listeners, adds status-bar spacers, then loads data; that order matters because
 * initData and the listeners use views that findViews looks up first. Fetching company info fills
 * the first tab, while the follow button calls add or delete endpoints depending on isAttenMj.
 * Every network callback switches back to the UI thread before touching views or closing the
 * shared progress dialog. Scroll position is compared against searchLayoutTop, measured once the
 * window gains focus.
 */
package com.velnevik.icolleague2.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ObservableScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollViewBanner;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.common.adapter.CompanyListAdapter;
import com.velnevik.icolleague2.common.view.PagerSlidingTabStrip1;
import com.velnevik.icolleague2.common.view.SignViewPager;
import com.velnevik.icolleague2.icinit.activity.LoginActivity;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.util.ICViewUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description : 详细信息
 */

public class CompanyInfoActivity extends BaseActivity {
    private ImageView back;

    private TextView attenBtn;
    private TextView sellerTv;

    /**
     * Log tag; also the prefix for the company-info response log.
     */
    private String TAG = CompanyInfoActivity.class.getSimpleName();
    /**
     * Identifier from the "hzhydm" extra, appended unencoded to both follow URLs and sent as a
     * tracking property.
     */
    private String hzhydm = "";
    /**
     * Seller name from the "seller" extra; used as the title, the adapter argument and the
     * URL-encoded companyName query value.
     */
    private String seller = "";//名字
    /**
     * Follow state: starts from the extra, flips only after a successful add or delete response,
     * and decides which endpoint the button calls.
     */
    private boolean isAttenMj;
    private CompanyListAdapter mHomeAdapter;
    private LinearLayout tableUnder1;
    private LinearLayout tableUnder2;
    private LinearLayout tableUnder3;

    private PagerSlidingTabStrip1 tabs;
    private SignViewPager viewPager;
    /**
     * Currently selected tab index; pull-up refresh goes to the adapter item at this index.
     */
    private int defuatIndex = 0;
    private PullToRefreshScrollViewBanner mScrollView;
    private ObservableScrollView scrollView;
    /**
     * Bottom edge of rlayout in pixels, set in onWindowFocusChanged; stays 0 until the window
     * first gains focus.
     */
    private int searchLayoutTop;
    private RelativeLayout search_edit;
    private LinearLayout search01;
    private LinearLayout search02;
    private LinearLayout rlayout;
    /**
     * Status bar height in pixels, or the raw value 20 when the system value is missing or small;
     * reused in the scroll threshold.
     */
    private int status_bar_height = 0;
    private LinearLayout mainTopLayout;
    private LinearLayout mainTopLayout1;

    /**
     * Order matters: findViews must run first, because initListener and initData use the views it
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monopoly_company_info_view);
        findViews();
        initListener();
        getStatusBarHeightSetView();
        initData();
        ICViewUtil.transparencyBar(CompanyInfoActivity.this);
        ICViewUtil.setStatusBarLightMode(CompanyInfoActivity.this);
    }

    /**
     * Adds one spacer view as tall as the status bar to each of the two top layouts, so their
     * content sits below the translucent bar. The first spacer is transparent and the second is
     * white.
     */
    public void getStatusBarHeightSetView() {
        mainTopLayout = findViewById(R.id.topLayout);
        mainTopLayout1 = findViewById(R.id.topLayout1);

        // getIdentifier returns 0 when the name is not found, so the check below keeps the field
        // at 0 in that case.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            status_bar_height = getResources().getDimensionPixelSize(resourceId);
        }
        TextView topView = new TextView(CompanyInfoActivity.this);
        LinearLayout.LayoutParams layoutParams = null;
        // Heights of 20 or less fall back to 20dp. For example, on a screen with density 3, a
        // reported 0 becomes a spacer of dip2px(20), about 60 px, while the field itself is stored
        // as 20. A reported 63 is used directly as 63 px.
        if (status_bar_height <= 20) {
            status_bar_height = 20;
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(CompanyInfoActivity.this, 20));
        } else {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, status_bar_height);
        }
        mainTopLayout.addView(topView);
        topView.setLayoutParams(layoutParams);
        topView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));


        // Same height rule as above. The field has already been clamped, so only the original
        // value above 20 leads to the else branch.
        TextView topView1 = new TextView(CompanyInfoActivity.this);
        LinearLayout.LayoutParams layoutParams1 = null;
        if (status_bar_height <= 20) {
            layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(CompanyInfoActivity.this, 20));
        } else {
            layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, status_bar_height);
        }
        mainTopLayout1.addView(topView1);
        topView1.setLayoutParams(layoutParams1);
        topView1.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
    }

    /**
     * Reads the Intent extras, sets the button and title, builds the pager, then requests company
     * info. The pager must exist first, because the info callback fills adapter item 0.
     */
    private void initData() {
        seller = getIntent().getStringExtra("seller");
        hzhydm = getIntent().getStringExtra("hzhydm");
        isAttenMj = getIntent().getBooleanExtra("isAttenMj", false);
        // Only the followed state changes the label. Otherwise the label keeps whatever the layout
        // gives it.
        if (isAttenMj) {
            attenBtn.setText("已关注");
        }
        // Concatenating with "" turns a missing extra into the text "null" instead of passing null
        // to setText.
        sellerTv.setText("" + seller);
        initViewPager();
        getCompanyInfo();
        // Sends an analytics event with the seller name and id. A JSON failure is only printed and
        // never stops the screen.
        try {
            JSONObject personObject = new JSONObject();
            personObject.put("店铺名称", seller);
            personObject.put("店铺id", hzhydm);
            ZhugeSDK.getInstance().track(getApplicationContext(), "店铺详情", personObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to tab selection: for tabs above 0 without login, it opens LoginActivity and
     * finishes, but the index and indicator updates below still run.
     */
    private void onPageChange(int position) {
        if (position > 0) {
            if (!ServerConfig.getInstance().ICLOGIN) {
                Intent Intent = new Intent(CompanyInfoActivity.this, LoginActivity.class);
                this.startActivity(Intent);
                finish();
            }
        }
        // Any position outside 0 to 2 is stored here but matches no case, so the refresh mode and
        // indicators stay as they are.
        defuatIndex = position;
        switch (position) {
            case 0:
                // The first tab has pull-to-refresh turned off. The other two allow pull from the
                // end, which drives the onPullUpToRefresh handler.
                mScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
                tableUnder1.setVisibility(View.VISIBLE);
                tableUnder2.setVisibility(View.INVISIBLE);
                tableUnder3.setVisibility(View.INVISIBLE);
                break;
            case 1:
                mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                tableUnder1.setVisibility(View.INVISIBLE);
                tableUnder2.setVisibility(View.VISIBLE);
                tableUnder3.setVisibility(View.INVISIBLE);
                break;
            case 2:
                mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                tableUnder1.setVisibility(View.INVISIBLE);
                tableUnder2.setVisibility(View.INVISIBLE);
                tableUnder3.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Wires back, follow, scroll-pinning and pull-up refresh. These need the views from findViews,
     * including scrollView taken from the refresh wrapper.
     */
    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without login, the user is sent to LoginActivity and this screen closes. Otherwise the
        // current isAttenMj picks delete or add, so repeated taps toggle only after each response
        // lands.
        attenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ServerConfig.getInstance().ICLOGIN) {
                    Intent Intent = new Intent(CompanyInfoActivity.this, LoginActivity.class);
                    startActivity(Intent);
                    finish();
                } else {
                    if (isAttenMj) {
                        delSellerSignUp();
                    } else {
                        addSellerSignUp();
                    }
                }
            }
        });

        // Moves the shared search_edit view between two containers: pinned (search01, with the
        // white top bar shown) or inline (search02).
        scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView,
                                        int x, int y, int oldx, int oldy) {
                Log.e("滑动距离", y + "==" + searchLayoutTop);
                // Example: with searchLayoutTop 600 and status bar height 63, the bar pins once y
                // reaches 537. While searchLayoutTop is still 0, the threshold is negative, so
                // even y = 0 pins.
                if (y >= (searchLayoutTop - status_bar_height)) {
                    // The parent check keeps each move to a single remove/add pair per threshold
                    // crossing, instead of one on every scroll event.
                    if (search_edit.getParent() != search01) {
                        search02.removeView(search_edit);
                        search01.addView(search_edit);
                        mainTopLayout1.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (search_edit.getParent() != search02) {

                        search01.removeView(search_edit);
                        search02.addView(search_edit);
                        mainTopLayout1.setVisibility(View.GONE);
                    }

                }
            }
        });
        // Only pull-up is handled. Pull-down is left empty, and the first tab disables refresh
        // entirely.
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Hands the refresh view to the item of the selected tab, so that page can load
                // more and end the refresh. The null check covers any pull before initViewPager
                // has run.
                if (mHomeAdapter != null) {
                    mHomeAdapter.getItem(defuatIndex).setReflushByScrollView(mScrollView);
                }
            }
        });
    }

    private void findViews() {
        mScrollView = findViewById(R.id.scroll_parent_new_layout);
        // The listeners attach to this inner scrollable view. The outer wrapper only controls the
        // pull-to-refresh mode.
        scrollView = (ObservableScrollView) mScrollView.getRefreshableView();
        // Starts with pull disabled to match tab 0, which onPageChange applies again on later tab
        // changes.
        mScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        back = (ImageView) findViewById(R.id.monopoly_info_back);
        attenBtn = findViewById(R.id.company_info_attention_btn);
        sellerTv = findViewById(R.id.company_info_seller);
        search01 = findViewById(R.id.search01);
        search02 = findViewById(R.id.search02);
        search_edit = findViewById(R.id.search_edit);
        rlayout = findViewById(R.id.rlayout);


        viewPager = (SignViewPager) findViewById(R.id.viewpager);
        tabs = (PagerSlidingTabStrip1) findViewById(R.id.gtja_morelist_tabs);
        tableUnder1 = (LinearLayout) findViewById(R.id.gtja_morelist_tabs_under1);
        tableUnder2 = (LinearLayout) findViewById(R.id.gtja_morelist_tabs_under2);
        tableUnder3 = (LinearLayout) findViewById(R.id.gtja_morelist_tabs_under3);
        tabs.setTextSize(DisplayUtil.dip2px(this, 16));
        tabs.setTextColor(ContextCompat.getColor(this, R.color.text_color_333333));
        tabs.setTabBackground(R.color.transparent);
        tabs.setSelectedTextColorResource(R.color.text_color_399BFC);
        // A limit of 3 covers all three tabs, so their pages stay alive while switching.
        viewPager.setOffscreenPageLimit(3);
    }

    //关注商家
    private void addSellerSignUp() {
        // The progress dialog is dismissed in both the success and the fail callbacks.
        DialogUtil.getInstance().showProgressDialog(this);
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/addSellerSignUp.do?hzhydm=" + hzhydm),
                new NetWorkCallback() {
                    @Override
                    public void success(final String responseString, Response response, Object... args) {
                        // Network callbacks may arrive off the main thread, so view updates and
                        // the dialog call are posted to the UI thread.
                        CompanyInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                Log.e(TAG, "" + responseString);
                                try {
                                    // The response must have a "code" string and a "data" string
                                    // holding a JSON object with "msg". If any of these is
                                    // missing, a JSONException is printed and no toast appears.
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    String code = jsonObject.getString("code");
                                    JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                                    String msg = jsonObject1.getString("msg");
                                    // The state and label change only when code equals "1000". Any
                                    // other code shows a generic failure toast and leaves
                                    // isAttenMj unchanged.
                                    if (!TextUtils.isEmpty(code) && TextUtils.equals("1000", code)) {
                                        attenBtn.setText("已关注");
                                        isAttenMj = true;
                                        DialogUtil.showToast(CompanyInfoActivity.this, "关注成功");
                                    } else {
                                        DialogUtil.showToast(CompanyInfoActivity.this, "请求失败");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void fail(final int code, final String message, Object... args) {
                        CompanyInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                // Shows the raw failure code and message, e.g. "500=error".
                                DialogUtil.showToast(CompanyInfoActivity.this, code + "=" + message);
                            }
                        });
                    }
                });
    }

    /**
     * 取消关注店铺
     */
    private void delSellerSignUp() {
        // Mirrors addSellerSignUp with the delete endpoint. The same response shape is required
        // and gives the reverse state change.
        DialogUtil.getInstance().showProgressDialog(this);
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/delSellerSignUp.do?hzhydm=" + hzhydm),
                new NetWorkCallback() {
                    @Override
                    public void success(final String responseString, Response response, Object... args) {
                        CompanyInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                Log.e(TAG, "" + responseString);
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    String code = jsonObject.getString("code");
                                    JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                                    String msg = jsonObject1.getString("msg");
                                    // Only code "1000" clears the followed state and restores the
                                    // label. Other codes keep isAttenMj true, so the next tap
                                    // tries the delete again.
                                    if (!TextUtils.isEmpty(code) && TextUtils.equals("1000", code)) {
                                        isAttenMj = false;
                                        attenBtn.setText("加关注");
                                        DialogUtil.showToast(CompanyInfoActivity.this, "取消关注成功");
                                    } else {
                                        DialogUtil.showToast(CompanyInfoActivity.this, "请求失败");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void fail(final int code, final String message, Object... args) {
                        CompanyInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                DialogUtil.showToast(CompanyInfoActivity.this, code + "=" + message);
                            }
                        });
                    }
                });
    }

    /**
     * Builds the three-tab adapter from the title list and links the tab strip to the pager. The
     * tab listener is registered on the strip, which receives the page callbacks once setViewPager
     * has linked it.
     */
    private void initViewPager() {
        List<String> list = new ArrayList<String>();
        list.add("企业概况");
        list.add("竞价公告");
        list.add("交易预告");
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The adapter also receives the pager, seller and hzhydm. getItem(index) is then used
        // elsewhere to push data into and refresh individual pages.
        mHomeAdapter = new CompanyListAdapter(fragmentManager, list, viewPager, seller, hzhydm);
        viewPager.setAdapter(mHomeAdapter);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // The pager is resized for the new page before the refresh mode and indicators are
                // switched.
                viewPager.resetHeight(arg0);
                onPageChange(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        tabs.setScanScroll(false);
        // Selecting item 0 on a new adapter may not fire onPageSelected, which is why findViews
        // sets the tab-0 refresh mode directly.
        viewPager.setCurrentItem(0);
    }

    /**
     * Requests company details by seller name and pushes the "content" string into the first tab.
     * A missing content key or unparsable JSON shows a "no shop info" toast.
     */
    private void getCompanyInfo() {
        DialogUtil.getInstance().showProgressDialog(this);
        // A null seller is sent as an empty companyName, and the name is URL-encoded so spaces and
        // non-ASCII characters survive in the query.
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "getCompanyInfo?companyName=" + Uri.encode(seller == null ? "" : seller)),
                new NetWorkCallback() {
                    @Override
                    public void success(final String responseString, Response response, Object... args) {
                        CompanyInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG + "getCompanyInfo", "" + responseString);
                                DialogUtil.getInstance().cancelProgressDialog();
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    // An empty "data" string skips everything silently, with no
                                    // toast. A missing "data" key throws and reaches the catch
                                    // below.
                                    if (!TextUtils.isEmpty(jsonObject.getString("data"))) {
                                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                                        // Data present but without "content" shows the seller name
                                        // followed by the no-info message.
                                        if (jsonObject1.has("content")) {
                                            if (mHomeAdapter != null) {
                                                mHomeAdapter.getItem(0).changeRefreshData(jsonObject1.getString("content"));
                                            }
                                        } else {
                                            DialogUtil.showToast(CompanyInfoActivity.this, seller + " 暂无店铺信息");
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Both parse errors and a missing "data" key end here, showing
                                    // the generic message without the seller name.
                                    DialogUtil.showToast(CompanyInfoActivity.this, "暂无店铺信息");
                                    e.printStackTrace();
                                }

                            }
                        });
                    }

                    @Override
                    public void fail(final int code, final String message, Object... args) {
                        CompanyInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                DialogUtil.showToast(CompanyInfoActivity.this, code + "=" + message);
                            }
                        });
                    }
                });
    }

    /**
     * Layout is complete by the time focus arrives, so rlayout's bottom is a real measured value
     * here and not 0.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Recomputed on every focus gain, so the pin threshold follows any layout change made
            // while the screen was away.
            searchLayoutTop = rlayout.getBottom();
        }
    }


}
