/*
 * Builds the home screen and fills it from the network: a banner carousel, a list of bidding
 * notices, menu shortcuts and a city label. onCreateView wires the views, then initData registers
 * a local broadcast receiver, draws the banner from cached JSON and starts two requests. The
 * banner request stores new JSON in CacheUtil and redraws only when it differs from the cache. The
 * list request caches its raw response in ICApplication.HomeJJGGLISTDATA and rebuilds the rows
 * only when the content changed or no rows exist. Pull-to-refresh, an activity result and the
 * receiver all reload through message 2 on the shared handler.
 */
package com.velnevik.icolleague2.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.bean.BannerBean;
import com.velnevik.bean.BannerResponse;
import com.velnevik.bean.LngLat;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.base.BaseMainFragmentActivity;
import com.velnevik.icolleague2.bean.MonopolyListBean;
import com.velnevik.icolleague2.common.activity.BusinessInfoActivity;
import com.velnevik.icolleague2.common.activity.BusinessNoticeActivity;
import com.velnevik.icolleague2.common.activity.HomeAllFenLActivity;
import com.velnevik.icolleague2.common.activity.HomeSearchActivity;
import com.velnevik.icolleague2.common.activity.MarketNoticeActivity;
import com.velnevik.icolleague2.common.activity.MonopolyActivity;
import com.velnevik.icolleague2.common.activity.MonopolyInfoActivity;
import com.velnevik.icolleague2.common.activity.MyWebviewActivity;
import com.velnevik.icolleague2.common.activity.SearchValueActivity;
import com.velnevik.icolleague2.request.GetPmdRequst;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.RefreshScrollView;
import com.lzj.gallery.library.views.BannerViewPager;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home fragment whose view fields are filled once by initView and then read by the listeners, the
 * handler and the network callbacks.
 */
