/*
 * Recharge screen that shows the balance passed in the "dqye" extra and the user's bound bank
 * card. toWithdrawal asks the backend for card details. A returned card number is shown masked and
 * also used to fetch a bank logo from an external card-info endpoint; with no card number, the
 * bind-card entry is shown instead. The bind and unbind screens both start with request code 100,
 * and when either returns RESULT_OK the card query runs again. accNo and telNo hold the last
 * response's values and are passed on to the unbind screen.
 */
package com.velnevik.icolleague2.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinCzActivity extends BaseActivity{
    private String TAG = JoinCzActivity.class.getSimpleName();
    private TextView headerBarLeftTv, headerBarTvTitle;
    private TextView dqye;
    private String dqyeStr;
    private LinearLayout bkLayout;//绑卡布局
    private LinearLayout bankListview;//银行卡的item布局
    private ImageView bankIv;//银行图标
    private TextView bankNo;//脱敏后的银行卡号
    private RelativeLayout jieBangK;//解绑卡item布局
    private TextView jiebang;//解绑按钮


    /**
     * Reset to empty at the start of each successful response, then refilled from "accNO"; it is
     * also used in the card-info query string.
     */
    private String accNo = "";//银行卡号
    private String telNo = "";//预留手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monopoly_activity_joinjp_cz_view);
        findViews();
        initListener();
        initData();
    }

    private void initData() {
        dqyeStr = getIntent().getStringExtra("dqye");
        // A missing or empty extra shows "0.0"; the value is otherwise shown as passed.
        dqye.setText(""+(TextUtils.isEmpty(dqyeStr)?"0.0":dqyeStr));

        toWithdrawal();
    }
    /**
     * Both the header back label and the system back key go through here, so the caller always
     * gets RESULT_OK with an empty intent.
     */
    private void backClick(){
        Intent intent = new Intent();
        setResult(RESULT_OK,intent);
        finish();
    }
    @Override
    public void onBackPressed() {
        backClick();
    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backClick();
            }
        });

        bkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JoinCzActivity.this,JpCzBangkActivity.class);
                // Shares request code 100 with the unbind screen; onActivityResult does not tell
                // them apart and just reloads the card.
                startActivityForResult(intent,100);
            }
        });

        jiebang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JoinCzActivity.this,JpCzJieBangkActivity.class);
                // Before the first response arrives, both values are still "".
                intent.putExtra("telNo",telNo);
                intent.putExtra("accNo",accNo);
                startActivityForResult(intent,100);
            }
        });

    }

    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("立即充值");

        dqye = (TextView) findViewById(R.id.join_jp_cz_dqye);
        bkLayout = (LinearLayout) findViewById(R.id.join_jp_info_bangk_layout);
        bankListview = (LinearLayout) findViewById(R.id.join_jp_info_bangk_listview);
        bankIv = (ImageView) findViewById(R.id.join_jp_info_bankiv);
        bankNo = (TextView) findViewById(R.id.join_jp_info_bankNo);
        jieBangK = (RelativeLayout) findViewById(R.id.join_jp_info_jiebangk_item);
        jiebang = (TextView) findViewById(R.id.join_jp_info_jiebang);
    }

    /**
     * Shows a progress dialog that each callback cancels. Both callbacks switch to the UI thread
     * with runOnUiThread before touching views, so they work whichever thread NetWork calls back
     * on.
     */
    private void toWithdrawal(){
        DialogUtil.getInstance().showProgressDialog(this);
        String url = ICApplication.HTTPURL+"busi/toWithdrawal.do";
        getMonopolyList getMonopolyRequest = new getMonopolyList(url);
        NetWork.getInstance().sendRequest(getMonopolyRequest, new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG,""+responseString);

                        // Both card areas are hidden before parsing. An error code or a
                        // JSONException therefore leaves neither the bind entry nor the card row
                        // visible.
                        bkLayout.setVisibility(View.GONE);
                        bankListview.setVisibility(View.GONE);
                        // Clearing these keeps a card from an earlier response, for example one
                        // just unbound, from being reused.
                        accNo = "";
                        telNo = "";
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            String code = jsonObject.getString("code");
                            // Only code "1000" counts as success. getString returns the "data"
                            // value as text, whether it was sent as an object or as an encoded
                            // string, and that text is parsed again.
                            if(TextUtils.equals(code,"1000")){
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                // The key is read as "accNO", with a capital O, and is optional,
                                // as is "bankPhone".
                                if(data.has("accNO")){
                                    accNo = data.getString("accNO");
                                }

                                if(data.has("bankPhone")){
                                    telNo = data.getString("bankPhone");
                                }
                                if(!TextUtils.isEmpty(accNo)){
                                    bkLayout.setVisibility(View.GONE);
                                    bankListview.setVisibility(View.VISIBLE);
                                    // Keeps the first and last four characters around a fixed
                                    // eight asterisks; for example "6222021234567890" becomes
                                    // "6222********7890". The number must have at least four
                                    // characters for both substring calls.
                                    bankNo.setText(accNo.substring(0,4) + "********"+accNo.substring(accNo.length()-4,accNo.length()));
                                    initAlbabaBank();//动态获取银行卡图标的详细信息
                                }else{
                                    bkLayout.setVisibility(View.VISIBLE);
                                    bankListview.setVisibility(View.GONE);
                                }
                            }else{
                                // getString throws JSONException if "message" is absent, which the
                                // catch below handles; an empty message shows a generic failure
                                // text.
                                String msg = jsonObject.getString("message");
                                DialogUtil.showToast(JoinCzActivity.this,TextUtils.isEmpty(msg)?"请求失败":jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void fail(final int code,final String message, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        // The failure toast shows the code and message joined by "=".
                        DialogUtil.showToast(JoinCzActivity.this,code+"="+message);
                    }
                });

            }
        });
    }

    /**
     * Sends the card number in the query string to an external card-info service. When it reports
     * "validated" as true, the "bank" value picks the logo image, which is shown with a
     * placeholder and cached in memory and on disk. This callback also cancels the progress
     * dialog.
     */
    private void initAlbabaBank(){
        String getAlibaBankUrl = "https://ccdcapi.alipay.com/validateAndCacheCardInfo.json?_input_charset=utf-8&cardNo="+accNo+"&cardBinCheck=true";
        getMonopolyList getMonopolyRequest = new getMonopolyList(getAlibaBankUrl);
        NetWork.getInstance().sendRequest(getMonopolyRequest, new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG,""+responseString);
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // getBoolean throws JSONException when "validated" is missing or not a
                            // boolean; the catch leaves the current icon as it is.
                            boolean isBank = jsonObject.getBoolean("validated");
                            if(isBank){
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showImageOnLoading(R.drawable.combo)//占位图
                                        .cacheInMemory(true)
                                        .cacheOnDisk(true)
                                        .build();
                                ImageLoader.getInstance().displayImage("https://apimg.alipay.com/combo.png?d=cashier&t="+jsonObject.getString("bank"), bankIv, options);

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
                        DialogUtil.showToast(JoinCzActivity.this,code+"="+message);
                    }
                });

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload; a cancelled bind or unbind screen leaves the current
        // card display unchanged.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 100:
                    toWithdrawal();
                    break;
                default:
                    break;
            }
        }
    }

}
