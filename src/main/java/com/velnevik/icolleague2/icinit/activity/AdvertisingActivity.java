/*
 * Shows a portrait splash screen and, after a timed delay, opens the main screen, while two
 * network replies may replace the plain splash. onCreate sends a festival-picture request and a
 * guide-data request, then schedules GO_MAIN on MyHandler. success() moves each reply to the UI
 * thread and branches on the request tag. New guide data (its MD5 differs from the cached one)
 * cancels every pending message and fills the ViewPager with pages; the last page's button opens
 * the main screen. A festival picture is used only when no guide was built: it replaces GO_MAIN
 * with SHOW_PICTURE, which shows the image and schedules GO_MAIN again after 3000 ms.
 */
package com.velnevik.icolleague2.icinit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.icinit.adapter.AdvertisingAdapter;
import com.velnevik.icolleague2.icinit.bean.PictrueBean;
import com.velnevik.icolleague2.util.ICViewUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.net.GetFestivalRequest;
import com.velnevik.icolleague2.utils.net.GetLoadingIndexRequst;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.indicator.CirclePageIndicator;
import com.velnevik.ui.pattern.LockCache;
import com.velnevik.ui.pattern.PatternLockView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 启动界面
 */
@SuppressLint("InflateParams")
public class AdvertisingActivity extends Activity implements NetWorkCallback {
    private String TAG = AdvertisingActivity.class.getSimpleName();

    /**
     * Stays null until guide pages are built; success() checks it so the festival picture is
     * skipped once the pager has content.
     */
    private AdvertisingAdapter mAdapter;
    private ViewPager mViewPager;
    /**
     * Full-screen background image; SHOW_PICTURE loads the festival picture into it and onDestroy
     * clears it.
     */
    private ImageView mBgIv;

    /**
     * Created in onCreate and set to null on back press or destroy; every use checks for null, so
     * a reply handled after that schedules nothing.
     */
    private MyHandler mHandler;
    /**
     * Message codes for MyHandler; any code other than GO_MAIN and SHOW_PICTURE, FINISH included,
     * finishes the activity.
     */
    private static final int FINISH = 1000;
    private static final int GO_MAIN = 1001;
    private static final int SHOW_PICTURE = 1002;

    /**
     * Pages for the guide pager, rebuilt from scratch each time new guide data arrives.
     */
    private ArrayList<RelativeLayout> mGuidePageList = new ArrayList<>();

