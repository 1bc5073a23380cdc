/*
 * Runs the app's tabbed home screen. A custom view pager, filled by MainPagerAdapter, is driven by
 * a tab strip, and every tab past index 0 sends a user who is not logged in to LoginActivity for a
 * result. onCreate builds the views, registers a local broadcast receiver and a connectivity
 * receiver, starts Service1 and the location client, and records an analytics event. It then
 * either logs into the Xhb backend and refreshes badges, or shows the daily tips dialog.
 * CustomDialogReceiver turns in-process broadcasts into tab switches, badge text, re-login dialogs
 * and post-login setup, and onDestroy releases all of these and may log the user out.
 */
package com.velnevik.icolleague2.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.velnevik.base.xmasnet.XhbLoginRequest;
import com.velnevik.bean.XhbLoginBean;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.cmp.message.util.PushUtil;
import com.velnevik.icolleague2.common.activity.MineAttentionPzNewActivity;
import com.velnevik.icolleague2.icinit.activity.LoginActivity;
import com.velnevik.icolleague2.icinit.request.JfScoreRequest;
import com.velnevik.icolleague2.main.activity.ICEMMMainActivity;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.util.ICBaseDataUtil;
import com.velnevik.icolleague2.util.ICMainUtil;
import com.velnevik.icolleague2.util.ICUpdateUtil;
import com.velnevik.icolleague2.util.ICViewUtil;
import com.velnevik.icolleague2.util.XhbNetCheckReceiver;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.OnBack;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.EMMConfigItem;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.CustomViewPager;
import com.velnevik.icolleague2.view.PagerSlidingTabStrip2;
import com.velnevik.ui.pattern.LockCache;
import com.marswin89.marsdaemon.demo.Service1;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velnevik.icolleague2.common.view.GifImageView;

public class MainActivity extends ICEMMMainActivity {
    /**
     * Request code for the login screen opened from a tab click; onActivityResult then returns to
     * the tab stored in defaultIndex.
     */
    private static final int LOGIN_INTENT_VALUE = 1;
    /**
     * Request code for the login screen opened from the tips dialog; on success onActivityResult
     * opens MineAttentionPzNewActivity.
     */
    private static final int GO_PL_INTENT_VALUE = 2;
    private LinearLayout mainTopLayout;
    /**
     * Time in ms of the last back press that showed the quit toast; it starts at 0, so the first
     * press always warns.
     */
    private long exitTime = 0;
    private CustomViewPager viewPager;
    private PagerSlidingTabStrip2 tabLayout;
    private MainPagerAdapter mainPagerAdapter;
    /**
     * Tab the user last asked for, by click or broadcast; it is read back after login and compared
     * in exitAllUnless.
     */
    private int defaultIndex = 0;

