/*
 * Collects a contact name, phone number and 18-character ID number for the item whose ggid comes
 * from the launching intent, then sends them with the cached company name as URL query parameters
 * to the onlineSignUpCommit.do endpoint. onCreate looks up the views first, then attaches
 * listeners and fills in the data. The join button validates input locally before
 * onlineSignUpCommit sends the request. Both network callbacks close the progress dialog on the
 * main thread and then either finish with a refresh flag or show a toast. reflush is the only
 * state carried from a successful sign-up back to the caller.
 */
package com.velnevik.icolleague2.common.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线报名界面
 */
public class JoinOnlineActivity extends BaseActivity {

    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private TextView gsmc,tips;
    private EditText name,tel,sfzh;
    private Button btnJoin;

    private String TAG=JoinOnlineActivity.class.getSimpleName();
    private String ggid="";
    /**
     * Set true only after the server confirms the sign-up. onBackPressed returns it as the
     * "reflush" extra so the caller can decide whether to reload.
     */
    private boolean reflush=false;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jyyg_activity_joinonline_view);
        // findViews must run first, because initListener and initData both dereference the view
        // fields it assigns.
        findViews();
        initListener();
        initData();
    }

    private void initData() {
        // Overwrites the empty default and may become null if the caller put no "ggid" extra;
        // encodeParam then sends it as the text "null".
        ggid=getIntent().getStringExtra("ggid");
        // Concatenating with "" turns the cached value into text, so a null value displays as
        // "null", and that displayed text is later sent as membName.
        gsmc.setText(CacheUtil.getInstance().getAppData("companyName")+"");
        // Line breaks come from the <br/> tags; HTML rendering treats the embedded \n characters
        // as plain whitespace.
        String tipsHtml="特别注意：\n<br/>1、必须看货报名，否则一律不准看货。\n<br/>2、必须按照规定时间看货，否则一律不准看货。"+
                "\n<br/>3、若报名后不来，需提前2小时通知。不通知而擅自不来者超过3次，将列入短期黑名单。";
        // API 24 added the flags overload of Html.fromHtml, and older devices only have the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            tips.setText(Html.fromHtml(tipsHtml, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tips.setText(Html.fromHtml(""+tipsHtml));
        }
    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failure with its own toast.
                // Text is not trimmed, so a field of only spaces counts as filled.
                if(TextUtils.isEmpty(name.getText().toString())){
                    DialogUtil.showToast(JoinOnlineActivity.this,"请输入联系人姓名");
                    return;
                }
                if(TextUtils.isEmpty(tel.getText().toString())){
                    DialogUtil.showToast(JoinOnlineActivity.this,"请输入手机号");
                    return;
                }
                if(TextUtils.isEmpty(sfzh.getText().toString())){
                    DialogUtil.showToast(JoinOnlineActivity.this,"请输入身份证号");
                    return;
                }

                // Only the character count is checked here. For example, a 17-character entry is
                // rejected, but any 18 characters pass.
                if(sfzh.getText().toString().length()!=18){
                    DialogUtil.showToast(JoinOnlineActivity.this,"请输入18位身份证号");
                    return;
                }

                if(!DataUtil.isPhoneNumberValid(tel.getText().toString())){
                    DialogUtil.showToast(JoinOnlineActivity.this,"手机号格式不正确");
                    return;
                }

                onlineSignUpCommit();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Both the header back button and the system back key end here, and the result is always
        // RESULT_OK. Callers must read the "reflush" extra to know whether a sign-up happened.
        Intent i=new Intent();
        i.putExtra("reflush",reflush);
        setResult(RESULT_OK,i);
        finish();
    }

    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("报名看货");

        gsmc=findViewById(R.id.join_online_info_name);
        name=findViewById(R.id.join_online_info_lxr);
        tel=findViewById(R.id.join_online_info_tel);
        sfzh=findViewById(R.id.join_online_info_sfzh);
        btnJoin=findViewById(R.id.join_online_info_joinbtn);
        tips=findViewById(R.id.join_online_info_tips);
    }

    // URL-encodes a query parameter value; null becomes "null"
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    //提交报名
    private void onlineSignUpCommit() {
        DialogUtil.getInstance().showProgressDialog(JoinOnlineActivity.this);
        // Every value is URL-encoded before concatenation, so spaces, & or non-ASCII text such as
        // a Chinese company name cannot break the query string.
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL+"busi/onlineSignUpCommit.do"
                        +"?ggid="+encodeParam(ggid)
                        +"&membName="+encodeParam(gsmc.getText().toString())
                        +"&lxrxm="+encodeParam(name.getText().toString())
                        +"&lxdh="+encodeParam(tel.getText().toString())
                        +"&sfzh="+encodeParam(sfzh.getText().toString()))
                , new NetWorkCallback() {
                    @Override
                    public void success(final String responseString, Response response,
                                        Object... requestTag) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is closed before parsing, so it also closes when the
                                // response is malformed and the catch shows a failure toast.
                                DialogUtil.getInstance().cancelProgressDialog();
                                Log.e(TAG,""+responseString);
                                try {
                                    JSONObject jsonObject=new JSONObject(responseString);

                                    // data is read as a string and parsed again. A missing "data",
                                    // "code" or "msg" key throws JSONException and leads to the
                                    // generic failure toast.
                                    JSONObject dataInfo=new JSONObject(jsonObject.getString("data"));

                                    String code=jsonObject.getString("code");
                                    String info=dataInfo.getString("msg");
                                    // Success needs both code "1000" and data.msg "success". For
                                    // example, code "1000" with msg "duplicate" falls to the else
                                    // branch and shows "duplicate" as the toast.
                                    if(!TextUtils.isEmpty(code) && TextUtils.equals("1000",code) && TextUtils.equals("success",info)){
                                        reflush=true;
                                        // This finishes the activity with reflush=true before the
                                        // success toast is shown, and the toast still uses this
                                        // activity as its context.
                                        onBackPressed();
                                        DialogUtil.showToast(JoinOnlineActivity.this,"报名成功！");
                                    }else{
                                        DialogUtil.showToast(JoinOnlineActivity.this,info);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    DialogUtil.showToast(JoinOnlineActivity.this,"报名失败，请稍后重试");
                                }
                            }
                        });


                    }

                    @Override
                    public void fail(final int code, final String message,
                                     Object... requestTag) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                // Shows the raw failure code and message joined by "=". For
                                // example, code 404 with "Not Found" displays "404=Not Found".
                                DialogUtil.showToast(JoinOnlineActivity.this,code+"="+message);
                            }
                        });
                    }
                });
    }
}
