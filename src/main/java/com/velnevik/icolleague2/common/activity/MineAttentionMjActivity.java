/*
 * Shows the sellers the current member follows and lets the member search for sellers to follow or
 * stop following them. onCreate binds the views, wires the listeners and then loads the followed
 * list through selectSellerList, which fills mDataList. A search runs selectSellerByName, which
 * fills mDataListSearchValue for the overlay panel searView; tapping a result calls
 * addSellerSignUp, and cancelling a row calls delSellerSignUp. After the server reports success,
 * both of these reload the followed list. Network callbacks move their work onto the UI thread
 * with runOnUiThread before touching views, lists or dialogs.
 */
package com.velnevik.icolleague2.common.activity;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.velnevik.icolleague2.bean.MineAttMjBean;
import com.velnevik.icolleague2.common.adapter.MineAttMjListAdapter;
import com.velnevik.icolleague2.common.adapter.TextViewAdapter;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*********关注设置***********/
public class MineAttentionMjActivity extends BaseActivity {
    /**
     * Tag for the Log.e calls that print each raw response and the size of each loaded list.
     */
    private String TAG = MineAttentionMjActivity.class.getSimpleName();
    private TextView headerBarLeftTv, headerBarTvTitle, emptyTv, searchTv;
    private MineAttMjListAdapter mAdapter;
    private PullToRefreshListView mListview;
    private EditText searEt;
    private ImageView cleanIv;
    private TextViewAdapter viewAdapter;
    /**
     * Sellers currently followed, backing mAdapter. It is cleared and refilled when
     * selectSellerList gets a success code, and addSellerSignUp scans it to reject duplicates.
     */
    private List<MineAttMjBean.Data> mDataList = new ArrayList<MineAttMjBean.Data>();
    /**
     * Search results backing viewAdapter. Their order matches the rows of searChMjlist, so a
     * clicked position indexes straight into this list.
     */
    private List<MineAttMjBean.Data> mDataListSearchValue = new ArrayList<>();
    private LinearLayout searView;
    private ListView searChMjlist;
    /**
     * Callback handed to the followed-list adapter; when a row's cancel action fires, the seller
     * number goes to delSellerSignUp.
     */
    private MineAttMjListAdapter.HallAdapterOperate adapterOperate = new MineAttMjListAdapter.HallAdapterOperate() {

        @Override
        public void onCancleAtt(String sellerNo) {
            delSellerSignUp(sellerNo);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_attention_mj);
        // Order matters: initListener attaches to the views looked up here, and initData sets
        // adapters on the list views, so both must run after findViews.
        findViews();
        initListener();
        initData();
    }

