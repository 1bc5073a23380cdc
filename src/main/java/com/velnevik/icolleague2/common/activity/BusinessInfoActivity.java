/*
 * Displays one trade preview notice, named by the "ggid" intent extra, and offers chat, subscribe,
 * sign-up, navigation, calling, attachment download and sharing for it. selectResDetail fetches
 * the notice, Gson maps it into listBean, and initViewData with initDataXq fill the page's
 * sections from that bean before chaining selectNotice and, when online sign-up is allowed,
 * onlineSignUp. Most button handlers read listBean or the seller name parsed into comePlayName, so
 * they depend on that first load. Chat looks up a room in catalogueData, filled by getRoomData on
 * a background thread, and subscribes through setAttentionRequest when none matches; downloads
 * report through mHandler messages.
 */
package com.velnevik.icolleague2.common.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.google.gson.Gson;
import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.bean.LngLat;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.bean.BusinessListInfoBean;
import com.velnevik.icolleague2.bean.VideoListBean;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberFactory;
import com.velnevik.icolleague2.common.adapter.JjggInfoBusinessAdapter;
import com.velnevik.icolleague2.common.adapter.JyygFileAdapter;
import com.velnevik.icolleague2.common.adapter.VideoListAdapter;
import com.velnevik.icolleague2.icinit.activity.LoginActivity;
import com.velnevik.icolleague2.message.httpservice.request.SetPublicAccountOrder;
import com.velnevik.icolleague2.message.httpservice.response.OfficeAccountAttentionResponse;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.util.DownloadUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactType;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.CustomListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zhuge.analysis.stat.ZhugeSDK;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易预告详情
 */

public class BusinessInfoActivity extends BaseActivity implements INaviInfoCallback {
    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private ImageView loadError;
    private LinearLayout chat;//在线洽谈
    private LinearLayout store;//进店看看
    private LinearLayout alert;//订阅
    private LinearLayout joinKh;//报名
    private TextView pm;//品名
    private TextView seller;//卖方
    private RelativeLayout comePlay;//：来自于
    /**
     * Its text, the second space-separated token of ggmc, doubles as the seller name sent to
     * CompanyInfoActivity, the selectNotice keyword and the getPublicIdByCompanyName lookup.
     */
    private TextView comePlayName;//来自于卖方名称
    /**
     * Shows the count from selectNotice; initViewData first resets it to zero, so a failed count
     * request leaves the zero text in place.
     */
    private TextView comePlayNameInfo;//0条相关资源公告信息
    private TextView bzj;//保证金
    private TextView khdd;//看货地点
    private RelativeLayout khddView;//看货地点
    private TextView khsj;//看货时间
    private TextView jjsj;
    private TextView bottomTitle;//底部按钮文字
    /**
     * Null until a detail response with code "1000" is parsed; initViewData, initDataXq and the
     * click handlers for the seller page, subscribe, sign-up, navigation and calling all read
     * listBean.data, so they rely on that response having arrived.
     */
    private BusinessListInfoBean listBean;//预告数据
    private  TextView mRightTv;//点击分享
    /**
     * Its label doubles as the expand state of the goods list: the click handler set in initDataXq
     * compares the text to decide whether to show all items or only the first three.
     */
    private TextView loadMore;//查看全部，收起
    private TextView alertTv;//底部订阅 ：已订阅/订阅
    /**
     * Device position read from ICApplication in initViewData and used as the start point by
     * showAddress.
     */
    private LatLng qidian;//地图导航 起点
    /**
     * Destination for the warehouse-address row, set in initDataXq only when the first ckaddList
     * entry has both coordinates; showAddress builds its own local destination from ckxxs instead.
     */
    private LatLng zhongdian;//地图导航 终点
    /**
     * True when ckxxs holds a ',' or '#' separator; while it is false the delivery-place row shows
     * a toast instead of opening showAddress.
     */
    private boolean hasMap=false;
    /**
     * Notice id taken from the intent; it goes into the detail, sign-up and share URLs, the
     * analytics events and the JoinOnlineActivity extras.
     */
    private String ggid = "";
    private  String TAG =BusinessInfoActivity.class.getSimpleName();
    private Dialog mShareDialog;//分享
    /**
     * Whether the user subscribes to this seller: seeded from gzmj equal to "true", flipped only
     * by successful add and delete responses, and used by the subscribe button to choose which
     * request to send.
     */
    private boolean isAttenMj=false;
    /**
     * The video library's fullscreen listener, fed accelerometer events only between onResume and
     * onPause.
     */
    JCVideoPlayer.JCAutoFullscreenListener sensorEventListener;
    SensorManager sensorManager;

    private JjggInfoBusinessAdapter mAdapter;
    private CustomListView mListView;
    private TextView publishRemind;//发布提醒
    private TextView publishRemindTitle;//资源说明标题
    /**
     * Full goods list from the response; initDataXq shows three of these or all of them through a
     * separate list bound to mAdapter.
     */
    public List<BusinessListInfoBean.YgWzList> items = new ArrayList<>();//预告物资

     private TextView khsjXq;
     private TextView fpxx;
     private TextView khck;
     private TextView ckdz;
     private TextView lxr;
     private TextView lxdh;
     private RelativeLayout adressLayout;//点击地址显示
     private RelativeLayout callLayout;//点击拨打电话
    private LatLng qidianXq;//地图导航 起点
    /**
     * Set in initDataXq from the first warehouse's lat and lng; gates the navigation started from
     * adressLayout.
     */
    private boolean hasMapXq=false;
    private LinearLayout cglcView;
    private LinearLayout tbbzView;
    private TextView cglc;//采购流程
    private TextView tbbz;//投保须知
    private LinearLayout ivLayout;
    private CustomListView mFjListView;
    private JyygFileAdapter fileAdapter;
    /**
     * Attachment rows bound to fileAdapter; mHandler's download message indexes it by the clicked
     * list position, so its order must match the adapter's.
     */
    public List<BusinessListInfoBean.TextList> itemsfile = new ArrayList<>();
    /**
     * Created on the first download and reused after that; mHandler updates its progress and
     * dismisses it from download messages.
     */
    private ProgressDialog progressDialog;
    private LinearLayout fjLayout;
    /**
     * Prefix joined with each file path for images and attachments; initDataXq swaps it for the
     * test host when ICApplication.ISTEST is set, before any image URL is built.
     */
    private String imagUrl="http://www.trade-portal.example/ywsj/upload/";

    private CustomListView mVideoListView;
    private VideoListAdapter adapterVideoList;
    private List<VideoListBean> videoListBeen = new ArrayList<>();