    private LinearLayout mAdvertisingLayout;
    private GifImageView mAdvertisingIv;
    private ImageView mAdvertisingCloseIv;
    private CustomDialogReceiver customDialogReceiver;
    private XhbNetCheckReceiver xhbNetCheckReceiver;
    /**
     * Set by exitAllUnless when it switches to tab 2; setFragmentState clears it the next time
     * position 2 is handled and tells that fragment to refresh.
     */
    private boolean isXhbHallFragmentReflush=false;
    /**
     * Shows the floating ad only when the current page is the "chat_icolleague2" page and both the
     * ad target URL and the logo URL are cached; otherwise it hides the ad. Once the close button
     * has nulled mAdvertisingLayout, this method does nothing for the rest of this activity's
     * life.
     */
    private synchronized void refreshAdvertisingLayout(){
       if(mAdvertisingLayout!=null){
           // 此处需要判断当前是否是chat_icolleague2页面
           if(mainPagerAdapter.getCurrentIndexById("chat_icolleague2") == viewPager.getCurrentItem()){
               if(!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("ic_advertising_url")) && !TextUtils.isEmpty(CacheUtil.getInstance().getAppData("ic_advertising_logoUrl"))){
                   mAdvertisingLayout.setVisibility(View.VISIBLE);
                   mAdvertisingIv.setUrl(CacheUtil.getInstance().getAppData("ic_advertising_logoUrl"),mAdvertisingLayout);
               }else{
                   mAdvertisingLayout.setVisibility(View.GONE);
               }
           }else {
               mAdvertisingLayout.setVisibility(View.GONE);
           }
       }
    }
    @Override
    protected void initListeners() {
        super.initListeners();
        // The receiver holds the activity only through a WeakReference, and LocalBroadcastManager
        // delivers only broadcasts sent inside this process.
        customDialogReceiver = new CustomDialogReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.getSetCurrentFragmentAction(this));
        filter.addAction(Constants.getSessionTimeOutReceiverAction(this));
        filter.addAction(Constants.getUpdateUnreadNumAction(this));
        filter.addAction(Constants.getInitAfterLoginAction(this));
        filter.addAction(Constants.getUpdateChatlistReceiverAction(this));
        filter.addAction(Constants.getCloseChatReceiverAction(this));
        // These two actions are plain strings rather than Constants values, and onReceive matches
        // them by the same literals.
        filter.addAction("exitAllUnless");
        filter.addAction("exitAllUnlessTologin");
        LocalBroadcastManager.getInstance(this).registerReceiver(customDialogReceiver, filter);
        mAdvertisingCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdvertisingLayout.setVisibility(View.GONE);
                // Nulling the field, not just hiding it, keeps onResume, page switches and onPause
                // from showing or touching the ad again in this activity instance.
                mAdvertisingLayout = null;
            }
        });
        mAdvertisingIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = CacheUtil.getInstance().getAppData("ic_advertising_url");
                // With no cached URL or no app store controller, a tap on the ad does nothing.
                if(!TextUtils.isEmpty(url) && ICContext.getInstance().getAppStoreController() != null){
                    Intent intent = ICContext.getInstance().getAppStoreController().getWebIntent(MainActivity.this, url, "", "", "4");
                    startActivity(intent);
                }
            }
        });

        // Unlike the local receiver, this one is registered on the activity context for system
        // connectivity changes, using the instance that XhbNetCheckReceiver.getInstance returns.
        IntentFilter filterNet = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        xhbNetCheckReceiver = XhbNetCheckReceiver.getInstance();
        registerReceiver(xhbNetCheckReceiver,filterNet);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showStyle=false;
        super.onCreate(savedInstanceState);
        // The order matters: the layout must be inflated before initView, and initView must fill
        // mainTopLayout before getStatusBarHeightSetView adds the spacer to it.
        setContentView(R.layout.activity_main);
        setSwipeBackEnable(false);
        initView();
        initListeners();
        getStatusBarHeightSetView();
        startService(new Intent(this,Service1.class));
        // EMM counts as enabled unless the config is null or its open flag is "0". When enabled,
        // initAfterLogin runs here only if the user is already logged in; otherwise the login
        // broadcast triggers it later through the receiver. When disabled, it always runs
        // immediately.
        if(emmConfig!=null&&(!"0".equals(emmConfig.open))){
            initEmmData();
            if(CacheUtil.getInstance().isLogin()){//登录过
                initAfterLogin();
            }
        }else{//未启用EMM时直接初始化
            initAfterLogin();
        }
        ICViewUtil.transparencyBar(MainActivity.this);
        ICViewUtil.setStatusBarLightMode(MainActivity.this);
        initLoCation();
        // Builds the properties for the analytics launch event. A logged-in user is reported by
        // the cached name and member number, and a guest is reported as a visitor keyed by the
        // device IMEI.
        try{
            String userid=DeviceUtils.getIMEI();
            JSONObject personObject= new JSONObject();
            personObject.put("会员类型","暂无");
            if(ServerConfig.getInstance().ICLOGIN){
                CacheUtil.getInstance().getAppData("userCode");
                personObject.put("用户名",CacheUtil.getInstance().getAppData("nameXhb"));
                personObject.put("用户id",CacheUtil.getInstance().getAppData("memberNumber"));
            }else {
                personObject.put("用户名","游客");
                personObject.put("用户id",userid);
            }
            ZhugeSDK.getInstance().track(getApplicationContext(),"APP启动次数", personObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logged-in users get the Xhb login refresh, the score request and the badge count. Guests
        // get the tips dialog at most once per day, and its confirm button leads to login.
        if(ServerConfig.getInstance().ICLOGIN){
            xhbLogin();
            jfScore();
            refreshUnReadNum();
        }else {
               initTips(true);
        }


    }
    /**
     * Inserts a white spacer at the top of mainTopLayout that stands in for the status bar. The
     * height is read from the system "status_bar_height" dimen. If that dimen is missing the
     * height stays 0, and any value of 20 px or less is replaced by 20 dp converted through
     * DisplayUtil.dip2px. For example, a reported 63 px is used as is, while a missing dimen gives
     * dip2px(20).
     */
    public void getStatusBarHeightSetView(){
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        topView=new TextView(this);
        LinearLayout.LayoutParams layoutParams;
        // The comparison is against the raw pixel value 20, not 20 dp.
        if(result<=20){
            layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DisplayUtil.dip2px(this,20));
        }else {
            layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,result);
        }
        mainTopLayout.addView(topView);
        topView.setLayoutParams(layoutParams);
        topView.setBackgroundColor(getResources().getColor(R.color.text_color_ffffff));
    }
    private TextView topView;
    /**
     * Finds the views and wires the pager to the adapter and the tab strip, then applies the
     * colour configuration and selects the starting tab.
     */
    private void initView() {
        mainTopLayout= (LinearLayout) findViewById(R.id.topLayout);

        mAdvertisingLayout = (LinearLayout)findViewById(R.id.advertisingLayout);
        mAdvertisingIv = (GifImageView) findViewById(R.id.advertisingIv);
        mAdvertisingCloseIv = (ImageView) findViewById(R.id.advertisingCloseIv);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setScanScroll(false);
        viewPager.setSmoothScroll(false);
        mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(mainPagerAdapter);
        // Keeping as many offscreen pages as there are pages keeps every fragment alive, so
        // switching tabs never recreates one.
        viewPager.setOffscreenPageLimit(mainPagerAdapter.getCount());
        tabLayout = (PagerSlidingTabStrip2) findViewById(R.id.sliding_tabs);
        tabLayout.setItemResId(R.layout.main_tab_item);
        tabLayout.setmItems(mainPagerAdapter.menuItems);
        tabLayout.setShouldExpand(false);
        tabLayout.setViewPager(viewPager);
        // Each page selection goes through setFragmentState, which hides the other fragments,
        // toggles the top bar and refreshes the ad.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setFragmentState(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout.setOnTabItemClickListen(new PagerSlidingTabStrip2.OnTabItemClickListen() {
            @Override
            public void onTabitemClick(int index) {
                defaultIndex = index;
                // Only tab 0 is open to guests. For any other tab the index is kept in
                // defaultIndex first, so a successful login can jump there from onActivityResult.
                if(index>0){
                    if(!ServerConfig.getInstance().ICLOGIN){
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivityForResult(intent, LOGIN_INTENT_VALUE);
                    }else {
                        tabLayout.setCurrentItem(index);
                    }
                }else {
                    tabLayout.setCurrentItem(index);
                }
            }
        });
        // The cached value is either a colour string starting with "#", which must be in a form
        // Color.parseColor accepts such as "#RRGGBB", or the name of a drawable in this package.
        // If it is neither a colour nor a known drawable, or if it is empty, the underline and
        // indicator take the first menu item's normal and selected text colours.
        String bgColor = CacheUtil.getInstance().getAppDataUnClear("ic_main_module_bg_color");
        if(!TextUtils.isEmpty(bgColor)){
            if(bgColor.startsWith("#")){
                tabLayout.setBackgroundColor(Color.parseColor(bgColor));
                tabLayout.setUnderlineColor(Color.parseColor(bgColor));
                tabLayout.setIndicatorColor(Color.parseColor(bgColor));
            }else{
                // getIdentifier returns 0 when no drawable of that name exists, which sends
                // control to the fallback branch.
                int resId = getResources().getIdentifier(getPackageName() + ":" + "drawable" + "/" + bgColor, null, null);
                if(resId > 0){
                    tabLayout.setBackgroundResource(resId);
                }else{
                    if(mainPagerAdapter.menuItems != null && mainPagerAdapter.menuItems.size() > 0){
                        tabLayout.setUnderlineColor(Color.parseColor(mainPagerAdapter.menuItems.get(0).textNorColor));
                        tabLayout.setIndicatorColor(Color.parseColor(mainPagerAdapter.menuItems.get(0).textSelColor));
                    }
                }
            }
        }else{
            if(mainPagerAdapter.menuItems != null && mainPagerAdapter.menuItems.size() > 0){
                tabLayout.setUnderlineColor(Color.parseColor(mainPagerAdapter.menuItems.get(0).textNorColor));
                tabLayout.setIndicatorColor(Color.parseColor(mainPagerAdapter.menuItems.get(0).textSelColor));
            }
        }

        // The chat tab is selected first and then the adapter's default index. setFragmentState is
        // called directly so the starting page gets its state even if no page-change callback
        // fires.
        tabLayout.setCurrentItem(mainPagerAdapter.getCurrentIndexById("chat_icolleague2"));
        int index = mainPagerAdapter.getDefaultIndex();
        tabLayout.setCurrentItem(index);
        setFragmentState(index);
        // Records an action log entry keyed by the tag of the starting tab.
        ICActionLogUtil.getInstance().addActionLogBykey(mainPagerAdapter.menuItems.get(index).tag);
    }

    /**
     * Fragments are kept in a map keyed by page position as a string, for example "2". Every
     * fragment except the selected one is marked not shown. The top spacer bar is hidden on
     * positions 0 and 3, and the selected fragment is asked to refresh its data. Any exception is
     * caught and printed, so a failed switch leaves the UI partly updated.
     */
    public void setFragmentState(int position) {
        // After onDestroy the adapter is null, so late callbacks return here.
        if(mainPagerAdapter == null || mainPagerAdapter.getItem(position) == null) return;

        try{
            Map<String, BaseFragment> fragments = mainPagerAdapter.getFragments();
            for(String key:fragments.keySet()){
                if(!TextUtils.equals(key,position+"") && fragments.get(key)!=null){
                    fragments.get(key).setShow(false);
                }
            }

            if(position==0||position==3){
                mainTopLayout.setVisibility(View.GONE);
            }else{
                mainTopLayout.setVisibility(View.VISIBLE);
            }
            // This consumes the flag set by exitAllUnless. The refresh call goes to the item at
            // defaultIndex, which exitAllUnless has set to 2 along with the flag.
            if(position == 2 && isXhbHallFragmentReflush){
                isXhbHallFragmentReflush = false;
                mainPagerAdapter.getItem(defaultIndex).setXhbHallFragmentReflush();
            }
            mainPagerAdapter.getItem(position).changeRefreshData();
            // 切换页面后刷新广告
            refreshAdvertisingLayout();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Re-applies the state of whichever page is currently showing.
     */
    protected void setFragmentState() {
        setFragmentState(viewPager.getCurrentItem());
    }

    @Override
    public void initAfterLogin() {
        fromNotifyMessage = !TextUtils.isEmpty(getIntent().getStringExtra("from"));
        if(fromNotifyMessage && mainPagerAdapter != null){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This is checked again inside the delayed task because onDestroy may have
                    // nulled the adapter during the 400 ms wait.
                    if(fromNotifyMessage && mainPagerAdapter != null){
                        tabLayout.setCurrentItem(mainPagerAdapter.getCurrentIndexById(getIntent().getStringExtra("from")));
                    }
                }
            }, 400);
        }
        if (getIntent().getBooleanExtra("icpush",false)){
            ConfigUtil.getInst().isBackground=true;
            PushUtil.dealPushMessage(this,getIntent().getStringExtra("icpush_message"));
        }

        if(emmConfig != null &&(!"0".equals(emmConfig.open))&&ICContext.getInstance().getMessageController() != null)
        {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ICContext.getInstance().getMessageController().refreshMessageList(true);
                }
            }, 2000);
        }
        ICMainUtil.sendCheckAdertisingRequest();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onResume() {
        super.onResume();
        PushUtil.clearNotification(this);
        // 刷新广告
        refreshAdvertisingLayout();
        ICUpdateUtil.sendUpdateRequest();
        isGetLocation=false;
        if(!ServerConfig.getInstance().ICLOGIN){
            if(tabLayout!=null&&viewPager!=null&&viewPager.getCurrentItem()!=0){
                tabLayout.setCurrentItem(0);
                setFragmentState(0);
            }
        }else {
            getFLGZ_PL();
        }
    }
    @Override
    protected void onPause() {
        // The ad is hidden while paused; onResume decides again whether to show it.
        super.onPause();
        if(mAdvertisingLayout != null){
            mAdvertisingLayout.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    /**
     * True while the restart warning dialog is up. onKeyDown then skips all handling and returns
     * true, so every key, back included, is swallowed.
     */
    private boolean backEnable;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean useSystem=true;
        if (!backEnable){
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if(event.getAction() == KeyEvent.ACTION_DOWN) {
                        boolean onBackIntercepted = false;
                        if(onBack != null){
                            onBackIntercepted = onBack.onBackClick();
                        }
                        if(!onBackIntercepted) {
                            if ((System.currentTimeMillis() - exitTime) > 2000) {
                                Toast.makeText(getApplicationContext(), R.string.main_toast_quit_warnning, Toast.LENGTH_SHORT).show();
                                exitTime = System.currentTimeMillis();
                            } else {
                                FileUtil.deleteFiles(FileUtil.getFilePath(MainActivity.this));
                                ConfigUtil.isBackground = true;
                                ConfigUtil.getInst().exit();
                                finish();
                            }
                        }
                    } else {
                        useSystem=super.onKeyDown(keyCode, event);
                    }
                    break;
                default:
                    useSystem=super.onKeyDown(keyCode, event);
            }
        }
        return useSystem;
    }

    /**
     * Only one handler is held, and each setOnBack call replaces the previous one; onDestroy
     * clears it.
     */
    private OnBack onBack;
    @Override
    public void setOnBack(OnBack onBack) {
        this.onBack=onBack;
    }
    /**
     * True when the current launch intent carried a non-empty "from" extra; it is set in
     * initAfterLogin.
     */
    private boolean fromNotifyMessage;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case LOGIN_INTENT_VALUE:
                    if(ServerConfig.getInstance().ICLOGIN){
                        tabLayout.setCurrentItem(defaultIndex);
                        if(mainPagerAdapter != null && mainPagerAdapter.getItem(defaultIndex) != null){
                            mainPagerAdapter.getItem(defaultIndex).changeRefreshData();
                        }
                    }else {
                        tabLayout.setCurrentItem(0);
                    }

                    break;

                case GO_PL_INTENT_VALUE:
                    if(ServerConfig.getInstance().ICLOGIN){
                        Intent intentXhb = new Intent(this, MineAttentionPzNewActivity.class);
                        startActivity(intentXhb);
                    }else {
                        tabLayout.setCurrentItem(0);
                    }

                    break;
            }
        }
    }
    @Override
    protected void onDestroy() {
        if(customDialogReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(customDialogReceiver);
        }
        if(xhbNetCheckReceiver!=null) {
            unregisterReceiver(xhbNetCheckReceiver);
        }

        Map<String, BaseFragment> fragments = mainPagerAdapter.getFragments();
        for (String key : fragments.keySet()) {
            fragments.get(key).onDestroy();
        }
        mainPagerAdapter.menuItems = null;
        mainPagerAdapter.fragments = null;
        onBack = null;
        customDialogReceiver = null;
        viewPager = null;
        tabLayout = null;
        mainPagerAdapter = null;
        mAdvertisingLayout = null;
        mAdvertisingCloseIv = null;
        if(mAdvertisingIv != null){
            mAdvertisingIv.destroyDrawingCache();
        }
        mAdvertisingIv = null;
        if(mlocationClient!=null){
            mlocationClient.onDestroy();//销毁定位客户端。
            mlocationClient=null;
            mLocationOption=null;
        }

        // Without auto-login, closing the home screen logs the user out, so the next launch needs
        // a new login.
        if (!CacheUtil.getInstance().isAutoLogin()){// 未开启自动登录时退出登录
            exitLogin();
        }
        ZhugeSDK.getInstance().flush(this);
        super.onDestroy();
    }
    /**
     * Logs out of the message service and clears the base-data and gesture-lock caches. Unless the
     * "ic_pin_is_un_clear" flag is "1", it also resets the gesture password for the cached user id
     * and then clears the cache. That order matters because clearData would remove the user id
     * first. The XML config is parsed again at the end. Any exception is caught and printed, so
     * the later steps are skipped after a failure.
     */
    private void exitLogin(){
        try {
            if (ICContext.getInstance().getMessageController() != null) {
                ICContext.getInstance().getMessageController().logoutIC(this);
            }
            ICBaseDataUtil.clearCache(this);
            LockCache.clearData(this);//清除手势密码相关缓存
            if (!TextUtils.equals(CacheUtil.getInstance().getAppDataUnClear("ic_pin_is_un_clear"),"1")){
                LockCache.resetPassWord(this, CacheUtil.getInstance().getUserId());
                CacheUtil.getInstance().clearData();
            }
            ParseXmlFile parseXmlFile = new ParseXmlFile();
            // 重新解析配置文件
            parseXmlFile.parseXml(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 获取未读数
     */
    public void refreshUnReadNum() {
        try{
            if(ICContext.getInstance().getMessageController() != null){
                int badgeCount = ICContext.getInstance().getMessageController().queryTotalChatNoticeCount();
                String text = "";
                if(badgeCount > 0){
                    if(badgeCount > 99){
                        text = "99+";
                    }else{
                        text = badgeCount + "";
                    }
                }
                if(tabLayout!=null){
                    tabLayout.addMapUnReadNum("xhb_mine", text);
                }
                ICViewUtil.setShortcutBadger(MainActivity.this, badgeCount);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 关闭其他界面并切换到指定页签
     */
    private void exitAllUnless(int index) {
        ConfigUtil.getInst().exitAllUnless(this);
        if (index != defaultIndex) {
            defaultIndex = index;
            tabLayout.setCurrentItem(defaultIndex);
            if(defaultIndex == 2){
                isXhbHallFragmentReflush = true;
            }
        }
    }
    /**
     * Routes the local broadcasts registered in initListeners by action. Every branch runs inside
     * one try/catch, so an exception in any branch is only printed.
     */
    public class CustomDialogReceiver extends BroadcastReceiver {
        /**
         * A weak reference, so a receiver still registered cannot keep a finished activity alive.
         */
        private final WeakReference<MainActivity> mActivity;

        public CustomDialogReceiver(MainActivity mActivity) {
            this.mActivity = new WeakReference<MainActivity>(mActivity);
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            try{
                String action = intent.getAction();
                if(TextUtils.equals(action, Constants.getInitAfterLoginAction(ctx))){
                    // The "showAdvertising" extra only re-checks the ad. Otherwise a missing
                    // errMsg means login succeeded and setup runs, and a non-empty errMsg is shown
                    // as a login failure.
                    if(intent.getBooleanExtra("showAdvertising", false)){
                        mActivity.get().refreshAdvertisingLayout();
                    }else{
                        String errMsg = intent.getStringExtra("errMsg");
                        if(TextUtils.isEmpty(errMsg)){
                            mActivity.get().initAfterLogin();
                        }else{
                            // 有错误信息表示登录失败，弹窗提示
                            mActivity.get().showICLoginFail(errMsg);
                        }
                    }
                }else if(TextUtils.equals(action, Constants.getSessionTimeOutReceiverAction(ctx))){
                    DialogUtil.showToast(mActivity.get(), "接收到退出ic登录消息");
                    // "initChange" means the init file changed, which leads to the non-cancelable
                    // restart dialog. Any other session timeout clears the token and goes to the
                    // EMM branch or the plain logout branch.
                    if (intent.getBooleanExtra("initChange",false)){
                        mActivity.get().showWarnning(mActivity.get().getString(R.string.main_dialog_init_file_change));
                    }else {
                       int type=intent.getIntExtra("type",0);//大于0表示密码修改
                        CacheUtil.getInstance().clearToken();
                        String msg;
                        // Reads the global InitConfig copy of the EMM config rather than the
                        // activity's emmConfig field; an open value of "0" or a null config sends
                        // control to the plain logout.
                        EMMConfigItem emmConfig= InitConfig.getInstance().emmConfig;
                        if(emmConfig!=null&&(!"0".equals(emmConfig.open))){
                            if(type>0) {
                                msg= mActivity.get().getString(R.string.base_dialog_pwd_change_need_login);
                            }else{
                                msg= mActivity.get().getString(R.string.main_dialog_sesstion_timeout);
                            }

                            LogUtil.getInstance().infoLog(" MainActivity receiver: type ="+type );
                            mActivity.get().showEmmDialog(msg,type);
                        } else {
                            LogUtil.getInstance().infoLog(" MainActivity receiver ic: type ="+type );
                            if (ICContext.getInstance().getMessageController() != null) {
                                ICContext.getInstance().getMessageController().logoutIC(mActivity.get(), type);
                            }
                        }
                    }
                }else if(TextUtils.equals(action, Constants.getSetCurrentFragmentAction(ctx))){
                    // Returns when the activity has already been torn down by onDestroy.
                    if(mActivity.get().mainPagerAdapter == null || mActivity.get().tabLayout == null) return;
                    String id = intent.getStringExtra("fragmentId");
                    mActivity.get().tabLayout.setCurrentItem(mActivity.get().mainPagerAdapter.getCurrentIndexById(id));
                }else if(TextUtils.equals(action, Constants.getUpdateUnreadNumAction(ctx))){
                    int badgeCount = intent.getIntExtra("num", 0);
                    String moduleId = intent.getStringExtra("moduleId");
                    String text = "";
                    // Text mapping: 1 to 99 as is, above 99 "99+", exactly -1 passed through as
                    // "-1", and 0 or any other negative value gives empty text. For example,
                    // num=120 with no moduleId puts "99+" on "chat_icolleague2". The shortcut
                    // badge always gets the raw count.
                    if(badgeCount>0){
                        if(badgeCount > 99){
                            text = "99+";
                        }else{
                            text = badgeCount + "";
                        }
                    }else if(badgeCount == -1){
                        text = "-1";
                    }
                    if(TextUtils.isEmpty(moduleId)){
                        moduleId = "chat_icolleague2";
                    }
                    if(mActivity.get().tabLayout != null) {
                        mActivity.get().tabLayout.addMapUnReadNum(moduleId, text);
                    }
                    ICViewUtil.setShortcutBadger(ctx, badgeCount);
                }else if(TextUtils.equals(action,"exitAllUnless")){
                    // With no "jump_fragment" extra the target is tab 0.
                    int index = intent.getIntExtra("jump_fragment", 0);
                    MainActivity.this.exitAllUnless(index);
                }else if(TextUtils.equals(action,"exitAllUnlessTologin")){
                    // Closes other screens, returns to tab 0 and opens LoginActivity as a plain
                    // start, so onActivityResult is not involved.
                    ConfigUtil.getInst().exitAllUnless(mActivity.get());
                    tabLayout.setCurrentItem(0);
                    Intent intent2 = new Intent(mActivity.get(), LoginActivity.class);
                    startActivity(intent2);
                }

                else if(TextUtils.equals(action, Constants.getUpdateChatlistReceiverAction(ctx)) ||TextUtils.equals(action, Constants.getCloseChatReceiverAction(ctx))){
                    refreshUnReadNum();
                }


            }catch(Exception e){
                e.printStackTrace();
            }
        }

    }
    /**
     * Shows a dialog that cannot be cancelled by back or an outside touch, and blocks keys through
     * backEnable until it is confirmed. On confirm, all activities are closed, the activity set is
     * cleared, first use is flagged again, a restart is scheduled and the process is ended.
     * reOpenAPP must run before System.exit, or the alarm is never set.
     */
    private void showWarnning(String content) {
        backEnable = true;
        CustomDialog.Builder customBuilder= new CustomDialog.Builder(this);
        customBuilder.setTitle(R.string.base_dialog_warnning);
        customBuilder.setMessage(content);
        customBuilder.setPositiveButton(R.string.base_label_sure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        backEnable = false;
                        ConfigUtil.getInst().exit();
                        ConfigUtil.getInst().activitySet.clear();
                        CacheUtil.getInstance().setIsFirstUse(true);
                        reOpenAPP();
                        dialog.dismiss();
                        System.exit(0);
                    }
                });
        Dialog dialog=customBuilder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Schedules the package's launcher intent with an RTC alarm 50 ms ahead. FLAG_CANCEL_CURRENT
     * replaces any pending restart with request code -1, and FLAG_ACTIVITY_CLEAR_TOP applies to
     * the new launch. An RTC alarm does not wake a sleeping device, so the restart then waits
     * until the device wakes.
     */
    private void reOpenAPP() {
        Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), -1,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 50, restartIntent); // 50毫秒后重启应用
    }

    //定位
    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Starts continuous high-accuracy location with a 2000 ms interval. Updates keep arriving
     * until onDestroy destroys the client, and mapLocationListener decides which fixes to use.
     */
    private void initLoCation() {
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(mapLocationListener);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(2000);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }
    /**
     * Reset to false in onResume and set on the first successful fix, so at most one fix is
     * processed per resume even though the client keeps reporting.
     */
    private boolean  isGetLocation=false;
    AMapLocationListener mapLocationListener = new AMapLocationListener(){
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0&&!isGetLocation) {
//可在其中解析amapLocation获取相应内容。
                    amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                    amapLocation.getAccuracy();//获取精度信息
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(amapLocation.getTime());
                    df.format(date);//定位时间
                    isGetLocation=true;
                    ICApplication. Latitude=amapLocation.getLatitude()+"";
                    ICApplication. Longitude=amapLocation.getLongitude()+"";
                    CacheUtil.getInstance().saveAppData("xhbAdressInfo", amapLocation.getCity() + amapLocation.getDistrict());

                    Intent intentXhb = new Intent();
                    intentXhb.setAction(Constants.getXhbHomePageReflushadressAction(ICContext.getInstance().getAndroidContext()));
                    intentXhb.putExtra("getCity",amapLocation.getCity());
                    LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intentXhb);

                    Log.e("AmapInfo","获取纬度="+amapLocation.getLatitude()+"==获取经度="+amapLocation.getLongitude()+"==城市="+ amapLocation.getCity());
                } else if (amapLocation.getErrorCode() != 0) {
                    CacheUtil.getInstance().saveAppData("xhbAdressInfo", "上海市宝山区");
                }
            }
        }
    };
    /**
     * Logs into the Xhb backend with the cached user name and password. JSESSIONID is blanked
     * before the request, so a failed or rejected login leaves no old session id behind. Only code
     * "1000" is treated as success. The response is then read both as raw JSON, for "sessionMap",
     * and through Gson into XhbLoginBean, for the session id, "hydm", "czydm", company name, code
     * type and company code. A network failure is ignored.
     */
    private void xhbLogin(){
        String userName=CacheUtil.getInstance().getUserName();
        String pwd=CacheUtil.getInstance().getPwd();
        CacheUtil.getInstance().saveAppData("JSESSIONID","");
        XhbLoginRequest xhbLoginRequest = new XhbLoginRequest(userName,pwd);
        NetWork.getInstance().sendRequest(xhbLoginRequest, new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... vaArgs) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 响应中含会话信息，不输出内容
                        Log.e("循环宝登录返回参数",(responseString == null ? 0 : responseString.length())+"");
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // getString throws JSONException when "code" is absent, and the catch
                            // below only prints it, which leaves the blanked session id in place.
                            String code=jsonObject.getString("code");
                        if(!TextUtils.isEmpty(code)&&TextUtils.equals("1000",code)){
                            XhbLoginBean bean= new Gson().fromJson(responseString,XhbLoginBean.class);
                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                            // Without a "sessionMap" in data, the settings entry is stored as an
                            // empty string so an older value does not remain.
                            if(jsonObject1.has("sessionMap")){
                                CacheUtil.getInstance().saveAppData("XHBQX_SETTING_DATA",jsonObject1.getString("sessionMap"));
                            }else {
                                CacheUtil.getInstance().saveAppData("XHBQX_SETTING_DATA","");
                            }
                        CacheUtil.getInstance().saveAppData("JSESSIONID",bean.data.JSESSIONID+"");
                        CacheUtil.getInstance().saveAppData("JSESSIONID",bean.data.JSESSIONID+"");
                        CacheUtil.getInstance().saveAppData("hydm",bean.data.hydm+"");
                        CacheUtil.getInstance().saveAppData("czydm",bean.data.czydm+"");
                            CacheUtil.getInstance().saveAppData("companyName",bean.data.userInfo.userSummary.userInfoMap.bspCompany.companyName+"");
                            CacheUtil.getInstance().saveAppData("codeType",bean.data.userInfo.userSummary.userInfoMap.bspUser.codeType+"");
                            CacheUtil.getInstance().saveAppData("userCode",bean.data.userInfo.userSummary.userInfoMap.bspCompany.umcCompanyCode+"");
                        }}catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void fail(int code, String message, Object... vaArgs) {
            }

        });


    }
    private void jfScore(){
        // The request is built with the "czydm" that is in the cache when it is sent; the response
        // and any failure are only logged.
        JfScoreRequest request= new JfScoreRequest(CacheUtil.getInstance().getAppData("czydm"));
        NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... vaArgs) {
                Log.e("循环宝送积分返回参数",responseString+"");
            }
            @Override
            public void fail(int code, String message, Object... vaArgs) {
                Log.e("循环宝送积分返回参数错误",message+code);
            }
        });


    }

    /**
     * Shows the tips dialog at most once per calendar day by comparing today's date string with
     * the cached "IS_SHOW_TIPS_PL_DATE". The date is saved before the dialog opens, so cancelling
     * still uses up the day. When isGologin is true the confirm button opens login with
     * GO_PL_INTENT_VALUE, which leads on to MineAttentionPzNewActivity after a successful login;
     * otherwise it opens that screen directly.
     */
    private void initTips(boolean isGologin) {
        String nowDate= DateUtil.getYearMonDayTime(System.currentTimeMillis());
        String saveDate= CacheUtil.getInstance().getAppData("IS_SHOW_TIPS_PL_DATE");
        if(TextUtils.isEmpty(saveDate)){
            saveDate="";
        }
        if(!TextUtils.equals(nowDate,saveDate)){
            CacheUtil.getInstance().saveAppData("IS_SHOW_TIPS_PL_DATE",nowDate);
            final Dialog dialog = new Dialog(this, R.style.customDialog);
            View layout = LayoutInflater.from(this).inflate(R.layout.dialog_tips_layout, null);
            layout.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //立即评论
                    if(isGologin){
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivityForResult(intent, GO_PL_INTENT_VALUE);
                    }else {
                        Intent intentXhb = new Intent(MainActivity.this, MineAttentionPzNewActivity.class);
                        MainActivity.this.startActivity(intentXhb);
                    }
                    dialog.dismiss();
                }
            });
            layout.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentView(layout);
            dialog.show();
        }
    }

    /**
     * 评论功能接口
     */
    private void getFLGZ_PL() {
        getMonopolyList getMonopolyList=new getMonopolyList(ICApplication.HTTPURL+"busi/getFLGZ?czydm="+CacheUtil.getInstance().getAppData("czydm")+"&type=1");
        NetWork.getInstance().sendRequest(getMonopolyList,new NetWorkCallback(){
            @Override
            public void success(final String responseString, Response response, Object... vaArgs) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("sss","getFLGZ_PL  "+responseString);
                        try{
                            JSONObject jsonObject=new JSONObject(responseString);
                            String code=jsonObject.getString("code");
                            if(TextUtils.equals(code,"1000")){
                                // The flags break out of all three loops at the first match. For
                                // example, data
                                // [{list:[{list:[{gzStatus:"0"}]},{list:[{gzStatus:"1"}]}]}]
                                // matches in the second inner item, so isCheck is true and no
                                // dialog appears.
                                boolean one=false;
                                boolean isCheck=false;
                                JSONArray data= new JSONArray(jsonObject.getString("data"));
                                for (int i = 0; i <data.length() ; i++) {
                                    boolean two=false;
                                    JSONObject value=data.getJSONObject(i);
                                    JSONArray list= new JSONArray(value.getString("list"));
                                    new ArrayList<JSONObject>();
                                    for (int j = 0; j <list.length() ; j++) {
                                        JSONObject value1=list.getJSONObject(j);
                                        JSONArray list1=new JSONArray(value1.getString("list"));
                                        if(list1.length()>0){
                                            for (int k = 0; k < list1.length(); k++) {
                                                JSONObject value2=list1.getJSONObject(k);
                                                if(TextUtils.equals("1",value2.getString("gzStatus"))){
                                                    isCheck=one=two=true;
                                                    break;
                                                }
                                            }
                                        }
                                        if(two){
                                            break;
                                        }
                                    }
                                    if(one)break;
                                }
                                if(!isCheck){
                                    initTips(false);
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                });

            }

            @Override
            public void fail(int errCode, String errMsg, Object... vaArgs) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.showToast(MainActivity.this, errCode + "=" + errMsg);
                    }
                });

            }



        });
    }

    /**
     * Shows a dialog that cannot be cancelled, with a WebView that loads the privacy policy page;
     * a different page URL is chosen when the IM host equals one configured address. Accepting
     * caches "showYsDialog_main_first" as "true". Declining deletes the cached files and exits the
     * app, using the same steps as a confirmed double back press.
     */
    private void showYsDialog() {
            final Dialog dialog = new Dialog(this, R.style.customDialog);
            View layout = LayoutInflater.from(this).inflate(R.layout.dialog_ysxy_layout, null);
        WebView mWebview= (WebView) layout.findViewById(R.id.mWebView);
        String url="http://www.portal.example/newexchange/Reg-Log/Privacypolicy.html";
        if(TextUtils.equals(ConfigUtil.getInst().getImHost(), "10.60.26.2")){
            url="http://uat.portal.example/newexchange/Reg-Log/Privacypolicy.html";
        }
        mWebview.loadUrl(url);
            layout.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    CacheUtil.getInstance().saveAppData("showYsDialog_main_first","true");
                }
            });
            layout.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    FileUtil.deleteFiles(FileUtil.getFilePath(MainActivity.this));
                    ConfigUtil.isBackground = true;
                    ConfigUtil.getInst().exit();
                    MainActivity.this.finish();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentView(layout);
            dialog.show();
    }

}