    private void initData() {
        // Each adapter is given the same list instance the activity later clears and refills, so
        // notifyDataSetChanged is enough to refresh the screen without setting a new adapter.
        mAdapter = new MineAttMjListAdapter(this, mDataList);
        mAdapter.setAdapterOperate(adapterOperate);
        mListview.setAdapter(mAdapter);
        viewAdapter = new TextViewAdapter(this, mDataListSearchValue);
        searChMjlist.setAdapter(viewAdapter);
        // The dialog opened here is closed in the callbacks of selectSellerList.
        DialogUtil.getInstance().showProgressDialog(this);
        selectSellerList();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the open search panel; only when the panel is not visible does it
        // finish the activity.
        if (searView.getVisibility() == View.VISIBLE) {
            searView.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty checks only for zero length, so a keyword of a single space
                // passes and is sent to the server.
                if (TextUtils.isEmpty(searEt.getText().toString())) {
                    DialogUtil.showToast(MineAttentionMjActivity.this, "搜索关键字不能为空");
                } else {
                    SoftInputUtil.hideSoftInputMode(MineAttentionMjActivity.this, searEt);
                    selectSellerByName(searEt.getText().toString());
                }
            }
        });

        searEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search; returning false leaves the
                // event unconsumed for other handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searEt.getText().toString())) {
                        DialogUtil.showToast(MineAttentionMjActivity.this, "搜索关键字不能为空");
                    } else {
                        SoftInputUtil.hideSoftInputMode(MineAttentionMjActivity.this, searEt);
                        selectSellerByName(searEt.getText().toString());
                    }
                }
                return false;
            }
        });
        searEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the field has text; clearing the field
                // through cleanIv fires this watcher again, which hides the icon.
                if (searEt.getText().toString().length() > 0) {
                    cleanIv.setVisibility(View.VISIBLE);
                } else {
                    cleanIv.setVisibility(View.GONE);
                }
            }
        });

        searEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field opens the results panel, which keeps showing the results of
                // the last search until new ones arrive.
                searView.setVisibility(View.VISIBLE);
            }
        });

        cleanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searEt.setText("");
            }
        });

        searChMjlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a result attempts to follow that seller; the position is valid because
                // viewAdapter draws from mDataListSearchValue.
                addSellerSignUp(mDataListSearchValue.get(position));
            }
        });
    }


    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("关注设置");
        searEt = (EditText) findViewById(R.id.search_et);
        cleanIv = (ImageView) findViewById(R.id.search_clear_iv);
        searchTv = (TextView) findViewById(R.id.header_bar_tv_search);

        mListview = (PullToRefreshListView) findViewById(R.id.attention_mj_listView);
        // A transparent selector and zero divider height remove the press highlight and the row
        // separators.
        mListview.getRefreshableView().setSelector(new ColorDrawable(0));
        mListview.getRefreshableView().setDividerHeight(0);
        // Pull-to-refresh is turned off, so this list changes only when selectSellerList rebuilds
        // it.
        mListview.setMode(PullToRefreshBase.Mode.DISABLED);

        searView = (LinearLayout) findViewById(R.id.attention_mj_search_value_listView_view);
        searChMjlist = (ListView) findViewById(R.id.attention_mj_search_value_listView);
        emptyTv = (TextView) findViewById(R.id.attention_mj_listView_empty);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the two header text views are released here; the other view fields keep their
        // references.
        headerBarLeftTv = null;
        headerBarTvTitle = null;
    }

    //查询当前会员关注的卖家列表
    private void selectSellerList() {
        // No query parameters are sent, so the server decides whose followed sellers to return.
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/selectSellerSignUp.do"),
                new NetWorkCallback() {
                    @Override
                    public void success(final String responseString, Response response, Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Closes the dialog shown by initData, or the one left open by
                                // addSellerSignUp or delSellerSignUp after their success.
                                DialogUtil.getInstance().cancelProgressDialog();
                                Log.e(TAG, responseString + "");
                                MineAttMjBean listBean = new Gson().fromJson(responseString, MineAttMjBean.class);
                                // Only the code "1000" counts as success; a missing code or any
                                // other value shows a failure toast and leaves mDataList and the
                                // screen unchanged.
                                if (TextUtils.isEmpty(listBean.code) || !TextUtils.equals("1000", listBean.code)) {
                                    DialogUtil.showToast(MineAttentionMjActivity.this, "请求失败");
                                } else {
                                    mDataList.clear();
                                    // The empty label is shown first and hidden only when data
                                    // holds at least one seller, so a null or empty data array
                                    // leaves it visible over the cleared list.
                                    emptyTv.setVisibility(View.VISIBLE);
                                    if (listBean.data == null || listBean.data.size() <= 0) {
                                    } else {
                                        mDataList.addAll(listBean.data);
                                        Log.e(TAG, mDataList.size() + "条");
                                        emptyTv.setVisibility(View.GONE);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }

                            }
                        });
                    }

                    @Override
                    public void fail(final int code, final String message, Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                // The toast joins the code and message with "=", so code 404 with
                                // message "Not Found" shows "404=Not Found".
                                DialogUtil.showToast(MineAttentionMjActivity.this, code + "=" + message);
                            }
                        });
                    }
                });
    }

    //添加会员关注卖家
    private void addSellerSignUp(final MineAttMjBean.Data bean) {
        // Linear scan by sellerNo. For example, if mDataList holds sellers A and B and the tapped
        // result is B, the flag turns false, a toast says the seller is already added, and no
        // request is sent.
        boolean iscontinue = true;
        if (mDataList.size() > 0) {
            for (MineAttMjBean.Data data : mDataList) {
                if (TextUtils.equals(data.sellerNo, bean.sellerNo)) {
                    iscontinue = false;
                    break;
                }
            }
        }
        if (!iscontinue) {
            DialogUtil.showToast(MineAttentionMjActivity.this, "该卖家已添加");
            return;
        }
        // The panel is hidden only after the duplicate check, so after a duplicate tap it stays
        // open for another choice.
        searView.setVisibility(View.GONE);
        DialogUtil.getInstance().showProgressDialog(this);
        // The seller number is added to the query string as hzhydm without URL encoding.
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/addSellerSignUp.do?hzhydm=" + bean.sellerNo),
                new NetWorkCallback() {
                    @Override
                    public void success(final String responseString, Response response, Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, responseString + "");
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    String code = jsonObject.getString("code");
                                    // The data field must parse as a JSON object that has a msg
                                    // key; otherwise a JSONException goes to the catch block,
                                    // which closes the dialog and prints the trace but shows no
                                    // toast.
                                    JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                                    dataObj.getString("msg");
                                    if (TextUtils.isEmpty(code) || !TextUtils.equals("1000", code)) {
                                        DialogUtil.getInstance().cancelProgressDialog();
                                        DialogUtil.showToast(MineAttentionMjActivity.this, "请求失败");
                                    } else {
                                        // The follow succeeded, so the list is reloaded; the
                                        // progress dialog from this method stays open until that
                                        // reload's callback closes it.
                                        selectSellerList();
                                        DialogUtil.showToast(MineAttentionMjActivity.this, "关注成功");

                                        // An analytics event records the seller's name and number
                                        // and the entry point; a JSONException while building it
                                        // is only printed and does not affect the follow.
                                        try {
                                            JSONObject personObject = new JSONObject();
                                            personObject.put("卖家名称", bean.sellerName);
                                            personObject.put("卖家id", bean.sellerNo);
                                            personObject.put("订阅来源", "会员中心进入");
                                            ZhugeSDK.getInstance().track(getApplicationContext(), "订阅设置--订阅卖家", personObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (JSONException e) {
                                    DialogUtil.getInstance().cancelProgressDialog();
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
                                DialogUtil.getInstance().cancelProgressDialog();
                                DialogUtil.showToast(MineAttentionMjActivity.this, code + "=" + message);
                            }
                        });
                    }
                });
    }

    //取消会员关注卖家
    private void delSellerSignUp(String sellerNo) {
        // Same request and response handling as following, but with no duplicate check, no panel
        // change and no analytics event.
        DialogUtil.getInstance().showProgressDialog(this);
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/delSellerSignUp.do?hzhydm=" + sellerNo),
                new NetWorkCallback() {
                    @Override
                    public void success(final String responseString, Response response, Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, responseString + "");
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    String code = jsonObject.getString("code");
                                    // As in addSellerSignUp, a data field that does not parse as
                                    // an object with msg ends in the catch block without any
                                    // toast.
                                    JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                                    dataObj.getString("msg");
                                    if (TextUtils.isEmpty(code) || !TextUtils.equals("1000", code)) {
                                        DialogUtil.getInstance().cancelProgressDialog();
                                        DialogUtil.showToast(MineAttentionMjActivity.this, "请求失败");
                                    } else {
                                        DialogUtil.showToast(MineAttentionMjActivity.this, "取消关注成功");
                                        // On success the followed list is reloaded, and that
                                        // reload closes the progress dialog shown at the start of
                                        // this method.
                                        selectSellerList();
                                    }
                                } catch (JSONException e) {
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void fail(final int code, final String message, Object... args) {
                        // On a transport failure the list is not reloaded, so the cancelled row
                        // stays on screen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                DialogUtil.showToast(MineAttentionMjActivity.this, code + "=" + message);
                            }
                        });
                    }
                });
    }

    //根据卖家名称查询关联的卖家
    private void selectSellerByName(String sellerName) {
        // The dialog is closed in both callbacks below.
        DialogUtil.getInstance().showProgressDialog(this);
        // The keyword is URL-encoded; the cached "hydm" value is appended to the query string as it is.
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/selectSeller.do?sellerName=" + Uri.encode(sellerName)
                + "&hydm=" + CacheUtil.getInstance().getAppData("hydm")),
                new NetWorkCallback() {
                    @Override
                    public void success(final String responseString, Response response, Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                Log.e(TAG, responseString + "");
                                // The previous results are cleared before the code is checked, so
                                // a failure code or an empty result also empties the panel list.
                                mDataListSearchValue.clear();
                                MineAttMjBean listBean = new Gson().fromJson(responseString, MineAttMjBean.class);
                                if (TextUtils.isEmpty(listBean.code) || !TextUtils.equals("1000", listBean.code)) {
                                    DialogUtil.showToast(MineAttentionMjActivity.this, "请求失败");
                                } else {
                                    if (listBean.data == null || listBean.data.size() <= 0) {
                                        // An empty or null data array leaves the result list empty
                                        // and shows a "no more data" toast.
                                        DialogUtil.showToast(MineAttentionMjActivity.this, "暂无更多数据");
                                    } else {
                                        mDataListSearchValue.addAll(listBean.data);
                                        Log.e(TAG, mDataListSearchValue.size() + "条");
                                    }
                                }
                                // Runs on every branch of a successful response, so the panel
                                // always shows the list as just cleared or refilled.
                                viewAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void fail(final int code, final String message, Object... args) {
                        // On a transport failure mDataListSearchValue is not cleared, so the
                        // previous results stay in the panel.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                DialogUtil.showToast(MineAttentionMjActivity.this, code + "=" + message);
                            }
                        });
                    }
                });
    }
}
