/*
 * Lists messages in time order through MsgListTimeAdapter, limited to one app when an "app_code"
 * argument is given. Like the per-app list, it watches "messagetbl" between onCreate and
 * onDestroy, and it reloads through its handler on each change and on resume. A tap first sends a
 * read request and records an action code, then picks a target. A message without an app code
 * opens as plain text. Three fixed app codes go to a local broadcast or to dedicated activities.
 * Any other code looks up the stored app record and opens it according to the EMM setting, the
 * install URL and the app type. Swiping deletes a single message, and onDestroy clears the app's
 * red-dot flag when an app code was given.
 */
package com.velnevik.icolleague2.cmp.appstore.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.base.BaseReadTxtActivity;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.adapter.MsgListTimeAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.IAppStoreDBObserver;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.ReadMessageRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppStoreDBObserver;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.cmp.appstore.util.AppStoreUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.EMMConfigItem;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.WebGatewayBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心界面
 */
public class MsgListByTimeFragment extends BaseFragment implements IAppStoreDBObserver {
    /**
     * Null when there are no arguments or no "app_code" key; it is passed unchanged to every
     * loadData call and decides whether onDestroy clears a red dot.
     */
    private String mAppCode;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeMenuListView mListView;
    private MyHandler mHandler;
    private MsgListTimeAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mAppCode = getArguments().getString("app_code");
        }
        // Registration pairs with removeObserver in onDestroy under the same table name.
        AppStoreDBObserver.getInstance().addObserver(this, "messagetbl");
        // Created on the thread running onCreate, so work posted from onChange runs on that
        // thread.
        mHandler = new MyHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.mSwipeRefreshLayout = (SwipeRefreshLayout)inflater.inflate(R.layout.fragment_msg_list, null);
        this.mListView = (SwipeMenuListView) this.mSwipeRefreshLayout.findViewById(R.id.swipe_menu_listview);
        return this.mSwipeRefreshLayout;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        initListenr();
    }

    private void initView() {
        // Pull-to-refresh is disabled; the list reloads only through onResume and onChange.
        this.mSwipeRefreshLayout.setEnabled(false);

        // Each row's menu gets exactly one delete item, so the menu index in onMenuItemClick is
        // always 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                            0x3F, 0x25)));
                    // 90 dp converted to pixels for the current density.
                    deleteItem.setWidth(DisplayUtil.dip2px(getActivity(), 90));
                    deleteItem.setIcon(R.drawable.ic_swipe_delete);
                    menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
    }

    private void initData() {
        // A new adapter is created on every call, unlike the per-app list, which reuses its
        // adapter. The adapter is bound before loading, so the list shows whatever loadData fills
        // in.
        mAdapter = new MsgListTimeAdapter(getActivity());
        this.mListView.setAdapter(mAdapter);
        this.mAdapter.loadData(mAppCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on return to the screen so that read or deleted messages are reflected; the null
        // check covers a resume before initData.
        if (this.mAdapter != null) {
            this.mAdapter.loadData(mAppCode);
        }

    }

    private void initListenr() {
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Any exception from the lookups or launches below is caught at the end and only
                // printed, so a failing tap leaves the screen unchanged.
                try {
                    // The read request and action code are sent before any routing, so they happen
                    // even for taps that return early below.
                    final AppMsgVo msg = mAdapter.getItem(position);
                    //已读通知
                    AppStoreNetWork.getInstance().sendRequest(new ReadMessageRequest(msg.getMessageId()));
                    //埋点
                    CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("appstoreMessagePageAction"));
                    // A message with no app code is shown as its title and body in a text screen,
                    // and nothing more happens.
                    if (TextUtils.isEmpty(msg.getAppCode())) {
                        BaseReadTxtActivity.launch(getActivity(), msg.getTitle(), msg.getBody());
                        return;
                    }
                    // Only the default branch sets this; the three listed codes finish their work
                    // inside the switch and return right after it.
                    boolean isActivityType = false;
                        // Shared by the two cases that launch through an action string prefixed
                        // with this app's own package name.
                        Intent intentJump = new Intent();
                        switch (msg.getAppCode()) {
                            case "com.bsteel.jjtx":
                                // This case opens no screen itself: it sends a local broadcast
                                // with action "exitAllUnless" and jump extras 2 and 0 for a
                                // receiver registered elsewhere.
                                Intent intent = new Intent();
                                intent.putExtra("jump_fragment", 2);
                                intent.putExtra("jump_fragment_type",0);
                                intent.setAction("exitAllUnless");
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                break;
                            case "com.bsteel.jjgg":
                                intentJump.setAction(getActivity().getPackageName() + ".action.JJGGXQ_ACTION");
                                // Appending "" turns the detail id into the String extra "ggid";
                                // "typeIsMsg" marks the launch as coming from a message.
                                intentJump.putExtra("ggid",msg.getDetailId()+"");
                                intentJump.putExtra("typeIsMsg",true);
                                startActivity(intentJump);

                                break;
                            case "com.bsteel.jyyg":
                                intentJump.setAction(getActivity().getPackageName() + ".action.JYYGXQ_ACTION");
                                intentJump.putExtra("ggid",msg.getDetailId()+"");
                                intentJump.putExtra("typeIsMsg",true);
                                startActivity(intentJump);
                                break;
                            default:
                                isActivityType = true;
                                break;
                        }

                    if (!isActivityType) {
                        return;
                    }

                    // The stored app record supplies the install URL, type and keywords; if the
                    // app is unknown, the tap stops here without marking the message read locally.
                    final AppInfoVo app = ICAppStoreDbUtil.getInstance().queryAppInfoByCode(msg.getAppCode());
                    if (app == null) {
                        return;
                    }
                    // Marks the message read in the local table, which notifies observers; taps
                    // handled above return before this.
                    ICAppStoreDbUtil.getInstance().updateAppMsgReadStatus(msg.getMessageId(), true);

                    // An app with no install URL falls back to the same plain-text view used for
                    // messages without an app code.
                    if (TextUtils.isEmpty(app.getInstallUrl())) {
                        BaseReadTxtActivity.launch(getActivity(), msg.getTitle(), msg.getBody());
                        return;
                    }

                    EMMConfigItem config = InitConfig.getInstance().emmConfig;
                    // EMM mode counts as on whenever a config exists and its open flag is anything
                    // but "0", a null flag included, because "0".equals(null) is false.
                    if (config != null && !"0".equals(config.open)) {
                        //emm模式下，走emm流程
                        String url = null;
                        // With install URL "u" and detail id "42" the target is "u#/detail/42";
                        // with an empty detail id it is just "u".
                        if (TextUtils.isEmpty(msg.getDetailId())){
                            url = app.getInstallUrl();
                        }else{
                            url = app.getInstallUrl() + "#/detail/" + msg.getDetailId();
                        }
                        // Returns before the type switch, so in EMM mode the app type is never
                        // consulted.
                        ICContext.getInstance().getEMMICAppStoreController().openEMMBrowserActivity(getActivity(),url,app.getAppName(),app.getAppCode());
                        return;

                    }


                    if (app.getType() == null) {
                        return;
                    }
                    // Routes by type value; 1, 4 and 5 have their own handling, and every other
                    // value opens the built-in web view.
                    switch (app.getType().getValue()) {
                        case 1:
                            try {
                                PackageManager manager = getActivity().getPackageManager();
                                // The app code is used as the installed package name; if launching
                                // fails, the catch shows a toast asking the user to download the
                                // app first.
                                Intent apkIntent = manager.getLaunchIntentForPackage(app.getAppCode());
                                getActivity().startActivity(apkIntent);
                            } catch (Exception e1) {
                                //本地未安装时提示先下载
                                e1.printStackTrace();
                                Toast.makeText(getActivity(), R.string.appstore_toast_download_app_first, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 5:
                            // Type 5 hands the install URL and keywords to AppStoreUtil to start
                            // the target.
                            AppStoreUtil.startActivityIntentByKeyword(getActivity(), app.getInstallUrl(), app.getKeywords());
                            break;
                        case 4:
                            // Same URL rule as the EMM branch: the detail fragment is appended
                            // only when a detail id is present.
                            String url = null;
                            if (TextUtils.isEmpty(msg.getDetailId())){
                                url = app.getInstallUrl();
                            }else{
                                url = app.getInstallUrl() + "#/detail/" + msg.getDetailId();
                            }
                            // The tunnel counts as off when either host or port is empty; the app
                            // then opens directly online.
                            if (TextUtils.isEmpty(InitConfig.getInstance().appTunnelHost)
                                    || TextUtils.isEmpty(InitConfig.getInstance().appTunnelPort)){
                                //未开启隧道时直接在线打开轻应用
                                EMMBrowserUtil.openOnlineLightApp(getActivity(),app.getAppCode(),app.getAppName(), url);

                                return;
                            }
                            //打开MobileEnterpriseBrowser的界面UI
                            if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                                // Each semicolon-separated keyword becomes one http gateway entry;
                                // keywords "a;b" give two entries, and empty keywords give an
                                // empty list.
                                List<WebGatewayBean> webgatewayset = new ArrayList<>();
                                if (!TextUtils.isEmpty(app.getKeywords())) {
                                    String[] keys = app.getKeywords().split(";");
                                    for (String key : keys){
                                        WebGatewayBean webGatewayBean = new WebGatewayBean();
                                        webGatewayBean.iprotocoltype = "http";
                                        webGatewayBean.stridentitykey = key;
                                        webgatewayset.add(webGatewayBean);
                                    }

                                }
                                // If the EMM controller is null, this case opens nothing.
                                ICContext.getInstance().getEMMICAppStoreController().openICAppBrowserActivity(getActivity(), app.getAppCode(), app.getAppName(), url,webgatewayset);
                            }

                            break;
                        default:
                            // Opens the in-app web view, with the target URL that
                            // msg.buildTargetUrl derives from the install URL.
                            Intent intentLocal = new Intent(getActivity(), WebActivity.class);
                            intentLocal.putExtra("OA_NAME", app.getAppName());
                            intentLocal.putExtra("OA_URL", msg.buildTargetUrl(app.getInstallUrl()));
                            intentLocal.putExtra("OA_APPCODE", app.getAppCode());
                            startActivity(intentLocal);
                            break;

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // No reload happens here; the removed row disappears once onChange or onResume
                // reloads the adapter.
                ICAppStoreDbUtil.getInstance().deleteAppMsg(mAdapter.getItem(position).getMessageId());
            }
        });
    }

    @Override
    public void onChange() {
        // Moves the reload onto the handler's thread, because change notifications may arrive on
        // another thread.
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.loadData(mAppCode);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppStoreDBObserver.getInstance().removeObserver(this, "messagetbl");
        if (mAppCode != null) {
            // Leaving a single app's list clears that app's red dot; the full list (no app code)
            // leaves all red dots unchanged.
            ICAppStoreDbUtil.getInstance().updateAppRedDotStatus(mAppCode, false);
        }
        // After this, later database changes no longer reach the list through the handler.
        mHandler = null;
    }

    /**
     * Holds the fragment only through a weak reference so that queued messages do not keep it in
     * memory; runnables posted to it bypass handleMessage.
     */
    public static class MyHandler extends Handler {

        private final WeakReference<MsgListByTimeFragment> mMsgListByTimeFragment;
        public MyHandler(MsgListByTimeFragment msgListByTimeFragment) {
            mMsgListByTimeFragment = new WeakReference<>(msgListByTimeFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mMsgListByTimeFragment.get() == null) {
               return;
            }

        }
    }

}
