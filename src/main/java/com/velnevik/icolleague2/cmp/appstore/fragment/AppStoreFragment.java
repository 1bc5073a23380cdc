/*
 * Shows the followed apps as a grid, with a header link to the full app list and a search entry.
 * loadData rebuilds the grid from the local database. It runs after view setup, on resume, on
 * return from the full list, on the local refresh broadcast, and on change notices for the two
 * watched tables. Opening the screen also asks the controller to sync the list from the server,
 * and that database write reaches the grid through onChange. Observers and the receiver are
 * registered in onCreate and removed in onDestroy.
 */
package com.velnevik.icolleague2.cmp.appstore.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.activity.AllAppActivity;
import com.velnevik.icolleague2.cmp.appstore.activity.ICAppStoreSearchActivity;
import com.velnevik.icolleague2.cmp.appstore.controller.impl.ICAppStoreController;
import com.velnevik.icolleague2.cmp.appstore.service.IAppStoreDBObserver;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppStoreDBObserver;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 应用商店主页：已关注应用的宫格，入口“全部应用”和搜索。
 * 打开时向服务器同步应用列表，应用表变化或收到应用商店刷新广播时重新加载。
 */
public class AppStoreFragment extends BaseFragment implements IAppStoreDBObserver {
	/**
	 * Request code that lets onActivityResult recognize the return from the full app list.
	 */
	private static final int REQUEST_ALL_APP = 1;

