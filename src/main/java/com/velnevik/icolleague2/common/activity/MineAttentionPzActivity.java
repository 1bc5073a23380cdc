/*
 * Shows a subscription settings screen: a list of categories on one side and a grid of tiles that
 * can be subscribed on the other. On create it loads every entry from the server, groups the
 * entries into resultMap by category title, adds one list row per group and selects the first row.
 * Selecting a row swaps the grid to that group's entries. Tapping a tile flips its subscribed
 * state, records it in dlid2 when the first row is active or in dlid1 otherwise, and submits both
 * id lists together. A successful submit is followed by an analytics event naming the tapped tile.
 */
package com.velnevik.icolleague2.common.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.bean.MineAttPzBean;
import com.velnevik.icolleague2.bean.StringDataBean;
import com.velnevik.icolleague2.common.adapter.AttGridViewAdapter;
import com.velnevik.icolleague2.common.adapter.StringCheckEdAdapter;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注设置
 *
 */
public class MineAttentionPzActivity extends BaseActivity {
    private String TAG = MineAttentionPzActivity.class.getSimpleName();
    /**
     * 返回按钮
     */
    private TextView headerBarLeftTv;

    /**
     * 标题
     */
    private TextView headerBarTvTitle;
    private ListView mListView;
    private GridView mGridView;
    private StringCheckEdAdapter checkEdAdapter;
    private AttGridViewAdapter mGridAdapter;

