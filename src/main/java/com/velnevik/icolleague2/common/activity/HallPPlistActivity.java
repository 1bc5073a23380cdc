/*
 * Shows the detail of one entry identified by ppid: header labels copied from intent extras plus a
 * list of items fetched from the server. onCreate binds views, wires the back button, then runs
 * initData, which reads the extras, attaches a HallPpInfoAdapter over mDataList and picks the
 * endpoint from the isJiaQ flag before calling showPpwz. A response with code "1000" appends the
 * returned items to mDataList and notifies the adapter; any other result shows a toast.
 */
package com.velnevik.icolleague2.common.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.bean.HallPplistItemBean;
import com.velnevik.icolleague2.common.adapter.HallPpInfoAdapter;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class HallPPlistActivity extends BaseActivity{

    private String TAG = HallPPlistActivity.class.getSimpleName();

    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;

    private TextView jjtype;
    private TextView dateTv;
    private TextView ppfs;
    private ListView mListview;

    private String ppid = "";
    private HallPpInfoAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter and filled in place, after which
     * notifyDataSetChanged redraws it.
     */
    private List<HallPplistItemBean.Data> mDataList = new ArrayList<>();

    private String jjtypeStr = "";
    private String datetvStr = "";
    private String ppfsStr = "";
    private boolean isJiaQ = false;
    /**
     * Endpoint name placed after busi/ in the request path; switched to the Jq variant when isJiaQ
     * is true.
     */
    private String httpUrl = "showPpwz.do";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hall_info_pplist_info);
        findViews();
        initListener();

        // initData must follow findViews, since it writes text into the views found there.
        initData();
    }

    private void initData() {
        ppid = this.getIntent().getStringExtra("ppid");
        jjtypeStr = this.getIntent().getStringExtra("jjtypeStr");
        datetvStr = this.getIntent().getStringExtra("datetvStr");
        ppfsStr = this.getIntent().getStringExtra("ppfsStr");
        isJiaQ = this.getIntent().getBooleanExtra("isJiaQ", false);
        // Concatenating with "" turns a missing extra into the literal text null on screen.
        jjtype.setText("" + jjtypeStr);
        dateTv.setText("" + datetvStr);
        ppfs.setText("" + ppfsStr);
        // Replaces the title text set in findViews with the ppid.
        headerBarTvTitle.setText(ppid);

        // The adapter is attached before the request starts, so the success callback only has to
        // append and notify.
        mAdapter = new HallPpInfoAdapter(this, mDataList,isJiaQ);
        mListview.setAdapter(mAdapter);

        // The same flag was passed to the adapter above, so list display and endpoint stay in
        // step.
        if (isJiaQ){
            httpUrl = "showPpwzJq.do";
        }
        showPpwz();
    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void findViews() {
        headerBarLeftTv = findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = findViewById(R.id.header_bar_tv_title);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("拼盘详情");

        jjtype = findViewById(R.id.hall_info_pplist_jjtype);
        dateTv = findViewById(R.id.hall_info_pplist_date);
        ppfs = findViewById(R.id.hall_info_pplist_ppms);
        mListview = findViewById(R.id.hall_info_pplist_listView);

    }

    private void showPpwz() {
        DialogUtil.getInstance().showProgressDialog(this);
        // For example, with isJiaQ true and ppid 12 the path after HTTPURL is
        // busi/showPpwzJq.do?ppid=12.
        String url = ICApplication.HTTPURL + "busi/"+httpUrl+"?ppid=" + ppid;
        getMonopolyList request = new getMonopolyList(url);
        NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args) {
                HallPPlistActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, responseString + "");
                        Gson gson = new Gson();
                        HallPplistItemBean pjBean = gson.fromJson(responseString, HallPplistItemBean.class);
                        if (!TextUtils.isEmpty(pjBean.code) && TextUtils.equals(pjBean.code, "1000")) {
                            // Items are appended rather than replacing the list; since showPpwz
                            // runs once per onCreate, the list starts empty.
                            mDataList.addAll(pjBean.data);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            DialogUtil.showToast(HallPPlistActivity.this, TextUtils.isEmpty(pjBean.message) ? "请求失败" : pjBean.message);
                        }
                    }
                });
            }

            @Override
            public void fail(final int code, final String message, Object... args) {
                HallPPlistActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        // Transport failures show the numeric code and the message joined by an
                        // equals sign.
                        DialogUtil.showToast(HallPPlistActivity.this, code + "=" + message);
                    }
                });
            }
        });
    }

}
