/*
 * Shows the detail page of one auction session named by the "ggid" intent extra and lets the user
 * act on it. onCreate binds views and handlers, then getMonopolyInfo fetches the session JSON and
 * Gson turns it into listBean. initViewData fills the labels and the three-tab pager, and
 * joinAuction sets the price label and fetches the join status into isJoinMsg. Most buttons first
 * check ServerConfig ICLOGIN; the follow and reminder buttons flip isAttenMj or listBean.data.gzcc
 * through server calls. The chat button matches the seller's public account against catalogueData,
 * which getRoomData fills on a background thread, and a share sheet posts a link to WeChat or QQ.
 */
package com.velnevik.icolleague2.common.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.google.gson.Gson;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.bean.MonopolyListInfoBean;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberFactory;
import com.velnevik.icolleague2.common.adapter.MonopolyListAdapter;
import com.velnevik.icolleague2.common.view.PagerSlidingTabStrip1;
import com.velnevik.icolleague2.common.view.SignViewPager;
import com.velnevik.icolleague2.icinit.activity.LoginActivity;
import com.velnevik.icolleague2.message.httpservice.request.SetPublicAccountOrder;
import com.velnevik.icolleague2.message.httpservice.response.OfficeAccountAttentionResponse;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.util.ICViewUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactType;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that also implements the AMap INaviInfoCallback interface; every navigation callback
 * below has an empty body and the two custom-view getters return null.
 */
