/*
 * Shows one contract's details and lets the user act on it through a single button whose label
 * also serves as its state. onCreate binds views, wires listeners, then reads intent extras to
 * choose the button label and fetches the contract detail by the number in "hth". The parsed
 * response is kept in listBean, which fills the header fields and the item list and is needed
 * before arrival confirmation can be sent. A reflush flag is set when arrival is confirmed or the
 * evaluation screen reports a change, and is always returned to the caller on back.
 */
package com.velnevik.icolleague2.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.bean.ContractListItemBean;
import com.velnevik.icolleague2.common.adapter.ContractInfoAdapter;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合同详情
 */

public class ContractInfoctivity extends BaseActivity {

    /**
     * Header fields filled by initView from the loaded contract; the two header bar views are set
     * once in findViews.
     */
    private TextView mjTv, scrqTv, htztTv, htdjTv, htzlorslTv, hthTv, jsfsTv, htjeTv,headerBarLeftTv, headerBarTvTitle;
    private Button clickBtn;
    private CustomListView mListView;
    private String TAG = ContractInfoctivity.class.getSimpleName();
    /**
     * Contract number taken from the "hth" extra; used for the detail query and passed on to the
     * evaluation screen.
     */
    private String hth = "";
    private ContractListItemBean listBean;
    private ContractInfoAdapter mAdapter;
    /**
     * Becomes true after arrival is confirmed or the evaluation screen reports a change, and is
     * handed back to the caller in onBackPressed.
     */
    private boolean reflush = false;

