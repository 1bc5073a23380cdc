/*
 * Hosts a web-browser child fragment under a header bar with back, close, more and title views,
 * and keeps that bar in step with the page. onViewCreated registers a local broadcast receiver,
 * binds the views, reads the fragment arguments, builds the browser settings from them and commits
 * an ICBrowserFragment into the container. Broadcasts then change zoom, the header's visibility or
 * the back button, and the child fragment shows or hides the back button through a callback
 * interface. After each visibility change, the title width is recomputed from the current button
 * widths.
 */
package com.velnevik.icolleague2.browserplugin.fragment;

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
import com.velnevik.icolleague2.browserplugin.ICPluginBackInterface;
import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.browserplugin.entity.EMMBrowserSettings;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;

import java.lang.ref.WeakReference;

public class ICBrowserMainFragment extends BaseFragment implements View.OnClickListener {
    private ICBrowserFragment mCurFragment;
    private TextView mBackTv, mCloseTv, mTitleTv;
    private ImageButton mMoreBtn;
    /**
     * Filled in from the fragment arguments in initData; they stay empty strings until then.
     */
    private String mUrl = "", mAppCode = "", mTitle = "";
    private String TAG = "ICBrowserMainFragment";
    private View mTopLayout;
    private EMMBrowserSettings mBrowserSettings;
    private AppStoreBroadcastReceiver mAppStoreBroadcastReceiver;
    private View mBrowserLayout;
    /**
     * Passed to the child browser fragment so it can toggle the header's back button; it does
     * nothing if the view has not been bound yet.
     */
    private ICPluginBackInterface mICPluginBackInterface = new ICPluginBackInterface() {
        @Override
        public void showBack(boolean show) {
            if (mBackTv != null) {
                if (show) {
                    mBackTv.setVisibility(View.VISIBLE);
                } else {
                    mBackTv.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Read from the "hideBack" argument; when true, the back button is hidden at start and again
     * whenever the child reports it cannot go back.
     */
    private boolean hideBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ic_fragment_main_browser_plugin, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //注册广播接收者
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.getAppstoreWebFragmentAction(getActivity()));
        intentFilter.addAction(Constants.getZoomWebFragmentAction(getActivity()));
        mAppStoreBroadcastReceiver = new AppStoreBroadcastReceiver(this);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mAppStoreBroadcastReceiver, intentFilter);
        // initView must run first, because initData uses the bound views and dereferences them
        // without null checks.
        initView(view);
        initData();
    }

    private void initView(View view) {
        mBrowserLayout = view.findViewById(R.id.browser_container);
        mCloseTv = (TextView) view.findViewById(R.id.header_bar_tv_close);
        mBackTv = (TextView) view.findViewById(R.id.header_bar_tv_back);
        mMoreBtn = (ImageButton) view.findViewById(R.id.header_bar_btn_more);
        mTitleTv = (TextView) view.findViewById(R.id.header_bar_tv_title);
        mTopLayout = view.findViewById(R.id.topLayout);
    }

    private void initData() {
        //browserNavHidden 为 0 时显示导航条
        if ("0".equals(InitConfig.getInstance().browserNavHidden)) {
            mTopLayout.setVisibility(View.VISIBLE);
            mBackTv.setVisibility(View.VISIBLE);
            mBackTv.setText(R.string.base_label_back);
            // A negative padding of 3dp pulls the back icon closer to its label.
            mBackTv.setCompoundDrawablePadding(-DisplayUtil.dip2px(getActivity(), 3));
        }
        mCloseTv.setOnClickListener(this);
        mBackTv.setOnClickListener(this);
        mMoreBtn.setOnClickListener(this);
        // getArguments() must be non-null here, so callers have to supply an arguments bundle. A
        // missing key gives false or null.
        hideBack = getArguments().getBoolean("hideBack");
        // This check runs after the navigation-bar block, so hideBack overrides the visible back
        // button set there.
        if (hideBack) {
            //隐藏返回按钮
            mBackTv.setVisibility(View.GONE);
        }
        mAppCode = getArguments().getString("appCode");
        mUrl = getArguments().getString("defaulturl");
        mTitle = getArguments().getString("title");
        // The settings are built from the app code, title and default URL taken from the
        // arguments.
        mBrowserSettings = EMMBrowserUtil.getEMMBrowserSettings(getActivity(), mAppCode, mTitle, mUrl);

        if (mBrowserSettings != null && mBrowserSettings.getTitle() != null) {
            if (mBrowserSettings.getTitle() != null) {
                mTitleTv.setText(mBrowserSettings.getTitle());
                initTitleWidth();
            }
            /**
             * 根据配置设置是否禁止网页缩放。
             */
            mBrowserSettings.setForbidZoomControls(!InitConfig.getInstance().browserForbidZoomControls);
        }
        // The child fragment is created even when the settings are null; only the title and zoom
        // setup above are skipped.
        mCurFragment = ICBrowserFragment.newInstance(mBrowserSettings);
        mCurFragment.setICPluginBackInterface(mICPluginBackInterface);
        FragmentManager fragmentManager = getChildFragmentManager();
        // The child is committed with TAG as its tag, replacing anything already in
        // browser_container.
        fragmentManager.beginTransaction().replace(R.id.browser_container, mCurFragment, TAG).commit();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //关闭广播接收者
        try {
            // Any exception from unregistering is caught and printed, so view teardown continues.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mAppStoreBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.header_bar_tv_back) {
            if (mCurFragment != null) {
                // When the browser reports that it cannot go back further and hideBack is set, the
                // back button is hidden again.
                if (!mCurFragment.goBack()) {
                    if (hideBack) {
                        //隐藏返回按钮
                        mBackTv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == R.id.header_bar_tv_close) {
        } else if (id == R.id.header_bar_btn_more) {
        }

    }

    private void initTitleWidth() {
        Handler handler = new Handler();
        // The 100 ms delay lets the header lay out first; before layout, getWidth() returns 0 and
        // the margins would be undercounted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleTv.getLayoutParams();
                    int closeWidth = 0;
                    if (mCloseTv.getVisibility() == View.VISIBLE) {
                        closeWidth = mCloseTv.getWidth() + DisplayUtil.dip2px(getActivity(), 12);
                    }
                    int backWidth = mBackTv.getWidth();
                    int spaceWidth = DisplayUtil.dip2px(getActivity(), 11);
                    // Equal margins on both sides keep the title centred. For example, on a 1080px
                    // screen at density 3, spacing is 33px. With a 150px back button and the close
                    // button hidden, the margin is 183 and the title width is 1080 − 366 = 714px.
                    int marginWidth = spaceWidth + backWidth + closeWidth;
                    int pixel = DisplayUtil.getWidthPixel(getActivity()) - marginWidth * 2;
                    layoutParams.width = pixel;
                    mTitleTv.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 100);
    }

    public static class AppStoreBroadcastReceiver extends BroadcastReceiver {
        /**
         * A weak reference lets the fragment be collected even while the receiver object is still
         * referenced.
         */
        private final WeakReference<ICBrowserMainFragment> mICBrowserMainFragment;

        public AppStoreBroadcastReceiver(ICBrowserMainFragment mainFragment) {
            mICBrowserMainFragment = new WeakReference<>(mainFragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {//接收广播
            try {

                String action = intent.getAction();
                if (TextUtils.equals(Constants.getZoomWebFragmentAction(context), action)) {
                    //是否禁止网页中的任何缩放
                    boolean forbidZoomControls = intent.getBooleanExtra("forbidZoomControls", false);
                    if (mICBrowserMainFragment.get().mCurFragment != null) {
                        mICBrowserMainFragment.get().mCurFragment.setZoomControls(!forbidZoomControls);
                    }
                }
                if (TextUtils.equals(Constants.getAppstoreWebFragmentAction(context), action)) {
                    //接收广播后刷新函数
                    boolean show = intent.getBooleanExtra("show", false);
                    int type = intent.getIntExtra("type", 0);
                    // Type 0 toggles the whole header and type 2 toggles the back button. Type 1
                    // and any other value change nothing, and a missing extra means 0.
                    switch (type) {
                        case 0:
                            if (show) {
                                mICBrowserMainFragment.get().mTopLayout.setVisibility(View.VISIBLE);
                            } else {
                                mICBrowserMainFragment.get().mTopLayout.setVisibility(View.GONE);
                            }
                            break;
                        case 1:
                            break;
                        case 2:
                            if (show) {
                                mICBrowserMainFragment.get().mBackTv.setVisibility(View.VISIBLE);
                            } else {
                                mICBrowserMainFragment.get().mBackTv.setVisibility(View.GONE);
                            }
                            break;
                    }
                    // This runs for every appstore broadcast, whatever the type, so the title
                    // width always matches the current button widths.
                    mICBrowserMainFragment.get().initTitleWidth();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
