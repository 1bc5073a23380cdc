/*
 * Shows the chat-room list screen: a swipe-to-delete list filled from the local chat-room store, a
 * header whose right button is built from a parsed menu config, a search box that jumps to a
 * search screen, and an offline banner. Every list refresh goes through loadChatListData, which
 * swaps in a fresh list and posts REFRESH_VIEW to MyHandler, so the adapter and the empty hint
 * update on the handler's turn. Refreshes come from lifecycle callbacks (onResume,
 * onActivityResult, changeRefreshData), from a local broadcast receiver registered in onResume and
 * unregistered in onPause, and from protocol indications that receive() forwards to the handler.
 * When a top-data URL is configured, getTopList fetches pinned-item values into topMap by one of
 * two request paths, and on the second path a "4003" reply leads to an SSO renewal and one retry.
 */
package com.velnevik.icolleague2.cmp.message.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.velnevik.base.xmasnet.XmasRequest;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.base.BaseQRCodeZxingActivity;
import com.velnevik.icolleague2.cmp.message.activity.BusinessNoActivity;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.CreateChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.CreateGroupChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.SearchActivity;
import com.velnevik.icolleague2.cmp.message.activity.SearchColleagueListActivity;
import com.velnevik.icolleague2.cmp.message.activity.SysInfoListActivity;
import com.velnevik.icolleague2.cmp.message.adapter.MessageAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageNetObserver;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageBean;
import com.velnevik.icolleague2.cmp.message.service.bean.ThirdPartyMessageBean;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.cmp.message.view.MessageMainPopuwindow;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.TopItemBean;
import com.velnevik.icolleague2.message.httpservice.request.TopListRequest;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.EMMConfigItem;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.GetSsoRequst;
import com.velnevik.icolleague2.utils.net.NetSubject;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.SsoCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 消息页面
 */
