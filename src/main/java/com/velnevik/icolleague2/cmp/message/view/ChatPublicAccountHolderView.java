/*
 * Renders a chat message that carries a list of public-account articles, and handles taps, long
 * presses and collection requests on it. The caller binds a message with setmMessageUiVo and then
 * calls refresh. refresh parses the message content with Gson into article beans and refills the
 * mDatas list behind the adapter. It shows the timestamp only when enough time has passed since
 * the previous message, and installs the click and long-click listeners. A tap builds a web-view
 * intent through the app store controller, a long press opens a quick action bar whose delete item
 * sends a delete protocol message, and collection results arrive through the success and fail
 * callbacks.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.cmp.message.adapter.BusinessNumContentAdapter;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.request.DeleteMessageRequestTool;
import com.velnevik.icolleague2.cmp.message.service.util.TimeUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.MessagePublicAccountBean;
import com.velnevik.icolleague2.message.httpservice.bean.MessagePublicAccountConent;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.IAppStoreController;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.net.AddCollectionRequest;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionItem;
import com.velnevik.icolleague2.view.CustomListView;
import com.velnevik.icolleague2.view.QuickAction;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

public class ChatPublicAccountHolderView implements NetWorkCallback {

	/**
	 * Built once in the constructor around mDatas, so each refresh reuses this adapter and only
	 * asks it to redraw.
	 */
	protected BusinessNumContentAdapter mAdapter;

	/**
	 * Created once and handed to the adapter; later updates clear and refill this same list
	 * instead of assigning a new one.
	 */
	protected List<MessagePublicAccountBean> mDatas;

	private CustomListView mListView;

	protected Context mContext;

	private MessageUiVo mMessageUiVo;

	private TextView date;

	/**
	 * Send time of the message shown above this one, in the same unit as getSendTime, used only to
	 * decide whether the date label is visible.
	 */
	protected long mPreMessageTime;

	// 用于记录公众号Id
	protected String publicNumberId;

	/**
	 * The list view gets its adapter here, so refresh only has to change mDatas and notify, never
	 * set an adapter again.
	 */
	public ChatPublicAccountHolderView(Context context, View convertView) {
		mContext = context;
		date = (TextView) convertView.findViewById(R.id.datetime);
		mListView = (CustomListView) convertView.findViewById(R.id.listView);
		mDatas = new ArrayList<>();
		mAdapter = new BusinessNumContentAdapter(mContext, mDatas);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 绑定公众号数据
	 * @param list
	 */
	public void setPublicAccountData(List<MessagePublicAccountBean> list) {
		// Clearing first means a null or empty list leaves the reused view empty rather than still
		// showing the previous message's articles.
		mDatas.clear();
		if (list != null && list.size() > 0) {
			mDatas.addAll(list);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Must be called before refresh, since refresh does nothing while mMessageUiVo is null.
	 */
	public void setmMessageUiVo(MessageUiVo mMessageUiVo, long mPreMessageTime, String publicNumberId) {
		this.mMessageUiVo = mMessageUiVo;
		this.mPreMessageTime = mPreMessageTime;
		this.publicNumberId = publicNumberId;
	}

	public void refresh() {
		if (mMessageUiVo != null) {
			date.setText(TimeUtil.getChatTime(mMessageUiVo.getSendTime()));
			// Five minutes is 300000 ms: a send time of 1000000 after a previous time of 700000
			// differs by exactly 300000, which is not greater, so the label is hidden; one more
			// millisecond shows it.
			boolean isShowDate = (mMessageUiVo.getSendTime() - mPreMessageTime) > 1000 * 60 * 5 ? true : false;// 时间差超过5分钟才显示时间
			date.setVisibility(isShowDate ? View.VISIBLE : View.GONE);
			try {
				Gson gson = new Gson();
				MessagePublicAccountConent bean = gson.fromJson(mMessageUiVo.getContent(),
						MessagePublicAccountConent.class);
				// The adapter gets the send time before setPublicAccountData triggers
				// notifyDataSetChanged, so the redraw already sees it.
				mAdapter.setSendTime(mMessageUiVo.getSendTime());
				// If fromJson throws, this call is skipped and mDatas keeps whatever articles it
				// held before.
				if (bean != null) {
					setPublicAccountData(bean.data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 点击打开公众号网页
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					IAppStoreController appStoreController = ICContext.getInstance().getAppStoreController();
					try {
						if (appStoreController != null) {
							CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("chatPageActiong"));
							String url = mDatas.get(position).url;
							if(!TextUtils.isEmpty(mDatas.get(position).url)){
								// Only links on the configured IM host get the user and account
								// parameters; for example "h/a?x=1" becomes
								// "h/a?x=1&createBy=U&publicNumberId=P", while "h/a" gets
								// "?createBy=" instead. An empty url skips both this and the
								// scheme prefix.
								if (mDatas.get(position).url.contains(ConfigUtil.getInst().getImHost())) {
									if (mDatas.get(position).url.indexOf("?") > -1) {
										url = url + "&createBy=" + CacheUtil.getInstance().getUserId() + "&publicNumberId=" + publicNumberId;
									} else {
										url = url + "?createBy=" + CacheUtil.getInstance().getUserId() + "&publicNumberId=" + publicNumberId;
									}
								}
								if (!url.startsWith("http")) {
									url = "https://" + url;
								}
							}
							// mContext is cast to Activity here; a non-Activity context throws,
							// and the catch below swallows it so the tap does nothing.
							Intent intent = ICContext.getInstance()
									.getAppStoreController()
									.getEmmWebViewPluginIntent((Activity) mContext, url, mDatas.get(position).title);
							intent.putExtra("OA_APPCODE", mMessageUiVo.getTitle());
							intent.putExtra("OA_APPID", publicNumberId);
							intent.putExtra("OA_FROM", "officeAccount");
							intent.putExtra("OA_IMG_URL", mDatas.get(position).picUrl);
							intent.putExtra("OA_FORCE_SHOW_TITLE", true);
							//用摘要当做描述
							intent.putExtra("OA_CONTENT_DES", mDatas.get(position).summary);
							//自定义右上角更多按钮背景
							intent.putExtra("moreItemMenuBgResId", R.drawable.base_more_operate_selector);
							ParseXmlFile parseXmlFile = new ParseXmlFile();
							// The more-menu items are parsed from XML again on each tap and passed
							// to the web view through the intent.
							ArrayList<MoreMenuItemBean> list = parseXmlFile.getMoreMenuOperateItmeBean(mContext);
							intent.putExtra("moreItemMenus", list);
							mContext.startActivity(intent);
							ICActionLogUtil.getInstance().addActionLogBykey("chatPageActiong","businessNumPageAction");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			//长按弹出操作菜单
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// The long press always passes "expand", so a collection started from this
					// menu stores the message content rather than an attachment id.
					showChildQuickActionBar(view, "expand");
					return true;
				}
			});
		}
	}

	public void showChildQuickActionBar(View v, final String type) {
		final QuickAction quickAction = new QuickAction(mContext, QuickAction.HORIZONTAL);
		final ActionItem deleteItem = new ActionItem("1", mContext.getString(R.string.base_menu_bottom_delete));
		quickAction.addActionItem(deleteItem);
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, String actionId) {
				switch (actionId) {
					//删除
					case "1":
						List<String> deleteIds = new ArrayList<>();
						// The whole chat message is deleted by its id; the long-pressed article
						// position is not used.
						deleteIds.add(mMessageUiVo.getMessageId());
						IcolleagueProtocol.Message deleteMessage = DeleteMessageRequestTool.buildDeleteMessageRequestMessage(mMessageUiVo.getChatId(), deleteIds);
						sendMessageOperate(deleteMessage);
						break;
					//收藏
					case "3":
						collected(type);
						break;

				}
			}
		});
		quickAction.show(v);
	}

	/**
	 * 发送操作信息（删除、置顶、免打扰等）
	 *
	 * @param message
	 */
	private void sendMessageOperate(IcolleagueProtocol.Message message) {
		if (NetWorkUtil.isNetworkConnected(mContext)) {
			DialogUtil.getInstance().showProgressDialog(mContext);
			NetWork.getInstance().sendMessage(message);
		} else {
			Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}
	}

	private void collected(String type) {
		if (NetWorkUtil.isNetworkConnected(mContext)) {
			DialogUtil.getInstance().showProgressDialog(mContext);
			String content = "";
			// "expand" and "text" collect the message content, the media types collect its
			// attachment id, and any other type sends an empty content string.
			switch (type) {
				case "expand":
				case "text":
					content = mMessageUiVo.getContent();
					break;
				case "image":
				case "file":
				case "vedio":
				case "voice":
					content = mMessageUiVo.getAttachId();
					break;
			}
			AddCollectionRequest request = new AddCollectionRequest(type, mContext.getString(R.string.message_label_message), content
					, mMessageUiVo.getSenderId(), mMessageUiVo.getSenderName(), mContext.getPackageName() + ".message", "公众号");
			// This is the utils.net NetWork, not the imported message NetWork; passing this routes
			// the response to success or fail below.
			com.velnevik.icolleague2.utils.net.NetWork.getInstance().sendRequest(request, this);
		} else {
			Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void success(final String responseString, Response response, Object... objects) {
		// UI work is posted with runOnUiThread so the toast and dialog are touched on the main
		// thread whatever thread delivers the callback.
		if (mContext != null) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// A response without a "message" key throws and shows the failure toast;
						// an empty message falls back to the success text. Either way the progress
						// dialog is closed afterwards.
						String message = new JSONObject(responseString).getString("message");
						if (TextUtils.isEmpty(message)) {
							message = mContext.getString(R.string.base_toast_collected_success);
						}
						Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
					}
					DialogUtil.getInstance().cancelProgressDialog();
				}
			});
		}
	}

	@Override
	public void fail(int i, String s, Object... objects) {
		if (mContext != null) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
					DialogUtil.getInstance().cancelProgressDialog();
				}
			});
		}
	}
}
