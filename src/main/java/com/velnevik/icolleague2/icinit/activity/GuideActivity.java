/*
 * Shows a pager of local drawable images named by the "images" string-list extra, with a dot
 * indicator and a start button that appears only on the last page. Tapping start routes the user:
 * a logged-in user with a user id goes to the pattern lock or straight to the main screen,
 * depending on whether the lock is closed. Everyone else goes to the login screen. When no lock
 * user id is stored yet, the logged-in user's id is saved as the lock user.
 */
package com.velnevik.icolleague2.icinit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.icinit.adapter.GuideViewPagerAdapter;
import com.velnevik.icolleague2.util.ICViewUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.view.indicator.CirclePageIndicator;
import com.velnevik.ui.pattern.LockCache;
import com.velnevik.ui.pattern.PatternLockView;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面
 */
@SuppressLint("InflateParams")
public class GuideActivity extends Activity {
    /**
     * Pages in pager order; its size decides which page shows the start button.
     */
    private List<View> viewList;
    private ImageButton ib_start;
    private ViewPager vp;
    private CirclePageIndicator mCirclePageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_guide);

        // Records that first use is over as soon as the guide opens, even if the user never
        // finishes it.
        CacheUtil.getInstance().setIsFirstUse(false);

        ICViewUtil.setNavBarStyle(this);
        ib_start = (ImageButton) findViewById(R.id.guide_ib_start);
        ib_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLogin();
            }
        });
        initViewPager();
    }

    private void initViewPager() {
        vp = (ViewPager) findViewById(R.id.guide_vp);
        // The caller must supply the "images" extra; each entry is a drawable resource name looked
        // up in this package.
        ArrayList<String> list = getIntent().getStringArrayListExtra("images");

        viewList = new ArrayList<>();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // 将要分页显示的View装入数组中
        int len = list.size();
        for (int i = 0; i < len; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            // getIdentifier turns "package:drawable/name" into a resource id; an unknown name
            // gives 0, which leaves that page with no background.
            imageView.setBackgroundResource(getResources().getIdentifier(getPackageName() + ":drawable/" + list.get(i), null, null));
            viewList.add(imageView);
        }

        // 设置Adapter
        vp.setAdapter(new GuideViewPagerAdapter(viewList));
        mCirclePageIndicator = (CirclePageIndicator) this.findViewById(R.id.more_indicator);
        mCirclePageIndicator.setViewPager(vp, 0);  //set current item position in pager
        try {
            if (!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("launch-circle-sel-color"))) {
                mCirclePageIndicator.setFillColor(Color.parseColor(CacheUtil.getInstance().getAppData("launch-circle-sel-color")));   //设置页标的填充色
                mCirclePageIndicator.setPageColor(Color.parseColor(CacheUtil.getInstance().getAppData("launch-circle-nor-color")));   // 设置页标的颜色
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCirclePageIndicator.setRadius(DisplayUtil.dip2px(this, 3));// 设置页标的半径
        mCirclePageIndicator.setmGap(DisplayUtil.dip2px(this, 5));// 设置页标之间的间隙
        mCirclePageIndicator.setStrokeWidth(0);// 设置页标边框的宽度
        mCirclePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // With four pages, position 3 shows the start button and positions 0 to 2 hide it.
            @Override
            public void onPageSelected(int position) {
                // 判断是否是最后一页，若是则显示按钮
                if (position == viewList.size() - 1) {
                    ib_start.setVisibility(View.VISIBLE);
                } else {
                    ib_start.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void goToLogin() {
        // Both the login flag and a non-empty user id are needed to skip the login screen.
        if (CacheUtil.getInstance().isLogin() && !TextUtils.isEmpty(CacheUtil.getInstance().getUserId())) {
            String mUserId = LockCache.getLockUserId(this);
            // If no lock user is stored yet, the logged-in user's id is saved as the lock user, so
            // the lookups below find it.
            if (TextUtils.isEmpty(mUserId)) {
                mUserId = CacheUtil.getInstance().getUserId();
                LockCache.saveLockUserId(CacheUtil.getInstance().getUserId(), this);
            }
            // The lock counts as open unless it was explicitly closed for the stored lock user;
            // the result is saved for mUserId before routing.
            boolean isPinOpen = LockCache.getIsClosePin(this, LockCache.getLockUserId(this)) ? false : true;
            LockCache.saveOpenPattern(this, mUserId, isPinOpen);
            if (isPinOpen) {
                goLock();
            } else {
                goMain();
            }
        } else {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
        }
    }

    /**
     * Clears the activities above an existing main screen and reuses it if it is on top.
     */
    protected void goMain() {
        Intent intent = new Intent();
        intent.setAction(getPackageName() + ".action.MAIN_ACTION");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // A caller that started this screen for a result receives RESULT_OK before it closes.
        setResult(RESULT_OK);
        finish();
    }

    private void goLock() {
        Intent intent;
        String mUserId = LockCache.getLockUserId(this);
        // An existing pattern record for the lock user leads to verification; an empty user id or
        // no record leads to setting a new pattern.
        if (!TextUtils.isEmpty(mUserId) && PatternLockView.hasLockRecord(this, mUserId)) {
            intent = new Intent(this, LockVerifyActivity.class);
        } else {
            intent = new Intent(this, LockSetActivity.class);
        }
        // Stored before the lock screen starts, so that screen can read the flag.
        LockCache.saveLockLauncher(this, true);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        setContentView(R.layout.base_view_null);
        super.onDestroy();
    }
}
