/*
 * Shows the messages sent by the account named in the intent's "id" extra, in a pull-to-refresh
 * list. Setup runs once in onCreate. Either pull direction, and the forced refresh at start, calls
 * getData, which checks connectivity, shows a progress dialog and sends one request with this
 * activity as callback. Both network callbacks post their work through runOnUiThread, close the
 * dialog and end the refresh. success also parses the body and replaces the list the adapter
 * reads. onDestroy unregisters the observer and clears the fields.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.adapter.BusinessNoHistoryMsgAdapter;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.MessagePublicAccountHistoryMsg;
import com.velnevik.icolleague2.message.httpservice.request.SetPublicAccountHistoryMsg;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class BusinessNoHistoryMsgActivity extends BaseActivity implements NetWorkCallback {

    /**
     * Account whose history is requested; getStringExtra leaves it null when the "id" extra is
     * absent.
     */
    private String publicAccountId;
    // UI
    private PullToRefreshListView mListView;
    /**
     * Built over mWCMsgDatas, so edits to that list show only after notifyDataSetChanged.
     */
    private BusinessNoHistoryMsgAdapter mAdapter;
    private TextView mBackTv;
    private TextView mTitleTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_account_history_msg);
        initView();
        initData();
    }

    // 初始化界面
    private void initView() {
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
    }

    // 初始化数据
    private void initData() {
        publicAccountId = getIntent().getStringExtra("id");

        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleTv.setText(R.string.message_title_official_account_message);

        // mWCMsgDatas is declared further down, but its field initializer runs at construction,
        // before onCreate, so the adapter receives the non-null list.
        mAdapter = new BusinessNoHistoryMsgAdapter(this, mWCMsgDatas);
        mListView.setAdapter(mAdapter);
        // A fully transparent selector and zero divider height remove the press highlight and the
        // row separators.
        mListView.getRefreshableView().setSelector(new ColorDrawable(0x00000000));
        mListView.getRefreshableView().setDividerHeight(0);
        // Both pull directions send the same request with no page or offset, so a pull-up reloads
        // the whole history rather than appending to it.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

                refreshDataList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Loadmore
                getData();
            }
        });
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.onRefreshComplete();
        mListView.setForeRefresh(true);
        // No other step in setup calls getData, so this forced refresh, reported to the listener
        // above, is what starts the first load.
        mListView.setRefreshing();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * 刷新页面
     */
    private void refreshDataList() {
        getData();
    }

    // 请求数据
    private void getData() {

        // When offline no request goes out, so the refresh indicator is ended here; no callback
        // will arrive to end it.
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            // The reply arrives in success or fail below, and success chooses its handler by the
            // request's tag string.
            NetWork.getInstance().sendRequest(new SetPublicAccountHistoryMsg(publicAccountId), this);
        } else {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            mListView.onRefreshComplete();
        }
    }

    /**
     * Shared by the adapter and success(). success clears and refills it in place, so the adapter
     * keeps the same list instance.
     */
    private List<MessagePublicAccountHistoryMsg> mWCMsgDatas = new ArrayList<>();

    @Override
    public void success(final String responseString, final Response response, final Object... obj) {
        // The dialog and refresh indicator are ended before any parsing, so they close even when
        // the body is empty or unreadable.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.getInstance().cancelProgressDialog();
                    // onDestroy sets mListView to null, so a reply arriving after destruction
                    // skips this.
                    if (mListView != null) {
                        mListView.onRefreshComplete();
                    }
                    Request request = response.request();
                    // An empty body, or a request with no tag, leaves the shown rows unchanged.
                    if (!TextUtils.isEmpty(responseString) && request != null && request.tag() != null) {
                        switch (request.tag().toString()) {
                            case "SetPublicAccountHistoryMsg":
                                // the account's sent messages ({code, data:[MessagePublicAccountHistoryMsg]}) fill the list
                                try {
                                    org.json.JSONObject json = new org.json.JSONObject(responseString);
                                    // Only a "code" of "1000" together with a "data" field
                                    // replaces the list. Any other code keeps the old rows.
                                    // Example: {"code":"1000","data":[a,b]} leaves exactly two
                                    // rows, whatever was shown before.
                                    if (TextUtils.equals(json.optString("code"), "1000") && json.has("data")) {
                                        List<MessagePublicAccountHistoryMsg> msgs = new com.google.gson.Gson().fromJson(json.getString("data"),
                                                new com.google.gson.reflect.TypeToken<List<MessagePublicAccountHistoryMsg>>() { }.getType());
                                        mWCMsgDatas.clear();
                                        mWCMsgDatas.addAll(msgs);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    // JSON or Gson failures are only logged, and the list keeps
                                    // its previous contents.
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void fail(int code, final String msg, final Object... obj) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.getInstance().cancelProgressDialog();
                    if (mListView != null) {
                        mListView.onRefreshComplete();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from NetWorkObserver under its class. The fields are then nulled,
        // which is why the callbacks test mListView.
        NetWorkObserver.getInstance().removeObserver(this, BusinessNoHistoryMsgActivity.class);
        publicAccountId = null;
        mListView = null;
        mAdapter = null;
        mWCMsgDatas = null;
        mTitleTv = null;
        mBackTv = null;
    }
}
