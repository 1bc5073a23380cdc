/*
 * Shows a paged list of bidding notices for one seller inside a SignViewPager tab, fetched from
 * the selectNotice endpoint with noticeType 1, the seller as keyword and ten items per page.
 * initData resets to page 1 and fetches. A pull on the hosting scroll view calls
 * setReflushByScrollView, which requests the next page only when the last page was full. Responses
 * are parsed on the UI thread and appended to mDataList, then initListData rebuilds every row from
 * the whole list, including a distance from the app's stored location to coordinates in each
 * item's ckxxs text. The pager sits in a static field shared by all instances.
 */
package com.velnevik.icolleague2.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshScrollViewBanner;
import com.velnevik.bean.LngLat;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.bean.MonopolyListBean;
import com.velnevik.icolleague2.common.activity.MonopolyInfoActivity;
import com.velnevik.icolleague2.common.view.SignViewPager;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业招采信息  竞价公告
 *
 */
public class CpanyInfoJJGGFragment extends BaseFragment {

    public static String TAG = CpanyInfoJJGGFragment.class.getSimpleName();

    private LinearLayout mListView;
    /**
     * Read from the arguments in onCreate and URL-encoded into the keyWord query parameter.
     */
    private String seller = "";
    /**
     * Accumulates items across pages and is cleared only in initData, so each new page is appended
     * and the rows show every loaded page.
     */
    private List<MonopolyListBean.Item> mDataList = new ArrayList<>();
    private TextView emptyTips;
    /**
     * One-based page index. It is raised before a load-more request and lowered again when that
     * request fails, so the same page is asked for on the next pull.
     */
    private int pageNo = 1;
    /**
     * True only when the last response held at least 10 items, the page size: 10 items gives true,
     * 7 gives false.
     */
    private boolean hasMore = false;
    /**
     * Kept from the first pull so the response handlers can end its refreshing state; it stays
     * null until then, and the handlers check for that.
     */
    private PullToRefreshScrollViewBanner scrollView;
    private static SignViewPager pager;

    public static CpanyInfoJJGGFragment newInstance(SignViewPager signPager, String title, String seller) {
        CpanyInfoJJGGFragment fragment = new CpanyInfoJJGGFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("seller", seller);
        fragment.setArguments(args);
        // Because the field is static, the pager passed to the most recent newInstance call is the
        // one every instance uses.
        pager = signPager;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        seller = getArguments().getString("seller");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared pager is cleared only when the activity is finishing or being recreated for a
        // configuration change; any other fragment destroy leaves it for the remaining instances.
        if (getActivity() != null && (getActivity().isFinishing() || getActivity().isChangingConfigurations())) {
            pager = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_xhb_company_jjgg, container, false);
        // Hands the inflated root view to the pager as the view for position 1.
        if (pager != null) {
            pager.setObjectForPosition(mRootView, 1);
        }
        initView(mRootView);
        initListener();
        initData();
        return mRootView;
    }

    private void initData() {
        mDataList.clear();
        // The page is reset before fetching so the first request asks for page 1 and the list
        // starts empty.
        pageNo = 1;
        selectNotice();
    }

    private void initListener() {

    }

    private void initView(View mRootView) {
        mListView = (LinearLayout) mRootView.findViewById(R.id.company_jjgg_listView);
        emptyTips = (TextView) mRootView.findViewById(R.id.empty_tips_jjgg);

    }

    @Override
    public void setReflushByScrollView(PullToRefreshScrollViewBanner refreshView) {
        super.setReflushByScrollView(refreshView);
        scrollView = refreshView;
        // Load more: the page is raised first, and the success handler then appends the new items
        // to those already loaded.
        if (hasMore) {
            pageNo++;
            selectNotice();
        } else {
            // Nothing more to load, so the spinner is stopped at once and a toast is shown instead
            // of a request.
            refreshView.onRefreshComplete();
            DialogUtil.showToast(getActivity(), "暂无更多内容");

        }
    }

    @Override
    public void changeRefreshData() {
        showStyle = false;
        super.changeRefreshData();
    }