public class XhbHomeFragment extends BaseFragment {
    private String TAG = XhbHomeFragment.class.getSimpleName();
   protected BaseMainFragmentActivity activity;
    private LinearLayout mainTopLayout;
    private TextView addressTv;
    private CustomDialogReceiver customDialogReceiver;
    private LinearLayout mListview;
    private RefreshScrollView sv;
    private TextView tvRefresh;
    private RelativeLayout headView;
    private TextView emptyTips;
   /**
    * Items behind the visible notice rows; row click listeners read it by index when clicked, so
    * it must stay in step with the rows in mListview.
    */
   private List<MonopolyListBean.Item> mDataList = new ArrayList<>();
   private LinearLayout menuBidBtn;
    private LinearLayout businessBtn;
    private LinearLayout marketBtn;
    private LinearLayout allBtn;
    private BannerViewPager mViewPager;
    private TextView moreJjgg;
    private TextView searChView;
    private final static int LOGIN_INTENT_VALUE=1;

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // Cast of the host; it fails if the fragment is attached to any other activity type.
       activity = (BaseMainFragmentActivity) getActivity();

   }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before the other setup calls, because they all read the view fields it
        // assigns.
        View layout=inflater.inflate(R.layout.fragment_xhb_homeview,container,false);
        initView(layout);
        getStatusBarHeightSetView();
        initListener();
        initData();
        return layout;
    }
    /**
     * Adds a spacer at the top of mainTopLayout as tall as the system status bar, so the header
     * content is not drawn under it.
     */
    public  void getStatusBarHeightSetView( ){
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        TextView topView = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams;
        // Falls back to 20dp when the height is 20px or less, including 0 when the dimen resource
        // is not found, so a missing value still leaves a gap.
        if (result <= 20)
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    DisplayUtil.dip2px(getActivity(), 20));
        else
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, result);
        // The spacer is added first and given its layout params afterwards; the params object only
        // sets width and height.
        mainTopLayout.addView(topView);
        topView.setLayoutParams(layoutParams);
    }

    /**
     * Sets up the city broadcast and starts the first load: cached banner at once, then fresh list
     * and banner from the network.
     */
    private void initData() {
       // Drops an earlier receiver before making a new one, so calling this again after the view
       // is recreated does not leave two registrations.
       if (customDialogReceiver!=null){
           LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(customDialogReceiver);
       }
       customDialogReceiver=new CustomDialogReceiver();
       IntentFilter filter=new IntentFilter();
        // Only the address-refresh action is added to the filter, so this receiver is registered
        // for that broadcast alone.
        filter.addAction(Constants.getXhbHomePageReflushadressAction(getActivity()));
       LocalBroadcastManager.getInstance(getActivity()).registerReceiver(customDialogReceiver,filter);
       // Draws from the cache before getPmdBaner returns, so the banner shows at once when an
       // earlier response was saved.
       refreshBannerListh();
        getMonopolyList();
        getPmdBaner();
    }
    /**
     * Menu buttons log an analytics event and open their screen; the more and search views open
     * screens without tracking.
     */
    private void initListener() {
      menuBidBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              ZhugeSDK.getInstance().track(getActivity(), "竞价公告");
              Intent intent = new Intent(getActivity(), MonopolyActivity.class);
              startActivity(intent);
          }
      });
        businessBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhugeSDK.getInstance().track(getActivity(), "交易预告");
                Intent intent = new Intent(getActivity(), BusinessNoticeActivity.class);
                startActivity(intent);
            }
        });
        marketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhugeSDK.getInstance().track(getActivity(), "市场公告");
                Intent intent = new Intent(getActivity(), MarketNoticeActivity.class);
                startActivity(intent);
            }
        });
        allBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhugeSDK.getInstance().track(getActivity(), "分类");
                Intent intent = new Intent(getActivity(), HomeAllFenLActivity.class);
                startActivity(intent);
            }
        });
        // Pull-to-refresh posts message 2 rather than loading directly, so every reload goes
        // through the same handler path; loadMore and setWidthX do nothing here.
        sv.setListsner(new RefreshScrollView.RefreshListener() {
            @Override
            public void startRefresh() {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void loadMore() {

            }

            @Override
            public void hintChange(String hint) {
                tvRefresh.setText(hint);
            }

            @Override
            public void setWidthX(int headWidth) {

            }
        });
        moreJjgg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MonopolyActivity.class);
                startActivity(intent);
            }
        });
        searChView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HomeSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 处理页面刷新数据
     */
    private Handler handler = new Handler() {
        // Message 1 ends the pull-to-refresh animation and is sent when a list request finishes.
        // Message 2 shows the loading text and reloads the list and the banner.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                sv.stopRefresh();
                break;
                case 2:
                    emptyTips.setText("加载中...");
                    getMonopolyList();
                    // Refreshes the banner from the network only; the cached copy is redrawn
                    // later, and only if the response differs from it.
                    getPmdBaner();
                    break;
            default:
                break;
            }
        }
    };

    /**
     * Only an OK result with request code 10086 is handled; a true "reflush" extra triggers a full
     * reload through message 2.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 10086:
                    // data is read without a null check; the false default only covers a missing
                    // extra.
                    boolean reflush=data.getBooleanExtra("reflush",false);
                    if (reflush){
                        handler.sendEmptyMessage(2);
                    }
                    break;
            }
        }
    }

    /**
     * Looks up every view this fragment uses; the casts assume the layout holds these exact widget
     * types.
     */
    private void initView(View layout) {
       mainTopLayout=layout.findViewById(R.id.topLayout);
       menuBidBtn=layout.findViewById(R.id.monopoly_menu_bid_btn);
        businessBtn=layout.findViewById(R.id.monopoly_menu_bunise_btn);
        marketBtn=layout.findViewById(R.id.monopoly_menu_market_btn);
        allBtn=layout.findViewById(R.id.monopoly_menu_allfenlei_btn);
        addressTv=layout.findViewById(R.id.home_search_view_left_address);
        mListview=layout.findViewById(R.id.home_monopoly_view_listview);
        sv = (RefreshScrollView) layout.findViewById(R.id.refresh_sv);
        headView = (RelativeLayout) layout.findViewById(R.id.head_view);
        tvRefresh = (TextView) layout.findViewById(R.id.head_view_tv);
        // Hands the header to the scroll view, which drives the pull-to-refresh state and sends
        // hint text back through hintChange.
        sv.setHeadView(headView);
        emptyTips=layout.findViewById(R.id.empty_tips);
        emptyTips.setText("加载中...");
        mViewPager = (BannerViewPager) layout.findViewById(R.id.viewPager_banner);
        moreJjgg=layout.findViewById(R.id.monopoly_view_listview_more);
        searChView=layout.findViewById(R.id.home_search_view);
    }

    /**
     * Rebuilds the banner from the JSON cached by getPmdBaner. With no cache, unparsable JSON or
     * an empty data list, the banner is left as it was.
     */
    public void refreshBannerListh(){
        final List<BannerBean> bannerBeans=new ArrayList<>();
        try{
            String data= CacheUtil.getInstance().getPmdMd5Data();
            if (!TextUtils.isEmpty(data)){
                BannerResponse bannerResponse=new Gson().fromJson(data,BannerResponse.class);
               // A BannerResponse whose data field is null throws here and is swallowed by the
               // catch below, leaving the list empty.
               bannerBeans.addAll(bannerResponse.data);
            }
        }catch (Exception e){e.printStackTrace();}
        if (bannerBeans.size()>0){
            List<String> urlList=new ArrayList<>();
            // The carousel only takes image URLs; click handling maps the clicked position back to
            // bannerBeans, so both lists share one order.
            for (int i=0;i<bannerBeans.size();i++){ urlList.add(bannerBeans.get(i).imgUrl); }
            mViewPager.initBanner(urlList, true).addPageMargin(0, 30).addRoundCorners(5).finishConfig().addBannerListener(new BannerViewPager.OnClickBannerListener() {
                @Override
                public void onBannerClick(int position) {
                    try {
                        // Each banner's targetUrl holds a JSON object. Its "type" field chooses
                        // the screen: 1 keyword search, 2 notice detail, 3 preview detail, 4 web
                        // page.
                        JSONObject jsonObject=new JSONObject(bannerBeans.get(position).targetUrl);
                        Intent intent=null;
                        switch (jsonObject.getString("type")){
                            case "1":
                                intent = new Intent(getActivity(), SearchValueActivity.class);
                                intent.putExtra("keword",jsonObject.getString("keyword")); //searchkey
                                intent.putExtra("key1","公告表单搜索");
                                intent.putExtra("key2","预告表单搜索");
                                break;
                            case "2":
                                intent = new Intent(getActivity(), MonopolyInfoActivity.class);
                                intent.putExtra("ggid",jsonObject.getString("公告"));
                                break;
                            case "3":
                                intent = new Intent(getActivity(), BusinessInfoActivity.class);
                                intent.putExtra("ggid",jsonObject.getString("预告"));
                                break;
                            case "4":
                                intent = new Intent(getActivity(), MyWebviewActivity.class);
                                intent.putExtra("url", jsonObject.getString("url"));
                                break;
                        }
                        // Any other type leaves intent null and nothing opens; a missing key
                        // throws JSONException, which the catch below logs.
                        if (intent!=null){
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Sets the base class's showStyle flag to false before the base refresh runs, then logs and
     * records a home-page analytics event.
     */
    @Override
    public void changeRefreshData() {
        showStyle = false;
        super.changeRefreshData();
        Log.e(TAG, "首页页面刷新提示");
        ZhugeSDK.getInstance().track(getActivity(), "首页");

    }

    /**
     * Fetches banner data. It only writes the cache and redraws when the response is valid and
     * new, so an unchanged banner is not rebuilt.
     */
    private void getPmdBaner() {
        NetWork.getInstance().sendRequest2(new GetPmdRequst(), new NetWorkCallback() {
                @Override
                public void success(final String responseString ,Response response, Object... args) {
                    if (getActivity()!=null){
                    }
                    try {
                        // Accepts the response only when its request tag names this request type,
                        // the HTTP status is successful and the body has no "err" text.
                        if (response!=null&&response.request().tag()!=null && response.request().tag().equals(GetPmdRequst.class.getSimpleName()) && response.isSuccessful()&&!responseString.contains("err")) {
                            Log.e(TAG,responseString);
                            // Compares with the cached body; an equal string means the banner on
                            // screen is already current.
                            if (!TextUtils.equals(CacheUtil.getInstance().getPmdMd5Data(),responseString)){
                                CacheUtil.getInstance().setPmdMd5Data(responseString);
                                if (getActivity()!=null){
                                    // The callback may run off the main thread, so the redraw is
                                    // posted to the UI thread, and only while the fragment is
                                    // attached.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshBannerListh();
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                @Override
                public void fail(int code, String message, Object... args) {
                }
        });
    }

    /**
     * Loads the bidding notice list. Success and failure both stop the refresh animation and close
     * the progress dialog on the UI thread.
     */
    private void getMonopolyList() {
        NetWork.getInstance().sendRequest(new getMonopolyList(ICApplication.HTTPURL+"busi/selectBiddingNoticeList.do"), new NetWorkCallback() {
            @Override
            public void success(final String responseString ,Response response, Object... args) {
                // Stops when the fragment is detached, because getActivity() is needed to post
                // work to the UI thread.
                if (getActivity()==null){return;}
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Sent first, so the refresh animation stops even if parsing below
                            // throws.
                            handler.sendEmptyMessage(1);
                            DialogUtil.getInstance().cancelProgressDialog();
                            Log.e(TAG, responseString + "");
                            MonopolyListBean listBean = new Gson().fromJson(responseString, MonopolyListBean.class);
                            // Rebuilds only when code is "1000" and the body differs from the last
                            // cached list body or no rows are shown. A repeated, identical
                            // response with rows present leaves the screen as it is.
                            if (!TextUtils.isEmpty(listBean.code) && TextUtils.equals(listBean.code, "1000")&&( !TextUtils.equals(ICApplication.HomeJJGGLISTDATA,responseString)||mListview.getChildCount()<=0)) {
                                ICApplication.HomeJJGGLISTDATA=responseString;//缓存竞价公告消息
                                mDataList.clear();
                                if (listBean.data != null) {
                                    mDataList.addAll(listBean.data);
                                }
                                initListData();
                                Log.e(TAG, mDataList.size() + "条");
                                emptyTips.setVisibility(View.GONE);
                                // The tip is hidden first and shown again with the no-data text
                                // only when the list came back null or empty.
                                if (listBean.data == null || listBean.data.size() == 0){
                                    emptyTips.setText("暂无数据");
                                    emptyTips.setVisibility(View.VISIBLE);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            // Shows the error code and message as a toast, joined as code=message.
            @Override
            public void fail(final int code, final String message, Object... args) {
                if (getActivity()==null){return;}
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(1);
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(getActivity(),code+"="+message);
                    }
                });
            }
        });
    }
    /**
     * Inflates one row per item in mDataList into mListview, after clearing the old rows, and
     * fills title, time range, mode, status, seller, distance and batch count.
     */
    private void initListData() {
        if (mListview.getChildCount() > 0) {
            mListview.removeAllViews();
        }
        // Device coordinates are read once as strings; the distance step below parses them for
        // each row.
        String Latitude=ICApplication.Latitude;
        String Longitude=ICApplication.Longitude;
        for (int i = 0; i < mDataList.size(); i++) {
            final MonopolyListBean.Item item = mDataList.get(i);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_jjgg_list_item, null);
            mListview.addView(view);
            final int finalI = i;
            // The listener reads mDataList at click time by position, so it assumes the list still
            // matches the rows it built.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(mDataList.get(finalI).noticeId + "")) { //公告id
                        Intent intent = new Intent(getActivity(), MonopolyInfoActivity.class);
                        intent.putExtra("ggid", mDataList.get(finalI).noticeId + "");
                        intent.putExtra("wtid", mDataList.get(finalI).wtid + "");
                        startActivity(intent);
                    }
                }
            });
            TextView title = (TextView) view.findViewById(R.id.home_jjgg_listitem_pName);
            TextView juli = (TextView) view.findViewById(R.id.home_jjgg_listitem_junli);//距离
            TextView dateTv = (TextView) view.findViewById(R.id.home_jjgg_listitem_date);//日期
            TextView jjType = (TextView) view.findViewById(R.id.home_jjgg_listitem_jjtype);//竞价类型
            TextView jjState = (TextView) view.findViewById(R.id.home_jjgg_listitem_state);
            TextView selName = (TextView) view.findViewById(R.id.home_jjgg_listitem_selName);
            TextView pNumber = (TextView) view.findViewById(R.id.home_jjgg_listitem_ppNumber);//批次
            title.setText(item.productName + "");
            //竞价时间
            String dateStr = "";
            // Dates without a dash go through DateUtil first. A start of the form y-M-d H:m:s
            // becomes month 月 day 日 hour:minute and a dash. The end adds only its hour:minute,
            // giving for example M月D日 09:30-11:00.
            if (!TextUtils.isEmpty(item.startDate)) {
                String starDate=item.startDate;
                if (!starDate.contains("-")){starDate= DateUtil.getXhbDateY_M_D_H_M_S(starDate);}
                String[] str = starDate.split(" ");
                String[] str1 = str[0].split("-");
                String[] str2 = str[1].split(":");
                dateStr = str1[1] + "月" + str1[2] + "日" + " " + str2[0] + ":" + str2[1] + "-";
            }
            if (!TextUtils.isEmpty(item.endDate)) {
                String endDate=item.endDate;
                if (!endDate.contains("-")){endDate= DateUtil.getXhbDateY_M_D_H_M_S(endDate);}
                String[] str1 = endDate.split(" ")[1].split(":");
                dateStr = dateStr + str1[0] + ":" + str1[1];
            }
            dateTv.setText(dateStr);
            //  竞价方式
            jjType.setText(item.ppList.get(0).biddingMode+"");
            // Mode, status and colour all come from the first ppList entry, while the batch count
            // uses the whole list size.
            String biddingStatus = item.ppList.get(0).biddingStatus;

            //取第一个坐标计算距离
            String ckxxs="";
            if (!TextUtils.isEmpty(item.ckxxs)){
                ckxxs=item.ckxxs;
            }
            Log.e("经纬度","Latitude=="+Latitude+"--Longitude="+Longitude+"--"+ckxxs);

            // ckxxs holds entries split by '#', and the first one is used. Splitting an empty
            // string still yields one empty element, so that case falls through to the
            // hidden-distance branch.
            String[] str=ckxxs.split("#") ;
            if (str.length>0){
                String[] adress=str[0].split(",");
                juli.setVisibility(View.VISIBLE);
                // The entry needs at least five comma fields; fields 3 and 4 go into LngLat as
                // longitude and latitude, in the same order as the device position.
                if (adress.length>4){
                    DecimalFormat df = new DecimalFormat("#0.0");
                    try {
                        // The result is divided by 1000 and shown with one decimal, so the
                        // distance is taken as metres. For example, 12345 becomes 12.345 and shows
                        // as "12.3Km".
                        juli.setText(df.format(DataUtil.calculateLineDistance(new LngLat(Double.parseDouble(Longitude), Double.parseDouble(Latitude)), new LngLat(Double.parseDouble(adress[3]), Double.parseDouble(adress[4]))) / 1000.0) + "Km");
                    }catch (IllegalArgumentException e){
                        e.printStackTrace();
                        juli.setText("0.0km");
                        juli.setVisibility(View.INVISIBLE);
                    }
                }else {
                    juli.setText("0.0km");
                    juli.setVisibility(View.INVISIBLE);
                }
            }else {
                juli.setText("0.0km");
                juli.setVisibility(View.INVISIBLE);
            }

            // Colours the status: "待开始" blue, "进行中" red, and every other value grey.
            switch (biddingStatus) {
                case "待开始":
                    jjState.setTextColor(Color.parseColor("#0066FF"));
                    break;
                case "进行中":
                    jjState.setTextColor(Color.parseColor("#FF3333"));
                    break;
                default:
                    jjState.setTextColor(Color.parseColor("#666666"));
                    break;
            }
            jjState.setText(item.ppList.get(0).biddingStatus);
            selName.setText(item.sellerName + "");
            // Shows the number of ppList entries for the item as the batch count.
            pNumber.setText(item.ppList.size() + "");
        }
    }
    /**
     * Unregisters the broadcast receiver so that broadcasts no longer reach this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (customDialogReceiver!=null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(customDialogReceiver);
        }
    }
    /**
     * Inner receiver, so it can touch this fragment's views and handler. The address action puts
     * the "getCity" extra into the city label, and the login-success action triggers a reload
     * through message 2.
     */
    public class CustomDialogReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(final Context ctx, Intent intent) {
            try {
            String action=intent.getAction();
                // A missing "getCity" extra is concatenated as the text "null".
                if (TextUtils.equals(action,Constants.getXhbHomePageReflushadressAction(ctx))){
                addressTv.setText(""+intent.getStringExtra("getCity"));
            }else if (TextUtils.equals(action,Constants.getXhbLoginSuccesAction(getActivity()))){
                handler.sendEmptyMessage(2);
          }
        } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