    /**
     * The adapter is given this same list instance, so items are added to it in place and the
     * adapter is then notified.
     */
    private List<ContractListItemBean.ItemList> mDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_activity_info_view);
        setSwipeBackEnable(false);
        // findViews must run first because both initListener and initData use the view fields it
        // assigns.
        findViews();
        initListener();
        initData();
    }


    private void initData() {
        hth = getIntent().getStringExtra("hth");
        // The "dhqrBtn" extra takes precedence over "fbplBtn"; with neither set the button is
        // hidden and no action is offered.
        if (getIntent().getBooleanExtra("dhqrBtn", false)) {
            clickBtn.setText("到货确认");
            clickBtn.setVisibility(View.VISIBLE);
        } else if (getIntent().getBooleanExtra("fbplBtn", false)) {
            String btnStr = getIntent().getStringExtra("btnStr");
            // A btnStr of "已评价" is shown as "查看评论", so the click handler opens the evaluation
            // screen in read-only mode.
            if(TextUtils.equals("已评价",btnStr)){
                btnStr = "查看评论";
            }
            clickBtn.setText("" + btnStr);
            clickBtn.setVisibility(View.VISIBLE);
        } else {
            clickBtn.setVisibility(View.GONE);
        }
        // The adapter is attached before the request starts so that initView can simply append to
        // mDataList and notify it.
        mAdapter =new ContractInfoAdapter(this,mDataList);
        mListView.setAdapter(mAdapter);
        getContractListItemInfo();
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK, so the caller can rely on the "reflush" extra to decide
        // whether to reload its own list.
        Intent intent = new Intent();
        intent.putExtra("reflush", reflush);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        clickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current label selects the action: "立即评价" opens the evaluation screen for
                // editing, "到货确认" sends the arrival confirmation, and "查看评论" opens it read-only.
                // Any other label does nothing.
                switch (clickBtn.getText().toString()) {
                    case "立即评价":
                        Intent intent = new Intent(ContractInfoctivity.this, ContractPJJYActivity.class);
                        intent.putExtra("hth", hth);
                        intent.putExtra("isLook", false);
                        // Request code 1 is the one onActivityResult matches to pick up the
                        // evaluation screen's "reflush" result.
                        startActivityForResult(intent,1);
                        break;
                    case "到货确认":
                        dhqrHttp();
                        break;
                    case "查看评论":
                        Intent intent1 = new Intent(ContractInfoctivity.this, ContractPJJYActivity.class);
                        intent1.putExtra("hth", hth);
                        intent1.putExtra("isLook", true);
                        startActivityForResult(intent1,1);
                        break;
                }
            }
        });
    }

    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("我的合同");

        hthTv = (TextView) findViewById(R.id.contract_info_view_hth);
        jsfsTv = (TextView) findViewById(R.id.contract_info_view_jsfs);
        htztTv = (TextView) findViewById(R.id.contract_info_view_htzt);
        mjTv = (TextView) findViewById(R.id.contract_info_view_mj);
        scrqTv = (TextView) findViewById(R.id.contract_info_view_scrq);
        htzlorslTv  = (TextView) findViewById(R.id.contract_info_view_htzlorsl);
        htdjTv  = (TextView) findViewById(R.id.contract_info_view_htdj);
        htjeTv = (TextView) findViewById(R.id.contract_info_view_htje);
        clickBtn = (Button) findViewById(R.id.contract_info_view_sure_btn);
        mListView = (CustomListView) findViewById(R.id.contract_info_view_listView);
    }

    private void getContractListItemInfo() {
            // The progress dialog is dismissed in both success and fail, which run on the UI
            // thread through runOnUiThread because they touch views.
            DialogUtil.getInstance().showProgressDialog(ContractInfoctivity.this);
            NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/getContractDetail?contractNo=" + hth), new NetWorkCallback() {
                @Override
                public void success(final String responseString, Response response, Object... args) {
                    ContractInfoctivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            Log.e(TAG, "" + responseString);
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                // getString throws when a key is missing, so a response lacking
                                // either "code" or "message" falls into the catch below and only
                                // logs the exception, with no toast.
                                String code = jsonObject.getString("code");
                                String message = jsonObject.getString("message");
                                // Only code "1000" counts as success; the whole response is then
                                // parsed again with Gson into listBean. For any other code the
                                // server message is shown, or "请求失败" when it is empty.
                                if (!TextUtils.isEmpty(code) && TextUtils.equals(code,"1000")) {
                                     listBean = new Gson().fromJson(responseString,ContractListItemBean.class);
                                      initView();
                                } else {
                                    DialogUtil.showToast(ContractInfoctivity.this, TextUtils.isEmpty(message) ? "请求失败" : message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void fail(final int code, final String message, Object... args) {
                    ContractInfoctivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            // Network failures show the code and message joined by "=", for
                            // example 500 and "error" become "500=error".
                            DialogUtil.showToast(ContractInfoctivity.this, code + "=" + message);
                        }
                    });
                }
            });
    }

    private void initView() {
        if(listBean!=null){
            if(listBean.data.itemList!=null&&listBean.data.itemList.size()>0){
                // Items are appended to the existing list, which the adapter shows after
                // notifyDataSetChanged.
                mDataList.addAll(listBean.data.itemList);
                mAdapter.notifyDataSetChanged();
            }
            hthTv.setText(listBean.data.contract.FPHM_);
            mjTv.setText("卖家：" + listBean.data.contract.HZMC_);
            scrqTv.setText("生成日期：" + listBean.data.contract.CREATETIME);
            // The raw okStr is shown first; the switch replaces it with a text for "1", "2", "3"
            // and "6", so any other value, such as "4", stays as "合同状态：4".
            htztTv.setText("合同状态：" + listBean.data.showlist.okStr);
            switch (listBean.data.showlist.okStr){
                case "1"://待付款
                    htztTv.setText("合同状态：待付款");
                    break;
                case "2"://待提货
                    htztTv.setText("合同状态：待提货");
                    break;
                case "3"://待退差
                    htztTv.setText("合同状态：待退差");
                    break;
                case "6"://已完成
                    htztTv.setText("合同状态：已完成");
                    break;
            }
            // Only ONLINEPAYMENT "1" shows online payment; every other value, including null,
            // shows offline payment.
            if(TextUtils.equals("1",listBean.data.contract.ONLINEPAYMENT)){
                jsfsTv.setText("在线配款");
            }else {
                jsfsTv.setText("线下支付");
            }

            // JSFS_ "1" shows quantity SL1_ with its unit JJDW and the unit price per JJDW; any
            // other value shows weight SL2_ in tons and the price per ton.
            if(TextUtils.equals("1",listBean.data.contract.JSFS_)){//如果结算方式为1 用总数和单价
                htzlorslTv.setText("合同数量："+listBean.data.contract.SL1_+listBean.data.contract.JJDW);
                htdjTv.setText("合同单价："+listBean.data.showlist.unitPrice+"元/"+listBean.data.contract.JJDW);
            }else {//其他结算方式 用总重量和单价
                htzlorslTv.setText("合同重量："+listBean.data.contract.SL2_+"吨");
                htdjTv.setText("合同单价："+listBean.data.showlist.unitPrice+"元/吨");
            }
            htjeTv.setText("合同金额："+listBean.data.showlist.jsje);
        }

    }

    private void dhqrHttp() {
            // Confirmation needs the loaded contract, so a tap before the detail request has
            // succeeded does nothing.
            if (listBean == null) {
                return;
            }
            DialogUtil.getInstance().showProgressDialog(ContractInfoctivity.this);
            // The confirmation uses FPHM_ from the loaded contract rather than the "hth" extra.
            NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busiold?serviceMethodName=updateStatus4Move&fphm="+listBean.data.contract.FPHM_), new NetWorkCallback() {
                @Override
                public void success(final String responseString, Response response, Object... args) {
                    ContractInfoctivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            Log.e(TAG, "" + responseString);
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                String code = jsonObject.getString("code");
                                if (!TextUtils.isEmpty(code) && TextUtils.equals("1000",code)) {
                                    // "data" is read as a string and parsed again as JSON; a
                                    // missing "data" or "msg" key lands in the catch, so nothing
                                    // is marked as confirmed.
                                    JSONObject  objData = new JSONObject(jsonObject.getString("data"));
                                    String msg = objData.getString("msg");
                                    reflush =true;
                                    // Hiding the button after success keeps arrival from being
                                    // confirmed a second time from this screen.
                                    clickBtn.setVisibility(View.GONE);
                                    DialogUtil.showToast(ContractInfoctivity.this, TextUtils.isEmpty(msg) ? "到货确认成功！" : msg);
                                } else {
                                    DialogUtil.showToast(ContractInfoctivity.this, "请求失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void fail(final int code, final String message, Object... args) {
                    ContractInfoctivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            DialogUtil.showToast(ContractInfoctivity.this, code + "=" + message);
                        }
                    });
                }
            });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode== RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Only a true "reflush" from the evaluation screen changes anything; the label
                    // then moves from "立即评价" to "查看评论", so the next tap opens the evaluation
                    // screen read-only.
                    if(data.getBooleanExtra("reflush",false)){
                        reflush =true;
                        if(TextUtils.equals("立即评价",clickBtn.getText().toString())){
                            clickBtn.setText("查看评论");
                        }
                    }
                    break;
            }
        }
    }

}