public class MonopolyInfoActivity extends BaseActivity implements INaviInfoCallback {
    private TextView back;//返回
    private ImageView share;//分享
    private ImageView more;//更多
    private TextView jjtype;//竞拍状态
    private TextView jjdate;//时间
    private TextView pm;//品名
    private TextView seller;//卖家
    private TextView qpj;//起拍价
    private TextView changciId;//场次编号
    private TextView pList;//拼盘表
    private TextView weightStr;//总量
    private TextView jjms;//竞拍模式
    private TextView hysx;//会员属性
    private TextView mfsf;//买方收费
    private TextView ycjz;//延迟机制
    private TextView nftc;//年费套餐
    private TextView bzj;//保证金
    private TextView attentionTv;//关注卖家
    private TextView alertTv;//场次提醒
    private TextView kpf;
    private LinearLayout chat;
    private LinearLayout store;
    private LinearLayout alert;
    private LinearLayout attentionView;
    private LinearLayout joinJp;
    private LinearLayout tableUnder1;
    private LinearLayout tableUnder2;
    private LinearLayout tableUnder3;
    private SignViewPager viewPager;
    private PagerSlidingTabStrip1 tabs;
    /**
     * Parsed result of getMonopolyInfo; it is null until the first load succeeds. The seller,
     * store, chat, reminder and join handlers read listBean.data without a null check, so they
     * rely on a load having succeeded; only showDialog guards against null.
     */
    private MonopolyListInfoBean listBean;
    private MonopolyListAdapter mHomeAdapter;
    /**
     * Read from the intent in initData and used in the detail request URL, the share link and the
     * analytics payloads; a missing extra leaves it null, which string concatenation writes as
     * "null".
     */
    private String ggid = "";
    private String TAG = MonopolyInfoActivity.class.getSimpleName();
    /**
     * Set from data.gzmj when the page loads, flipped by addSellerSignUp and delSellerSignUp on
     * success, and read by the follow button to choose which of the two to call; it is also handed
     * to CompanyInfoActivity.
     */
    private boolean isAttenMj = false;
    /**
     * Starts as the public ascending mode and is overwritten by initViewData; if jjms is neither
     * "1" nor "2" this default stays. The join button maps it to requestType 0, 1 or 2.
     */
    private String jjmsStr = "公开增价";
    /**
     * Used only by showTxDialog: created on first use and set back to null after dismiss, so the
     * next call builds a new one.
     */
    private Dialog progressDialog = null;
    private ImageView loadError;
    /**
     * Filled from the msg of the joinAuction response. The join button goes on only when it equals
     * "ok"; while it is still empty, a click shows the no-permission toast instead.
     */
    private String isJoinMsg = "";
    /**
     * True when data.isJoin is "true". It decides whether the join button broadcasts to the main
     * screen or opens MjxyActivity, and which price label joinAuction shows.
     */
    private boolean isJoin = false;
    /**
     * Cached public-account chat rooms. getRoomData writes the list on a worker thread and
     * getChatRoomVoByPublicId reads it on the UI thread, and both lock on the list itself.
     */
    private List<ChatRoomVo> catalogueData = new ArrayList<>();
    /**
     * Share sheet, built once by initShareDialog on the first share tap and reused after that.
     */
    private Dialog mShareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monopoly_activity_info_view);
        // findViews has to run first: initListener attaches handlers to the views it finds, and
        // the network callbacks started by initData write to them.
        findViews();
        initListener();
        initData();
        ICViewUtil.transparencyBar(this);
        ICViewUtil.setStatusBarLightMode(this);
    }

    private void initData() {
        // The detail request and the chat-room cache load start together and do not depend on each
        // other; the cache only matters when the chat button is tapped.
        ggid = getIntent().getStringExtra("ggid");
        getMonopolyInfo();
        getRoomData();
    }

    /**
     * Called when a tab is selected. Any tab past the first needs a login, so a guest is sent to
     * LoginActivity and this screen finishes; the underline switch still runs afterwards. For
     * example, position 1 shows only tableUnder2. Positions outside 0 to 2 leave the underlines
     * unchanged.
     */
    private void onPageChange(int position) {
        if(position>0){
            if(!ServerConfig.getInstance().ICLOGIN){
                Intent intent = new Intent(MonopolyInfoActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
        switch (position) {
            case 0:
                tableUnder1.setVisibility(View.VISIBLE);
                tableUnder2.setVisibility(View.INVISIBLE);
                tableUnder3.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tableUnder1.setVisibility(View.INVISIBLE);
                tableUnder2.setVisibility(View.VISIBLE);
                tableUnder3.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tableUnder1.setVisibility(View.INVISIBLE);
                tableUnder2.setVisibility(View.INVISIBLE);
                tableUnder3.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The share button opens the bottom sheet; showDialog does nothing before listBean has
        // loaded.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.showToast(MonopolyInfoActivity.this, "更多按钮");
            }
        });
        attentionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login gate shared by the buttons below: a guest gets LoginActivity and this
                // activity finishes, so the tapped action is not run after login.
                if(!ServerConfig.getInstance().ICLOGIN){
                    Intent intent = new Intent(MonopolyInfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    // isAttenMj picks the request, and each request flips the flag on success, so
                    // repeated taps alternate between follow and unfollow.
                    if(isAttenMj){
                        delSellerSignUp();
                    }else{
                        addSellerSignUp();
                    }
                }
            }
        });
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!ServerConfig.getInstance().ICLOGIN){
                    Intent intent = new Intent(MonopolyInfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    getPublicIdByCompanyName();
                }
            }
        });
        store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!ServerConfig.getInstance().ICLOGIN){
                    Intent intent = new Intent(MonopolyInfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    // The seller name and hydm are appended to an empty string, so a null field
                    // reaches CompanyInfoActivity as the text "null".
                    Intent intent = new Intent(MonopolyInfoActivity.this, CompanyInfoActivity.class);
                    intent.putExtra("seller",listBean.data.jyAuctionWt.seller + "");
                    intent.putExtra("hzhydm",listBean.data.jyAuctionWt.hydm + "");
                    intent.putExtra("isAttenMj",isAttenMj);
                    startActivity(intent);
                }
            }
        });
        alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!ServerConfig.getInstance().ICLOGIN){
                    Intent intent = new Intent(MonopolyInfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    // When buyerzg is "1" and the cached codeType is "V", the reminder is refused
                    // with a toast. Otherwise the gzcc string decides: "true" cancels the reminder
                    // and anything else adds it. Both requests update gzcc on success, so taps
                    // alternate.
                    if(TextUtils.equals("1",listBean.data.jyAuctionWt.buyerzg)){
                        if(TextUtils.equals(CacheUtil.getInstance().getAppData("codeType"),"V")){
                            DialogUtil.showToast(MonopolyInfoActivity.this, "暂无权限使用,请联系管理员");
                            return;
                        }
                        if(TextUtils.equals("true",listBean.data.gzcc)){
                            delAuctionSignUp();
                        }else{
                            addAuctionSignUp();
                        }
                    }else{
                        if(TextUtils.equals("true",listBean.data.gzcc)){
                            delAuctionSignUp();
                        }else{
                            addAuctionSignUp();
                        }
                    }
                }
            }
        });
        joinJp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!ServerConfig.getInstance().ICLOGIN){
                    Intent intent = new Intent(MonopolyInfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    // This permission check on the code "20201" runs before the mode mapping or
                    // isJoinMsg is read, so a user without it never reaches the join paths.
                    if(!DataUtil.isQXJoin("20201")){
                        DialogUtil.showToast(MonopolyInfoActivity.this, "暂无权限使用,请联系管理员");
                        return;
                    }
                    // jjmsStr is mapped to the mode index passed on: for example "自由报价" gives 1
                    // and "反向竞价" gives 2. Any other text keeps 0, the same value as the public
                    // ascending mode.
                    int requestType = 0;
                    switch (jjmsStr){
                        case "公开增价":
                            requestType = 0;
                            break;
                        case "自由报价":
                            requestType = 1;
                            break;
                        case "反向竞价":
                            requestType = 2;
                            break;
                    }
                    // isJoinMsg is "ok" only after the joinAuction response has arrived with code
                    // "1000" and that msg; any other text from the server is shown as the toast in
                    // the else branch.
                    if(TextUtils.equals(isJoinMsg,"ok")){
                        //仅限企业会员参加
                        if(TextUtils.equals("1",listBean.data.jyAuctionWt.buyerzg) && TextUtils.equals(CacheUtil.getInstance().getAppData("codeType"),"V")){
                            DialogUtil.showToast(MonopolyInfoActivity.this, "仅限企业会员参加");
                            return;
                        }
                        // Analytics event for the join tap, sent before routing; a JSONException
                        // only skips the event and the routing still happens.
                        try {
                            JSONObject personObject = new JSONObject();
                            personObject.put("公告id",ggid);
                            ZhugeSDK.getInstance().track(getApplicationContext(),"竞价公告详情-参加竞拍",personObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A user who has already joined is not sent to the agreement screen.
                        // Instead, a local broadcast with action "exitAllUnless" carries tab index
                        // 2 and the mode index for receivers registered elsewhere in the app.
                        if(isJoin){
                            Intent intent = new Intent();
                            intent.putExtra("jump_fragment", 2);
                            intent.putExtra("jump_fragment_type", requestType);
                            intent.setAction("exitAllUnless");
                            LocalBroadcastManager.getInstance(MonopolyInfoActivity.this).sendBroadcast(intent);
                        }else{
                            // A first-time joiner opens MjxyActivity with the session details. An
                            // empty deposit is sent as "0", the same fallback the deposit label
                            // uses.
                            Intent intent = new Intent(MonopolyInfoActivity.this, MjxyActivity.class);
                            intent.putExtra("bzj",TextUtils.isEmpty(listBean.data.jyAuctionWt.dfyj) ? "0" : listBean.data.jyAuctionWt.dfyj);//保证金
                            intent.putExtra("wtid",listBean.data.pp.wtid + "");//拍品委托id
                            intent.putExtra("ggmc",listBean.data.proclamation.ggmc);//公告名称
                            intent.putExtra("ccbh",listBean.data.jyAuctionWt.id);//场次编号
                            intent.putExtra("ggid",ggid);//公告ID
                            intent.putExtra("jump_fragment_type", requestType);
                            startActivity(intent);
                        }
                    }else{
                        DialogUtil.showToast(MonopolyInfoActivity.this, TextUtils.isEmpty(isJoinMsg) ? "暂无权限使用,请联系管理员" : isJoinMsg);
                        return;
                    }
                }
            }
        });

        // Tapping the error view retries only the detail request; a successful retry rebuilds the
        // pager and calls joinAuction again.
        loadError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMonopolyInfo();
            }
        });
    }

    private void findViews() {
        back = findViewById(R.id.monopoly_info_back);
        share = findViewById(R.id.monopoly_info_share);
        more = findViewById(R.id.monopoly_info_more);

        jjtype = findViewById(R.id.monopoly_info_jjtype);
        jjdate = findViewById(R.id.monopoly_info_date);
        pm = findViewById(R.id.monopoly_info_pm);
        seller = findViewById(R.id.monopoly_info_seller);
        qpj = findViewById(R.id.monopoly_info_qpj);
        changciId = findViewById(R.id.monopoly_info_changciId);
        pList = findViewById(R.id.monopoly_info_pplist);
        weightStr = findViewById(R.id.monopoly_info_weightStr);
        jjms = findViewById(R.id.monopoly_info_jjms);
        hysx = findViewById(R.id.monopoly_info_hysx);
        mfsf = findViewById(R.id.monopoly_info_mfsf);
        ycjz = findViewById(R.id.monopoly_info_ycjz);
        nftc = findViewById(R.id.monopoly_info_nftc);
        bzj = findViewById(R.id.monopoly_info_bzj);

        chat = findViewById(R.id.monopoly_info_chat);
        store = findViewById(R.id.monopoly_info_store);
        alert = findViewById(R.id.monopoly_info_alert);
        attentionView = findViewById(R.id.monopoly_info_attention);
        joinJp = findViewById(R.id.monopoly_info_joinJp);
        attentionTv = findViewById(R.id.monopoly_info_attention_tv);
        alertTv = findViewById(R.id.monopoly_info_alert_tv);
        kpf = findViewById(R.id.monopoly_info_kpf);
        //tab
        viewPager = findViewById(R.id.viewpager);
        tabs = findViewById(R.id.gtja_morelist_tabs);
        tableUnder1 = findViewById(R.id.gtja_morelist_tabs_under1);
        tableUnder2 = findViewById(R.id.gtja_morelist_tabs_under2);
        tableUnder3 = findViewById(R.id.gtja_morelist_tabs_under3);
        // The tab text size is given to the strip in pixels, so 16 dp is converted for the screen
        // density first.
        tabs.setTextSize(DisplayUtil.dip2px(this, 16.0F));
        tabs.setTextColor(ContextCompat.getColor(this, R.color.text_color_333333));
        tabs.setTabBackground(R.color.transparent);
        tabs.setSelectedTextColorResource(R.color.text_color_399BFC);
        // A limit of 3 keeps all three tab pages alive, so switching tabs does not rebuild their
        // fragments.
        viewPager.setOffscreenPageLimit(3);
        loadError = findViewById(R.id.loading_error_view);
    }

    /**
     * Builds the detail URL from ggid and the cached "hydm" value and shows the shared progress
     * dialog. On the success path the dialog is not closed here but by the joinAuction response;
     * every failure path below closes it and shows loadError.
     */
    private void getMonopolyInfo() {
        DialogUtil.getInstance().showProgressDialog(this);
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/getAuctionPubmsg.do?ggid=" + ggid + "&membId=" + CacheUtil.getInstance().getAppData("hydm")), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... objects) {
                // The network callback is moved to the main thread with runOnUiThread because it
                // changes views.
                MonopolyInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, responseString + "");
                        JSONObject jsonObject = null;
                        try {
                            loadError.setVisibility(View.GONE);
                            jsonObject = new JSONObject(responseString);
                            // The outer code must be "1000" and the data field must be non-empty
                            // before Gson parses the whole body; Gson's code is then checked
                            // again. A missing "code" or "data" key makes getString throw, and the
                            // catch shows the error view.
                            if (jsonObject.getString("code").equals("1000")) {
                                if (!TextUtils.isEmpty(jsonObject.getString("data"))) {
                                    listBean = new Gson().fromJson(responseString, MonopolyListInfoBean.class);
                                    if (!TextUtils.isEmpty(listBean.code) && TextUtils.equals(listBean.code, "1000")) {
                                        // initViewData has to run before joinAuction, which reads
                                        // the same listBean and overwrites the price label.
                                        initViewData();
                                        joinAuction();
                                    } else {
                                        DialogUtil.getInstance().cancelProgressDialog();
                                        loadError.setVisibility(View.VISIBLE);
                                        DialogUtil.showToast(MonopolyInfoActivity.this, TextUtils.isEmpty(listBean.message) ? "请求失败" : listBean.message);
                                    }
                                } else {
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    loadError.setVisibility(View.VISIBLE);
                                    DialogUtil.showToast(MonopolyInfoActivity.this, "数据为空");
                                }
                            } else {
                                DialogUtil.getInstance().cancelProgressDialog();
                                loadError.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            loadError.setVisibility(View.VISIBLE);
                            DialogUtil.getInstance().cancelProgressDialog();
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void fail(final int code, final String message, Object... objects) {
                MonopolyInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(MonopolyInfoActivity.this, code + "=" + message);
                        loadError.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    private void initViewData() {
        if (listBean != null) {
            initViewPager();
            // jjzt "2" and "3" show the start time and "4" shows the end time. For any other value
            // both labels keep their layout text.
            switch (listBean.data.jyAuctionWt.jjzt) {
                case "2":
                    jjtype.setText("待开始");
                    jjdate.setText("开始时间：" + DateUtil.getXhbDate(listBean.data.jyAuctionWt.kssj));
                    break;
                case "3":
                    jjtype.setText("竞价中");
                    jjdate.setText("开始时间：" + DateUtil.getXhbDate(listBean.data.jyAuctionWt.kssj));
                    break;
                case "4":
                    jjtype.setText("已结束");
                    jjdate.setText("结束时间：" + DateUtil.getXhbDate(listBean.data.jyAuctionWt.jssj));
                    break;
            }
            pm.setText(listBean.data.jyAuctionWt.pm + "");
            seller.setText(listBean.data.jyAuctionWt.seller + "");
            changciId.setText("场次编号：" + listBean.data.jyAuctionWt.id);
            pList.setText("拼盘：" + listBean.data.jyAuctionWt.ppsize + "个");
            // A weight string longer than two characters loses its last character and is printed
            // with three decimals: for example "25.4T" becomes "25.400吨". Shorter strings fall
            // back to numberStr. A trimmed part that is not a number makes parseDouble throw
            // NumberFormatException, which the JSONException catches around this call do not
            // handle.
            if(listBean.data.jyAuctionWt.weightStr.length()>2){
                DecimalFormat df = new DecimalFormat("#0.000");
                weightStr.setText("重量：" + df.format(Double.parseDouble(listBean.data.jyAuctionWt.weightStr.substring(0, listBean.data.jyAuctionWt.weightStr.length() - 1))) + "吨");
            }else{
                weightStr.setText("数量：" + listBean.data.jyAuctionWt.numberStr);
            }
            ycjz.setText("延迟机制：5分钟/次");
            // The server's jjms code is first turned into an index: "1" gives 0 and "2" gives 1.
            // Any other code gives -1, which leaves both the label and jjmsStr unchanged.
            int jjmsIndex = -1;
            switch (listBean.data.jyAuctionWt.jjms) {
                case "1":
                    jjmsIndex = 0;
                    break;
                case "2":
                    jjmsIndex = 1;
                    break;
                default:
                    break;
            }
            switch (jjmsIndex) {
                case 0:
                    jjmsStr = "公开增价";
                    jjms.setText("竞价模式：公开增价");
                    break;
                case 1:
                    String flag1 = listBean.data.jyAuctionWt.flag1;
                    // Mode "2" splits on flag1: "10" means the reverse mode, and any other flag1
                    // means free quoting, which also hides the delay-rule label.
                    if (!TextUtils.isEmpty(flag1) && TextUtils.equals("10", flag1)) {
                        jjms.setText("竞价模式：反向竞价");
                        jjmsStr = "反向竞价";
                    } else {
                        jjms.setText("竞价模式：自由报价");
                        jjmsStr = "自由报价";
                        ycjz.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            hysx.setText("会员属性：" + (TextUtils.equals(listBean.data.jyAuctionWt.buyerzg, "1") ? "只限企业" : "企业个人均可"));
            // The buyer fee is shown as given when it is "无", "详情见公告" or contains "元/吨"; any other
            // value is treated as a rate, so "3" shows as "3%". A null mfsf reaches contains only
            // after both equals checks fail, where it would throw.
            if (TextUtils.equals("无", listBean.data.jyAuctionWt.mfsf) || TextUtils.equals("详情见公告", listBean.data.jyAuctionWt.mfsf)
                    || listBean.data.jyAuctionWt.mfsf.contains("元/吨")) {
                mfsf.setText("买方收费：" + listBean.data.jyAuctionWt.mfsf);
            } else {
                mfsf.setText("买方收费：" + listBean.data.jyAuctionWt.mfsf + "%");
            }
            nftc.setText("年费套餐：" + (TextUtils.equals(listBean.data.jyAuctionWt.yearMoney, "true") ? "适用" : "不适用"));
            bzj.setText("保证金金额￥" + (TextUtils.isEmpty(listBean.data.jyAuctionWt.dfyj) ? "0" : listBean.data.jyAuctionWt.dfyj));
            // Only the "true" states are written here; otherwise the follow and reminder labels
            // keep their layout text and isAttenMj stays false.
            if (TextUtils.equals(listBean.data.gzmj, "true")) {
                isAttenMj = true;
                attentionTv.setText("已关注");
            }
            if (TextUtils.equals(listBean.data.gzcc, "true")) {
                alertTv.setText("已提醒");
            }
            //开票方
            if(!TextUtils.isEmpty(listBean.data.jyAuctionWt.agentSettlement) && TextUtils.equals(listBean.data.jyAuctionWt.agentSettlement,"1")){
                kpf.setText("开票方：示例交易平台");
            }else{
                kpf.setVisibility(View.GONE);
            }

            // Each analytics event is built in its own try block, so a JSONException in one
            // payload does not stop the others from being sent.
            try {
                JSONObject personObject = new JSONObject();
                personObject.put("竞价时间", DateUtil.getXhbDate(listBean.data.jyAuctionWt.kssj));
                personObject.put("品名",pm.getText().toString());
                personObject.put("卖家",seller.getText().toString());
                personObject.put("竞价模式",jjmsStr);
                personObject.put("保证金",TextUtils.isEmpty(listBean.data.jyAuctionWt.dfyj) ? "0" : listBean.data.jyAuctionWt.dfyj);
                personObject.put("总量",weightStr.getText().toString());
                personObject.put("场次编号",listBean.data.jyAuctionWt.id);
                personObject.put("公告id",ggid);
                ZhugeSDK.getInstance().track(getApplicationContext(),"竞价公告详情",personObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //诸葛------------------------------------------------------------------------------------
            try {
                JSONObject personObject = new JSONObject();
                personObject.put("场次编号",listBean.data.jyAuctionWt.id);
                personObject.put("公告id",ggid);
                ZhugeSDK.getInstance().track(getApplicationContext(),"竞价公告详情--拼盘信息",personObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject personObject = new JSONObject();
                personObject.put("场次编号",listBean.data.jyAuctionWt.id);
                personObject.put("公告id",ggid);
                ZhugeSDK.getInstance().track(getApplicationContext(),"app",personObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject personObject = new JSONObject();
                personObject.put("场次编号",listBean.data.jyAuctionWt.id);
                personObject.put("公告id",ggid);
                ZhugeSDK.getInstance().track(getApplicationContext(),"竞价公告详情--竞价服务协议",personObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This extra event is sent only when the caller set "typeIsMsg" to true on the intent.
            if(getIntent().getBooleanExtra("typeIsMsg",false)){
                try {
                    JSONObject personObject = new JSONObject();
                    personObject.put("公告名称",listBean.data.jyAuctionWt.pm);
                    personObject.put("公告id",ggid);
                    personObject.put("卖方名称",listBean.data.pubmsg.hzmc);
                    personObject.put("场次编号",listBean.data.jyAuctionWt.id);
                    personObject.put("用户ID",CacheUtil.getInstance().getAppData("memberNumber"));
                    ZhugeSDK.getInstance().track(getApplicationContext(),"公告消息查看",personObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Builds a new adapter over the three tab titles each time, handing it listBean and the pager.
     * A reload therefore replaces the pages with ones built from the fresh data.
     */
    private void initViewPager() {
        List<String> list = new ArrayList<>();
        list.add("竞价公告");
        list.add("卖家协议");
        list.add("竞价服务协议");
        FragmentManager fm = getSupportFragmentManager();
        mHomeAdapter = new MonopolyListAdapter(fm, list, viewPager, listBean);
        viewPager.setAdapter(mHomeAdapter);
        tabs.setViewPager(viewPager);
        // The listener is set on the tab strip, not the pager, and it is the only path to
        // onPageChange and its login gate.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //重置高度
                viewPager.resetHeight(position);
                onPageChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabs.setScanScroll(false);
        // Starts on the first tab, which onPageChange lets guests see.
        viewPager.setCurrentItem(0);
    }

    /**
     * Input dialog that reuses progressDialog when it already exists. Its width is 80% of the
     * screen, so a 1080-pixel-wide screen gives a dialog 864 pixels wide.
     */
    private void showTxDialog() {
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.Dialog);
        }
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        Window window = progressDialog.getWindow();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's EditText take input-method focus, so
        // the soft keyboard can appear.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        /**设置对话框大小**/
        params.width = (int) (DisplayUtil.getWidthPixel(this)*0.8);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        View view = (LayoutInflater.from(this)).inflate(R.layout.home_dialog_edit, null);
        // The content view is set after show(), and the buttons are then looked up in that
        // inflated view.
        progressDialog.setContentView(view);
        Button sure = view.findViewById(R.id.dialog_sure_et);
        Button cancel = view.findViewById(R.id.dialog_cancel_et);
        final EditText editText = view.findViewById(R.id.dialog_edit);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entered text is only checked for being non-empty and then logged;
                // addAuctionSignUp is called without it.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    DialogUtil.showToast(MonopolyInfoActivity.this, "请输入数字");
                } else {
                    progressDialog.dismiss();
                    progressDialog = null;
                    addAuctionSignUp();
                    Log.e(TAG, editText.getText().toString() + "分钟");
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        });
    }

    /**
     * Adds a reminder for the session's wtid. The progress dialog closes as soon as any response
     * arrives. The body has to hold a data object with a msg key, because both are parsed before
     * the code check; otherwise the JSONException is only logged and no toast appears.
     */
    private void addAuctionSignUp() {
        DialogUtil.getInstance().showProgressDialog(this);
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/addAuctionSignUp.do?wtid=" + listBean.data.pp.wtid), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... objects) {
                MonopolyInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, responseString + "");
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            String code = jsonObject.getString("code");
                            JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                            String msg = jsonData.getString("msg");
                            if (!TextUtils.isEmpty(code) && TextUtils.equals("1000", code)) {
                                try {
                                    JSONObject personObject = new JSONObject();
                                    personObject.put("公告id",ggid);
                                    personObject.put("场次编号",listBean.data.jyAuctionWt.id);
                                    personObject.put("卖家名称",listBean.data.jyAuctionWt.seller);
                                    ZhugeSDK.getInstance().track(getApplicationContext(),"关注场次",personObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // gzcc is set to "true" so the next tap on the reminder button
                                // takes the delete path. The success toast falls back to "请求失败"
                                // when msg is empty.
                                listBean.data.gzcc = "true";
                                alertTv.setText("已提醒");
                                DialogUtil.showToast(MonopolyInfoActivity.this, TextUtils.isEmpty(msg) ? "请求失败" : msg);
                            } else {
                                DialogUtil.showToast(MonopolyInfoActivity.this, "请求失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void fail(final int code, final String message, Object... objects) {
                MonopolyInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(MonopolyInfoActivity.this, code + "=" + message);
                    }
                });

            }
        });
    }

    /**
     * Mirror of addAuctionSignUp: it clears the reminder for the same wtid and sets gzcc to
     * "false" on code "1000", with the same need for data.msg in the body.
     */
    private void delAuctionSignUp() {
        DialogUtil.getInstance().showProgressDialog(this);
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/delAuctionSignUp.do?wtid=" + listBean.data.pp.wtid), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... objects) {
                MonopolyInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, responseString + "");
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            String code = jsonObject.getString("code");
                            JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                            String msg = jsonData.getString("msg");
                            if (!TextUtils.isEmpty(code) && TextUtils.equals("1000", code)) {
                                listBean.data.gzcc = "false";
                                alertTv.setText("提醒");
                                DialogUtil.showToast(MonopolyInfoActivity.this, TextUtils.isEmpty(msg) ? "请求失败" : msg);
                            } else {
                                DialogUtil.showToast(MonopolyInfoActivity.this, "请求失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void fail(final int code, final String message, Object... objects) {
                MonopolyInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(MonopolyInfoActivity.this, code + "=" + message);
                    }
                });

            }
        });
    }

    /**
     * Follows the seller by hydm. The msg is parsed but not shown, because success has a fixed
     * toast. On success it also asks the first pager fragment to refresh through
     * changeRefreshData, so that page reflects the new follow state.
     */
    private void addSellerSignUp() {
        DialogUtil.getInstance().showProgressDialog(this);
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/addSellerSignUp.do?hzhydm=" + listBean.data.jyAuctionWt.hydm), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... objects) {
                MonopolyInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, responseString + "");
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            String code = jsonObject.getString("code");
                            JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                            String msg = jsonData.getString("msg");
                            if (!TextUtils.isEmpty(code) && TextUtils.equals("1000", code)) {
                                // Flipping isAttenMj makes the next tap on the follow button call
                                // delSellerSignUp.
                                isAttenMj = true;
                                try {
                                    JSONObject personObject = new JSONObject();
                                    personObject.put("卖家id",listBean.data.jyAuctionWt.hydm);
                                    personObject.put("卖家名称",listBean.data.jyAuctionWt.seller);
                                    ZhugeSDK.getInstance().track(getApplicationContext(),"竞价公告详情-订阅卖家",personObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                attentionTv.setText("已关注");
                                DialogUtil.showToast(MonopolyInfoActivity.this, "关注成功");
                                mHomeAdapter.getItem(0).changeRefreshData();
                            } else {
                                DialogUtil.showToast(MonopolyInfoActivity.this, "请求失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void fail(final int code, final String message, Object... objects) {
                MonopolyInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(MonopolyInfoActivity.this, code + "=" + message);
                    }
                });

            }
        });
    }

    /**
     * Runs only after a successful detail load. It reads the first entries of data.wtBean and
     * data.pp.list, so both lists must be non-empty. It sets the price and button state from local
     * data, then asks the server for the join status.
     */
    private void joinAuction() {
        int jjmsIndex = -1;
        isJoin = TextUtils.equals("true", listBean.data.isJoin);
        String agtt;
        boolean isAgtt = false;
        // The member code compared below is a fixed value chosen by ICApplication.ISTEST; isAgtt
        // is true only when the seller's hydm equals it.
        if(ICApplication.ISTEST){
            agtt = "001008";
        }else{
            //正式环境
            agtt = "048885";
        }
        if(TextUtils.equals(agtt,listBean.data.jyAuctionWt.hydm)){
            isAgtt = true;
        }
        DecimalFormat decimalFormat = new DecimalFormat("###,##0.00");
        // An empty price is treated as "0.0"; grouping and two decimals are applied, so "12345.6"
        // shows as "12,345.60" and an empty price as "0.00".
        String qpjPrice = decimalFormat.format(Double.parseDouble(TextUtils.isEmpty(listBean.data.wtBean.get(0).qpj) ? "0.0" : listBean.data.wtBean.get(0).qpj));
        if (!isJoin) {
            // For a user who has not joined, the join button is disabled and greyed out unless
            // jjzt is "2" or "3".
            if(!TextUtils.equals("2", listBean.data.jyAuctionWt.jjzt) && !TextUtils.equals("3", listBean.data.jyAuctionWt.jjzt)){
                joinJp.setClickable(false);
                joinJp.setBackgroundResource(R.drawable.shape_gray_bg_fang);
            }
            // When the user has not joined and isAgtt is true, the price is replaced by a prompt
            // to join first; joined users always see the figure.
            if(isAgtt){
                qpj.setText("请参加场次后查看");
            }else{
                // bpfs "1" shows the price per jjdw unit and "2" shows a plain amount. Any other
                // bpfs leaves the price label as it was.
                switch (listBean.data.pp.list.get(0).bpfs) {
                    case "1":
                        jjmsIndex = 0;
                        break;
                    case "2":
                        jjmsIndex = 1;
                        break;
                    default:
                        break;
                }
                switch (jjmsIndex) {
                    case 0:
                        qpj.setText(qpjPrice + "元/" + listBean.data.pp.list.get(0).jjdw);
                        break;
                    case 1:
                        qpj.setText(qpjPrice + "元");
                        break;
                    default:
                        break;
                }
            }
        }else{
            switch (listBean.data.pp.list.get(0).bpfs) {
                case "1":
                    qpj.setText(qpjPrice + "元/" + listBean.data.pp.list.get(0).jjdw);
                    break;
                case "2":
                    qpj.setText(qpjPrice + "元");
                    break;
                default:
                    break;
            }
        }
        // This response also closes the progress dialog that getMonopolyInfo opened. Code "1000"
        // stores data.msg in isJoinMsg. Code "4003" is silent and leaves isJoinMsg unchanged. Any
        // other code shows a failure toast.
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/joinAuction.do?wtid=" + listBean.data.pp.wtid), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... objects) {
                MonopolyInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, responseString + "");
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseString);
                            String code = jsonObject.getString("code");
                            if (!TextUtils.isEmpty(code) && TextUtils.equals("1000", code)) {
                                JSONObject dataJson = new JSONObject(jsonObject.getString("data"));
                                isJoinMsg = dataJson.getString("msg");
                            } else if(!TextUtils.isEmpty(code) && TextUtils.equals("4003", code)){
                                //4003 不提示
                            } else {
                                DialogUtil.showToast(MonopolyInfoActivity.this, "请求失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void fail(final int code, final String message, Object... objects) {
                MonopolyInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(MonopolyInfoActivity.this, code + "=" + message);
                    }
                });

            }
        });
    }

    /**
     * Mirror of addSellerSignUp: it unfollows by hydm, clears isAttenMj, resets the label and
     * refreshes the first pager fragment on code "1000".
     */
    private void delSellerSignUp() {
        DialogUtil.getInstance().showProgressDialog(this);
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "busi/delSellerSignUp.do?hzhydm=" + listBean.data.jyAuctionWt.hydm), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... objects) {
                MonopolyInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Log.e(TAG, responseString + "");
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            String code = jsonObject.getString("code");
                            JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                            String msg = jsonData.getString("msg");
                            if (!TextUtils.isEmpty(code) && TextUtils.equals("1000", code)) {
                                isAttenMj = false;
                                attentionTv.setText("关注卖家");
                                DialogUtil.showToast(MonopolyInfoActivity.this, "取消关注成功");
                                mHomeAdapter.getItem(0).changeRefreshData();
                            } else {
                                DialogUtil.showToast(MonopolyInfoActivity.this, "请求失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void fail(final int code, final String message, Object... objects) {
                MonopolyInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(MonopolyInfoActivity.this, code + "=" + message);
                    }
                });

            }
        });
    }

    /**
     * Looks up the seller's public account by company name, URI-encoding the name so spaces and
     * non-ASCII characters survive the query string. The progress dialog stays open only on the
     * path that goes on to setAttentionRequest; every other outcome closes it.
     */
    private void getPublicIdByCompanyName() {
        DialogUtil.getInstance().showProgressDialog(this);
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL + "getPublicIdByCompanyName?companyName=" + Uri.encode(listBean.data.jyAuctionWt.seller)), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... objects) {
                MonopolyInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, responseString + "");
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseString);
                            if (!TextUtils.isEmpty(jsonObject.getString("data"))) {
                                // org.json returns the text "null" from getString when data is
                                // JSON null, so that case is treated the same as an empty data
                                // field.
                                if (jsonObject.getString("data").equals("null")) {
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    DialogUtil.showToast(MonopolyInfoActivity.this, listBean.data.jyAuctionWt.seller + " 尚未开通公众号");
                                } else {
                                    JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                                    if (jsonData.has("publicId")) {
                                        String publicId = jsonData.getString("publicId");
                                        // A room already in catalogueData opens the chat directly
                                        // with request code 1111; a missing room first subscribes
                                        // through setAttentionRequest. If there is no message
                                        // controller, only the dialog is closed and nothing opens.
                                        ChatRoomVo vo = getChatRoomVoByPublicId(publicId);
                                        if (vo == null) {
                                            setAttentionRequest(publicId);
                                        } else {
                                            DialogUtil.getInstance().cancelProgressDialog();
                                            if (ICContext.getInstance().getMessageController() != null) {
                                                Intent intent = ICContext.getInstance().getMessageController().getChatIntent(MonopolyInfoActivity.this);
                                                intent.putExtra("isChatRoomExist", true);
                                                intent.putExtra("chatId", vo.getChatId());
                                                startActivityForResult(intent, 1111);
                                            }
                                        }
                                    } else {
                                        DialogUtil.getInstance().cancelProgressDialog();
                                        DialogUtil.showToast(MonopolyInfoActivity.this, listBean.data.jyAuctionWt.seller + " 尚未开通公众号");
                                    }
                                }
                            } else {
                                DialogUtil.getInstance().cancelProgressDialog();
                                DialogUtil.showToast(MonopolyInfoActivity.this, listBean.data.jyAuctionWt.seller + " 尚未开通公众号");
                            }
                        } catch (JSONException e) {
                            DialogUtil.getInstance().cancelProgressDialog();
                            DialogUtil.showToast(MonopolyInfoActivity.this, "获取公众号出错");
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void fail(final int code, final String message, Object... objects) {
                MonopolyInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(MonopolyInfoActivity.this, code + "=" + message);
                    }
                });

            }
        });
    }

    /**
     * Subscribes to the public account and saves the returned room locally before opening it. This
     * keeps the room and its members in the local database when the chat screen looks up the
     * chatId.
     */
    private void setAttentionRequest(final String publicId) {
        DialogUtil.getInstance().showProgressDialog(this);
        SetPublicAccountOrder mAttentionRequest = new SetPublicAccountOrder(publicId);
        NetWork.getInstance().sendRequest(mAttentionRequest, new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... objects) {
                MonopolyInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();

                        try {
                            OfficeAccountAttentionResponse mBaseResponse = new Gson().fromJson(responseString, OfficeAccountAttentionResponse.class);
                            if (mBaseResponse != null && TextUtils.equals(mBaseResponse.code, "1000") && mBaseResponse.data != null) {
                                List<ChatMemberEntity> chatMemberEntityList = new ArrayList<>();
                                // Members are converted only when the response lists any; an empty
                                // list is still passed to batchAllChatMembers.
                                if (mBaseResponse.data.chatMembers != null && mBaseResponse.data.chatMembers.size() > 0) {
                                    chatMemberEntityList.addAll(ChatMemberFactory.getInstance().buildOfficeAccountChatMemberEntityList(mBaseResponse.data.chatMembers));
                                }
                                ChatRoomEntity chatRoomEntity = ChatFactory.getInstance().buildChatRoomEntity(mBaseResponse.data);
                                ChatDBUtil.getInstance().addOrUpdateChatRoom(chatRoomEntity);
                                ChatMemberDBUtil.getInstance().batchAllChatMembers(chatMemberEntityList);
                                if (ICContext.getInstance().getMessageController() != null) {
                                    Intent intent = ICContext.getInstance().getMessageController().getChatIntent(MonopolyInfoActivity.this);
                                    intent.putExtra("chatId", mBaseResponse.data.chatId);
                                    intent.putExtra("isChatRoomExist", true);
                                    startActivity(intent);
                                    // Reloading the cache after the chat opens lets a later tap
                                    // find the room in catalogueData and skip the subscribe
                                    // request.
                                    getRoomData();
                                } else {
                                    DialogUtil.showToast(MonopolyInfoActivity.this, "请求失败");
                                }
                            } else {
                                // A null parse result or a non-"1000" code shows the server
                                // message, or "请求失败" when it is empty.
                                Toast.makeText(MonopolyInfoActivity.this, mBaseResponse == null || TextUtils.isEmpty(mBaseResponse.message) ? "请求失败" : mBaseResponse.message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void fail(final int code, final String message, Object... objects) {
                MonopolyInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(MonopolyInfoActivity.this, code + "=" + message);
                    }
                });

            }
        });
    }

    /**
     * Queries public-account rooms for the cached user id on a new thread, off the main thread.
     * The message controller is called without a null check, unlike the chat paths above.
     */
    public void getRoomData() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                List<ChatRoomVo> datas = ICContext.getInstance().getMessageController().queryListByChatTypeLikeManager(ContactType.PUBLIC.getVal(), CacheUtil.getInstance().getUserId());
                // Clearing, filling and sorting all happen under one lock on the list, so
                // getChatRoomVoByPublicId never sees it half rebuilt.
                synchronized (catalogueData) {
                    catalogueData.clear();
                    if (datas != null && datas.size() > 0) {
                        catalogueData.addAll(datas);
                    }

                    if (catalogueData.size() > 0) {
                        Collections.sort(catalogueData, new sortByAlpha());
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Linear search that returns the first room whose creator id equals publicId. It returns null
     * when nothing matches, including while getRoomData has not finished yet.
     */
    private ChatRoomVo getChatRoomVoByPublicId(String publicId) {
        ChatRoomVo vo = null;
        synchronized (catalogueData) {
            for (ChatRoomVo roomVo : catalogueData) {
                if (TextUtils.equals(publicId, roomVo.getCreaterId())) {
                    vo = roomVo;
                    break;
                }
            }
        }
        return vo;
    }

    /**
     * The navigation callbacks in this group take no action.
     */
    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onArriveDestination(boolean b) {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onStopSpeaking() {

    }

    @Override
    public void onReCalculateRoute(int i) {

    }

    @Override
    public void onExitPage(int i) {

    }

    @Override
    public void onStrategyChanged(int i) {

    }

    @Override
    public View getCustomNaviBottomView() {
        // Returning null supplies no custom bottom view for the navigation page.
        return null;
    }

    @Override
    public View getCustomNaviView() {
        return null;
    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    private void showDialog() {
        // The share sheet reads listBean when it is built, so nothing opens before the detail has
        // loaded.
        if (listBean == null) {
            return;
        }
        // The sheet is built once, so its title and text come from the listBean loaded at that
        // moment and do not change after a reload.
        if (mShareDialog == null) {
            initShareDialog();
        }
        mShareDialog.show();
    }

    private void dismissDiaLog() {
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
    }

    private void initShareDialog() {
        // Bottom-anchored sheet that can be dismissed by tapping outside or pressing back.
        mShareDialog = new Dialog(this, R.style.dialog_bottom_full);
        mShareDialog.setCanceledOnTouchOutside(true);
        mShareDialog.setCancelable(true);
        Window window = mShareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        View view = View.inflate(this, R.layout.layout_share, null);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDiaLog();
            }
        });

        // The link carries only ggid; the title is the proclamation's ggmc and the summary is
        // built from the seller name.
        final String url = "http://www.auction-portal.example/newexchange/webmove/doQueryMakeMidDetailMove.do?ggid=" + ggid;
        final String title = listBean.data.proclamation.ggmc;
        final String content = listBean.data.jyAuctionWt.seller + "在示例交易平台发布了一条公告，赶快参加吧!";

        view.findViewById(R.id.tv_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismissDiaLog();
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_xiao);
                // Type "0" shares to a single WeChat chat; the Moments button below passes "1" to
                // the same method.
                shareWeb(url, title, content, bitmap, "0");

            }
        });

        view.findViewById(R.id.tv_wechat_cicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismissDiaLog();
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_xiao);
                shareWeb(url, title, content, bitmap, "1");

            }
        });

        view.findViewById(R.id.tv_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismissDiaLog();
                qqShare(title, content, url);

            }
        });

        //qq空间分享
        view.findViewById(R.id.tv_qqkj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDiaLog();
                qqQzoneShare(title, content, url);
            }
        });


        window.setContentView(view);
        // The width is set to match parent after the content is set, so the sheet spans the full
        // screen width.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /**
     * 微信分享  URL的方式
     */
    public void shareWeb(String webUrl, String title, String content, Bitmap bitmap, String type) {

        // Creates the WeChat API with the app id from ICApplication. If WeChat is not installed,
        // only a toast appears. Type "0" targets a chat session and any other value the timeline.
        IWXAPI api = WXAPIFactory.createWXAPI(this, ICApplication.WECHAT_APPID);
        if (!api.isWXAppInstalled()) {
            DialogUtil.showToast(this, "您还没有安装微信");
        } else {
            WXWebpageObject wxHtmlMedia = new WXWebpageObject();
            wxHtmlMedia.webpageUrl = webUrl;
            WXMediaMessage msg = new WXMediaMessage(wxHtmlMedia);
            msg.title = title;
            msg.description = content;
            // The thumbnail bitmap is decoded again from resources on every tap and attached to
            // the message.
            msg.setThumbImage(bitmap);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage";
            req.message = msg;
            if (TextUtils.equals(type, "0")) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            api.sendReq(req);
        }
    }

    public void qqShare(String title, String content, String webUrl) {
        Bundle params = new Bundle();
        // Share parameters for the QQ SDK, with the image taken from a fixed path under HTTPURL.
        // The result comes back through ShareUiListener.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", content);
        params.putString("targetUrl", webUrl);
        params.putString("imageUrl", ICApplication.HTTPURL + "app/wx-share.png");
        params.putString("appName", getResources().getString(R.string.app_name));
        ICApplication.mTencent.shareToQQ(this, params, new ShareUiListener());
    }

    /*QQ空间*/
    public void qqQzoneShare(String title, String content, String webUrl) {
        final Bundle params = new Bundle();

        // QZone takes its image as a list of URLs instead of one string, built here from the same
        // single path.
        params.putInt("req_type", 0);
        params.putString("title", title);
        params.putString("summary", content);
        params.putString("targetUrl", webUrl);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(ICApplication.HTTPURL + "app/wx-share.png");
        params.putStringArrayList("imageUrl", imageUrls);
        ICApplication.mTencent.shareToQzone(this, params, new ShareUiListener());
    }

    /***
     * 下方对qq分享返回的监听器的方法进行实现
     */
    private class ShareUiListener implements IUiListener {

        /**
         * Receives the QQ and QZone share results and turns each of the three outcomes into a
         * toast.
         */
        @Override
        public void onComplete(Object response) {
            DialogUtil.showToast(MonopolyInfoActivity.this, "分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            DialogUtil.showToast(MonopolyInfoActivity.this, "分享失败");
        }

        @Override
        public void onCancel() {
            DialogUtil.showToast(MonopolyInfoActivity.this, "分享取消");
        }

    }

    /**
     * 公众号会话排序
     */
    private class sortByAlpha implements Comparator<ChatRoomVo> {
        @Override
        public int compare(ChatRoomVo personalItem, ChatRoomVo personalItem2) {
            // Lower getOrderNumber sorts first: for example, orders 3 and 5 give a difference of
            // -2, so the result is -1. Equal orders fall back to numeric creator ids, so "7" comes
            // before "12". An id that does not parse returns 0, and Collections.sort being stable
            // keeps such pairs in query order.
            int diff = personalItem.getOrderNumber() - personalItem2.getOrderNumber();
            if (diff != 0)
                return diff > 0 ? 2 : -1;
            else {
                try {
                    int creatorId1 = Integer.parseInt(personalItem.getCreaterId());
                    int creatorId2 = Integer.parseInt(personalItem2.getCreaterId());
                    diff = creatorId1 - creatorId2;
                    return (diff != 0) ? diff > 0 ? 1 : -2 : 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        }
    }
}