    /**
     * Public-account rooms of the current user, replaced whole on the main thread by getRoomData.
     * It is empty until the first load ends, so a chat tap before then finds no room and goes
     * through setAttentionRequest.
     */
    private List<ChatRoomVo> catalogueData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_info_detail_activity_view);
        // findViews must run before initListener, which attaches handlers to the views it finds,
        // and initData comes last because its network callbacks write into those views.
        findViews();
        initListener();
        initData();
        // The sensor objects are first needed in onResume, which runs after onCreate returns, so
        // creating them after the data load has started is enough.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorEventListener = new JCVideoPlayer.JCAutoFullscreenListener();
    }

    /**
     * get params and init data
     */
    private void initData() {
        // Read before the requests below, which build their URLs from this field.
        ggid = getIntent().getStringExtra("ggid");
        mRightTv.setBackgroundResource(R.drawable.topbar_btn_share);
        mRightTv.setVisibility(View.VISIBLE);
        // The detail load and the room load run independently; neither waits for the other, and
        // only the chat button needs both.
        selectResDetail();
        getRoomData();
    }

    /**
     * Loads the current user's public-account chat rooms on a background thread and swaps them
     * into catalogueData on the main thread, where getChatRoomVoByPublicId reads it. It runs at
     * start and again after a new subscription, so the new room is found on the next tap.
     */
    public void getRoomData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // A fresh local list is filled and sorted off the main thread and handed over
                // whole, so the main thread never sees it half built.
                final List<ChatRoomVo> rooms = new ArrayList<>();
                // The query filters by the public chat type and the cached user id; a null or
                // empty result leaves the list empty.
                List<ChatRoomVo> datas = ICContext.getInstance().getMessageController()
                        .queryListByChatTypeLikeManager(ContactType.PUBLIC.getVal(),
                                CacheUtil.getInstance().getUserId());
                if (datas != null && datas.size() > 0) {
                    rooms.addAll(datas);
                }
                if (rooms.size() > 0) {
                    // Sorted by order number and then numeric creator id through sortByAlpha.
                    Collections.sort(rooms, new sortByAlpha());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Assigned on the main thread, where getChatRoomVoByPublicId reads it, so
                        // the background thread never shares the field while it is being read.
                        catalogueData = rooms;
                    }
                });
            }
        }.start();
    }

    /**
     * Linear scan for the first room whose creator id equals the public id. Returns null when no
     * room matches, which includes every call made before getRoomData has finished.
     */
    private ChatRoomVo getChatRoomVoByPublicId(String publicId) {
        ChatRoomVo vo = null;
        for (ChatRoomVo roomVo : catalogueData) {
            if (TextUtils.equals(publicId, roomVo.getCreaterId())) {
                vo = roomVo;
                break;
            }
        }
        return vo;
    }

    @Override
    public void onBackPressed() {
        // Gives the video player the first chance to handle back; the page only closes when it
        // returns false.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and removed in onPause, so the sensor does not keep reporting
        // while the page is hidden.
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(sensorEventListener);
        // Stops and releases any playing video when the page leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }
    /**
     * init listener
     */
    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed(); //返回
            }
        });

        comePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(BusinessInfoActivity.this,CompanyInfoActivity.class);
                // Opens the seller page with the parsed seller name, the member code hydm and the
                // current subscription flag; the "" + prefixes make the extras Strings even when a
                // value is null.
                intent.putExtra("seller",""+ comePlayName.getText().toString());
                intent.putExtra("hzhydm",""+listBean.data.hydm);
                intent.putExtra("isAttenMj",isAttenMj);
                startActivity(intent);//来自于的卖家页面
            }
        });

        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat, store, subscribe and sign-up handlers share this gate: without a login
                // they open LoginActivity and close this page instead of going on.
                if (!ServerConfig.getInstance().ICLOGIN) {
                    Intent loginIntent = new Intent(BusinessInfoActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                    finish();
                    return;
                }
                  // Resolves the seller's public account by name, then opens an existing chat room
                  // or subscribes to create one.
                  getPublicIdByCompanyName();
            }
        });


        store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ServerConfig.getInstance().ICLOGIN) {
                    Intent loginIntent = new Intent(BusinessInfoActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                    finish();
                    return;
                }
                Intent intent=new Intent(BusinessInfoActivity.this,CompanyInfoActivity.class);
                intent.putExtra("seller",comePlayName.getText().toString());
                intent.putExtra("hzhydm",""+listBean.data.hydm);//会员所属会员代码
                intent.putExtra("isAttenMj",isAttenMj);
                startActivity(intent);
            }
        });
        alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ServerConfig.getInstance().ICLOGIN) {
                    Intent loginIntent = new Intent(BusinessInfoActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                    finish();
                    return;
                }
                if(isAttenMj){
                    delSellerSignUp();//取消订阅
                }else {
                    addSellerSignUp();//点击订阅
                }
            }
        });
        joinKh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ServerConfig.getInstance().ICLOGIN) {
                    Intent loginIntent = new Intent(BusinessInfoActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                    finish();
                    return;
                }
                Intent intent=new Intent(BusinessInfoActivity.this,JoinOnlineActivity.class);
                intent.putExtra("ggid",ggid);//公告id
                intent.putExtra("membName",listBean.data.fbr);//会员名
                // Request code 1 is the one onActivityResult handles to refresh the sign-up state.
                startActivityForResult(intent,1);
            }
        });

        khddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasMap comes from the ckxxs separators checked in initViewData.
                if (!hasMap){
                    DialogUtil.showToast(BusinessInfoActivity.this,"暂无地址坐标");
                    return;
                }
                showAddress();
            }
        });

        loadError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the error image reruns the whole detail load, including its busy dialog.
                selectResDetail();
            }
        });

        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {//有返回值
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result for request 1 carrying "reflush" true reruns onlineSignUp; the
        // progress dialog shown here is closed by onlineSignUp's callbacks.
        if(resultCode==RESULT_OK){
            switch (requestCode) {
                case 1://报名成功
                    if (intent.getBooleanExtra("reflush",false)){
                        DialogUtil.getInstance().showProgressDialog(this);
                        onlineSignUp();
                    }
                    break;
            }
        }
    }

    /**
     * find views
     */
    private void findViews() {
        // The header bar views come from the shared title layout; the lower detail block is bound
        // by initViewXq at the end of this method.
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle= (TextView) findViewById(R.id.header_bar_tv_title);
        mRightTv= (TextView) findViewById(R.id.header_bar_tv_more);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("交易预告");

        chat= (LinearLayout) findViewById(R.id.business_info_detail_chat);
        store= (LinearLayout) findViewById(R.id.business_info_detail_store);
        alert= (LinearLayout) findViewById(R.id.business_info_detail_alert);
        joinKh= (LinearLayout) findViewById(R.id.business_info_detail_joinKh);//报名按钮
        pm= (TextView) findViewById(R.id.business_info_detail_pm);
        seller= (TextView) findViewById(R.id.business_info_detail_seller);
        comePlay= (RelativeLayout) findViewById(R.id.business_info_detail_comeplay_layout);
        comePlayName= (TextView) findViewById(R.id.business_info_detail_comeplay);
        comePlayNameInfo= (TextView) findViewById(R.id.business_info_detail_comeplay_info);
        bzj= (TextView) findViewById(R.id.business_info_detail_bzj);
        khdd= (TextView) findViewById(R.id.business_info_detail_khdd);
        khddView= (RelativeLayout) findViewById(R.id.business_info_detail_khdd_layout);
        jjsj= (TextView) findViewById(R.id.business_info_detail_jjsj);
        bottomTitle= (TextView) findViewById(R.id.business_info_detail_joinKh_title);
        khsj= (TextView) findViewById(R.id.business_info_detail_khsj);
        loadError= (ImageView) findViewById(R.id.loading_error_view);
        loadMore= (TextView) findViewById(R.id.pplist_loadmore);
        alertTv= (TextView) findViewById(R.id.business_info_detail_alert_tv);

        //传入详情的view对象
        initViewXq();

    }



    /**
     * 预告公告详情
     */
    private void selectResDetail() {
        // Each failure branch below and the offline branch close this busy dialog; when isZxbm is
        // "1", onlineSignUp's callbacks close it instead.
        DialogUtil.getInstance().showProgressDialog(BusinessInfoActivity.this);//正忙

        // The member code saved as "hydm" in the cache is sent as membId alongside the notice id.
        NetWork.getInstance().sendRequest(
                new getMonopolyList(ICApplication.HTTPURL + "busi/selectResDetail.do?ggid=" + ggid+"&membId=" + CacheUtil.getInstance().getAppData("hydm")),
                new NetWorkCallback() {
                    @Override
                    public void success(final String responseString,final Response response, final Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, responseString + "");
                                try {
                                    // The error image is hidden first and shown again by each
                                    // failure branch, so a retry that succeeds clears it.
                                    loadError.setVisibility(View.GONE);
                                    JSONObject jsonObject=new JSONObject(responseString);
                                    String code=jsonObject.getString("code");
                                    // The code is checked once on the raw JSON and again on the
                                    // Gson bean; getString throws when "code" or "data" is
                                    // missing, and the catch below then shows the error image.
                                    if(code.equals("1000")){//请求成功
                                        if(!TextUtils.isEmpty(jsonObject.getString("data"))){
                                            listBean=new Gson().fromJson(responseString,BusinessListInfoBean.class);
                                            if(TextUtils.isEmpty(listBean.code)||!TextUtils.equals(listBean.code,"1000")){
                                                loadError.setVisibility(View.VISIBLE);
                                                DialogUtil.getInstance().cancelProgressDialog();
                                                DialogUtil.showToast(BusinessInfoActivity.this,TextUtils.isEmpty(listBean.message)?"请求失败":listBean.message );
                                                return;
                                            }
                                            initViewData();
                                            // isZxbm "1" hands the dialog to onlineSignUp; any
                                            // other value closes it, relabels the button for
                                            // offline sign-up and greys it out without another
                                            // call to the server.
                                            if(TextUtils.equals("1",listBean.data.isZxbm)){//可以线上报名
                                                onlineSignUp();
                                            }else {
                                                DialogUtil.getInstance().cancelProgressDialog();
                                                bottomTitle.setText("线下报名看货");
                                                joinKh.setClickable(false);
                                                joinKh.setBackgroundResource(R.drawable.shape_gray_bg_fang);
                                            }
                                        }else {
                                            loadError.setVisibility(View.VISIBLE);
                                            DialogUtil.getInstance().cancelProgressDialog();
                                            DialogUtil.showToast(BusinessInfoActivity.this,"数据为空");
                                        }

                                    }else {
                                        DialogUtil.getInstance().cancelProgressDialog();
                                        loadError.setVisibility(View.VISIBLE);
                                    }

                                } catch (JSONException e) {
                                    loadError.setVisibility(View.VISIBLE);
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    e.printStackTrace();
                                    return;
                                }
                            }
                        });
                    }
                    @Override
                    public void fail(final int code, final String message, final Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadError.setVisibility(View.VISIBLE);
                                DialogUtil.getInstance().cancelProgressDialog();
                                DialogUtil.showToast(BusinessInfoActivity.this, code + "=" + message);
                            }
                        });

                    }
                });
    }

    /**
     * 初始化页面数据
     */
    private void initViewData() {
        // initDataXq runs first, so the lower sections are filled before the header fields and
        // before the analytics events read the header texts.
        if(listBean!=null){
            initDataXq();
            //是否订阅
            if (TextUtils.equals("true",listBean.data.gzmj)){
                 isAttenMj=true;
                alertTv.setText("已订阅");
            }

            pm.setText(""+listBean.data.ggmc);
            if (!TextUtils.isEmpty(listBean.data.ggmc)) {
                // ggmc is split on single spaces: the first token is the product name, the second
                // the seller, and further tokens are dropped. For "Coil Seller extra", pm shows
                // "Coil" and both seller views show "Seller". With one token the seller views keep
                // their layout text.
                String[] str =  listBean.data.ggmc.split(" ");
                pm.setText(""+str[0]);//设置品名
                if (str.length > 1) {
                    seller.setText(""+str[1]);//设置卖方
                    comePlayName.setText(""+str[1]);//设置来自于
                }
            }
            comePlayNameInfo.setText("0条相关资源公告信息");//默认0条
            // With no viewing start the line keeps its layout text; otherwise start and end are
            // formatted by DateUtil, cut at their first space, joined with a dash, and khsjtime is
            // appended.
            if (TextUtils.isEmpty(listBean.data.khrqStart)) {
            }else {
                String date=DateUtil.getXhbDate(listBean.data.khrqStart);
                String date1=DateUtil.getXhbDate(listBean.data.khrqEnd);
                khsj.setText("看货时间："+date.split(" ")[0]+"-"+date1.split(" ")[0]+" "+(TextUtils.isEmpty(listBean.data.khsjtime)?"":listBean.data.khsjtime));
            }

            // An empty jjrq shows the separate-announcement text; otherwise the part of jjrq
            // before its first space is joined with jrqtime.
            if (TextUtils.isEmpty(listBean.data.jjrq)) {
                jjsj.setText("另行公告");
            }else {
                jjsj.setText(listBean.data.jjrq.split(" ")[0]+" "+(TextUtils.isEmpty(listBean.data.jrqtime)?"":listBean.data.jrqtime)+"");
            }

            String Latitude=ICApplication.Latitude;
            String Longitude=ICApplication.Longitude;
            // Both stored strings must parse as doubles. LngLat is given longitude first while
            // LatLng takes latitude first, so the values are read back by name.
            LngLat lngLatQd= new LngLat(Double.parseDouble( Longitude),Double.parseDouble(Latitude ));
            qidian=new LatLng(lngLatQd.latitude,lngLatQd.longitude);//自己的位置

            String address="暂无";
            // ckxxs holds records split by '#' with fields split by ','; the first field of the
            // first record is the address. For "Depot A,x,y,121.4,31.2#Depot B,..." the row shows
            // "Depot A". Without either separator the row shows the "none" text and hasMap becomes
            // false.
            if(listBean.data.ckxxs.contains("#")){
                 address=listBean.data.ckxxs.split("#")[0].split(",")[0];
                hasMap=true;
            }else if(listBean.data.ckxxs.contains(",")){
                String[] ckxxs=listBean.data.ckxxs.split(",");
                 address=""+ckxxs[0];
                hasMap=true;
            }else {
                hasMap=false;
            }
            khdd.setText(address);//交割地址
            //保证金
            if (TextUtils.isEmpty(listBean.data.bzj)) {
                bzj.setText("另行公告");
            }else if(TextUtils.equals(listBean.data.bzj,"0")){
                bzj.setText("另行公告");
            }else {
                double bzjValue=Double.parseDouble(listBean.data.bzj);
                DecimalFormat df = new DecimalFormat("#0.00");
                bzj.setText("￥"+df.format(bzjValue));
            }

            // The event reads back the texts just set on the views, so it has to come after them.
            try {
                JSONObject personObject = new JSONObject();
                personObject.put("保证金",bzj.getText().toString());
                personObject.put("发布时间", jjsj.getText().toString());
                personObject.put("卖方",  seller.getText().toString());
                personObject.put("看货时间", khsj.getText().toString());
                personObject.put("预告id", ggid);
                ZhugeSDK.getInstance().track(getApplicationContext(), "交易预告详情", personObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //typeIsMsg
            if(getIntent().getBooleanExtra("typeIsMsg",false)){// 其他入口不传此字段
                try {
                    JSONObject personObject = new JSONObject();
                    personObject.put("预告名称", ""+listBean.data.ggmc);
                    personObject.put("预告id", ggid);
                    personObject.put("卖方名称",  seller.getText().toString());
                    ZhugeSDK.getInstance().track(getApplicationContext(), "预告消息查看", personObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs after comePlayName is set, since the request's keyword is that text.
            selectNotice();//公告列表
        }
    }

    /**
     * 公告列表
     */
    private void selectNotice() {
        // The seller name is URL-encoded as the keyword; the response's data field is a JSON
        // object given as text, and its totalRecords becomes the count.
        NetWork.getInstance().sendRequest(
                new getMonopolyList(ICApplication.HTTPURL + "busi/selectNotice.do?noticeType=1&keyWord="+Uri.encode(comePlayName.getText().toString())),
                new NetWorkCallback() {
                    @Override
                    public void success(final String responseString,final Response response, final Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, responseString + "");
                                try {
                                    JSONObject jsonObject=new JSONObject(responseString);
                                    String code=jsonObject.getString("code");
                                    // getString throws when "message" is absent, so such a
                                    // response leaves the count at zero through the catch.
                                    String msg=jsonObject.getString("message");
                                    if(!TextUtils.isEmpty(code)&& TextUtils.equals("1000",code)){
                                        JSONObject dataJson=new JSONObject(jsonObject.getString("data"));
                                        String totalRecords=dataJson.getString("totalRecords");
                                        comePlayNameInfo.setText(totalRecords+"条相关资源公告信息");
                                    }else {
                                        DialogUtil.showToast(BusinessInfoActivity.this,TextUtils.isEmpty(msg)?"请求失败":msg);
                                        return;
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                        });
                    }

                    @Override
                    public void fail(final int code, final String message, final Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // A transport failure only toasts code=message; the count keeps
                                // its zero text.
                                DialogUtil.showToast(BusinessInfoActivity.this, code + "=" + message);
                            }
                        });

                    }
                });
    }

    /**
     * 订阅
     */
    private void addSellerSignUp() {
        // Sends the seller's member code hydm; the busy dialog is closed first in both callbacks.
        DialogUtil.getInstance().showProgressDialog(BusinessInfoActivity.this);//正忙
        NetWork.getInstance().sendRequest(
                new getMonopolyList(ICApplication.HTTPURL + "busi/addSellerSignUp.do?hzhydm="+listBean.data.hydm),
                new NetWorkCallback() {
                    @Override
                    public void success(final String responseString,final Response response, final Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                Log.e(TAG, responseString + "");
                                try {
                                    JSONObject jsonObject=new JSONObject(responseString);
                                    String code=jsonObject.getString("code");
                                    // The data object and its "msg" key must exist; without them
                                    // getString throws, the catch returns and the subscription
                                    // state stays unchanged.
                                    JSONObject dataJson=new JSONObject(jsonObject.getString("data"));
                                    dataJson.getString("msg");

                                    // Only code "1000" flips isAttenMj and the label; anything
                                    // else shows the generic failure toast.
                                    if(!TextUtils.isEmpty(code)&& TextUtils.equals("1000",code)){
                                        isAttenMj=true;
                                        alertTv.setText("已订阅");
                                        DialogUtil.showToast(BusinessInfoActivity.this,"订阅成功");
                                        //订阅成功
                                    }else {
                                        DialogUtil.showToast(BusinessInfoActivity.this,"请求失败");
                                        return;
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                        });
                    }
                    @Override
                    public void fail(final int code, final String message, final Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                DialogUtil.showToast(BusinessInfoActivity.this, code + "=" + message);
                            }
                        });

                    }
                });
    }


    /**
     * 取消订阅
     */
    private void delSellerSignUp() {
        // Mirrors addSellerSignUp against the delete endpoint; the same data.msg requirement
        // applies before code "1000" resets isAttenMj to false.
        DialogUtil.getInstance().showProgressDialog(BusinessInfoActivity.this);//正忙
        NetWork.getInstance().sendRequest(
                new getMonopolyList(ICApplication.HTTPURL + "busi/delSellerSignUp.do?hzhydm="+listBean.data.hydm),
                new NetWorkCallback() {
                    @Override
                    public void success(final String responseString,final Response response, final Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                Log.e(TAG, responseString + "");
                                try {
                                    JSONObject jsonObject=new JSONObject(responseString);
                                    String code=jsonObject.getString("code");
                                    JSONObject dataJson=new JSONObject(jsonObject.getString("data"));
                                    dataJson.getString("msg");
                                    if(!TextUtils.isEmpty(code)&& TextUtils.equals("1000",code)){
                                        //取消订阅成功
                                        isAttenMj=false;
                                        alertTv.setText("订阅");
                                        DialogUtil.showToast(BusinessInfoActivity.this,"取消订阅成功");
                                    }else {
                                        DialogUtil.showToast(BusinessInfoActivity.this,"请求失败");
                                        return;
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                        });
                    }
                    @Override
                    public void fail(final int code, final String message, final Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                DialogUtil.showToast(BusinessInfoActivity.this, code + "=" + message);
                            }
                        });

                    }
                });
    }

    /**
     * The activity passes itself to showRouteActivity as the navigation callback, so it implements
     * this interface; none of these methods reacts to navigation events.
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
        // Returning null supplies no custom view to the navigation page.
        return null;
    }

    @Override
    public View getCustomNaviView() {
        return null;
    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    /**
     *地址导航
     */
    private void showAddress() {
        // Splits the first ckxxs record the same way initViewData does. Fields 3 and 4 are read as
        // longitude and latitude. With four or fewer fields, the menu item only shows a "no
        // coordinates" toast.
        ActionSheet actionSheet = new ActionSheet(this);
        String[] ckxxs;
        if (listBean.data.ckxxs.contains("#")) {
            ckxxs= listBean.data.ckxxs.split("#")[0].split(",");
        } else {
            ckxxs=listBean.data.ckxxs.split(",");
        }

         if(ckxxs.length<=4){//没有经纬度
             actionSheet.addMenuItem(khdd.getText().toString(), new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     DialogUtil.showToast(BusinessInfoActivity.this,"暂无地址坐标");
                 }
             });
        }else{
             // This local destination shadows the field of the same name, which only the
             // adressLayout handler uses. For "Depot A,x,y,121.4,31.2" the point is longitude
             // 121.4 and latitude 31.2, and the menu item reads "Depot A".
             LngLat lngLatZd= new LngLat(Double.parseDouble(ckxxs[3]),Double.parseDouble(ckxxs[4]));
             final LatLng zhongdian=new LatLng(lngLatZd.latitude,lngLatZd.longitude);//终点
             actionSheet.addMenuItem(ckxxs[0], new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     // Navigation starts at the device position read in initViewData and ends at
                     // this point, labelled with the delivery-place text, as a driving route using
                     // the navigation SDK's own voice.
                     AmapNaviParams params = new AmapNaviParams(new Poi("我的位置", qidian, ""), null, new Poi(""+khdd.getText().toString(), zhongdian,""), AmapNaviType.DRIVER);
                     params.setUseInnerVoice(true);
                     AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(), params, BusinessInfoActivity.this);
                     return;

                 }
             });
        }
        actionSheet.show();
    }


    /**
     * 如果订单可操作 则进行线上报名
     */
    private void onlineSignUp() {
        // The notice id and the publisher name fbr are put into the URL as they are.
        NetWork.getInstance().sendRequest(
                new getMonopolyList(ICApplication.HTTPURL + "busi/onlineSignUp.do?ggid="+ggid+"&membName=" + listBean.data.fbr),
                new NetWorkCallback() {
                    @Override
                    public void success(final String responseString,final Response response, final Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, responseString + "");
                                try {
                                    // The dialog is closed before parsing, so a malformed response
                                    // cannot leave it open.
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    JSONObject jsonObject=new JSONObject(responseString);
                                    // data is parsed before code is checked, so a response without
                                    // a data object goes to the catch and leaves the button
                                    // unchanged.
                                    JSONObject dataJson=new JSONObject(jsonObject.getString("data"));
                                    String code=jsonObject.getString("code");
                                    dataJson.getString("msg");
                                    if(!TextUtils.isEmpty(code)&&TextUtils.equals("1000",code)){
                                        // When data carries no ggid the sign-up button is greyed
                                        // out and made unclickable; otherwise it stays as it is.
                                        if(dataJson.has("ggid")){//如果订单可操作 则进行线上报名

                                        }else {
                                            joinKh.setClickable(false);
                                            joinKh.setBackgroundResource(R.drawable.shape_gray_bg_fang);
                                        }
                                    }else {
                                        DialogUtil.showToast(BusinessInfoActivity.this,"请求失败");
                                    }
                                } catch (JSONException e) {
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    e.printStackTrace();
                                    return;
                                }
                            }
                        });
                    }

                    @Override
                    public void fail(final int code, final String message, final Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                DialogUtil.showToast(BusinessInfoActivity.this, code + "=" + message);
                            }
                        });

                    }
                });
    }

    /**
     *预定详情
     */
    private void initViewXq(){
        // Binds the lower detail block and wires its listeners; findViews calls it, so these views
        // exist before initListener and the data load run.
        mListView= (CustomListView) findViewById(R.id.listView);

        publishRemind= (TextView) findViewById(R.id.jjgg_item_publishRemind);
        publishRemindTitle= (TextView) findViewById(R.id.jjgg_item_publishRemind_title);
        khsjXq= (TextView) findViewById(R.id.jjgg_item_khsj);
        fpxx= (TextView) findViewById(R.id.jjgg_item_fpxx);
        khck= (TextView) findViewById(R.id.jjgg_item_khck);
        ckdz= (TextView) findViewById(R.id.jjgg_item_ckdz);
        lxr= (TextView) findViewById(R.id.jjgg_item_lxr);
        lxdh= (TextView) findViewById(R.id.jjgg_item_lxdh);
        adressLayout= (RelativeLayout) findViewById(R.id.jjgg_item_ckdz_layout);
        callLayout= (RelativeLayout) findViewById(R.id.jjgg_item_lxdh_layout);

        // The bottom tips row is hidden on this page, while the purchase-process and insurance
        // sections are forced visible.
        findViewById(R.id.jjgg_item_buttom_tips).setVisibility(View.GONE);

        //======采购流程 非空 投保须知
        cglcView = (LinearLayout) findViewById(R.id.jjgg_item_caigouliucheng_view);
        tbbzView = (LinearLayout) findViewById(R.id.jjgg_item_tbbz_view);
        cglcView.setVisibility(View.VISIBLE);
        tbbzView.setVisibility(View.VISIBLE);
        cglc= (TextView) findViewById(R.id.jjgg_item_caigouliucheng);
        tbbz= (TextView) findViewById(R.id.jjgg_item_tbbz);
        ivLayout = (LinearLayout) findViewById(R.id.mjxy_item_iv_layout);
        mFjListView= (CustomListView) findViewById(R.id.file_listView);
        fjLayout = (LinearLayout) findViewById(R.id.mjxy_file_layout);
        // The attachment block stays hidden until initFileViewData finds at least one file.
        fjLayout.setVisibility(View.GONE);

        mVideoListView = (CustomListView) findViewById(R.id.jc_video_listView);

        initListenerXq();
    }

    private void initListenerXq(){

        adressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasMapXq is only true when the first warehouse has lat and lng, the same step
                // that sets zhongdian used below.
                if (!hasMapXq) {
                    DialogUtil.showToast(BusinessInfoActivity.this, "暂无地址坐标");
                    return;
                }

                // The route ends at the field zhongdian and is labelled with the first warehouse's
                // name; the start is qidianXq.
                AmapNaviParams params = new AmapNaviParams(new Poi("我的位置", qidianXq, ""), null, new Poi("" + listBean.data.ckaddList.get(0).ckname, zhongdian, ""), AmapNaviType.DRIVER);
                params.setUseInnerVoice(true);
                AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(), params, BusinessInfoActivity.this);
            }
        });
        callLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCall();
            }
        });

        //======点击附件下载
        mFjListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The click only posts message 2 with the position; mHandler, bound to the main
                // thread, then starts downFile there, where the progress dialog can be shown.
                new Thread(){
                    @Override
                    public void run() {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 2;
                        msg.obj = position;
                        mHandler.sendMessage(msg);
                    };
                }.start();
            }
        });
    }


    private void initDataXq(){
        // The field is re-pointed at the response list; the adapter below gets its own list, so
        // collapsing never alters the full list.
        items = listBean.data.ygWzList;//预告物资

        publishRemindTitle.setText("资源说明");
        final List<BusinessListInfoBean.YgWzList> ygWzListList = new ArrayList<>();
        mAdapter=new JjggInfoBusinessAdapter(this,ygWzListList);
        mListView.setAdapter(mAdapter);
        // More than three items shows the first three and the toggle: with five items the list
        // starts at three, "view all" shows five, and tapping again clears it and refills three.
        // Three or fewer are all shown, and the toggle keeps its layout state.
        if (items.size()>3){
            for (int i=0;i<items.size();i++){
                // This loop adds items only until the shown list holds three, then skips the rest.
                if (ygWzListList.size()!=3){
                    ygWzListList.add(items.get(i));
                }
            }
            mAdapter.notifyDataSetChanged();
            loadMore.setVisibility(View.VISIBLE);
            loadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label text is the only state; changing either label string here without
                    // the other breaks the toggle.
                    if (loadMore.getText().equals("查看全部")) {
                        loadMore.setText("收起全部");
                        ygWzListList.clear();
                        ygWzListList.addAll(items);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        loadMore.setText("查看全部");
                        ygWzListList.clear();
                        for (int i=0;i<items.size();i++){
                            if (ygWzListList.size()!=3){
                                ygWzListList.add(items.get(i));
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }else {
            ygWzListList.addAll(items);
            mAdapter.notifyDataSetChanged();
        }

        if(!TextUtils.isEmpty(listBean.data.zysm)){//资源说明
            // API 24 and later use the flags overload of Html.fromHtml; older versions only have
            // the single-argument form.
            if(Build.VERSION.SDK_INT>=24){
                publishRemind.setText(Html.fromHtml(""+listBean.data.zysm,Html.FROM_HTML_MODE_LEGACY));
            }else {
                publishRemind.setText(Html.fromHtml(""+listBean.data.zysm));
            }
        }
        // Shows "-" when there are no viewing dates; otherwise the same date trimming as the
        // header line is used.
        khsjXq.setText("-");
        if (!TextUtils.isEmpty(listBean.data.khrqStart)) {
            String star=DateUtil.getXhbDate(listBean.data.khrqStart);
            String end=DateUtil.getXhbDate(listBean.data.khrqEnd);
            String[] starDate=star.split(" ");
            String[] endDate=end.split(" ");
            khsjXq.setText(starDate[0]+"-"+endDate[0]+" "+(TextUtils.isEmpty(listBean.data.khsjtime)?"":listBean.data.khsjtime));
        }
        //发票信息 1:专票;2:普票
        fpxx.setText("无");
        // fplx "1" with fpsl "13" shows the special VAT invoice text followed by "13%"; values
        // other than "1" or "2" keep the "none" text.
        if(!TextUtils.isEmpty(listBean.data.fplx)){
            switch (listBean.data.fplx){
                case "1":
                    fpxx.setText("增值税专用发票 "+listBean.data.fpsl+"%");
                    break;
                case "2":
                    fpxx.setText("普通发票 "+listBean.data.fpsl+"%");
                    break;

            }
        }

        // Only the first warehouse is shown, and only when the list is non-empty.
        if(listBean.data.ckaddList!=null&&listBean.data.ckaddList.size()>0){
             khck.setText(listBean.data.ckaddList.get(0).ckname+"");//仓库
            ckdz.setText(listBean.data.ckaddList.get(0).ckadd+"");
        }

        if(listBean.data.lxrList!=null&&listBean.data.lxrList.size()>0){
           lxr.setText(""+listBean.data.lxrList.get(0).lxr+"");
            // Both numbers, trimmed, must be non-empty to show "mobile  tel"; otherwise the
            // untrimmed mobile, then the tel, is shown alone. With a blank-only tel and a filled
            // mobile, only the mobile is shown.
            if(!TextUtils.isEmpty(listBean.data.lxrList.get(0).tel.trim())&&!TextUtils.isEmpty(listBean.data.lxrList.get(0).mobile.trim())){
                lxdh.setText(listBean.data.lxrList.get(0).mobile+"  "+listBean.data.lxrList.get(0).tel);
            }else if(!TextUtils.isEmpty(listBean.data.lxrList.get(0).mobile)){
                lxdh.setText(listBean.data.lxrList.get(0).mobile);
            }else if(!TextUtils.isEmpty(listBean.data.lxrList.get(0).tel)){
                lxdh.setText(listBean.data.lxrList.get(0).tel);
            }
        }

        tbbz.setText("无");
        // Insurance notes come from tbbz as HTML, with the "none" text as the default.
        if(!TextUtils.isEmpty(listBean.data.tbbz)){//投保须知
            if(Build.VERSION.SDK_INT>=24){
                tbbz.setText(Html.fromHtml(""+listBean.data.tbbz,Html.FROM_HTML_MODE_LEGACY));
            }else {
                tbbz.setText(Html.fromHtml(""+listBean.data.tbbz));
            }
        }


        // The purchase-process text is fixed HTML with <br/> line breaks, set with the same
        // API-level branch.
        if(Build.VERSION.SDK_INT>=24){
            cglc.setText(Html.fromHtml("1、客户依据本看货公告，确认交易资源的型号规格、材质成份。<br/>"+
                    "2、竞价交易前须向示例商贸公司指定的帐户划入规定数额的交易保证金。<br/>"+
                    "3、参加竞价的会员凭用户名和密码登录《示例交易平台》，在竞价结束前回应该竞价场次，并确认系统暂扣保证金的要求。<br/>"+
                    "4、竞价结束后，成交方通过系统打印《成交通知单》，凭该单据签订处置销售合同。<br/>"+
                    "5、买卖双方按照合同要求履行结算及提货。",Html.FROM_HTML_MODE_LEGACY));
        }else {
            cglc.setText(Html.fromHtml("1、客户依据本看货公告，确认交易资源的型号规格、材质成份。<br/>"+
                    "2、竞价交易前须向示例商贸公司指定的帐户划入规定数额的交易保证金。<br/>"+
                    "3、参加竞价的会员凭用户名和密码登录《示例交易平台》，在竞价结束前回应该竞价场次，并确认系统暂扣保证金的要求。<br/>"+
                    "4、竞价结束后，成交方通过系统打印《成交通知单》，凭该单据签订处置销售合同。<br/>"+
                    "5、买卖双方按照合同要求履行结算及提货。"));
        }
        /**
         * 地址导航
         */
        String Latitude=ICApplication.Latitude;
        String Longitude=ICApplication.Longitude;
        // Recomputes the same device position as qidian in initViewData, for the warehouse-address
        // navigation.
        LngLat lngLatQd= new LngLat(Double.parseDouble( Longitude),Double.parseDouble(Latitude ));
        qidianXq=new LatLng(lngLatQd.latitude,lngLatQd.longitude);//自己的位置

        // Both lat and lng of the first warehouse must be non-empty; otherwise zhongdian and
        // hasMapXq stay unset, and tapping the address shows the no-coordinates toast.
        if (listBean.data.ckaddList==null||listBean.data.ckaddList.size()==0
                ||TextUtils.isEmpty(listBean.data.ckaddList.get(0).lat)||TextUtils.isEmpty(listBean.data.ckaddList.get(0).lng)){
        }else {
            LngLat lngLatZd= new LngLat(Double.parseDouble(listBean.data.ckaddList.get(0).lng),Double.parseDouble(listBean.data.ckaddList.get(0).lat));
            zhongdian=new LatLng(lngLatZd.latitude,lngLatZd.longitude);//终点
            hasMapXq=true;
        }

         // Runs before initFileViewData builds image URLs and before any download, both of which
         // prefix paths with imagUrl.
         if(ICApplication.ISTEST){//是否是测试接口
             imagUrl="http://uat.trade-portal.example/ywsj/upload/";
         }

              // The adapter is bound to itemsfile itself, so the addAll in initFileViewData shows
              // up once the adapter is notified.
              fileAdapter = new JyygFileAdapter(this,itemsfile);
              mFjListView.setAdapter(fileAdapter);

            initFileViewData();
        // vedioInfo holds records split by '#' with title and URL split by ','; the text "null"
        // counts as absent. "Intro,a.mp4#broken#Tour,b.mp4" yields two videos, and "broken" is
        // skipped for having one field. Each video gets the same fixed thumbnail, and the adapter
        // is only set when vedioInfo is present.
        if(!TextUtils.isEmpty(listBean.data.vedioInfo)&& !TextUtils.equals("null",listBean.data.vedioInfo)){
            String vedioInfo = listBean.data.vedioInfo;
            String[] list = vedioInfo.split("#");
            videoListBeen.clear();
            for (String str : list){
                String[] parts = str.split(",");
                if (parts.length < 2) {
                    continue;
                }
                VideoListBean bean = new VideoListBean();
                bean.title = parts[0];
                bean.videoUrl = parts[1];
                bean.thumbUrl = "http://img4.jiecaojingxuan.com/2016/11/23/00b026e7-b830-4994-bc87-38f4033806a6.jpg@!640_360";
                videoListBeen.add(bean);
            }
            adapterVideoList = new VideoListAdapter(this,videoListBeen);
            mVideoListView.setAdapter(adapterVideoList);
        }

    }


    private void initFileViewData() {
        /**
         * 文件列表
         */
        if (listBean.data.textList!=null&&listBean.data.textList.size()>0) {
            // Files are appended to itemsfile, which backs fileAdapter, and the block is shown
            // only when there is at least one.
            fjLayout.setVisibility(View.VISIBLE);
            itemsfile.addAll(listBean.data.textList);
            fileAdapter.notifyDataSetChanged();
        }
        /**
         * 图片列表
         */
        if (listBean.data.imgList!=null&&listBean.data.imgList.size()>0) {
        // Each image gets a new center-cropped ImageView appended to ivLayout; the launcher icon
        // stands in while loading, on failure and for empty paths, and results are cached in
        // memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .showImageOnLoading(R.drawable.ic_launcher)
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .build();

        ImageView iv;
        for (BusinessListInfoBean.ImgList ivFile : listBean.data.imgList) {
            iv=new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivLayout.addView(iv);
            // The image URL is imagUrl joined directly with the file path, with no separator
            // added.
            ImageLoader.getInstance().displayImage(imagUrl+ivFile.ygFilepath, iv, options);

        }
        }
    }

    /**
     * 联系人电话
     */
    private void showCall() {
        ActionSheet actionSheet = new ActionSheet(BusinessInfoActivity.this);
        // Adds a menu item for each non-blank number, mobile first; with both blank the sheet
        // opens empty.
        if(!TextUtils.isEmpty(listBean.data.lxrList.get(0).mobile.trim())){
            actionSheet.addMenuItem(listBean.data.lxrList.get(0).mobile, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // ACTION_CALL places the call at once instead of opening the dialer, which
                    // needs the CALL_PHONE permission.
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + listBean.data.lxrList.get(0).mobile));
                    startActivity(intent);
                }
            });
        }
        if(!TextUtils.isEmpty(listBean.data.lxrList.get(0).tel.trim())){
            actionSheet.addMenuItem(listBean.data.lxrList.get(0).tel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + listBean.data.lxrList.get(0).tel));
                    startActivity(intent);
                }
            });
        }
        actionSheet.show();
    }
    //=====文件
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // The handler is created with the activity on the main thread, so every message below
            // runs there. Codes: 0 opens the downloaded File, 1 closes the progress dialog and
            // shows the Exception's message, 2 starts downFile for an itemsfile position, 11 sets
            // the progress value.
            switch (msg.what) {
                case 0:
                    File file = (File) msg.obj;
                    JQFileOpenHelper.open(BusinessInfoActivity.this, file);
                    break;
                case 1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DialogUtil.showToast(BusinessInfoActivity.this, "下载异常" + ((Exception)msg.obj).getMessage());
                    break;
                case 2:
                    int position = (Integer) msg.obj;
                    downFile(imagUrl+itemsfile.get(position).ygFilepath,itemsfile.get(position).ygFileInfo);
                    break;
                case 11:
                    // Message 11 relies on downFile having created progressDialog, which it does
                    // before starting the download.
                    progressDialog.setProgress((Integer) msg.obj);
                    break;
                default:
                    break;

            }

        }
    };

    private void downFile(String url, String fileName) {
        // Keeps only the last path component of the file name, so "docs/report.pdf" becomes
        // "report.pdf"; an empty result, "." or ".." is rejected through message 1 and nothing is
        // downloaded. A null name is passed on unchanged.
        if (fileName != null) {
            fileName = new File(fileName).getName();
            if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.obj = new IllegalArgumentException("文件名无效");
                mHandler.sendMessage(msg);
                return;
            }
        }
        // One dialog is reused across downloads; it is horizontal with a 0 to 100 range and cannot
        // be dismissed by back or outside taps, so only a success or failure message closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage("请稍后...");
        progressDialog.setMax(100);
        progressDialog.show();
        // Saves into the root of external storage under the checked name; success closes the
        // dialog and posts message 0, progress posts 11, and failure posts 1, which closes the
        // dialog in the handler.
        DownloadUtil.get().download(url, Environment.getExternalStorageDirectory()
                .getAbsolutePath(), fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                if(progressDialog!=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                msg.obj = file;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onDownloading(int progress) {
                Message msg = mHandler.obtainMessage();
                msg.what = 11;
                msg.obj = progress;
                mHandler.sendMessage(msg);

            }

            @Override
            public void onDownloadFailed(Exception e) {
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.obj = e;
                mHandler.sendMessage(msg);
            }
        });
    }

    private void getPublicIdByCompanyName() {
        // The busy dialog stays open when setAttentionRequest is called, and that method's
        // callbacks close it; every other branch here closes it itself.
        DialogUtil.getInstance().showProgressDialog(BusinessInfoActivity.this);//正忙
        NetWork.getInstance().sendRequest(
                new getMonopolyList(ICApplication.HTTPURL + "getPublicIdByCompanyName?companyName=" + Uri.encode(comePlayName.getText().toString())),
                new NetWorkCallback() {
                    @Override
                    public void success(final String responseString, final Response response, final Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, responseString + "");
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    // data must be a non-empty JSON object given as text; a
                                    // missing "data" key or bad JSON lands in the catch with the
                                    // same error toast.
                                    if (!TextUtils.isEmpty(jsonObject.getString("data"))) {
                                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                                        if (jsonObject1.has("publicId")) {
                                            String publicId = jsonObject1.getString("publicId");
                                            // An existing room is opened directly with request
                                            // code 1111, which onActivityResult does not handle;
                                            // no room means subscribing first. If the message
                                            // controller is null, the dialog closes and nothing
                                            // opens.
                                            ChatRoomVo vo = getChatRoomVoByPublicId(publicId);
                                            if (vo==null){
                                                setAttentionRequest(publicId);
                                            }else {
                                                DialogUtil.getInstance().cancelProgressDialog();
                                                if (ICContext.getInstance().getMessageController() != null) {
                                                    Intent intent = ICContext.getInstance().getMessageController().getChatIntent(BusinessInfoActivity.this);
                                                    intent.putExtra("isChatRoomExist",true);
                                                    intent.putExtra("chatId",vo.getChatId());
                                                    startActivityForResult(intent,1111);
                                                }
                                            }
                                        } else {
                                            DialogUtil.getInstance().cancelProgressDialog();
                                            DialogUtil.showToast(BusinessInfoActivity.this,comePlayName.getText().toString()+" 尚未开通公众号");
                                        }
                                    }else {
                                        DialogUtil.getInstance().cancelProgressDialog();
                                        DialogUtil.showToast(BusinessInfoActivity.this,"获取公众号出错");
                                    }
                                } catch (JSONException e) {
                                    DialogUtil.getInstance().cancelProgressDialog();
                                    DialogUtil.showToast(BusinessInfoActivity.this,"获取公众号出错");
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    @Override
                    public void fail(final int code, final String message, final Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                DialogUtil.showToast(BusinessInfoActivity.this,code + "=" + message);
                            }
                        });
                    }
                });
    }

    private void setAttentionRequest(String publicId) {
        NetWork.getInstance().sendRequest(new SetPublicAccountOrder(publicId),
                new NetWorkCallback() {
                    @Override
                    public void success(final String responseString, final Response response, final Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                try {
                                    OfficeAccountAttentionResponse mBaseResponse = new Gson().fromJson(responseString, OfficeAccountAttentionResponse.class);
                                    // Only code "1000" with data stores the room: member entities
                                    // are built from chatMembers, the room entity from data, both
                                    // go to the chat database helpers, and the chat opens with the
                                    // returned chatId.
                                    if (mBaseResponse != null && TextUtils.equals(mBaseResponse.code, "1000") && mBaseResponse.data != null) {
                                        //初始化
                                        List<ChatMemberEntity> chatMemberEntityList = new ArrayList<>();
                                        if (mBaseResponse.data.chatMembers != null && mBaseResponse.data.chatMembers.size() > 0) {
                                            chatMemberEntityList.addAll(ChatMemberFactory.getInstance().buildOfficeAccountChatMemberEntityList(mBaseResponse.data.chatMembers));
                                        }
                                        //封装返回值
                                        ChatRoomEntity chatRoomEntity = ChatFactory.getInstance().buildChatRoomEntity(mBaseResponse.data);
                                        ChatDBUtil.getInstance().addOrUpdateChatRoom(chatRoomEntity);
                                        ChatMemberDBUtil.getInstance().batchAllChatMembers(chatMemberEntityList);
                                        Intent intent = ICContext.getInstance().getMessageController().getChatIntent(BusinessInfoActivity.this);
                                        intent.putExtra("chatId", mBaseResponse.data.chatId);
                                        intent.putExtra("isChatRoomExist", true);
                                        startActivity(intent);
                                        // Reloads catalogueData so the next chat tap finds the
                                        // room just stored instead of subscribing again.
                                        getRoomData();
                                    } else {
                                        Toast.makeText(BusinessInfoActivity.this, mBaseResponse.message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // Any exception while parsing, storing or opening the chat
                                    // ends here with the generic failure toast.
                                    DialogUtil.showToast(BusinessInfoActivity.this, "请求失败");
                                    e.printStackTrace();
                                }
                            }
                        });
                    }


                    @Override
                    public void fail(final int code, final String message, final Object... args) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                DialogUtil.showToast(BusinessInfoActivity.this, code + "=" + message);
                            }
                        });
                    }
                });

    }

    /**
     * Orders rooms by ascending order number, then by ascending creator id read as an int. Only
     * the sign matters to Collections.sort, so 2, -1, 1 and -2 act as after and before. For order
     * numbers 3 and 5 the difference is -2, giving -1, so the first room sorts first. A creator id
     * that is not an integer leaves the result 0, treating the rooms as equal.
     */
    private class sortByAlpha implements Comparator<ChatRoomVo> {
        @Override
        public int compare(ChatRoomVo personalItem, ChatRoomVo personalItem2) {
            int flag = 0;
            flag = personalItem.getOrderNumber() - personalItem2.getOrderNumber();
            if (flag != 0) {
                if (flag > 0) {
                    flag = 2;
                } else {
                    flag = -1;
                }
            } else {
                try {
                    int creatorId1 = Integer.parseInt(personalItem.getCreaterId());
                    int creatorId2 = Integer.parseInt(personalItem2.getCreaterId());
                    flag = creatorId1 - creatorId2;
                    if (flag != 0) {
                        if (flag > 0) {
                            flag = 1;
                        } else {
                            flag = -2;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return flag;
        }
    }

    private void showDialog() {
        // The dialog is built once and reused, so its title, text and link are the ones read when
        // it was first built.
        if (mShareDialog == null) {

            initShareDialog();
        }
        mShareDialog.show();
    }
    private void dismissDiaLog() {
        // Checks the dialog's state first, so each share button can call this whether or not the
        // dialog is still showing.
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
    }

    private void initShareDialog() {
        // Bottom-anchored dialog with the share animation; tapping outside or pressing back closes
        // it.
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
        // The share link carries ggid; the title is the product name and the text names the
        // seller, both read from the views at build time.
        String url = "http://www.trade-portal.example/newexchange/steelTrade/doQueryResDetail.do?ggid=" + ggid + "&market_from=";
        String title = pm.getText().toString();
        String content = seller.getText().toString()+"在示例交易平台发布了一条预告，赶快参加吧!";
        view.findViewById(R.id.tv_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDiaLog();
                // A bitmap of the app logo is decoded on each tap as the WeChat thumbnail; "0"
                // sends to a chat and "1" to the timeline.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_xiao);
                shareWeb(url, title, content, bitmap, "0");
            }
        });
        view.findViewById(R.id.tv_wechat_cicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDiaLog();
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_xiao);
                shareWeb(url, title, content, bitmap, "1");
            }
        });
        view.findViewById(R.id.tv_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDiaLog();
                qqShare(title, content, url);
            }
        });
        view.findViewById(R.id.tv_qqkj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDiaLog();
                qqQzoneShare(title, content, url);
            }
        });
        window.setContentView(view);
        // The width is set after setContentView so the sheet spans the full screen width.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void shareWeb(String webUrl, String title, String content, Bitmap bitmap, String type) {
        // A new WeChat API object is made with the app id on each share; without the WeChat app
        // installed only a toast is shown.
        final IWXAPI wxapi = WXAPIFactory.createWXAPI(this, ICApplication.WECHAT_APPID);
        if (!wxapi.isWXAppInstalled()) {
            DialogUtil.showToast(this, "您还没有安装微信");
        } else {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = webUrl;
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = title;
            msg.description = content;
            msg.setThumbImage(bitmap);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage";
            req.message = msg;
            // Any type other than "0" goes to the timeline.
            if (TextUtils.equals(type, "0")) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            wxapi.sendReq(req);
        }
    }


    /**
     * 单独qq分享
     */
    public void qqShare(String title, String content, String shareUrl) {
        // Builds the QQ share bundle from the same title, text and link, with an image hosted
        // under ICApplication.HTTPURL, and reports the outcome through ShareUiListener toasts.
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", content);
        params.putString("targetUrl", shareUrl);
        params.putString("imageUrl", ICApplication.HTTPURL + "app/wx-share.png");
        params.putString("appName", getResources().getString(R.string.app_name));
        ICApplication.mTencent.shareToQQ(this, params, new BusinessInfoActivity.ShareUiListener());
    }

    /**
     * 单独qq空间分享
     */
    public void qqQzoneShare(String title, String content, String shareUrl) {
        // The Qzone form takes its image as a list of URLs instead of a single string.
        int QzoneType = 0;
        final Bundle params = new Bundle();
        params.putInt("req_type", QzoneType);
        params.putString("title", title);//必填
        params.putString("summary", content);//选填
        params.putString("targetUrl", shareUrl);//必填
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(ICApplication.HTTPURL + "app/wx-share.png");
        params.putStringArrayList("imageUrl", imageUrls);
        ICApplication.mTencent.shareToQzone(this, params, new BusinessInfoActivity.ShareUiListener());
    }

    /**
     * Turns each QQ share outcome into a toast; it holds no state, so a new one is made for each
     * share.
     */
    private class ShareUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            DialogUtil.showToast(BusinessInfoActivity.this,"分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            DialogUtil.showToast(BusinessInfoActivity.this,"分享失败");
        }

        @Override
        public void onCancel() {
            DialogUtil.showToast(BusinessInfoActivity.this,"分享取消");
        }
    }

}