    /**
     * Rows of the category list. The same list object is handed to checkEdAdapter, so appending to
     * it and calling notifyDataSetChanged is enough to refresh the view.
     */
    private List<StringDataBean> items = new ArrayList<>();
    /**
     * Index of the selected row. The starting value -1 matches no position, so the first
     * reflushData(0) call is never skipped by its same-position check.
     */
    private int defautIndex = -1;
    /**
     * Title of the selected row, used as the key into resultMap.
     */
    private String defautStr = "竞价区域";
    /**
     * Entries shown in the grid. After reflushData this is the same list object stored in
     * resultMap, so toggles edit the map's list in place.
     */
    private List<MineAttPzBean.Data> viewData = new ArrayList<>();
    /**
     * Subscribed entries chosen while a row other than index 0 is active; sent as dlid1.
     */
    private List<MineAttPzBean.Data> dlid1 = new ArrayList<>();
    /**
     * Subscribed entries chosen while row index 0 is active; sent as dlid2.
     */
    private List<MineAttPzBean.Data> dlid2 = new ArrayList<>();
    /**
     * Maps a category title to its entries; filled in initHttpData.
     */
    private Map<String, List<MineAttPzBean.Data>> resultMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_attention_pz);
        // findViews must run first because initListener and initData both use the view fields it
        // assigns.
        findViews();
        initListener();
        initData();
    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                reflushData(position);
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                checkGridChooseItem(position);
            }
        });
    }

    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        //设置默认的显示
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("关注设置");
        mListView = (ListView) findViewById(R.id.home_all_fenlei_listview);
        mGridView = (GridView) findViewById(R.id.view_listview_pz);
    }

    private void initData() {
        // Adapters are attached over the still empty lists before the request, so filling the data
        // later only needs a notify or setItems call.
        checkEdAdapter = new StringCheckEdAdapter(this, items);
        mListView.setAdapter(checkEdAdapter);

        mGridAdapter = new AttGridViewAdapter(this);
        mGridView.setAdapter(mGridAdapter);

        selectTypeSignUp();

    }

    private void reflushData(int position) {
        // Tapping the row that is already selected does nothing.
        if (position == defautIndex) {
            return;
        }
        defautIndex = position;
        defautStr = items.get(position).title;
        // Rows are checked by title comparison, so every row whose title equals the chosen one is
        // marked.
        for (StringDataBean bean : items) {
            if (TextUtils.equals(bean.title, defautStr)) {
                bean.isCheck = true;
            } else {
                bean.isCheck = false;
            }
        }
        checkEdAdapter.notifyDataSetChanged();
        // initHttpData adds each row together with a resultMap entry under the same title, so this
        // lookup finds that row's list.
        viewData = resultMap.get(defautStr);
        mGridAdapter.setItems(viewData);
    }

    private void checkGridChooseItem(int position) {
        // 第一个分类（竞价区域）的选择记入 dlid2，其余记入 dlid1
        List<MineAttPzBean.Data> dlidList;
        if (defautIndex == 0) {
            dlidList = dlid2;
        } else {
            dlidList = dlid1;
        }
        String pl = viewData.get(position).mc;
        String id = viewData.get(position).flid;
        // The loop stops at the first entry whose flmc equals the tapped one's. Because the tapped
        // entry always matches itself, the toggle below runs exactly once and always acts on the
        // tapped entry.
        for (MineAttPzBean.Data bean : viewData) {
            if (TextUtils.equals(bean.flmc, viewData.get(position).flmc)) {
                // Unsubscribing sets isDz to "0" and drops the entry from the active id list.
                // Subscribing sets "1" and appends the entry.
                if (viewData.get(position).isCheck) {
                    viewData.get(position).isDz = "0";
                    viewData.get(position).isCheck = false;
                    for (MineAttPzBean.Data dlid : dlidList) {
                        if (dlid.flid == viewData.get(position).flid) {
                            dlidList.remove(dlid);
                            // Breaking right after remove stops the for-each before its iterator
                            // is used again on the changed list.
                            break;
                        }
                    }
                } else {
                    viewData.get(position).isDz = "1";
                    viewData.get(position).isCheck = true;
                    dlidList.add(viewData.get(position));
                }
                break;
            }
        }
        // viewData is already the map's list, so this put only stores it again; setItems redraws
        // the grid with the new states.
        resultMap.put(defautStr, viewData);
        mGridAdapter.setItems(viewData);


        // Joins the flids with commas. For example, flids "12" and "15" give "12,15,", and the
        // trailing comma is then cut off to give "12,15". An empty list leaves "".
        String dlidhttp1 = "";
        String dlidhttp2 = "";
        for (MineAttPzBean.Data dlid : dlid1) {
            dlidhttp1 = dlidhttp1 + dlid.flid + ",";
        }
        for (MineAttPzBean.Data dlid : dlid2) {
            dlidhttp2 = dlidhttp2 + dlid.flid + ",";
        }
        if (!TextUtils.isEmpty(dlidhttp1)) {
            dlidhttp1 = dlidhttp1.substring(0, dlidhttp1.lastIndexOf(","));
        }
        if (!TextUtils.isEmpty(dlidhttp2)) {
            dlidhttp2 = dlidhttp2.substring(0, dlidhttp2.lastIndexOf(","));
        }
        // The whole selection is sent, also when the last selected tile is cleared.
        Log.e(TAG, dlidhttp1);
        Log.e(TAG, dlidhttp2);
        // id and pl are the tapped entry's flid and mc; they are used only for the analytics event
        // after a successful submit.
        commitTypeSignUp(dlidhttp1, dlidhttp2, id, pl);
    }

    /**
     * 请求所有的品类
     */
    private void selectTypeSignUp() {
        // The progress dialog opened here is closed in both the success and the fail callback.
        DialogUtil.getInstance().showProgressDialog(this);
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/selectTypeSignUp.do"), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args) {
                // The result handling is posted to the main thread because it touches the dialog,
                // toasts and the adapters.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, "" + responseString);
                        //解析json 封装数据源
                        MineAttPzBean listBean = new Gson().fromJson(responseString, MineAttPzBean.class);
                        // Only code "1000" counts as success. A non-empty data list is copied and
                        // handed to initHttpData; an empty list shows a no-data toast instead.
                        if (!TextUtils.isEmpty(listBean.code) && TextUtils.equals("1000", listBean.code)) {
                            if (listBean.data != null && listBean.data.size() > 0) {
                                List<MineAttPzBean.Data> mDataList = new ArrayList<MineAttPzBean.Data>();
                                mDataList.addAll(listBean.data);
                                initHttpData(mDataList);
                                Log.e(TAG, mDataList.size() + "条");
                            } else {
                                DialogUtil.showToast(MineAttentionPzActivity.this, "暂无更多数据");
                            }
                        } else {
                            DialogUtil.showToast(MineAttentionPzActivity.this, "请求失败");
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
                        DialogUtil.showToast(MineAttentionPzActivity.this, code + "=" + message);
                    }
                });
            }
        });
    }

    private void initHttpData(List<MineAttPzBean.Data> mDataList) {
        // An entry whose isDz is "1" starts checked and is also put into dlid2 or dlid1, so the
        // next submit keeps the subscriptions that already exist.
        resultMap.clear();
        for (int i = 0; i < mDataList.size(); i++) {
            MineAttPzBean.Data dataItem = mDataList.get(i);
            if (TextUtils.equals("1", dataItem.isDz)) {
                dataItem.isCheck = true;
            }
            // Entries flagged "竞价区域" share one group keyed by that flag, and their flmc is set to
            // their mc. Every other entry is grouped under its own mc. Only the row created for
            // the flagged group starts pre-checked.
            if (TextUtils.equals("竞价区域", dataItem.flag)) {
                dataItem.flmc = dataItem.mc;
                if (dataItem.isCheck) {
                    dlid2.add(dataItem);
                }
                if (resultMap.containsKey(dataItem.flag)) {
                    resultMap.get(dataItem.flag).add(dataItem);
                } else {
                    List<MineAttPzBean.Data> dataList = new ArrayList<>();
                    dataList.add(dataItem);
                    resultMap.put(dataItem.flag, dataList);
                    StringDataBean bean = new StringDataBean();
                    bean.isCheck = true;
                    bean.title = dataItem.flag;
                    items.add(bean);
                }
            } else {
                if (dataItem.isCheck) {
                    dlid1.add(dataItem);
                }
                if (resultMap.containsKey(dataItem.mc)) {
                    resultMap.get(dataItem.mc).add(dataItem);
                } else {
                    List<MineAttPzBean.Data> dataList = new ArrayList<>();
                    dataList.add(dataItem);
                    resultMap.put(dataItem.mc, dataList);
                    StringDataBean bean = new StringDataBean();
                    bean.isCheck = false;
                    bean.title = dataItem.mc;
                    items.add(bean);
                }
            }
        }
        // After the list is refreshed, row 0 is selected, which fills the grid and sets
        // defautIndex and defautStr.
        checkEdAdapter.notifyDataSetChanged();
        reflushData(0);
    }

    /**
     * 订阅设置
     */
    private void commitTypeSignUp(final String dlid1, String dlid2, final String id, final String pl) {
        DialogUtil.getInstance().showProgressDialog(this);
        // Both id lists go into the query string on every submit; a list with no entries is sent
        // as an empty value.
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/commitTypeSignUp.do?dlid1=" + dlid1
                + "&dlid2=" + dlid2), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, "" + responseString);
                        try {
                            // A body that is not JSON, or that has no code field, throws
                            // JSONException. It is caught below, so the user sees no message in
                            // that case.
                            JSONObject jsonObject = new JSONObject(responseString);
                            String code = jsonObject.getString("code");
                            // A successful submit only records the analytics event. Any other code
                            // shows a failure toast.
                            if (TextUtils.equals(code, "1000")) {
                                //增加订阅来源
                                try {
                                    JSONObject personObject = new JSONObject();
                                    personObject.put("品类名称", pl);
                                    personObject.put("品类id", id);
                                    personObject.put("订阅来源", "会员中心进入");
                                    // The event properties carry the tapped tile's name and id and
                                    // a fixed source value.
                                    ZhugeSDK.getInstance().track(getApplicationContext(), "订阅设置--品种订阅", personObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                DialogUtil.showToast(MineAttentionPzActivity.this, "请求失败");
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
                        DialogUtil.getInstance().cancelProgressDialog();
                        // A failed request shows the error code and message joined by "=".
                        DialogUtil.showToast(MineAttentionPzActivity.this, code + "=" + message);
                    }
                });
            }
        });
    }
}
