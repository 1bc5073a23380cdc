/*
 * Shows paginated items from the busi/selectSignUpByDate.do endpoint in a pull-to-refresh scroll
 * view, grouped under per-day headings. Pulling down resets to page one and pulling up asks for
 * the next page of ten. Both go through selectSignUpByDate, whose callback moves to the UI thread,
 * parses the reply and, on code 1000 with rows, appends them to mDataList. initListView then sorts
 * the accumulated rows, fenZuData buckets them into resultMap keyed by the part of kssjstr before
 * the first space, with mDateList keeping key order, and initViewData rebuilds every heading and
 * row view from scratch. changeRefreshData shows a loading text and puts the scroll view into its
 * refreshing state.
 */
package com.velnevik.icolleague2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.bean.NoticeTXListBean;
import com.velnevik.icolleague2.common.activity.MonopolyInfoActivity;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XhbNoticeFragment extends BaseFragment {

    private String TAG = XhbNoticeFragment.class.getSimpleName();
    private LinearLayout viewLayout;
    private PullToRefreshScrollView mScrollView;
    private TextView emptyTips;


    /**
     * Page index sent with each request, starting at 1. Pull-down resets it to 1, pull-up raises
     * it, and the failure paths lower it again when it is above 1.
     */
    private int pageNo = 1;
    /**
     * Rows of every page loaded since the last page-one reply that had rows, in arrival order
     * until initListView sorts them in place. It is cleared only when a page-one reply carries
     * rows.
     */
    private List<NoticeTXListBean.Data> mDataList = new ArrayList<>();
    /**
     * Distinct day keys in the order they first appear in the sorted mDataList. initViewData walks
     * this list because resultMap, a HashMap, has no defined iteration order.
     */
    private List<String> mDateList = new ArrayList<>();
    /**
     * Maps each day key to the rows that share it. It is rebuilt together with mDateList on every
     * fenZuData call.
     */
    private Map<String, List<NoticeTXListBean.Data>> resultMap = new HashMap<>();


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * initView must run before anything touches mScrollView. Requests are sent only from the
     * refresh listener registered there, so nothing loads until a refresh starts.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xhb_jjtxview, container, false);
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initData() {


    }

    private void initListener() {

    }

    private void initView(final View view) {


        viewLayout = (LinearLayout) view.findViewById(R.id.xhb_notice_jjtx_listview);

        mScrollView = (PullToRefreshScrollView) view.findViewById(R.id.xhb_notice_jjtx_scrollView);
        emptyTips = (TextView) view.findViewById(R.id.empty_tips);


        // BOTH enables pull-down and pull-up, which map to the two listener methods below: reload
        // from page one, or fetch the next page.
        mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase refreshView) {
                // With page one, the success handler clears mDataList before adding rows, so the
                // list is replaced rather than extended.
                pageNo = 1;
                selectSignUpByDate();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The page number is incremented before the request, so with pages 1 and 2 shown
                // the call sends pageNo=3. The failure paths step it back.
                pageNo++;
                selectSignUpByDate();
            }
        });
    }

    /**
     * 分页获取竞价提醒列表
     */
    private void selectSignUpByDate() {
        // The page goes into the query string and pageSize is fixed at 10, so page 3 ends the URL
        // in pageNo=3&pageSize=10. Both callbacks below guard against a detached fragment and post
        // their work to the UI thread before touching views.
        String url = ICApplication.HTTPURL + "busi/selectSignUpByDate.do?pageNo=" + pageNo + "&pageSize=" + 10;
        NetWork.getInstance().sendRequest(new getMonopolyList(url), new NetWorkCallback() {


            // Handles a reply by its code. 1000 shows or appends data. 1111 shows a loading text
            // and returns the scroll view to refreshing. 4003 and 2222 send a local broadcast plus
            // a toast. Any other code steps pageNo back and shows the message or a default text.
            @Override
            public void success(final String result, Response response, Object... obj) {
                // getActivity() is null once the fragment is detached, and the reply is then
                // dropped without touching any views.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The refresh indicator and progress dialog are stopped before
                            // parsing, so they end even when the JSON below throws.
                            mScrollView.onRefreshComplete();
                            DialogUtil.getInstance().cancelProgressDialog();
                            Log.e(TAG, "" + result);
                            try {
                                // getString throws JSONException when code, message or data is
                                // missing. The catch below only prints it, leaving the shown list
                                // as it was.
                                JSONObject jsonObject = new JSONObject(result);
                                String code = jsonObject.getString("code");
                                String message = jsonObject.getString("message");
                                if (!TextUtils.isEmpty(code) && TextUtils.equals(code, "1000")) {
                                    boolean isContunie = false;
                                    // The data array is parsed here only to test whether it is
                                    // empty. The rows themselves are read by Gson from the whole
                                    // reply further down.
                                    JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));

                                    if (jsonArray.length() > 0) {
                                        isContunie = true;
                                    }
                                    viewLayout.setVisibility(View.VISIBLE);
                                    emptyTips.setVisibility(View.GONE);
                                    // An empty array on page one swaps the list for the empty
                                    // text. On a later page the rows already shown stay, and only
                                    // a toast appears.
                                    if (!isContunie) {
                                        if (pageNo == 1) {
                                            viewLayout.setVisibility(View.GONE);
                                            emptyTips.setText("暂无数据");
                                            emptyTips.setVisibility(View.VISIBLE);
                                        } else {

                                            DialogUtil.showToast(getActivity(), "暂无更多数据");
                                        }
                                    } else {


                                        // Gson maps the full reply onto NoticeTXListBean, whose
                                        // data field holds this page's rows.
                                        NoticeTXListBean listBean = new Gson().fromJson(result, NoticeTXListBean.class);
                                        if (pageNo == 1) {
                                            mDataList.clear();
                                        }
                                        mDataList.addAll(listBean.data);
                                        Log.e(TAG, mDataList.size() + "条");
                                        emptyTips.setVisibility(View.GONE);
                                        // initListView redraws from all of mDataList, every loaded
                                        // page, not just the rows of this reply.
                                        if (null != listBean.data && listBean.data.size() != 0) {
                                            initListView();
                                        } else if (pageNo == 1) {
                                            emptyTips.setVisibility(View.VISIBLE);
                                        } else {
                                            DialogUtil.showToast(getActivity(), "暂无更多数据");
                                        }

                                    }
                                } else if (!TextUtils.isEmpty(code) && TextUtils.equals(code, "1111")) {
                                    // Code 1111 leaves pageNo unchanged and puts the scroll view
                                    // back into its refreshing state with a loading text.
                                    emptyTips.setText("正在加载中...");
                                    mScrollView.setRefreshing(true);
                                } else if ((!TextUtils.isEmpty(code) && TextUtils.equals(code, "4003")) || (!TextUtils.isEmpty(code) && TextUtils.equals(code, "2222"))) {
                                    // Codes 4003 and 2222 send the exitAllUnlessTologin action
                                    // through LocalBroadcastManager, so only receivers inside this
                                    // app process see it. pageNo is not changed on this path.
                                    Intent intent = new Intent();
                                    intent.setAction("exitAllUnlessTologin");
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                    DialogUtil.showToast(getActivity(), TextUtils.isEmpty(message) ? "请求失败" : message);
                                } else {
                                    // Other codes undo the pull-up increment, so a rejected page 3
                                    // leaves pageNo at 2 and the next pull-up asks for page 3
                                    // again.
                                    if (pageNo > 1) {
                                        pageNo--;
                                    }
                                    DialogUtil.showToast(getActivity(), TextUtils.isEmpty(message) ? "请求失败" : message);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            // Transport failures show the numeric code and message joined by an equals sign. For
            // example, code 404 with message Not Found shows 404=Not Found.
            @Override
            public void fail(final int code, final String message, Object... obj) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.onRefreshComplete();
                            // Step back so the next pull-up requests the page that failed again.
                            if (pageNo > 1) {
                                pageNo--;
                            }
                            DialogUtil.getInstance().cancelProgressDialog();
                            DialogUtil.showToast(getActivity(), code + "=" + message);
                        }
                    });
                }
            }
        });
    }

    /**
     * Clears old child views, sorts mDataList in place by the natural ordering of
     * NoticeTXListBean.Data, groups the rows, then inflates fresh views. Removing the old children
     * first keeps rows from earlier pages from appearing twice.
     */
    private void initListView() {
        if (viewLayout.getChildCount() > 0) {
            viewLayout.removeAllViews();
        }
        for (NoticeTXListBean.Data dataItem : mDataList) {
            Log.e(TAG + "排序之前", "" + dataItem.kssjstr);
        }
        Collections.sort(mDataList);
        for (NoticeTXListBean.Data dataItem : mDataList) {
            Log.e(TAG + "排序之后", "" + dataItem.kssjstr);
        }

        Log.e(TAG + "开始分组数据", "");
        // Grouping must follow the sort, because mDateList takes keys in the order rows are met.
        fenZuData();

        Log.e(TAG + "结束分组数据", "共" + mDateList.size() + "组");
        initViewData();
    }

    /**
     * Buckets rows by the text of kssjstr before its first space, so kssjstr must be non-null. For
     * sorted values "A 1", "A 2" and "B 1", this yields mDateList [A, B], with A mapped to two
     * rows and B to one. Rows keep their sorted order inside each bucket.
     */
    private void fenZuData() {
        mDateList.clear();
        resultMap.clear();
        for (int i = 0; i < mDataList.size(); i++) {
            NoticeTXListBean.Data dataItem = mDataList.get(i);
            // The key is recomputed by splitting on each use. A kssjstr with no space yields the
            // whole string as its key.
            if (resultMap.containsKey(dataItem.kssjstr.split(" ")[0])) {
                resultMap.get(dataItem.kssjstr.split(" ")[0]).add(dataItem);
            } else {
                List<NoticeTXListBean.Data> dataList = new ArrayList<>();
                dataList.add(dataItem);
                resultMap.put(dataItem.kssjstr.split(" ")[0], dataList);
                //为日期列表添加对应的日期
                mDateList.add(dataItem.kssjstr.split(" ")[0]);
            }
        }
    }

    /**
     * Adds one heading view per day key, followed by one row view per item of that day. All of
     * them go directly into viewLayout, so they scroll together.
     */
    private void initViewData() {
        for (final String title : mDateList) {

            // Inflating with a null parent leaves the root's layout attributes unapplied, so
            // addView gives the view viewLayout's default layout params.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_list_item_textview, null);
            viewLayout.addView(view);
            TextView titleTv = (TextView) view.findViewById(R.id.home_listitem_title);
            titleTv.setText(title);

            // fenZuData put every key in mDateList into resultMap, so this lookup returns a list
            // with at least one row.
            List<NoticeTXListBean.Data> dataList = resultMap.get(title);

            for (final NoticeTXListBean.Data bean : dataList) {
                View viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.home_notice_list_item, null);
                viewLayout.addView(viewItem);
                TextView pm = (TextView) viewItem.findViewById(R.id.home_notice_listitem_pm);
                TextView jjms = (TextView) viewItem.findViewById(R.id.home_notice_listitem_jjms);
                TextView ccbh = (TextView) viewItem.findViewById(R.id.home_notice_listitem_ccbh);
                TextView sj = (TextView) viewItem.findViewById(R.id.home_notice_listitem_date);
                TextView sjTv = (TextView) viewItem.findViewById(R.id.home_notice_listitem_date_tv);
                TextView seller = (TextView) viewItem.findViewById(R.id.home_notice_listitem_seller);
                TextView jjzt = (TextView) viewItem.findViewById(R.id.home_notice_listitem_jjzt);
                pm.setText(bean.pm + "");
                jjms.setText(bean.jjmsstr + "");
                ccbh.setText("场次编号：" + bean.id + "");
                // Shows the text between the first and second space of kssjstr. kssjstr therefore
                // needs at least one space, or the index 1 lookup throws.
                sj.setText(bean.kssjstr.split(" ")[1] + "");
                seller.setText(bean.hyqc + "");
                // This is the status text for jjzt values not matched below. Each row view is
                // freshly inflated, so colours set for one row never carry over to another.
                jjzt.setText("-");
                // Switching on a String needs jjzt to be non-null. Cases 2 and 3 colour only the
                // status text, cases 4 and 5 grey every text in the row, and cases 1 and 6 change
                // only the wording.
                switch (bean.jjzt) {
                    case "1":
                        jjzt.setText("待生成");
                        break;
                    case "2":
                        jjzt.setText("待开始");
                        jjzt.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_0066ff));

                        break;
                    case "3":
                        jjzt.setText("进行中");
                        jjzt.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_ff3333));
                        break;
                    case "4":
                        jjzt.setText("已结束");
                        pm.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_98999A));
                        jjms.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_98999A));
                        ccbh.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_98999A));
                        sj.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_98999A));
                        seller.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_98999A));
                        jjzt.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_98999A));
                        sjTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_98999A));
                        break;
                    case "5":
                        jjzt.setText("已成交");
                        pm.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_98999A));
                        jjms.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_98999A));
                        ccbh.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_98999A));
                        sj.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_98999A));
                        seller.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_98999A));
                        jjzt.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_98999A));
                        sjTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_98999A));
                        break;
                    case "6":
                        jjzt.setText("流标");
                        break;
                }


                // bean is final, so each row's listener keeps its own item.
                viewItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens MonopolyInfoActivity, passing bean.ggid under the ggid extra and
                        // bean.id under the wtid extra, both converted to strings.
                        if (!TextUtils.isEmpty(bean.ggid + "")) {
                            Intent intent = new Intent(getActivity(), MonopolyInfoActivity.class);

                            intent.putExtra("ggid", bean.ggid + "");
                            intent.putExtra("wtid", bean.id + "");
                            startActivity(intent);

                        }
                    }
                });


            }

        }
    }


    /**
     * Sets showStyle before calling the base implementation. It then shows the loading text, puts
     * the scroll view into its refreshing state and records a ZhugeSDK track event named 竞价提醒 for
     * the host activity.
     */
    @Override
    public void changeRefreshData() {
        showStyle = false;
        super.changeRefreshData();

        Log.e("XhbNoticeFragment", "竞价提醒页面刷新提示");
        emptyTips.setText("正在加载中...");
        mScrollView.setRefreshing(true);
        ZhugeSDK.getInstance().track(getActivity(), "竞价提醒");

    }


}
