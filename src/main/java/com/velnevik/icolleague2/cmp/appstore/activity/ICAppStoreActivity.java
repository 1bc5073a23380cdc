/*
 * Shows the app store home screen by putting one AppStoreFragment into the container view. The
 * screen title is worked out before the fragment is built, because the fragment receives it
 * through its arguments bundle together with a back flag that is always true. The title is taken
 * from the launching intent's "title" extra if present, then from the configured menu entry with
 * id appstore_icolleague2, and finally from a string resource.
 */
package com.velnevik.icolleague2.cmp.appstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.fragment.AppStoreFragment;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;

import java.util.Iterator;
import java.util.List;

/**
 * 应用商店主页面
 */
public class ICAppStoreActivity extends BaseActivity {
	private static final String TAG = "ICAppStoreActivity";
	/* 当前主页对象 */
	private AppStoreFragment mCurFragment;
	/* 应用商店名称 */
	private String mTitle;

	private FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appstore);
		initView();
		mCurFragment = new AppStoreFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", mTitle);
		bundle.putBoolean("back", true);
		mCurFragment.setArguments(bundle);
		fm = getSupportFragmentManager();
		// This runs on every onCreate, so when the activity is recreated a new fragment replaces
		// whatever the container holds; the TAG lets it be found by tag later.
		fm.beginTransaction().replace(R.id.container, mCurFragment, TAG).commit();
	}

	/**
	 * 初始化相关控件
	 */
	private void initView() {
		mTitle = this.getIntent().getStringExtra("title");  //title在跳转时传入
		// Fallback order, for example: launch(context) sends no extra, so a menu entry with id
		// appstore_icolleague2 and title "Apps" gives "Apps".
		if (TextUtils.isEmpty(mTitle)) {
			List<MenuItemNav> data = InitConfig.getInstance().modelValue;
			if (data != null) {
				for (MenuItemNav model : data) {
					if (TextUtils.equals(model.id, "appstore_icolleague2")) { //获取应用商店
						mTitle = model.title;
						break;
					}
				}
			}
		}
		// Reached when modelValue is null, no entry matches, or the matched entry's title is
		// empty.
		if (TextUtils.isEmpty(mTitle)) {
			mTitle = this.getString(R.string.appstore_title_all_app);
		}
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, ICAppStoreActivity.class);
		context.startActivity(intent);
	}

	/**
	 * A null or empty title behaves like launch(Context), because initView falls back to the menu
	 * entry and then to the string.
	 */
	public static void launch(Context context,String title) {
		Intent intent = new Intent(context, ICAppStoreActivity.class);
		intent.putExtra("title",title);   //从其他activity跳转到应用商店
		context.startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