    /**
     * 招采信息发布  选择 公告
     */
    private void selectNotice() {
        // Example: seller "A B" on page 2 gives keyWord=A%20B&pageNo=2&pageSize=10 after the fixed
        // noticeType=1.
        getMonopolyList request = new getMonopolyList(ICApplication.HTTPURL + "busi/selectNotice.do" +
                "?noticeType=1" +
                "&keyWord=" + Uri.encode(seller) +
                "&pageNo=" + pageNo +
                "&pageSize=10");
        NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
            @Override
            public void success(final String string, Response response, Object... obj) {
                // If the fragment is no longer attached the response is dropped. Otherwise
                // handling is posted to the UI thread because it touches views.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, string + "");
                            if (null != scrollView)
                                scrollView.onRefreshComplete();
                            try {
                                JSONObject jsonObject = new JSONObject(string);
                                String code = jsonObject.getString("code");
                                // Only code "1000" is processed as data; any other code rolls the
                                // page back and shows a failure toast.
                                if (!TextUtils.isEmpty(code) && TextUtils.equals("1000", code)) {
                                    // The data field is read as a string and parsed again, so it
                                    // may arrive either as a nested object or as JSON-encoded
                                    // text; items sit in its array under key "1".
                                    JSONObject datajsonObject = new JSONObject(jsonObject.getString("data"));
                                    JSONArray mRemindJson = datajsonObject.getJSONArray("1");
                                    // Reset on every successful response so that only a full page
                                    // leaves load-more enabled.
                                    hasMore = false;
                                    if (mRemindJson.length() > 0) {
                                        for (int i = 0; i < mRemindJson.length(); i++) {

                                            Gson gson = new Gson();
                                            MonopolyListBean.Item listBean = gson.fromJson(mRemindJson.getString(i), MonopolyListBean.Item.class);
                                            mDataList.add(listBean);

                                        }
                                        if (mRemindJson.length() >= 10) {
                                            hasMore = true;
                                        }
                                    }
                                    Log.e(TAG, mDataList.size() + "条");
                                    // The empty hint depends on the whole accumulated list, not
                                    // just this page, so a short last page keeps the earlier rows
                                    // visible.
                                    emptyTips.setVisibility(View.GONE);
                                    if (mDataList.size() == 0) {
                                        emptyTips.setVisibility(View.VISIBLE);
                                    } else {
                                        //刷新
                                        initListData();
                                    }

                                } else {
                                    // Keeps pageNo on the last loaded page so the next pull
                                    // retries the same page.
                                    if (pageNo > 1) pageNo--;
                                    DialogUtil.showToast(getActivity(), "请求失败");
                                }

                            } catch (
                                    JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    });
                }

            }

            @Override
            public void fail(final int code, final String string, Object... obj) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != scrollView)
                                scrollView.onRefreshComplete();
                            // Same rollback as for a bad code; the toast reads code=message, e.g.
                            // "404=Not Found".
                            if (pageNo > 1) pageNo--;
                            DialogUtil.getInstance().cancelProgressDialog();
                            DialogUtil.showToast(getActivity(), code + "=" + string);
                        }
                    });
                }

            }
        });
    }

    /**
     * 加载数据
     */
    private void initListData() {
        // Every row is rebuilt from mDataList on each load, so views are removed first to avoid
        // showing earlier pages twice.
        if (mListView.getChildCount() > 0) {
            mListView.removeAllViews();
        }
        //设置经纬度--默认
        String Latitude = ICApplication.Latitude;
        String Longitude = ICApplication.Longitude;
        for (int i = 0; i < mDataList.size(); i++) {
            MonopolyListBean.Item item = mDataList.get(i);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_jjgg_list_item, null);
            mListView.addView(view);

            // The index is captured so the click handler reads the item from mDataList at click
            // time.
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty("" + mDataList.get(finalI).noticeId)) {
                        // Opens the notice detail with noticeId and wtid passed as string extras.
                        Intent intent = new Intent(getActivity(), MonopolyInfoActivity.class);
                        intent.putExtra("ggid", "" + mDataList.get(finalI).noticeId);
                        intent.putExtra("wtid", "" + mDataList.get(finalI).wtid);
                        startActivity(intent);
                    }
                }
            });


            TextView title = (TextView) view.findViewById(R.id.home_jjgg_listitem_pName);
            TextView juli = (TextView) view.findViewById(R.id.home_jjgg_listitem_junli);
            TextView dateTv = (TextView) view.findViewById(R.id.home_jjgg_listitem_date);
            TextView jjType = (TextView) view.findViewById(R.id.home_jjgg_listitem_jjtype);
            TextView jjState = (TextView) view.findViewById(R.id.home_jjgg_listitem_state);
            TextView selName = (TextView) view.findViewById(R.id.home_jjgg_listitem_selName);
            TextView pNumber = (TextView) view.findViewById(R.id.home_jjgg_listitem_ppNumber);

            title.setText(item.productName + "");

            //处理时间
            String dateStr = "";
            // A start value without "-" is first converted by DateUtil; the result is split on
            // space, "-" and ":". Example: "YYYY-MM-DD hh:mm:ss" becomes "MM月DD日 hh:mm-".
            if (!TextUtils.isEmpty(item.startDate)) {

                String starDate = item.startDate;
                if (!starDate.contains("-")) {
                    starDate = DateUtil.getXhbDateY_M_D_H_M_S(starDate);
                }
                String[] str = starDate.split(" ");
                String[] str1 = str[0].split("-");
                String[] str2 = str[1].split(":");
                dateStr = str1[1] + "月" + str1[2] + "日 " + str2[0] + ":" + str2[1] + "-";


            }
            if (!TextUtils.isEmpty(item.endDate)) {

                // Only hour and minute of the end are appended after the dash, giving e.g. "MM月DD日
                // hh:mm-hh:mm".
                String endDate = item.endDate;
                if (!endDate.contains("-")) {
                    endDate = DateUtil.getXhbDateY_M_D_H_M_S(endDate);
                }
                String[] str = endDate.split(" ");
                String[] str1 = str[1].split(":");
                dateStr = dateStr + str1[0] + ":" + str1[1];
            }

            dateTv.setText(dateStr);
            // The first entry of ppList supplies the bidding mode and status, and the row's count
            // shows how many entries ppList has.
            jjType.setText(item.ppList.get(0).biddingMode + "");
            String biddingStatus = item.ppList.get(0).biddingStatus;
            String ckxxs = "";
            if (!TextUtils.isEmpty(item.ckxxs)) {
                ckxxs = item.ckxxs;

            }
            //计算具体多少公里
            Log.e("经纬度", "Latitude==" + Latitude + "--Longitude=" + Longitude + "--" + ckxxs);
            // ckxxs holds "#"-separated records. The first record is split on commas, and fields 3
            // and 4 are read as longitude and latitude. An empty ckxxs splits into one empty
            // record and lands in the hidden branch below.
            String[] str = ckxxs.split("#");
            if (str.length > 0) {

                String[] adress = str[0].split(",");
                juli.setVisibility(View.VISIBLE);
                if (adress.length > 4) {
                    DecimalFormat df = new DecimalFormat("#0.0");
                    try {
                        // The distance result divided by 1000 is shown with one decimal and a Km
                        // suffix; with HALF_EVEN rounding, 12345.0 becomes 12.3Km.
                        juli.setText(df.format(DataUtil.calculateLineDistance(new LngLat(Double.parseDouble(Longitude), Double.parseDouble(Latitude)),
                                new LngLat(Double.parseDouble(adress[3]), Double.parseDouble(adress[4]))) / 1000.0) + "Km");
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        juli.setText("0.0km");
                        // INVISIBLE rather than GONE keeps the row layout's space for the distance
                        // field.
                        juli.setVisibility(View.INVISIBLE);
                    }
                } else {
                    juli.setText("0.0km");
                    juli.setVisibility(View.INVISIBLE);
                }

            } else {
                juli.setText("0.0km");
                juli.setVisibility(View.INVISIBLE);
            }

            // Status text colours: "待开始" is blue, "进行中" is red, and every other status is grey.
            switch (biddingStatus) {
                case "待开始":
                    jjState.setTextColor(Color.parseColor("#0066FF"));
                    break;
                case "进行中":
                    jjState.setTextColor(Color.parseColor("#FF3333"));
                    break;
                default:
                    jjState.setTextColor(Color.parseColor("#666666"));
                    break;
            }
            jjState.setText(item.ppList.get(0).biddingStatus);
            selName.setText(item.sellerName + "");
            pNumber.setText(item.ppList.size() + "");
        }
    }
}