    /**
     * Shared by the guide pages and the festival picture: the splash drawable shows while loading
     * and on failure, and loaded images are cached in memory and on disk.
     */
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_init_advertising);
        ICViewUtil.setNavBarStyle(this);

        mBgIv = (ImageView) findViewById(R.id.splash_bg_iv);
        mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);

        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.bg_splash_new)
                .showImageOnLoading(R.drawable.bg_splash_new).cacheInMemory(true).cacheOnDisc(true).build();

        CacheUtil.getInstance().setIsFirstUse(false);

        // Both replies come back to success() on this activity, where the request's tag tells them
        // apart.
        NetWork.getInstance().sendRequest(new GetFestivalRequest(), this);
        NetWork.getInstance().sendRequest(new GetLoadingIndexRequst(getPackageName()), this);

        // Assigned before any reply is handled, because success() posts its work to the UI thread,
        // which is still running onCreate.
        mHandler = new MyHandler(this);

        Message message = new Message();
        message.what = GO_MAIN;
        // A positive launchTime, in milliseconds, sets the splash delay; zero or less falls back
        // to 2000 ms, so launchTime 0 gives a two-second splash.
        if (InitConfig.getInstance().launchTime > 0) {
            mHandler.sendMessageDelayed(message, InitConfig.getInstance().launchTime);
        } else {
            mHandler.sendMessageDelayed(message, 2000);
        }
        ICViewUtil.transparencyBar(this);
        ICViewUtil.setStatusBarLightMode(this);
    }

    /**
     * Used by the guide button and the GO_MAIN message; it always goes straight to the main
     * screen.
     */
    private void goToLogin() {
        goMain();
    }

    /**
     * The main screen is resolved by an implicit action built from the package name.
     */
    protected void goMain() {
        Intent intent = new Intent();
        intent.setAction(getPackageName() + ".action.MAIN_ACTION");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // NEW_TASK with CLEAR_TASK empties the task before the main screen starts, so Back from
        // the main screen does not return to the splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    private void goLock() {
        Intent intent;
        String mUserId = LockCache.getLockUserId(this);
        if (!TextUtils.isEmpty(mUserId) && PatternLockView.hasLockRecord(this, mUserId)) {
            intent = new Intent(this, LockVerifyActivity.class);
        } else {
            intent = new Intent(this, LockSetActivity.class);
        }
        LockCache.saveLockLauncher(this, true);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The image at url loads asynchronously with the shared options, and the page's button, which
     * opens the main screen, is shown only when isShowBtn is set.
     */
    private RelativeLayout makeGuidePage(String url, boolean isShowBtn) {

        RelativeLayout guideRoot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_init_advertising_item, null);
        ImageView iv = (ImageView) guideRoot.findViewById(R.id.guide_iv);
        ImageLoader.getInstance().displayImage(url, iv, options);
        Button btn = (Button) guideRoot.findViewById(R.id.guide_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLogin();
            }
        });
        btn.setVisibility(isShowBtn ? View.VISIBLE : View.GONE);
        return guideRoot;
    }

    @Override
    public void success(final String responseString, final Response response, Object... userTag) {
        // All view and handler work runs on the UI thread; exceptions inside are swallowed, so a
        // bad reply leaves the splash timer running.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (response != null && response.request() != null) {
                        Request request = response.request();
                        // Any other tag matches no case and nothing happens.
                        switch (request.tag().toString()) {
                            case "GetLoadingIndexRequst":
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    // Only code "1000" counts as a usable reply; anything else
                                    // leaves the timer to move on.
                                    if (jsonObject != null && TextUtils.equals(jsonObject.getString("code"), "1000")) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            // The hash of the array's JSON text is compared with
                                            // the one saved for the last guide shown, so an
                                            // unchanged list gives the same hash, no guide is
                                            // built and the splash proceeds on its timer.
                                            String md5 = MD5Util.MD5(jsonArray.toString());
                                            if (!TextUtils.equals(md5, CacheUtil.getInstance().getAppDataUnClear("ic_guide_data_md5"))) {
                                                if (mHandler != null) {
                                                    // Cancelling every pending message keeps the guide
                                                    // on screen until the user taps the last page's
                                                    // button.
                                                    mHandler.removeMessages(GO_MAIN);
                                                    mHandler.removeMessages(FINISH);
                                                    mHandler.removeMessages(SHOW_PICTURE);
                                                }
                                                // The hash is saved before the pages are built, so
                                                // this guide is not offered again on a later start
                                                // even if building throws.
                                                CacheUtil.getInstance().saveAppDataUnClear("ic_guide_data_md5", md5);
                                                mGuidePageList.clear();
                                                for(int i = 0; i<jsonArray.length(); i++){
                                                    // Each element's string form is used as the page
                                                    // image address; only index length-1 gets the
                                                    // button, so with three elements pages 0 and 1 have
                                                    // none and page 2 has it.
                                                    mGuidePageList.add(makeGuidePage(jsonArray.get(i).toString(), i == jsonArray.length()-1));
                                                }

                                                if (mGuidePageList.size() > 0) {
                                                    mAdapter = new AdvertisingAdapter(mGuidePageList);
                                                    mViewPager.setAdapter(mAdapter);
                                                    CirclePageIndicator mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
                                                    try {
                                                        // Custom dot colours apply only when the selected
                                                        // colour is cached; an unparsable value throws, is
                                                        // caught below, and leaves any colour not yet set at
                                                        // its default.
                                                        if (!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("launch-circle-sel-color"))) {
                                                            mCirclePageIndicator.setFillColor(Color.parseColor(CacheUtil.getInstance().getAppData("launch-circle-sel-color")));   //设置页标的填充色
                                                            mCirclePageIndicator.setPageColor(Color.parseColor(CacheUtil.getInstance().getAppData("launch-circle-nor-color")));   // 设置页标的颜色
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    mCirclePageIndicator.setRadius(DisplayUtil.dip2px(AdvertisingActivity.this, 3));// 设置页标的半径
                                                    mCirclePageIndicator.setmGap(DisplayUtil.dip2px(AdvertisingActivity.this, 5));// 设置页标之间的间隙
                                                    mCirclePageIndicator.setStrokeWidth(0);// 设置页标边框的宽度
                                                    mCirclePageIndicator.setViewPager(mViewPager);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                break;
                            case "GetFestivalRequest":
                                try {
                                    if (!TextUtils.isEmpty(responseString)) {
                                        PictrueBean pictrueBean = new Gson().fromJson(responseString, PictrueBean.class);
                                        // The picture is used only while no guide is built
                                        // (mAdapter null) and the reply does not mark it hidden; a
                                        // reply without a data object throws and is swallowed.
                                        if (mHandler != null && mAdapter == null && !pictrueBean.getData().isHidden()) {
                                            // GO_MAIN is cancelled rather than kept, because
                                            // SHOW_PICTURE schedules it again after the picture is
                                            // shown.
                                            mHandler.removeMessages(GO_MAIN);
                                            mHandler.removeMessages(FINISH);
                                            Message message = new Message();
                                            message.what = SHOW_PICTURE;
                                            message.obj = pictrueBean.getData().getFestivalUrl();
                                            mHandler.sendMessage(message);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void fail(int errorType, final String message, Object... userTag) {
    }

    /**
     * Static and holding the activity weakly, so delayed messages do not keep a destroyed activity
     * alive; messages are dropped once the activity is gone.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<AdvertisingActivity> mActivity;

        public MyHandler(AdvertisingActivity activity) {
            mActivity = new WeakReference<AdvertisingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity != null && mActivity.get() != null) {
                try {
                    switch (msg.what) {
                        case GO_MAIN:
                            mActivity.get().goToLogin();
                            break;
                        case SHOW_PICTURE:
                            // Loads the picture into the background image, then allows 3000 ms
                            // before moving on; if the handler was nulled by back press or
                            // destroy, nothing is scheduled.
                            ImageLoader.getInstance().displayImage((String)msg.obj, mActivity.get().mBgIv, mActivity.get().options);
                            if(mActivity.get().mHandler != null) {
                                mActivity.get().mHandler.sendEmptyMessageDelayed(GO_MAIN, 3000);
                            }
                            break;
                        default:
                            // Any other code, FINISH included, just closes the activity.
                            mActivity.get().finish();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling every pending message and dropping the handler stops a queued GO_MAIN or a
        // late reply from opening the main screen after the user leaves.
        if (mHandler != null) {
            mHandler.removeMessages(GO_MAIN);
            mHandler.removeMessages(SHOW_PICTURE);
            mHandler.removeMessages(FINISH);
        }
        mHandler = null;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mBgIv != null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) mBgIv.getDrawable();
            if (bitmapDrawable != null) {
                Bitmap bm = bitmapDrawable.getBitmap();
                if (bm != null && !bm.isRecycled()) {
                    // The ImageView drops the bitmap. It is not recycled, since the image cache or
                    // resources may still hold it.
                    mBgIv.setImageResource(0);
                }
            }
        }
        mBgIv = null;
        setContentView(R.layout.base_view_null);
        // A reply handled after this point finds no handler and schedules nothing.
        mHandler = null;
        super.onDestroy();
    }
}
