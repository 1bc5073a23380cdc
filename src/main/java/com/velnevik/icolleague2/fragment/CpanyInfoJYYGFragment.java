/*
 * Shows a paged list of notices for one seller inside a pager tab and lets each row open a detail
 * screen. The seller comes from the fragment arguments, and onCreateView builds the view and at
 * once requests the current page from busi/selectNotice.do with the seller as keyword. Each
 * successful response is handled on the UI thread: it appends its items to mDataList, which keeps
 * every loaded page, and then redraws all rows from that list. A pull on the shared scroll view
 * calls setReflushByScrollView, which asks for the next page only while hasMore is set. pageNo,
 * hasMore and scrollView are shared between that pull and the network callbacks.
 */
package com.velnevik.icolleague2.fragment;

import android.content.Intent;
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
import com.velnevik.icolleague2.bean.CpanyInfoJJYGBean;
import com.velnevik.icolleague2.common.activity.BusinessInfoActivity;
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

public class CpanyInfoJYYGFragment extends BaseFragment {
    public static String TAG = CpanyInfoJYYGFragment.class.getSimpleName();
    private LinearLayout mListView;
    private String seller = "";
    private TextView emptyTips;
    /**
     * Collects beans from every loaded page and is never cleared in this class, so each page adds
     * to the earlier ones and initListData redraws them all.
     */
    private List<CpanyInfoJJYGBean> mDataList = new ArrayList<>();
    /**
     * Page index sent as pageNo, starting at 1. It is raised before a next-page request and
     * lowered back when that request fails, never below 1.
     */
    private int pageNo = 1;
    private PullToRefreshScrollViewBanner scrollView;
    /**
     * True only when the last successful response returned at least 10 items, the same number as
     * pageSize=10 in the request. It gates further paging.
     */
    private boolean hasMore = false;
    private SignViewPager pager;

    /**
     * Title and seller go into the arguments bundle; onCreate reads seller back, and title is not
     * read in this class.
     */
    public static CpanyInfoJYYGFragment newInstance(SignViewPager pager, String title, String seller) {
        CpanyInfoJYYGFragment fragment = new CpanyInfoJYYGFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("seller", seller);
        fragment.setArguments(args);
        // pager is held by this instance only.
        fragment.pager = pager;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        seller = getArguments().getString("seller");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_xhb_company_jyyg, container,false);
        if (pager != null) {
            // Registers this page's root view with the pager under position 2.
            pager.setObjectForPosition(view, 2);
        }
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initData() {
        selectNotice();
    }

    private void initListener() {
    }

    private void initView(View view) {
        mListView = (LinearLayout) view.findViewById(R.id.company_jyyg_listView);
        emptyTips = (TextView) view.findViewById(R.id.empty_tips_jyyg);
    }


    /**
     * Called on a pull of the shared scroll view; the reference is kept so the network callbacks
     * can end its refresh animation. Example: after a page of 10 items hasMore is true, so pageNo
     * goes from 1 to 2 and page 2 is fetched; after a page of 7 the refresh ends at once with a
     * no-more-content toast.
     */
    @Override
    public void setReflushByScrollView(PullToRefreshScrollViewBanner scrollView) {
        super.setReflushByScrollView(scrollView);
        this.scrollView = scrollView;
        if (hasMore) {
            pageNo++;
            selectNotice();
        } else {
            scrollView.onRefreshComplete();
            DialogUtil.showToast(getActivity(), "暂无更多内容");
        }
    }

    @Override
    public void changeRefreshData() {
        showStyle = false;
        super.changeRefreshData();
    }

