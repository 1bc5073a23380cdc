/*
 * Hosts a single browser fragment under a header bar with back, close, title and a "more" button,
 * and configures both from the launching intent. onCreate reads the extras into fields and
 * settings, wires the header listeners, then adds the fragment or recovers the restored one. Back
 * and close first let the fragment navigate its own history. Only when it declines does the
 * activity finish, returning RESULT_OK with the refresh-script name when one was passed. Activity
 * and permission results are forwarded to the current fragment, and the title width is recomputed
 * after a short delay whenever header buttons change.
 */
package com.velnevik.icolleague2.browserplugin.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.browserplugin.entity.EMMBrowserSettings;
import com.velnevik.icolleague2.browserplugin.fragment.ICBrowserFragment;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserContants;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.view.BaseMoreMenuPopuwindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ICBrowserActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The same value is used to add the fragment and to look it up after recreation, so the two
	 * must stay equal.
	 */
	protected String TAG = "browser";
	protected TextView mTitleTv, mCloseTv, mBackTv;
	protected ImageButton mRightImageBtn;
	protected ICBrowserFragment mCurFragment;
	protected FragmentManager fm;
	protected ArrayList<MoreMenuItemBean> moreMenuItemBeans;
	protected EMMBrowserSettings mBrowserSettings;
	/**
	 * When non-empty, leaving the page finishes with RESULT_OK and hands this name back instead of
	 * doing a normal back press.
	 */
	protected String backRereshJsName;
	
	protected boolean forceShowTopLayout;
	/**
	 * hideBack and hideClose take effect only when the top bar is shown; setData returns before
	 * applying them otherwise.
	 */
	protected boolean hideBack,hideClose,hideMore;
	
	/**
	 * Filled only when the intent carries at least one menu item, then passed to each popup the
	 * more button opens.
	 */
	protected Map<String, String> mapMoreMenuOperateParams = new HashMap<String, String>();
	/**
	 * Equals the literal request code used by the launch overload that takes a refresh script.
	 */
	public final int openpageRequestCode = 5000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ic_activity_browser_plugin);
		setSwipeBackEnable(false);
		// Points the WebView config callback at the application's WindowManager; onDestroy clears
		// it again with null.
		setConfigCallback((WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		initView();
		// Must run before the fragment is created below, because newInstance receives
		// mBrowserSettings, which this call fills; without the settings extra it stays null.
		setData();
		initListener();
		// On recreation the fragment manager restores the fragment itself, so a second one is not
		// added. The restored fragment is looked up by its tag instead.
		fm = this.getSupportFragmentManager();
		if(savedInstanceState == null){
			mCurFragment = ICBrowserFragment.newInstance(mBrowserSettings);
			fm.beginTransaction().add(R.id.browser_container, mCurFragment, TAG).commit();
		} else {
			mCurFragment = (ICBrowserFragment) fm.findFragmentByTag(TAG);
		}
	}

	
	protected void initView(){
		mCloseTv = (TextView) findViewById(R.id.header_bar_tv_close);
		mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
		mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
		mRightImageBtn = (ImageButton)findViewById(R.id.header_bar_btn_more);
	}
	
	protected void setData(){
		Intent intent = getIntent();
		// OA_NAME and OA_URL act only as fallbacks: a settings title and the settings URL replace
		// them below.
		backRereshJsName = intent.getStringExtra("backRereshJsName");
		String closeText = intent.getStringExtra("closeText");
		String originatorId = intent.getStringExtra("OA_APPID");
		String title = intent.getStringExtra("OA_NAME");
		String url = intent.getStringExtra("OA_URL");
		String from = intent.getStringExtra("OA_FROM");
		String imgUrl = intent.getStringExtra("OA_IMG_URL");
		String content = intent.getStringExtra("OA_CONTENT_DES");
		//默认为隐藏，当从工作台或导入的apk拉起时则打开，同于展示这两处拉起时不展示toplayout和分享按钮
		forceShowTopLayout = intent.getBooleanExtra("OA_FORCE_SHOW_TITLE", false);
		hideBack = intent.getBooleanExtra("hideBack", false);
		hideClose = intent.getBooleanExtra("hideClose", false);
		if(intent.hasExtra(EMMBrowserContants.EMM_BROWSER_SETTINGS))
			mBrowserSettings = (EMMBrowserSettings)intent.getSerializableExtra(EMMBrowserContants.EMM_BROWSER_SETTINGS);
		if(mBrowserSettings!=null){
			if(mBrowserSettings.getTitle()!=null){
				title = mBrowserSettings.getTitle();
				setTitle(title);
				initTitleWidth();	
			}
			if(!TextUtils.isEmpty(mBrowserSettings.getAppCode())){
				ICActionLogUtil.getInstance().addActionLogBykey(CacheUtil.getInstance().getICH5FromActionCode(), "appstoreH5PageAction", mBrowserSettings.getAppCode());
			}
			url = mBrowserSettings.getUrl();
			mBrowserSettings.setForbidZoomControls(!InitConfig.getInstance().appStoreBrowserForbidZoomControls);
		}
		// For example, with the nav config "1" and no force flag, the method returns here, so
		// back, close, the close text and the more menu are all left untouched.
		if(!forceShowTopLayout){//由外部程序拉起的根据配置是否展示
			if(!"0".equals(InitConfig.getInstance().appStoreBrowserNavHidden))//是否显示导航栏;0: 显示导航，1:隐藏导航/后退/标题
				return;
		}
		findViewById(R.id.topLayout).setVisibility(View.VISIBLE);
		//显示返回按钮
		if(!hideBack) {
			mBackTv.setVisibility(View.VISIBLE);
		} else {
			mBackTv.setVisibility(View.GONE);
		}
		//显示关闭按钮
		if(!hideClose) {
			mCloseTv.setVisibility(View.VISIBLE);
		} else {
			mCloseTv.setVisibility(View.GONE);
		}
				
		mBackTv.setText(R.string.base_label_back);
		// A negative padding of 3dp pulls the back icon closer to its text.
		mBackTv.setCompoundDrawablePadding(-DisplayUtil.dip2px(this, 3.0f));
		if(TextUtils.isEmpty(closeText)) {
			mCloseTv.setText(R.string.base_label_close);
		} else{
			mCloseTv.setText(closeText);
		}
		
		// The cast is unchecked; a missing extra gives null, and the more button then stays in its
		// layout state.
		moreMenuItemBeans = (ArrayList<MoreMenuItemBean>)intent.getSerializableExtra("moreItemMenus");
		if(moreMenuItemBeans != null && moreMenuItemBeans.size() > 0){
			mapMoreMenuOperateParams.put("originatorId", originatorId);
			mapMoreMenuOperateParams.put("url", url);
			mapMoreMenuOperateParams.put("title", title);
			mapMoreMenuOperateParams.put("from", from);
			mapMoreMenuOperateParams.put("type", "webShare");
			mapMoreMenuOperateParams.put("imgUrl", imgUrl);
			mapMoreMenuOperateParams.put("content", content);
			mRightImageBtn.setVisibility(View.VISIBLE);
			// Callers may choose the button background; otherwise the base selector is used.
			int moreItemMenuBgResId = intent.getIntExtra("moreItemMenuBgResId", R.drawable.base_more_operate_selector);
			mRightImageBtn.setBackgroundResource(moreItemMenuBgResId);
		}
	}
	
	protected void initListener(){
		mCloseTv.setOnClickListener(this);
		mBackTv.setOnClickListener(this);
		mRightImageBtn.setOnClickListener(this);
	}
	
	public static void launch(Context context, EMMBrowserSettings emmBrowserSettings){
		Intent intent = new Intent(context, ICBrowserActivity.class);
		intent.putExtra(EMMBrowserContants.EMM_BROWSER_SETTINGS, emmBrowserSettings);
		context.startActivity(intent);
	}
	
	public static void launch(Context context, EMMBrowserSettings emmBrowserSettings, Map<String, Object> extralParam){
		Intent intent = new Intent(context, ICBrowserActivity.class);
		intent.putExtra(EMMBrowserContants.EMM_BROWSER_SETTINGS, emmBrowserSettings);
		context.startActivity(intent);
	}
	
	public static void launch(Context context, EMMBrowserSettings emmBrowserSettings, boolean hideBack, boolean hideClose, boolean hideMore, boolean forceShowTopLayout, String close){
		Intent intent = new Intent(context, ICBrowserActivity.class);
		intent.putExtra(EMMBrowserContants.EMM_BROWSER_SETTINGS, emmBrowserSettings);
		intent.putExtra("OA_FORCE_SHOW_TITLE", forceShowTopLayout);
		intent.putExtra("hideBack", hideBack);
		intent.putExtra("hideClose", hideClose);
		intent.putExtra("hideMore", hideMore);
		intent.putExtra("closeText", close);
		context.startActivity(intent);
	}
	public static void launch(Context context, EMMBrowserSettings emmBrowserSettings, boolean hideBack, boolean hideClose, boolean hideMore, boolean forceShowTopLayout, String backRefreshJs, String close){
		Intent intent = new Intent(context, ICBrowserActivity.class);
		intent.putExtra(EMMBrowserContants.EMM_BROWSER_SETTINGS, emmBrowserSettings);
		intent.putExtra("OA_FORCE_SHOW_TITLE", forceShowTopLayout);
		intent.putExtra("hideBack", hideBack);
		intent.putExtra("hideClose", hideClose);
		intent.putExtra("hideMore", hideMore);
		intent.putExtra("closeText", close);
		intent.putExtra("backRereshJsName", backRefreshJs);
		((Activity)context).startActivityForResult(intent, 5000);
	}
	
	
	
	/**
	 * Builds the same intent as the simplest launch but returns it unstarted, so the caller
	 * decides how to start it.
	 */
	public static Intent getICBrowserIntent(Context context, EMMBrowserSettings emmBrowserSettings){
		Intent intent = new Intent(context, ICBrowserActivity.class);
		intent.putExtra(EMMBrowserContants.EMM_BROWSER_SETTINGS, emmBrowserSettings);
		return intent;
	}

	
	@Override
	protected void onResume() {
		initTitleWidth();
		super.onResume();
	}
	
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.header_bar_tv_back){
			// If the fragment has no history left, the tap falls through to onBackPressed, which
			// may still finish the page; with no fragment the tap does nothing.
			if (mCurFragment != null && !mCurFragment.goBack())
			{
				onBackPressed();
			}			
		}else if(viewId == R.id.header_bar_tv_close){			
			onBackPressed();
		}else if( viewId == R.id.header_bar_btn_more){
			// A new popup is built on every tap from the current item list and parameter map.
			BaseMoreMenuPopuwindow popuwindow = new BaseMoreMenuPopuwindow(this,moreMenuItemBeans);
			popuwindow.setMapContent(mapMoreMenuOperateParams);
			popuwindow.show(mRightImageBtn);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mCurFragment != null)
		{
			// Results reaching the activity are passed on so the fragment can react to them; super
			// is still called first.
			mCurFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public String getBackRereshJsName() {
		return backRereshJsName;
	}
	
	


	@Override
	public void onBackPressed() {
		// A true keyGoBack means the fragment consumed the back press and the activity stays open.
		if (mCurFragment == null || !mCurFragment.keyGoBack())
		{
			if(!TextUtils.isEmpty(backRereshJsName)){
				// The result intent carries the script name back to the caller that used
				// startActivityForResult.
				Intent intent = new Intent();
				intent.putExtra("backRereshJsName", getBackRereshJsName());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else
			super.onBackPressed();
		}
	}



	@Override
	protected void onDestroy() {
		try {
			// Drops the WindowManager reference set in onCreate.
			setConfigCallback(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		
	}

	/**
	 * 设置title长度
	 */
	protected void initTitleWidth() {
		Handler handler = new Handler();
		// The 100ms delay gives the header views time to be laid out, since widths read earlier
		// may be zero.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mTitleTv.getLayoutParams();
				int btnWidth = 0;
				if(mCloseTv.getVisibility() == View.VISIBLE){
					btnWidth = mCloseTv.getWidth() + DisplayUtil.dip2px(ICBrowserActivity.this, 12);
				}
				// Space for back and close is reserved on both sides so the title stays centred.
				// Example: 1080px screen, 3x density, back 150px, close 120px plus 36px: 1080 -
				// (33 + 150 + 156) * 2 = 402px.
				int titleWidth = DisplayUtil.getWidthPixel(ICBrowserActivity.this)
						- (DisplayUtil.dip2px(ICBrowserActivity.this, 11) + mBackTv.getWidth() + btnWidth) * 2;
				params.width =titleWidth;
				mTitleTv.setLayoutParams(params);
			}
		}, 100);
	}
	
	/** 切换内容到这个方法，不加入回退栈 */
	public void switchContent(ICBrowserFragment from, ICBrowserFragment to, String TAG) {
        // Selecting the already current fragment is a no-op; mCurFragment is updated first so back
        // and close target the new fragment.
        if (mCurFragment != to) {
            mCurFragment = to;
            FragmentTransaction transaction = fm.beginTransaction();
            // A fragment not yet added is added under the given tag; one already added is only
            // shown again, keeping its state.
            if (!to.isAdded()) { 
            	transaction.hide(from).add(R.id.browser_container, to, TAG).commit(); 	
            } else {
            	transaction.hide(from).show(to).commit(); 	
            }
        }
    }
	
	/**
	 * 通过反射设置 WebView 的 sConfigCallback 中的 WindowManager
	 */
	public void setConfigCallback(WindowManager windowManager) {
		Field field;
		try {
			// Walks private WebView fields by name; any failure, such as a field that does not
			// exist, is swallowed, so the call then does nothing.
			field = WebView.class.getDeclaredField("mWebViewCore");
			Field field2 = field.getType().getDeclaredField("mBrowserFrame");
			field2 = field2.getType().getDeclaredField("sConfigCallback");
			field2.setAccessible(true);
			Object configView = field2.get(null);
			// A null static callback means there is nothing to patch.
			if (configView == null) {
				return;
			}
			field2 = field2.getType().getDeclaredField("mWindowManager");
			field2.setAccessible(true);
			field2.set(configView, windowManager);
		} catch (Exception e) {
		}
	}

	
	/**
	 * Does nothing in this class; subclasses may override it.
	 */
	public void setNavBar(String bar_color){}

	
	/**
	 * Also a no-op here, open for subclasses to override.
	 */
	public void setNavSearchContent(String searchContent){}
	

	/** 处理参数 SET_BROWSER_TOPBAR_ZOOM 设置是否含有放大功能
	 * @param type 0：隐藏标题栏，1：隐藏关闭按钮， 2：隐藏返回按钮
	 * @param shown
	 */
	public void setBrowserTopBarOrZoom(String actionType, int type, boolean shown) {
		// The zoom action is checked on its own, so shown=true turns zoom controls off for the
		// current fragment.
		if(TextUtils.equals(Constants.getZoomWebActivityAction(this), actionType) && mCurFragment != null)
			mCurFragment.setZoomControls(!shown);
		//forceShowTopLayout 标识是否由工作圈或者导入apk拉起
		if (TextUtils.equals("SET_APPBAR_SHOW", actionType) && !forceShowTopLayout) {
			//隐藏，显示关闭按钮
			if (type == 1){
				if (shown)
					mCloseTv.setVisibility(View.VISIBLE);
				else
					mCloseTv.setVisibility(View.GONE);
			}
			//隐藏，显示标题栏
			else if (type == 0)
			{
				// Type 0 toggles the title view rather than the whole top layout; any type other
				// than 0, 1 or 2 changes nothing but still recomputes the width.
				if (shown)
					findViewById(R.id.title).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.title).setVisibility(View.GONE);
			}
			else if(type == 2){
				if(shown){
					mBackTv.setVisibility(View.VISIBLE);
				}else{
					mBackTv.setVisibility(View.GONE);
				}
			}
			//点击按钮动态改变title的长度
			initTitleWidth();
		}
	}
	
	@Override
	@TargetApi(23)
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult){
		super.onRequestPermissionsResult(requestCode, permissions, grantResult);
		if (mCurFragment != null)
		{
			// Forwarded so permission requests made from the page can finish inside the fragment.
			mCurFragment.onRequestPermissionsResult(requestCode, permissions, grantResult);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