	private TextView mTitleTv;
	private TextView mBackTv;
	private TextView mAllAppTv;
	private TextView mSearchTv;
	private TextView mEmptyTv;
	private GridView mGridView;
	private AppGridAdapter mAdapter;
	/**
	 * Created on the thread that runs onCreate. onChange posts reloads through it, and onDestroy
	 * clears it so later notices do nothing.
	 */
	private Handler mHandler;
	private BroadcastReceiver mRefreshReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		// 同步接口写完moduletbl后通知，可能在网络线程上
		AppStoreDBObserver.getInstance().addObserver(this, "moduletbl");
		// Changes to the app info table also reload the grid, since loadData reads both tables.
		AppStoreDBObserver.getInstance().addObserver(this, "appinfotbl");
		mRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// loadData returns early until the adapter exists, so a broadcast that arrives
				// before the view is built has no effect.
				loadData();
			}
		};
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshReceiver,
				new IntentFilter(Constants.getAppStoreRefreshAction(getActivity())));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_appstore, container, false);
		mTitleTv = (TextView) view.findViewById(R.id.header_bar_tv_title);
		mBackTv = (TextView) view.findViewById(R.id.header_bar_tv_back);
		mAllAppTv = (TextView) view.findViewById(R.id.header_bar_tv_more);
		mSearchTv = (TextView) view.findViewById(R.id.appstore_search_tv);
		mEmptyTv = (TextView) view.findViewById(R.id.appstore_empty_tv);
		mGridView = (GridView) view.findViewById(R.id.appstore_grid);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing or empty title argument falls back to the default title string.
		String title = getArguments() != null ? getArguments().getString("title") : null;
		mTitleTv.setText(TextUtils.isEmpty(title) ? getString(R.string.appstore_title_all_app) : title);
		// The back link is shown only when hasBack is set, and it finishes the hosting activity.
		if (hasBack) {
			mBackTv.setVisibility(View.VISIBLE);
			mBackTv.setText(R.string.base_label_back);
			mBackTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}
		mAllAppTv.setVisibility(View.VISIBLE);
		mAllAppTv.setText(R.string.appstore_label_all_app);
		mAllAppTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), AllAppActivity.class), REQUEST_ALL_APP);
			}
		});
		mSearchTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ICAppStoreSearchActivity.launch(getActivity());
			}
		});
		// The adapter must exist before the first loadData, which does nothing while it is null.
		mAdapter = new AppGridAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openApp(mAdapter.getItem(position));
			}
		});
		// Fills the grid at once from what is already stored, before any sync result arrives.
		loadData();
		// 同步应用列表，写入数据库后由moduletbl的通知刷新
		ICAppStoreController.getInstance().requestAttentionAppList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 在全部应用、搜索页关注或取消关注后回到主页
		if (mAdapter != null) {
			// Each reload rebuilds the whole list, so running it again here after onActivityResult
			// has already reloaded just redraws the same data.
			loadData();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ALL_APP) {
			loadData();
		}
	}

	/**
	 * 已关注应用：应用表中模块状态为已关注（module_status=1，隐藏应用除外）的应用
	 */
	private void loadData() {
		if (mAdapter == null) {
			return;
		}
		// The set holds the concerned modules' app codes, so duplicates among them do not matter.
		// Example: module codes A and B with followed apps A and C show only A, in the order of
		// the app query.
		Set<String> concernedCodes = new HashSet<>();
		for (ModuleVo module : ICAppStoreDbUtil.getInstance().queryAllConcernedModules()) {
			concernedCodes.add(module.getAppCode());
		}
		List<AppInfoVo> apps = new ArrayList<>();
		for (AppInfoVo app : ICAppStoreDbUtil.getInstance().queryAllAttentionApps()) {
			if (concernedCodes.contains(app.getAppCode())) {
				apps.add(app);
			}
		}
		mAdapter.setData(apps);
		mEmptyTv.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 按应用类型打开：原生应用启动其包，轻应用、网页应用进入浏览器
	 */
	private void openApp(AppInfoVo app) {
		// Apps without a type are skipped, because the type value is what the controller uses to
		// choose how to open the app.
		if (app == null || app.getType() == null) {
			return;
		}
		Intent intent = ICAppStoreController.getInstance().getWebIntent(getActivity(), app.getInstallUrl(),
				app.getAppCode(), app.getAppName(), String.valueOf(app.getType().getValue()));
		if (intent == null) {
			// 原生应用未安装
			Toast.makeText(getActivity(), R.string.appstore_toast_download_app_first, Toast.LENGTH_SHORT).show();
			return;
		}
		// A launch failure, such as no activity handling the intent, shows the same download hint
		// instead of crashing.
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), R.string.appstore_toast_download_app_first, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onChange() {
		if (mHandler != null) {
			// Posting moves the reload onto the handler's thread, so the adapter and views are
			// only touched there.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					loadData();
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppStoreDBObserver.getInstance().removeObserver(this, "moduletbl");
		AppStoreDBObserver.getInstance().removeObserver(this, "appinfotbl");
		if (mRefreshReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshReceiver);
		}
		mHandler = null;
	}

	private class AppGridAdapter extends BaseAdapter {
		/**
		 * Replaced as a whole by setData and never edited in place. It starts empty, so getCount
		 * is 0 before the first load.
		 */
		private List<AppInfoVo> mData = new ArrayList<>();
		/**
		 * The same fallback image is shown while loading, on failure and for an empty URL. Icons
		 * are cached in memory and on disk.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.appstore_app_loadfail)
				.showImageOnFail(R.drawable.appstore_app_loadfail)
				.showImageOnLoading(R.drawable.appstore_app_loadfail)
				.cacheInMemory(true).cacheOnDisk(true).build();

		void setData(List<AppInfoVo> data) {
			mData = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public AppInfoVo getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is used when one is passed in. Both name and icon are set each time,
			// so a reused row never shows the previous app.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.appstore_home_app_item, parent, false);
			}
			AppInfoVo app = getItem(position);
			ImageView iconIv = (ImageView) convertView.findViewById(R.id.app_pic_iv);
			TextView nameTv = (TextView) convertView.findViewById(R.id.app_name_tv);
			nameTv.setText(app.getAppName());
			ImageLoader.getInstance().displayImage(app.getIconUrl(), iconIv, options);
			return convertView;
		}
	}
}