@SuppressWarnings({"deprecation", "static-access"})
public class MessageFragment extends BaseFragment implements
        IMessageObserver, IMessageNetObserver {


	private View mRootView;  //主根View
	private TextView mRightTv;
	private TextView mEmptyTv;
	// Offline banner; checkNetwork shows it only while there is no connection, and initData also
	// registers it with NetSubject.
	private TextView netSetTv;
	private SwipeMenuListView messageListView;
	private MessageAdapter messageAdapter;

	// The "what" code that tells MyHandler to push chatRoomList into the adapter; any message
	// without it is treated as a protocol indication whose obj is cast to
	// IcolleagueProtocol.Message.
	private static final int REFRESH_VIEW = 9090;


    // XMAS_HTTP_REQUEST tags the top-list request on the second path; ACTIVITY_REQUEST is used for
    // every startActivityForResult here, though onActivityResult reloads whatever codes come back.
    private final int XMAS_HTTP_REQUEST = 112;
	private final int ACTIVITY_REQUEST = 113;
	private UpdateChatListReceiver updateChatListReceiver;
	private EditText searchEt;
	private MyHandler myHandler;
	// Replaced as a whole by loadChatListData rather than edited in place; the adapter only sees
	// the new list once MyHandler handles REFRESH_VIEW.
	private List<ChatRoomUiVo> chatRoomList = new ArrayList<ChatRoomUiVo>();// 聊天列表
	// Pinned-item name to display value, filled by both top-list paths; entries are overwritten by
	// name and never cleared here, so a name dropped by the server keeps its last value.
	private Map<String, String> topMap = new HashMap();
	// When true, onResume reloads the list every time; when false it reloads only if the cached
	// "wcNoticeCountChange" flag is "1". changeRefreshData sets it to true.
	private boolean needRefresh = true;

	@Override
	public void onCreate(
			@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// Order matters: myHandler must exist before initData, because initData calls
	// loadChatListData, which posts to myHandler as soon as the adapter is set.
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container, false);
		// Created here but only registered in onResume and unregistered in onPause, so broadcasts
		// sent while the fragment is paused are not received.
		updateChatListReceiver = new UpdateChatListReceiver(this);
		initView(view);
		myHandler = new MyHandler(this.getActivity(), this);
		// Subscribes to Message_Indication so that receive(Message) is called; onDestroy removes
		// the subscription.
		MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Message_Indication);
		if(!TextUtils.isEmpty(InitConfig.getInstance().topDataUrl)){
			getTopList(false);
		}
		initData();
		initListeners();
		return view;
	}

	/**
	 * 初始化对象绑定xml
	 *
	 * @param view
	 */
	private void initView(View view) {
		iniHeadView(view);
		mRootView = view.findViewById(R.id.rootLayout);
		messageListView = (SwipeMenuListView) view.findViewById(R.id.fragment_message_swipe_listview);
		netSetTv = (TextView) view.findViewById(R.id.fragement_message_txt_netset);
		searchEt = (EditText) view.findViewById(R.id.search_et);
		mEmptyTv = (TextView) view.findViewById(R.id.empty_tv);
	}

	/**
	 * 初始化头部信息
	 *
	 * @param view
	 */
	private void iniHeadView(View view) {
		TextView title = (TextView) view.findViewById(R.id.header_bar_tv_title);
		try {
			/**
			 * 必须try，不然没有传值会crash掉
			 */
			title.setText(getArguments().getString("title"));
		} catch (Exception e) {
			title.setText(R.string.message_title_main);
		}
		// A "position" argument of "left" left-aligns the title with a 12dp left margin and never
		// shows the back button; otherwise the title is centred and the back button appears only
		// when hasBack is set.
		if(getArguments() != null && TextUtils.equals(getArguments().getString("position"),"left")){
			RelativeLayout topLayout = (RelativeLayout) view.findViewById(R.id.header_bar_title_layout);  // title
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)topLayout.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.setMargins(DisplayUtil.dip2px(getActivity(),12),0,0,0);
			topLayout.setLayoutParams(params);
		}else{
			if (hasBack) {
				TextView mBackTv = (TextView) view.findViewById(R.id.header_bar_tv_back);
				mBackTv.setVisibility(View.VISIBLE);
				mBackTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
			}
			RelativeLayout topLayout = (RelativeLayout) view.findViewById(R.id.header_bar_title_layout);  // title
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)topLayout.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			topLayout.setLayoutParams(params);
		}
		mRightTv = (TextView) view.findViewById(R.id.header_bar_tv_more);
		// The right header button is driven by the parsed chat "more" menu; a null list leaves it
		// with no text, background or listener.
		final ParseXmlFile pxf = new ParseXmlFile();
		List<MoreMenuItemBean> list = pxf.parseChatMoreMenuXml(getActivity());
		if (list != null) {
			// Exactly one item makes the button act on that item directly; any other size, an
			// empty list included, shows the generic menu icon and opens MessageMainPopuwindow.
			if (list.size() == 1) {
				final MoreMenuItemBean moreMenuItemBean = list.get(0);
				// With no name, the icon is looked up by iconIdName as
				// "<package>:drawable/<iconIdName>"; getIdentifier returns 0 when nothing matches,
				// and then the button keeps its default visibility while the click listener is
				// still attached.
				if (TextUtils.isEmpty(moreMenuItemBean.name)) {
					int indentify = 0;
					if (!TextUtils.isEmpty(moreMenuItemBean.iconIdName)) {
						try {
							indentify = getResources().getIdentifier(getActivity().getPackageName() + ":drawable/" + moreMenuItemBean.iconIdName, null, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (indentify != 0) {
						mRightTv.setBackgroundResource(indentify);
						mRightTv.setVisibility(View.VISIBLE);
					}
				} else {
					mRightTv.setText(moreMenuItemBean.name);
					mRightTv.setVisibility(View.VISIBLE);
				}
				// Dispatches on the item id; unknown ids do nothing, "create_friend" does nothing
				// without a contacts controller, and any exception from a launch is printed
				// instead of crashing the screen.
				mRightTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							switch (moreMenuItemBean.id) {
								case "create_chat":
									Intent createChatIntent = new Intent(getActivity(), CreateChatActivity.class);
									MessageFragment.this.startActivity(createChatIntent);
									break;

								case "create_group":
									Intent createGroupIntent = new Intent(getActivity(), CreateGroupChatActivity.class);
									createGroupIntent.putExtra("IS_CREATE", true);
									MessageFragment.this.startActivity(createGroupIntent);
									break;

								case "join_group":
									Intent findChatRoomIntent = new Intent(getActivity(), SearchColleagueListActivity.class);
									MessageFragment.this.startActivity(findChatRoomIntent);
									break;

								case "add_business":
									Intent addBusinessIntent = new Intent(getActivity(), BusinessNoActivity.class);
									MessageFragment.this.startActivity(addBusinessIntent);
									break;
								case "create_friend":
									if (ICContext.getInstance().getMyContactsController() != null) {
										Intent addFriendIntent = ICContext.getInstance().getMyContactsController().getAddFriendActivity(MessageFragment.this.getActivity());
										MessageFragment.this.startActivity(addFriendIntent);
									}
									break;
								case "create_scanner":
									BaseQRCodeZxingActivity.launch(getActivity());
									ICActionLogUtil.getInstance().addActionLogBykey("chatMainPageAction", "scannerAction");
									break;

								default:
									break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				mRightTv.setBackgroundResource(R.drawable.header_bar_message_seletor);
				// Several items: the button opens them in the menu.
				mRightTv.setVisibility(View.VISIBLE);
				mRightTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showMessageMainMenu();
					}
				});
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list reloads only while the fragment is shown or hosted with a back button, but the
		// receiver registration and the network check run on every resume.
		if(isShow || hasBack) {
			if (needRefresh) {
				loadChatListData();
			}
			else {
				//wc通知数发生变化时标志位为1，此时需要刷新列表
				if (TextUtils.equals(CacheUtil.getInstance().getAppData("wcNoticeCountChange"), "1")) {
					loadChatListData();
				}
			}
		}
		addObservers();
		checkNetwork();
	}

	@Override
	public void onPause() {
		super.onPause();
		removeObservers();
	}

	// Adds the watermark only when the EMM config exists, its open value is not "0", the EMM
	// controller is present and showWaterMark is set; after that it always reloads the list,
	// refetches top items when a URL is configured, and re-arms needRefresh.
	@Override
	public void changeRefreshData(){
		super.changeRefreshData();
		EMMConfigItem emmConfig = InitConfig.getInstance().emmConfig;
		if (emmConfig != null) {
			if (!TextUtils.equals(emmConfig.open, "0")) {
				if (ICContext.getInstance().getEMMICAppStoreController() != null) {
					if (showWaterMark) {
						ICContext.getInstance().getEMMICAppStoreController().createWatermark(getActivity(), mRootView);
					}
				}
			}
		}
		CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("chatMainPageAction"));
		loadChatListData();
		if(!TextUtils.isEmpty(InitConfig.getInstance().topDataUrl)){
			getTopList(false);
		}
		needRefresh = true;
		checkNetwork();
	}

	private void shakeScreen() {
	}

	// Called from the OkHttp callback thread, so parsing and adapter updates are posted to the UI
	// thread; without an attached activity the response is dropped.
	private void refreshTopItemData(final String responseString){
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!TextUtils.isEmpty(responseString)){
						try {
							TopItemBean bean = new Gson().fromJson(responseString, TopItemBean.class);
							// An empty dataList leaves topMap and the adapter untouched and skips
							// the reload; a missing dataList or null value throws and is printed,
							// so nothing is applied.
							int   len         = bean.getDataList().size();
							if(len > 0){
								for(int i = 0; i < len; i++){
									TopItemBean.DataListBean  item     = bean.getDataList().get(i);
									// Strips every tag before storing, so a value "<b>3</b> new"
									// is stored as "3 new"; the other top-list path stores values
									// unchanged.
									Pattern p_html = Pattern.compile("<[^>]+>",Pattern.CASE_INSENSITIVE);
									String htmlStr = p_html.matcher(item.getValue()).replaceAll("");
									topMap.put(item.getName(),htmlStr);

								}
								messageAdapter.setTopMap(topMap);
                                loadChatListData();
							}

						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}
			});
		}
	}


    //获取置顶消息
	private void getTopList(final boolean again) {
		// Nothing happens without a cached token; with a token but no connection only a toast is
		// shown. The again flag matters only on the second path, where it stops a second SSO
		// retry.
		if(!TextUtils.isEmpty(CacheUtil.getInstance().getToken())){
            if (NetWorkUtil.isNetworkConnected(getActivity())) {
				EMMConfigItem emmConfig = InitConfig.getInstance().emmConfig;
				if(emmConfig != null && !"0".equals(emmConfig.open)){
					// First path: the reply must have code "1000" and data.result "success" before
					// dataList is copied into topMap; a result other than "success" shows
					// data.message as a toast, and any other code is ignored silently.
					TopListRequest request = new TopListRequest(CacheUtil.getInstance().getUserName(),InitConfig.getInstance().topDataUrl);
					NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
						@Override
						public void success(final String responseString, Response response, Object... args) {
							Activity activity = getActivity();
							if (activity == null) {
								return;
							}
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!TextUtils.isEmpty(responseString)) {
										try {
											JSONObject jsonObject = new JSONObject(responseString);
											if ("1000".equals(jsonObject.get("code"))) {

												JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
												String tip = dataObj.getString("message");
												if ("success".equals(dataObj.get("result"))) {
													JSONArray jsonArray = dataObj.getJSONArray("dataList");
													if (jsonArray.length() > 0) {
														for (int i = 0; i < jsonArray.length(); i++) {
															JSONObject job = jsonArray.getJSONObject(i);
															topMap.put(job.getString("name"), job.getString("value"));
														}
													}
													messageAdapter.setTopMap(topMap);
                                                    loadChatListData();
												} else {
													Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
												}
											}

										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							});
						}

						@Override
						public void fail(int errorCode, String message, Object... args) {
						}
					});
				}else {
					// Second path: the base URL joins the server config's net type, "://", host,
					// ":", port and a trailing slash, and topDataUrl is passed as the request
					// path.
					String url = ServerConfig.getInstance().xmasNetType + "://" + ServerConfig.getInstance().xmasHost + ":" + ServerConfig.getInstance().xmasPort + "/";
					XmasRequest request = new XmasRequest(url, InitConfig.getInstance().topDataUrl);
					request.addBizParam("xmas-biz-para", InitConfig.getInstance().xmasBizPara);
					String session = CacheUtil.getInstance().getSession();
					// The session header is added only when a session is cached; without it the
					// server's reply decides what happens, for example a 404 carrying "4003".
					if (!TextUtils.isEmpty(session)) {
						request.addCustomsHeader("xmas-session", session);
					}
					request.setRequestCode(XMAS_HTTP_REQUEST);
					try {
						Request okRequest = request.getOkHttpRequestBuilder().build();
						Call call = ICHttpClient.getInstance().getClient().newCall(okRequest);
						// Runs on OkHttp's thread; a failed call is cancelled and dropped with no
						// retry, and every response, successful or not, goes to
						// paraseOkHttpResponse together with the again flag.
						call.enqueue(new okhttp3.Callback() {
							@Override
							public void onFailure(Call call, IOException e) {
								try {
									call.cancel();
								} catch (Exception ee) {
									ee.printStackTrace();
								}
							}

							@Override
							public void onResponse(Call call, Response response) throws IOException {
								paraseOkHttpResponse(response, again);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
            } else {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	@Override
	public void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data) {
		// Every screen started for a result lands here, so coming back from a chat, a system list
		// or a web page always reloads the list and, when configured, the top items.
		super.onActivityResult(requestCode, resultCode, data);
		loadChatListData();
		if(!TextUtils.isEmpty(InitConfig.getInstance().topDataUrl)){
			getTopList(false);
		}
	}


	/**
	 * 初始化侧滑删除菜单
	 */
	private void initSwipeMenu() {
		// The menu has exactly one item, which is why index 0 in the click listener below is the
		// delete action.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getActivity());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.parseColor("#FFF3F5")));
				// set item width
				deleteItem.setWidth(DisplayUtil.dip2px(getActivity(),90));
				// set a icon
				deleteItem.setIcon(R.drawable.base_swipe_delete_icon);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		messageListView.setMenuCreator(creator);
		//按钮点击事件
		messageListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(
					int position,
					SwipeMenu menu,
					int index) {
				switch (index) {
					case 0:
						// Deleting marks the room disabled through ChatDBUtil instead of deleting
						// it, then reloads the list from the store.
						ChatRoomUiVo chatRoomUiVo = (ChatRoomUiVo) messageAdapter.getItem(position);
						String chatId = chatRoomUiVo.getChatId();
						ChatDBUtil.getInstance().updateChatRoomDisabled(chatId);
						loadChatListData();
						break;
				}
			}
		});

		/*侧滑监听*/
		messageListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});

	}

	/***
	 * 更多功能Menu事件
	 */
	private void showMessageMainMenu() {
		MessageMainPopuwindow messageMainPopuwindow = new MessageMainPopuwindow(getActivity());
		messageMainPopuwindow.show(mRightTv);
	}

	// Registration failures are printed and ignored, so the list then only refreshes through
	// lifecycle callbacks and protocol indications.
	private void addObservers() {
		try {
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateChatListReceiver, new IntentFilter(Constants.getUpdateChatlistReceiverAction(getActivity())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removeObservers() {
		try {
			// The null check matters because onDestroy clears the receiver field.
			if (updateChatListReceiver != null) {
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateChatListReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// A row click dispatches on the chat type; most branches use startActivityForResult, so
	// returning triggers onActivityResult and a reload. All exceptions are printed and swallowed.
	private void initListeners() {
		/*******
		 * 添加列表item点击事件
		 */
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent,
					View view,
					int position,
					long id) {
				try {
					ChatRoomUiVo chatRoomUiVo = (ChatRoomUiVo) messageAdapter.getItem(position);
					if (chatRoomUiVo.getChatType().getVlaue() == ChatType.SYS.getVlaue()) {
						Intent intent = new Intent(getActivity(), SysInfoListActivity.class);
						startActivityForResult(intent, ACTIVITY_REQUEST);
					} else if (chatRoomUiVo.getChatType().getVlaue() == ChatType.APP.getVlaue()) {
						// The app-message red dot is cleared before the controller check, so it is
						// cleared even when no app-store controller exists and nothing opens.
						CacheUtil.getInstance().setAppMsgChatRoomRedDot(false);
						if (ICContext.getInstance().getAppStoreController() != null) {
							Intent intent = ICContext.getInstance().getAppStoreController().openAppMsgListActivity(getActivity(), 100);
							startActivityForResult(intent, ACTIVITY_REQUEST);
						}
					} else if (chatRoomUiVo.getChatType().getVlaue() == ChatType.THIRT_BIZ.getVlaue()) {
						if (ICContext.getInstance().getIcBizMessageController() != null) {
							// The "BIZ_NOTIFY" badge is cleared before opening, so the count has
							// already dropped by the time the user returns and the list reloads.
							MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().clearChatRoomBadgeNum("BIZ_NOTIFY");
							Intent intent = ICContext.getInstance().getIcBizMessageController().getBizMessageListIntent(getActivity());
							startActivityForResult(intent, ACTIVITY_REQUEST);
						}
					} else if (chatRoomUiVo.getChatType().getVlaue() == ChatType.TOP.getVlaue()) {
						// TOP rows are pinned links: "open-browser" opens a URL, "open-innerapp"
						// starts an inner app by appcode, and any other openType does nothing.
						if (TextUtils.equals(chatRoomList.get(position).getOpenType(), "open-browser")) {
							CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("chatMainPageAction"));
							EMMConfigItem emmConfig = InitConfig.getInstance().emmConfig;

							String url = chatRoomList.get(position).getOpenUrl();
							// Relative URLs get the contact domain prefixed, so "/news" becomes
							// domain + "/news"; anything starting with "http", https included, and
							// an empty URL are kept as they are.
							if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
								url = ConfigUtil.getInst().getContactDomain() + url;
							}

							// The EMM browser is opened without a result request, so returning
							// from it does not trigger onActivityResult; the plain web activity is
							// started for a result.
							if (emmConfig != null && !"0".equals(emmConfig.open)) {
								if (ICContext.getInstance().getEMMICAppStoreController() != null) {
									ICContext.getInstance().getEMMICAppStoreController().openEMMBrowserActivity(getActivity(), url, chatRoomList.get(position).getTitle(),chatRoomList.get(position).getAppcode());
								}
							} else {
								if (ICContext.getInstance().getAppStoreController() != null) {
									Intent intent = ICContext.getInstance().getAppStoreController().openWebActivity(getActivity(), url, chatRoomList.get(position).getTitle(),chatRoomList.get(position).getAppcode());
									startActivityForResult(intent, ACTIVITY_REQUEST);
								}
							}
						} else if (TextUtils.equals(chatRoomList.get(position).getOpenType(), "open-innerapp")) {
							// Only the exchange-mail appcode is handled; it starts an implicit
							// intent whose action is the package name plus a fixed suffix, and any
							// other code does nothing.
							switch (chatRoomList.get(position).getAppcode()) {
								case "velnevik.pluginapp.exchangemail":
									Intent intent = new Intent();
									intent.setAction(getActivity().getPackageName() + ".action.EXCHANGE_EMAIL_INIT_ACTION");
									startActivityForResult(intent, ACTIVITY_REQUEST);
									break;
							}
						}
					} else if (chatRoomUiVo.getChatType().getVlaue() == ChatType.WC.getVlaue()) {
						if (ICContext.getInstance().getWCController() != null) {
							// Clears the "wc" badge before opening the notice list, as the
							// business branch does with its own key.
							MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().clearChatRoomBadgeNum("wc");
							Intent intent = ICContext.getInstance().getWCController().getWCNoticeMsgIntent(getActivity());
							startActivityForResult(intent, ACTIVITY_REQUEST);
						}
					} else {
						// Any other type counts as an ordinary chat and opens ChatActivity with
						// its chatId and isChatRoomExist set to true.
						Intent intent = new Intent(getActivity(), ChatActivity.class);
						intent.putExtra("chatId", chatRoomUiVo.getChatId());
						intent.putExtra("isChatRoomExist", true);
						startActivityForResult(intent, ACTIVITY_REQUEST);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        /*搜索框获得焦点时跳转搜索页面*/
		searchEt.setTag("clickaction_chatSearchAction");
		// Clearing focus after the jump is what lets the next tap fire onFocusChange again; a
		// field that kept its focus would not open the search screen a second time.
		searchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(
					View v,
					boolean hasFocus) {
				if (hasFocus) {
					Intent intent = new Intent(getActivity(), SearchActivity.class);
					getActivity().startActivity(intent);
					searchEt.clearFocus();
				}
			}
		});
	}

	// The adapter must be set before loadChatListData, which does nothing while messageAdapter is
	// null, and the swipe menu and network observer are attached after the first load is queued.
	private void initData() {
        /*适配器*/
		messageAdapter = new MessageAdapter(getActivity(), chatRoomList, messageListView);
		messageListView.setAdapter(messageAdapter);
		/*加载聊天列表数据*/
		loadChatListData();
		/*注册swipemeunu*/
		initSwipeMenu();
		/*网络状态*/
		NetSubject.getInstance().addObserver(netSetTv);
	}

	@Override
	public void onDestroy() {
		// Clearing myHandler makes receive() drop any indication that arrives after destruction.
		MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.Message_Indication);
		myHandler = null;
		updateChatListReceiver = null;
		super.onDestroy();
	}

	@Override
	public void receive(
			final String responseString,
			Request request) {

	}

	@Override
	public void receive(
			IcolleagueProtocol.Message message) {
		// The posted message keeps the default what of 0, so MyHandler takes it as an indication
		// rather than as REFRESH_VIEW.
		if (myHandler != null) {
			Message msg = new Message();
			msg.obj = message;
			myHandler.sendMessage(msg);
		}
	}

	// The record content is JSON that parses as MessageBean, and its chatId names the room to
	// delete; empty content does nothing and parse failures are printed.
	private void deletedDBChatRoom(IcolleagueProtocol.MessageRecord messageRecord) {
		String content = messageRecord.getContent();
		try {
			if (!TextUtils.isEmpty(content)) {
				MessageBean messageBean = new Gson().fromJson(content, MessageBean.class);
				ChatDBUtil.getInstance().deleteChatRoom(messageBean.getChatId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*****
	 * 加载聊天列表数据
	 */
	private synchronized void loadChatListData() {
	    //将此标志位置为0
		CacheUtil.getInstance().saveAppData("wcNoticeCountChange","0");

	    // The "wcNoticeCountChange" flag is reset to "0" first, even when the adapter is still
	    // null, so onResume will not reload again for a change already handled. The new list is
	    // fetched at once, but the adapter only gets it when MyHandler processes REFRESH_VIEW.
	    if (messageAdapter != null) {
			chatRoomList = MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().getFragmentChatRoomList();
		    Message message = new Message();
		    message.what = REFRESH_VIEW;
		    myHandler.sendMessage(message);
		}


	}

	/**
	 * 解析置顶数据请求的响应，会话失效时重新获取SSO后再请求一次
	 */
	private void paraseOkHttpResponse(Response response, boolean again) {
		// Only a successful status or a 404 has its body read and decrypted; a 404 is then parsed
		// as JSON, and its "code" is checked for "4003" when this is not already a retry. Any
		// other status has its body closed and is dropped.
		try {
			String responseString;
			if (response.isSuccessful()) {
				try {
					responseString = response.body().string();
					response.body().close();
					responseString = JQEncrypt.decrypt(responseString);
					refreshTopItemData(responseString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (response.code() == 404) {
				try {
					responseString = response.body().string();
					response.body().close();
					responseString = JQEncrypt.decrypt(responseString);
					JSONObject json = new JSONObject(responseString);
					if (!again && TextUtils.equals(json.getString("code"), "4003")) {
						getSSO();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				response.body().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Does nothing while offline. On success, code "1000" retries the top list with again set, so
	// a second "4003" will not loop; "7002", "1010" or "1011" while online logs out; unparseable
	// JSON becomes an empty status that matches no branch. fail is ignored.
	private void getSSO() {
		if (NetWorkUtil.isNetworkConnected(getActivity())) {
			NetWork.getInstance().sendSSORequest(new GetSsoRequst(), new SsoCallback() {
				@Override
				public void success(final String responseString, Response request, Object... args) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!TextUtils.isEmpty(responseString)) {
								String status;
								try {
									status = (String) new JSONObject(responseString).get("code");
								} catch (JSONException e) {
									e.printStackTrace();
									status = "";
								}
								if (status.equals("1000")) {
									getTopList(true);
								} else if ((status.equals("7002") || TextUtils.equals(status, "1010")
										|| TextUtils.equals(status, "1011"))
										&& NetWorkUtil.isNetworkConnected(getActivity())) {
									ICContext.getInstance().getMessageController().logoutIC_SSO(getActivity());
								}
							}
						}
					});
				}

				@Override
				public void fail() {
				}
			});
		}
	}

	// Keeps the banner and NetSubject observers in step with the current connectivity, and runs on
	// every resume and data change.
	private void checkNetwork() {
		if (NetWorkUtil.isNetworkConnected(getActivity())) {
			NetSubject.getInstance().notifyObservers(true);
			netSetTv.setVisibility(View.GONE);
		} else {
			netSetTv.setVisibility(View.VISIBLE);
			NetSubject.getInstance().notifyObservers(false);
		}
	}

	// Holds the fragment weakly, so the registered receiver does not keep a destroyed fragment in
	// memory.
	public static class UpdateChatListReceiver extends BroadcastReceiver {

		private final WeakReference<MessageFragment> mMessageFragment;

		public UpdateChatListReceiver(MessageFragment mMessageFragment) {
			this.mMessageFragment = new WeakReference<>(mMessageFragment);
		}

		@Override
		public void onReceive(
				Context ctx,
				Intent intent) {
			try {
				String action = intent.getAction();
				// A matching action reloads the list; separately, a "refreshTopItem" extra set to
				// true refetches top items when a URL is configured, whether or not the action
				// matched.
				if (TextUtils.equals(Constants.getUpdateChatlistReceiverAction(ctx), action)) {
					mMessageFragment.get().loadChatListData();
				}
                //更新topItem
                if(intent.getBooleanExtra("refreshTopItem", false)) {
                    if (!TextUtils.isEmpty(InitConfig.getInstance().topDataUrl)) {
                        mMessageFragment.get().getTopList(false);
                    }
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Holds the activity weakly and ignores every message once it has been collected; the fragment
	// reference itself is held strongly.
	private static class MyHandler extends Handler {
		private final WeakReference<Activity> mActivity;
		private final MessageFragment fragment;

		public MyHandler(Activity activity, MessageFragment fragment) {
			mActivity = new WeakReference<>(activity);
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mActivity.get() != null) {


			    if (msg.what == REFRESH_VIEW) {
			        // The new list is passed to the adapter before the empty hint is toggled, so
			        // the hint follows the list the adapter now shows.
			        fragment.messageAdapter.setChatRoomList(fragment.chatRoomList);
			        //没数据的时候显示空提示
			        if(null!=fragment.chatRoomList && fragment.chatRoomList.size() > 0) {
			            fragment.mEmptyTv.setVisibility(View.GONE);
			        }else {        //空布局
			            fragment.mEmptyTv.setVisibility(View.VISIBLE);
			        }
			    }else {
			        IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
			        List<IcolleagueProtocol.MessageRecord> messageRecordList = message.getIndication().getMsg().getMessageRecordList();
			        if (messageRecordList == null || messageRecordList.isEmpty()) {
			            return;
			        }
			        // Only the first record's type decides the action; later records in the same
			        // indication do not change what runs.
			        IcolleagueProtocol.MessageRecord messageRecord = messageRecordList.get(0);

			        // Types not listed here are ignored; types 101 and 103 delete the local room
			        // named in the record before reloading, and most of the others just reload.
			        switch (messageRecord.getType().getNumber()) {
			            case 1:
			                fragment.loadChatListData();
			                break;
			            case 100:
			                fragment.loadChatListData();
			                break;
			            case 101: //删除本地聊天室后刷新列表
			                fragment.deletedDBChatRoom(messageRecord);
			                fragment.loadChatListData();
			                break;
			            case 103: //删除本地聊天室后刷新列表
			                fragment.deletedDBChatRoom(messageRecord);
			                fragment.loadChatListData();
			                break;
			            case 112:
			                fragment.loadChatListData();
			                break;
			            case 200:
			                fragment.loadChatListData();
			                break;
			            case 201:
			                fragment.shakeScreen();
			                break;
			            case 210:
			                fragment.loadChatListData();
			                break;
			            case 211:
			                fragment.loadChatListData();
			                break;
			            case 301:
			                fragment.loadChatListData();
			                break;
			            case 302:
			                fragment.loadChatListData();
			                break;
			            case 310:
			                fragment.loadChatListData();
			                break;
			            case 399: //第三方消息
			                // Reloads only for third-party types "APP_MESSAGE" and
			                // "APP_BADGE_CLEAR_INDICATION"; content that does not parse returns
			                // null and is ignored.
			                ThirdPartyMessageBean thirdPartyMessageBean = ThirdPartyMessageBean.analysisJsonContent(messageRecord.getContent());
			                if (thirdPartyMessageBean != null) {
			                    if (thirdPartyMessageBean.type.equals("APP_MESSAGE") || thirdPartyMessageBean.type.equals("APP_BADGE_CLEAR_INDICATION")) {
			                        fragment.loadChatListData();
			                    }
			                }
			                break;
			        }
			    }
			}
		}
	}
}