    private void selectNotice() {
        // The seller is URI-encoded as the keyword. pageSize is fixed at 10, and the hasMore test
        // below must use the same number.
        String url = ICApplication.HTTPURL + "busi/selectNotice.do?noticeType=0" + "&keyWord=" + Uri.encode(seller) + "&pageNo=" + pageNo + "&pageSize=10";
        getMonopolyList companyRaceRequest = new getMonopolyList(url);
        NetWork.getInstance().sendRequest(companyRaceRequest, new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args) {
                // The response may arrive after the fragment has left its activity; then
                // getActivity() is null and the response is dropped. The body runs on the UI
                // thread because it touches views.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "" + responseString);
                            if (scrollView != null) {
                                scrollView.onRefreshComplete();
                            }
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(responseString);
                                String code = jsonObject.getString("code");
                                // Only code 1000 counts as success. The data field is read as a
                                // string and parsed again, and the item array sits under the key
                                // "0".
                                if (!TextUtils.isEmpty(code) && TextUtils.equals("1000", code)) {
                                    String data = jsonObject.getString("data");
                                    JSONObject jsonObject1 = new JSONObject(data);
                                    JSONArray jsonArray = jsonObject1.getJSONArray("0");
                                    // Reset before counting, so an empty or short page stops
                                    // further paging.
                                    hasMore = false;
                                    if (jsonArray.length() > 0) {
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            CpanyInfoJJYGBean listBean = new Gson().fromJson(jsonArray.getString(j), CpanyInfoJJYGBean.class);
                                            mDataList.add(listBean);
                                        }
                                        // a full page means there may be another one
                                        if (jsonArray.length() >= 10) {
                                            hasMore = true;
                                        }
                                    }
                                    Log.e(TAG, mDataList.size() + "条");
                                    // Hidden first and shown again only if no page so far has
                                    // produced any item; otherwise all rows are redrawn.
                                    emptyTips.setVisibility(View.GONE);
                                    if (mDataList.size() == 0) {
                                        emptyTips.setVisibility(View.VISIBLE);
                                    } else {
                                        initListData();
                                    }
                                } else {
                                    // A code other than 1000 undoes the increment made in
                                    // setReflushByScrollView, so the next pull asks for the same
                                    // page again.
                                    if (pageNo > 1) pageNo--;
                                    DialogUtil.showToast(getActivity(), "请求失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void fail(final int code, final String message, Object... args) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (scrollView != null) {
                                scrollView.onRefreshComplete();
                            }
                            // Same page rollback as for a code other than 1000. The toast shows
                            // the transport code and the message joined by "=".
                            if (pageNo > 1) pageNo--;
                            DialogUtil.getInstance().cancelProgressDialog();
                            DialogUtil.showToast(getActivity(), code + "=" + message);
                        }
                    });
                }
            }
        });
    }

    /**
     * Rebuilds the whole list from mDataList, inflating one home_jyyg_list_item row per bean.
     */
    private void initListData() {
        // Rows are removed first because mDataList keeps earlier pages; without this, each new
        // page would repeat the rows already shown.
        if (mListView.getChildCount()>0){
            mListView.removeAllViews();
        }
        View itemView;
        // The device position is read from ICApplication as strings once per rebuild and parsed
        // for each row below.
        String Latitude = ICApplication.Latitude;
        String Longitude = ICApplication.Longitude;
        for (int i = 0; i < mDataList.size(); i++) {
            CpanyInfoJJYGBean item = mDataList.get(i);

            itemView = LayoutInflater.from(getActivity()).inflate(R.layout.home_jyyg_list_item, null);
            mListView.addView(itemView);


            // The click handler reads mDataList at this index when tapped, which is this row's
            // bean as long as the list only grows by appending.
            final int finalI = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(mDataList.get(finalI).ggid+"")){
                        Log.e(TAG, "" + mDataList.get(finalI).ggid);
                        Intent intent = new Intent(getActivity(), BusinessInfoActivity.class);
                        // ggid is passed to BusinessInfoActivity as a string extra under the key
                        // "ggid".
                        intent.putExtra("ggid", mDataList.get(finalI).ggid + "");
                        startActivity(intent);
                    }
                }
            });
            TextView tvTitle = (TextView) itemView.findViewById(R.id.home_jyyg_listitem_ggmc);
            TextView dateTv = (TextView) itemView.findViewById(R.id.home_jyyg_listitem_khrq);
            TextView selName = (TextView) itemView.findViewById(R.id.home_jyyg_listitem_seller);
            TextView juli = (TextView) itemView.findViewById(R.id.home_jyyg_listitem_juli);
            TextView type = (TextView) itemView.findViewById(R.id.home_jyyg_listitem_leibie);
            TextView liulan = (TextView) itemView.findViewById(R.id.home_jyyg_listitem_liulan);
            TextView canjia = (TextView) itemView.findViewById(R.id.home_jyyg_listitem_canjia);
            String dateStr="";
            tvTitle.setText(item.ggmc + "");
            // A value without "-" is first converted by DateUtil. A space-separated time part is
            // optional. For example, "yyyy-MM-dd HH:mm:ss" yields "MM月dd日-".
            if (!TextUtils.isEmpty(item.khrqstart)) {
                String starDate = item.khrqstart;
                if (!starDate.contains("-")) {
                    starDate = DateUtil.getXhbDateY_M_D_H_M_S(starDate);
                }
                String[] str = starDate.split(" ");
                String[] str1 = str[0].split("-");
                String[] str2 = str.length > 1 ? str[1].split(":") : new String[0];
                dateStr=""+str1[1] + "月" + str1[2] + "日-";
            }
            // The end date gets no trailing dash. With both dates the text is "MM月dd日-MM月dd日";
            // with only the end date it is just "MM月dd日".
            if (!TextUtils.isEmpty(item.khrqend)) {
                String endDate = item.khrqend;
                if (!endDate.contains("-")) {
                    endDate = DateUtil.getXhbDateY_M_D_H_M_S(endDate);
                }
                String[] str = endDate.split(" ");
                String[] str1 = str[0].split("-");
                String[] str2 = str.length > 1 ? str[1].split(":") : new String[0];
                dateStr+=str1[1] + "月" + str1[2] + "日";
            }

            // When khsjtime is present, it follows the date range after a space.
            dateTv.setText("看货日期：" + dateStr + " " + (TextUtils.isEmpty(item.khsjtime) ? "" : item.khsjtime));
            type.setText("不知道字段");
            String juliStr = "";
            if (!TextUtils.isEmpty(item.ckxxs)) {
                juliStr = item.ckxxs;
            }
            // ckxxs is a "#"-separated list of comma-separated entries, and only the first entry
            // is used. An empty ckxxs splits into one empty entry with a single field, which ends
            // in the hidden-label branch.
            String[] str = juliStr.split("#");
            if (str.length>0) {
                // the first entry holds the longitude and latitude at index 3 and 4
                String[] adress = str[0].split(",");
                juli.setVisibility(View.VISIBLE);
                if (adress.length>4) {
                    // Example: a result of 12340 from calculateLineDistance becomes 12.34 after
                    // dividing by 1000 and is shown as "12.3Km".
                    DecimalFormat df = new DecimalFormat("#0.0");
                    try {
                        juli.setText(df.format(DataUtil.calculateLineDistance(new LngLat(Double.parseDouble(Longitude), Double.parseDouble(Latitude)), new LngLat(Double.parseDouble(adress[3]), Double.parseDouble(adress[4]))) / 1000.0) + "Km");
                    }catch (IllegalArgumentException e){
                        e.printStackTrace();
                        juli.setText("0.0km");
                        juli.setVisibility(View.INVISIBLE);
                    }
                }else {
                    // Fewer than five fields means there are no coordinates. INVISIBLE keeps the
                    // label's space in the layout without drawing it.
                    juli.setText("0.0km");
                    juli.setVisibility(View.INVISIBLE);
                }
            } else {
                juli.setText("0.0km");
                juli.setVisibility(View.INVISIBLE);
            }
            canjia.setText("不知道字段");
            selName.setText("" + item.hzmc);
            liulan.setText("不知道字段");

        }
    }
}
