/*
 * Lets the user choose which regions and product categories to follow, and sends each change to
 * the server. On start it loads two lists. type=2 returns the regions. type=1 returns categories,
 * each holding groups, and each group holding items. Every list is kept in sumMapData, keyed by
 * row title or group name. The first list picks either the region row or a category, the second
 * list picks a group, and the grid shows that group's items. Each grid tap gathers the classIds of
 * all checked items of the current type and posts them to doFLGZ.
 */
package com.velnevik.icolleague2.common.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.bean.MineAttPzNewBean;
import com.velnevik.icolleague2.bean.StringDataBean;
import com.velnevik.icolleague2.common.adapter.AttGridViewNewAdapter;
import com.velnevik.icolleague2.common.adapter.StringCheckEdAdapter;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新版本关注品种
 */
public class MineAttentionPzNewActivity extends BaseActivity {
	private String TAG = MineAttentionPzNewActivity.class.getSimpleName();
	private ListView mListView;
	private TextView headerBarTvTitle,headerBarLeftTv;
	/**
	 * Rows of the first list: the region row first, then one row per category added by getFLGZ_PL.
	 */
	private List<StringDataBean> items=new ArrayList<>();
	/**
	 * Rows of the second list, rebuilt from the chosen category's groups. Each title is also a key
	 * into sumMapData.
	 */
	private List<StringDataBean> items2=new ArrayList<>();
	/**
	 * Backing list of mGridAdapter. It is cleared and refilled in place, so the adapter keeps the
	 * same reference.
	 */
	private List<MineAttPzNewBean> mGridData=new ArrayList<>();
	/**
	 * The grid shows the same bean objects that are stored here, so a grid tap's isCheck change is
	 * what initSumData later reads.
	 */
	private Map<String,List<MineAttPzNewBean>> sumMapData=new HashMap<>();
	private StringCheckEdAdapter checkEdAdapter,checkEdAdapter2;
	private AttGridViewNewAdapter mGridAdapter;
	private GridView mGridView;
	private ListView mListView2;
	/**
	 * Container around mListView2. It is hidden while the region row is selected.
	 */
	private LinearLayout listView2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_attention_pz_new);
		// Views must be found before the next two calls attach listeners and adapters to them.
		findViews();
		initListener();
		initData();
	}
	private void initListener() {
		this.headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Single selection: every row is cleared first, so the toggle below always leaves
				// the tapped row checked.
				for (StringDataBean item : items) {
					item.isCheck=false;
				}
				items.get(position).isCheck=!items.get(position).isCheck;
				checkEdAdapter.notifyDataSetChanged();

				// The row title doubles as the sumMapData key for that row's list.
				String name=items.get(position).title;
				List<MineAttPzNewBean> list=sumMapData.get(name);
				// The region row has no groups, so the second list is hidden and the grid shows
				// the region items directly.
				if (name.equals("竞价区域")){
					listView2.setVisibility(View.GONE);
					mGridData.clear();
					// Relies on getFLGZ_QY having already stored the region list; until then the
					// map has no entry for this key and the grid stays empty.
					if (list!=null){
						mGridData.addAll(list);
					}
					mGridAdapter.notifyDataSetChanged();
				}else {
					listView2.setVisibility(View.VISIBLE);
					items2.clear();
					// For a category, list holds its groups. Each group becomes a second-list row
					// whose title is the key to that group's items.
					for (MineAttPzNewBean bean:list){
						StringDataBean bbean=new StringDataBean();
						bbean.title=bean.name;
						bbean.isCheck=false;
						items2.add(bbean);
					}
					// A category without second-level entries leaves the grid empty.
					if (!items2.isEmpty()){
						// The first group is preselected and its items fill the grid. For groups
						// [A, B], A is checked and A's items are shown.
						items2.get(0).isCheck=true;
					}
					checkEdAdapter2.notifyDataSetChanged();


					mGridData.clear();
					if (!items2.isEmpty()){
						mGridData.addAll(sumMapData.get(items2.get(0).title));
					}
					mGridAdapter.notifyDataSetChanged();
				}

			}
		});
		this.mListView2.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Same single-selection pattern as the first list.
				for (StringDataBean item : items2) {
					item.isCheck=false;
				}
				items2.get(position).isCheck=!items2.get(position).isCheck;
				checkEdAdapter2.notifyDataSetChanged();

				mGridData.clear();
				// Shows the tapped group's items, looked up by its title.
				mGridData.addAll(sumMapData.get(items2.get(position).title));
				mGridAdapter.notifyDataSetChanged();

			}
		});
		this.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 全选 is the select-all entry that getFLGZ_PL puts at the head of each non-empty
				// group.
				if (mGridAdapter.getItem(position).name.equals("全选")){
					boolean isAll=true;
					// If select-all was already checked, the tap unchecks every item including
					// itself; otherwise it checks them all.
					if (mGridAdapter.getItem(position).isCheck){
						isAll=false;
					}
					for (MineAttPzNewBean item : mGridAdapter.getItems()) {
						item.isCheck=isAll;
					}

				}else {
					mGridAdapter.getItem(position).isCheck=!mGridAdapter.getItem(position).isCheck;
				}
				mGridAdapter.notifyDataSetChanged();
				// The new selection is sent after every tap, with no separate save step.
				initSumData();
			}
		});
	}

	/**
	 * Finds the checked first-list row to choose the subscription type, then joins the classIds of
	 * checked items. Region mode reads only the region list. Category mode scans every other map
	 * entry and skips 全选, so checked items in groups not on screen are sent too. Example: checked
	 * ids 3 and 7 build "3,7,", and the trailing comma is cut to "3,7".
	 */
	private void initSumData(){
		StringDataBean beanData=null;
		for (StringDataBean bean:items){
			if (bean.isCheck){
				beanData=bean;
				break;
			}
		}
		// With no checked row, nothing is sent.
		if (beanData!=null){
			boolean isQy=false;
			if (beanData.title.equals("竞价区域")){
				isQy=true;
			}
			String dlids="";
			if (isQy){
				List<MineAttPzNewBean> sumlist=sumMapData.get("竞价区域");
				for (MineAttPzNewBean bean:sumlist){
					if (bean.isCheck){
						String str=bean.classId+",";
						dlids+=str;
					}
				}
				if (!dlids.isEmpty()){
					getFLGZ_QY_DY(dlids.substring(0,dlids.length()-1));
				}else {
					getFLGZ_QY_DY(dlids);
				}
			}else {
				// HashMap iteration order is unspecified, so the order of ids in the joined string
				// is too.
				for (String key:sumMapData.keySet()){
					if (!key.equals("竞价区域")){//过滤区域
						List<MineAttPzNewBean> sumlist=sumMapData.get(key);
						for (MineAttPzNewBean bean:sumlist){
							if (!bean.name.equals("全选")){
								if (bean.isCheck){
									String str=bean.classId+",";
									dlids+=str;
								}
							}
						}
					}
				}
				// If nothing is checked, an empty id list is sent.
				if (!dlids.isEmpty()){
					getFLGZ_QY_PZ(dlids.substring(0,dlids.length()-1));
				}else {
					getFLGZ_QY_PZ(dlids);
				}
			}
			Log.e(isQy?"竞价区域：":"品类订阅：",""+dlids);
		}
	}
	private void findViews() {
		this.headerBarLeftTv = findViewById(R.id.header_bar_tv_back);
		this.headerBarTvTitle = findViewById(R.id.header_bar_tv_title);
		// The back label is shown and named here; its click handler is attached in initListener.
		this.headerBarLeftTv.setVisibility(View.VISIBLE);
		this.headerBarLeftTv.setText("返回");
		this.headerBarTvTitle.setText("关注设置");

		mListView=findViewById(R.id.home_all_fenlei_listview1);
		listView2=findViewById(R.id.home_all_fenlei_listview2_view);
		mGridView=findViewById(R.id.view_listview_pz_new);
		mListView2=findViewById(R.id.home_all_fenlei_listview2);

	}
	/**
	 * Seeds the first list with the region row, already checked, so initSumData sends region ids
	 * until a category is tapped.
	 */
	private void initData() {
		StringDataBean bean=new StringDataBean();
		bean.title="竞价区域";
		bean.isCheck=true;
		items.add(bean);

		checkEdAdapter=new StringCheckEdAdapter(this,items);
		mListView.setAdapter(checkEdAdapter);

		checkEdAdapter2=new StringCheckEdAdapter(this,items2);
		mListView2.setAdapter(checkEdAdapter2);


		mGridAdapter=new AttGridViewNewAdapter(this,mGridData);
		mGridView.setAdapter(mGridAdapter);

		// Both loads start at once, and their callbacks run in whichever order the responses
		// arrive. Only the region load shows a progress dialog.
		getFLGZ_QY();
		getFLGZ_PL();
	}

	/**
	 * Loads regions (type=2) for the cached operator code czydm. It stores them under the region
	 * key and shows them in the grid, because the region row starts selected.
	 */
	private void getFLGZ_QY(){
		DialogUtil.getInstance().showProgressDialog(this);
		String queryUrl = ICApplication.HTTPURL + "busi/getFLGZ?czydm=" + CacheUtil.getInstance().getAppData("czydm")+"&type=2";
		NetWork.getInstance().sendRequest(
				new getMonopolyList(queryUrl),
				new NetWorkCallback() {

					@Override
					public void success(String responseString, Response response, Object... args) {
						// Adapters, toasts and the dialog are touched only inside runOnUiThread.
						MineAttentionPzNewActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtil.getInstance().cancelProgressDialog();
								Log.e(TAG,"getFLGZ_QY  "+responseString);
								try {
									JSONObject jsonObject = new JSONObject(responseString);
									String code = jsonObject.getString("code");
									// Only code "1000" counts as success; any other code, or a
									// JSON error, shows a failure toast.
									if (TextUtils.equals(code,"1000")){
										JSONArray data=new JSONArray(jsonObject.getString("data"));
										List<MineAttPzNewBean> list=new ArrayList<>();
										for (int i=0;i<data.length();i++){
											JSONObject value=data.getJSONObject(i);
											MineAttPzNewBean bean=new MineAttPzNewBean();
											bean.classId=value.getString("ID_");
											bean.gzStatus=value.getString("gzStatus");
											bean.name=value.getString("NAME_");
											// An item starts checked only when its gzStatus is
											// "1".
											bean.isCheck=TextUtils.equals("1",bean.gzStatus);
											list.add(bean);
										}
										sumMapData.put("竞价区域",list);
										// The grid is refilled in place so mGridAdapter sees the
										// new items.
										mGridData.clear();
										mGridData.addAll(list);
										mGridAdapter.notifyDataSetChanged();
									}else {
										DialogUtil.showToast(MineAttentionPzNewActivity.this,"请求失败");
									}

								} catch (JSONException e) {
									e.printStackTrace();
									DialogUtil.showToast(MineAttentionPzNewActivity.this,"请求失败");
								}

							}
						});

					}

					@Override
					public void fail(int code,String message, Object... args) {
						MineAttentionPzNewActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtil.getInstance().cancelProgressDialog();
								// The toast shows the failure code and message joined by "=".
								DialogUtil.showToast(MineAttentionPzNewActivity.this, code+"="+message);
							}
						});

					}
				});

	}
	/**
	 * Sends the checked region ids as dlids with type=2, together with the cached czydm and hydm
	 * codes. An empty selection is sent as an empty dlids value.
	 */
	private void getFLGZ_QY_DY(String dlids){
		Log.e("dlids",""+dlids);
		DialogUtil.getInstance().showProgressDialog(this);
		String queryUrl = ICApplication.HTTPURL + "busi/doFLGZ?czydm=" + CacheUtil.getInstance().getAppData("czydm")+"&hydm=" + CacheUtil.getInstance().getAppData("hydm")+"&type=2&dlids="+dlids;
		NetWork.getInstance().sendRequest(
				new getMonopolyList(queryUrl),
				new NetWorkCallback() {

					@Override
					public void success(String responseString, Response response, Object... args) {
						MineAttentionPzNewActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtil.getInstance().cancelProgressDialog();
								Log.e(TAG,"getFLGZ_QY_DY  "+responseString);
								try {
									JSONObject jsonObject = new JSONObject(responseString);
									String code = jsonObject.getString("code");
									// The reply only produces a toast; local check state stays as
									// the user left it either way.
									if (TextUtils.equals(code,"1000")){
										DialogUtil.showToast(MineAttentionPzNewActivity.this,"订阅成功");
									}else {
										DialogUtil.showToast(MineAttentionPzNewActivity.this,"请求失败");
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});

					}

					@Override
					public void fail(int code,String message, Object... args) {
						MineAttentionPzNewActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtil.getInstance().cancelProgressDialog();
								DialogUtil.showToast(MineAttentionPzNewActivity.this, code+"="+message);
							}
						});

					}
				});


	}
	/**
	 * Loads the category tree (type=1). Each category's groups become its map list, and each
	 * group's items become the list under the group's name. A 全选 head is added to each group and
	 * is checked only when every item's gzStatus is "1". Example: statuses 1,1,0 leave 全选
	 * unchecked, while 1,1 check it.
	 */
	private void getFLGZ_PL(){

		String queryUrl = ICApplication.HTTPURL + "busi/getFLGZ?czydm=" + CacheUtil.getInstance().getAppData("czydm")+"&type=1";
		NetWork.getInstance().sendRequest(
				new getMonopolyList(queryUrl),
				new NetWorkCallback() {

					@Override
					public void success(String responseString, Response response, Object... args) {
						MineAttentionPzNewActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.e(TAG,"getFLGZ_PL  "+responseString);
								try {
									JSONObject jsonObject = new JSONObject(responseString);
									String code = jsonObject.getString("code");
									if (TextUtils.equals(code,"1000")){
										JSONArray data=new JSONArray(jsonObject.getString("data"));
										for (int i=0;i<data.length();i++){
											JSONObject value=data.getJSONObject(i);
											StringDataBean bean=new StringDataBean();
											bean.title=value.getString("name");
											bean.isCheck=true;
											JSONArray list=new JSONArray(value.getString("list"));
											List<MineAttPzNewBean> listda=new ArrayList<>();
											for (int j=0;j<list.length();j++){
												JSONObject value1=list.getJSONObject(j);
												MineAttPzNewBean bean1=new MineAttPzNewBean();
												bean1.classId=value1.getString("id");
												// The first group gets gzStatus "1" and the rest get
												// "0". This status is set here, not read from the
												// response.
												if (j==0){
													bean1.gzStatus="1";
												}else {
													bean1.gzStatus="0";
												}
												bean1.name=value1.getString("name");
												// Overwritten for every child, then reset after
												// the loop.
												bean.isCheck=TextUtils.equals("1",bean1.gzStatus);
												listda.add(bean1);

												JSONArray list1=new JSONArray(value1.getString("list"));
												List<MineAttPzNewBean> listxiao=new ArrayList<>();
												// A group with no items gets an empty list and no 全选
												// head.
												if (list1.length()>0){
													boolean isALL=true;
													for (int k=0;k<list1.length();k++){
														JSONObject value2=list1.getJSONObject(k);
														MineAttPzNewBean bean2=new MineAttPzNewBean();
														bean2.classId=value2.getString("classId");
														bean2.gzStatus=value2.getString("gzStatus");
														bean2.name=value2.getString("name");
														bean2.isCheck=TextUtils.equals("1",bean2.gzStatus);
														listxiao.add(bean2);
														if (!bean2.isCheck){
															isALL=false;
														}
													}
													MineAttPzNewBean beanT=new MineAttPzNewBean();
													// The select-all entry has fixed classId 10086.
													// initSumData skips it by name, so this id is never
													// sent.
													beanT.classId="10086";
													beanT.gzStatus="0";
													beanT.name="全选";
													beanT.isCheck=isALL;
													listxiao.add(0,beanT);
												}
												// Group names share one map with category titles and
												// the region key, so a repeated group name replaces
												// the earlier list.
												sumMapData.put(bean1.name,listxiao);
											}
											// Category rows start unchecked; only the region row is selected at first.
											bean.isCheck=false;
											// The category list is stored after its children, so a
											// category title that equals a second-level name keeps
											// the category list. The row is listed only once its
											// list is stored, so a failed parse leaves no row
											// without one.
											sumMapData.put(bean.title,listda);
											items.add(bean);
										}
										checkEdAdapter.notifyDataSetChanged();
									}else {
										DialogUtil.showToast(MineAttentionPzNewActivity.this,"请求失败");
									}

								} catch (JSONException e) {
									e.printStackTrace();
									// Rows added before the parse error stay in items and are
									// shown.
									checkEdAdapter.notifyDataSetChanged();
									DialogUtil.showToast(MineAttentionPzNewActivity.this,"请求失败");
								}

							}
						});

					}

					@Override
					public void fail(int code,String message, Object... args) {
						MineAttentionPzNewActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// No progress dialog is cancelled here because getFLGZ_PL never
								// opens one.
								DialogUtil.showToast(MineAttentionPzNewActivity.this, code+"="+message);
							}
						});

					}
				});



	}
	/**
	 * Same request as getFLGZ_QY_DY, but with type=1, carrying the checked category item ids built
	 * by initSumData.
	 */
	private void getFLGZ_QY_PZ(String dlids){
		Log.e("dlids",""+dlids);
		DialogUtil.getInstance().showProgressDialog(this);
		String queryUrl = ICApplication.HTTPURL + "busi/doFLGZ?czydm=" + CacheUtil.getInstance().getAppData("czydm")+"&hydm=" + CacheUtil.getInstance().getAppData("hydm")+"&type=1&dlids="+dlids;
		NetWork.getInstance().sendRequest(
				new getMonopolyList(queryUrl),
				new NetWorkCallback() {

					@Override
					public void success(String responseString, Response response, Object... args) {
						MineAttentionPzNewActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtil.getInstance().cancelProgressDialog();
								Log.e(TAG,"getFLGZ_QY_PZ  "+responseString);
								try {
									JSONObject jsonObject = new JSONObject(responseString);
									String code = jsonObject.getString("code");
									// As with regions, success or failure is only reported by a
									// toast.
									if (TextUtils.equals(code,"1000")){
										DialogUtil.showToast(MineAttentionPzNewActivity.this,"订阅成功");
									}else {
										DialogUtil.showToast(MineAttentionPzNewActivity.this,"请求失败");
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});

					}

					@Override
					public void fail(int code,String message, Object... args) {
						MineAttentionPzNewActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtil.getInstance().cancelProgressDialog();
								DialogUtil.showToast(MineAttentionPzNewActivity.this, code+"="+message);
							}
						});

					}
				});


	}
}
