/*
 * Hosts a web page in a child ICCordovaFragment beneath a header bar with back, close and more
 * buttons and a title. onCreate registers a local broadcast receiver for two actions.
 * onViewCreated finds the header views, then reads the "appCode", "defaulturl" and "title"
 * arguments into an ICBrowserSetting, which creates the child fragment or reuses an existing one.
 * Broadcasts either switch the child's zoom controls or show and hide the header or the back
 * label, and every app-store broadcast recomputes the title width. The receiver is unregistered in
 * onDestroy.
 */
package com.velnevik.icolleague2.browser.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.browser.R;
import com.velnevik.icolleague2.browser.entity.ICBrowserSetting;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;

import java.lang.ref.WeakReference;

/**
 * <pre>
 *
 * 调用H5的主页面
 * </pre>
 */
public class ICCordovaMainFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Set from the fragment arguments in initData; the empty defaults hold only until then.
     */
    private String mUrl = "";
    private String mAppCode = "";
    private String mTitle = "";
    /**
     * Registered in onCreate and unregistered in onDestroy; it holds this fragment only through a
     * weak reference.
     */
    private AppStoreBroadcastReceiver mAppStoreBroadcastReceiver;

    private TextView mCloseTv;
    private TextView mBackTv;
    private ImageButton mMoreBtn;
    private TextView mTitleTv;
    /**
     * Shown by initData only when the nav-hidden config is "0"; type 0 app-store broadcasts can
     * show or hide it later.
     */
    private View mTopLayout;

    /**
     * Null until initData runs, which is why the click and broadcast handlers check it before use.
     */
    private ICCordovaFragment mCurFragment;
    /**
     * Also serves as the child fragment's tag, so findFragmentByTag can locate the child again.
     */
    private String TAG = ICCordovaMainFragment.class.getSimpleName();
    private ICBrowserSetting mBrowserSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both actions are built by Constants from a context; the receiver builds the same values
        // from its own context and compares them.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.getAppstoreWebFragmentAction(getActivity()));
        intentFilter.addAction(Constants.getZoomWebFragmentAction(getActivity()));

        mAppStoreBroadcastReceiver = new AppStoreBroadcastReceiver(this);
        // Registered with the local broadcast manager, so only broadcasts sent inside this app
        // process reach it; it stays registered from here until onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mAppStoreBroadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching; the fragment manager adds the returned view to its
        // container.
        View view = inflater.inflate(R.layout.ic_fragment_cordova_main_browser, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run first, because initData uses the header views it finds.
        initView(view);
        initData();
    }

    private void initView(View view) {
        mCloseTv = (TextView) view.findViewById(R.id.header_bar_tv_close);//关闭
        mBackTv = (TextView) view.findViewById(R.id.header_bar_tv_back);//返回
        mMoreBtn = (ImageButton) view.findViewById(R.id.header_bar_btn_more); //更多
        mTitleTv = (TextView) view.findViewById(R.id.header_bar_tv_title);//标题
        mTopLayout = view.findViewById(R.id.title);//标题布局
    }

    private void initData() {
        //显示顶端布局
        if ("0".equals(InitConfig.getInstance().browserNavHidden)) {
            mTopLayout.setVisibility(View.VISIBLE);
            mBackTv.setVisibility(View.VISIBLE);
            mBackTv.setText(R.string.base_label_back);
            mCloseTv.setText(R.string.base_label_close);
            // The negative padding pulls the back label 3dp closer to its drawable.
            mBackTv.setCompoundDrawablePadding(-DisplayUtil.dip2px(getActivity(), 3));
        }
        mCloseTv.setOnClickListener(this);
        mBackTv.setOnClickListener(this);
        mMoreBtn.setOnClickListener(this);

        // Needs an arguments bundle; a missing key yields null for that field.
        mAppCode = getArguments().getString("appCode");
        mUrl = getArguments().getString("defaulturl");
        mTitle = getArguments().getString("title");

        mBrowserSettings = new ICBrowserSetting(mTitle, mAppCode, mUrl);
        // The config flag is negated when it is copied, so a true config value sets false on the
        // setting.
        mBrowserSettings.setForbidZoomControls(!InitConfig.getInstance().browserForbidZoomControls);

        mTitleTv.setText(mBrowserSettings.getTitle());
        // Called after the title text is set; the width itself is computed after a delay.
        initTitleWidth();

        FragmentManager fm = getChildFragmentManager();
        // The web content lives in a child fragment tagged with TAG. An existing instance is reused
        // when the view is recreated.
        mCurFragment = (ICCordovaFragment) fm.findFragmentByTag(TAG);
        if (mCurFragment == null) {
            mCurFragment = ICCordovaFragment.newInstance(mBrowserSettings);
            // The child is added into browser_container under TAG, so a later initData on the same
            // child manager finds it instead of adding a second one.
            fm.beginTransaction().add(R.id.browser_container, mCurFragment, TAG).commit();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any failure while unregistering is printed and swallowed, so onDestroy still completes.
        try {
            //取消广播接受者
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mAppStoreBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back is forwarded to the child fragment's goBack.
        if (id == R.id.header_bar_tv_back) {
            if (mCurFragment != null) {
                mCurFragment.goBack();
            }
        } else if (id == R.id.header_bar_tv_close) {

        } else if (id == R.id.header_bar_btn_more) {

        }
    }

    /**
     * 设置当前标题的长度
     */
    private void initTitleWidth() {
        // Posted 100 ms later on the calling thread's looper, so the header views have been laid
        // out and getWidth returns measured sizes rather than 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleTv.getLayoutParams();
                    int closeWidth = 0;
                    if (mCloseTv.getVisibility() == View.VISIBLE) {
                        // The close label's width, plus a 12dp margin, counts only while it is
                        // visible.
                        closeWidth = mCloseTv.getWidth() + DisplayUtil.dip2px(getActivity(), 12);
                    }
                    // Reserves the same space on both sides of the title. Example: with 1080px
                    // screen width, 3px per dp, back 150px and visible close 120px, closeWidth is
                    // 156 and width = 1080 - (33 + 150 + 156) * 2 = 402px.
                    int width = DisplayUtil.getWidthPixel(getActivity()) - (DisplayUtil.dip2px(getActivity(), 11) + mBackTv.getWidth() +
                            closeWidth) * 2;
                    layoutParams.width = width;
                    mTitleTv.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }
    /**
     * 应用商店的广播接受者
     */
    public static class AppStoreBroadcastReceiver extends BroadcastReceiver {
        /**
         * A weak reference, so the registered receiver does not keep the fragment alive; get() can
         * return null, and the exception that follows is caught in onReceive.
         */
        private final WeakReference<ICCordovaMainFragment> mICCordovaMainFragment;

        public AppStoreBroadcastReceiver(ICCordovaMainFragment iCCordovaMainFragment) {
            mICCordovaMainFragment = new WeakReference<>(iCCordovaMainFragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                //缩放控制
                if (TextUtils.equals(Constants.getZoomWebFragmentAction(context), action)) {
                    // A missing extra reads as false, which passes true to setZoomControls.
                    boolean forbidZoomControls = intent.getBooleanExtra("forbidZoomControls", false);
                    if (mICCordovaMainFragment.get().mCurFragment != null) {
                        mICCordovaMainFragment.get().mCurFragment.setZoomControls(!forbidZoomControls);
                    }
                }
                if (TextUtils.equals(Constants.getAppstoreWebFragmentAction(context), action)) {
                    boolean show = intent.getBooleanExtra("show", false);
                    // Type chooses the target: 0 toggles the header layout and 2 the back label,
                    // while 1 or any other value changes nothing. Missing extras read as show
                    // false and type 0, which hides the header.
                    int type = intent.getIntExtra("type", 0);

                    if (type == 1) {
                        //类型1不做处理
                    } else if (type == 0) {
                        //显示标题
                        if (show) {
                            mICCordovaMainFragment.get().mTopLayout.setVisibility(View.VISIBLE);
                        } else {
                            mICCordovaMainFragment.get().mTopLayout.setVisibility(View.GONE);
                        }
                    } else if (type == 2) {
                        //显示返回按钮
                        if (show) {
                            mICCordovaMainFragment.get().mBackTv.setVisibility(View.VISIBLE);
                        } else {
                            mICCordovaMainFragment.get().mBackTv.setVisibility(View.GONE);
                        }
                    }
                    // Runs after every app-store broadcast, whatever the type, so the title width
                    // follows the header's current back-label width.
                    mICCordovaMainFragment.get().initTitleWidth();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
