/*
 * Binds one outgoing chat message to a reused list-row view and handles the actions on it.
 * setmMessageUiVo stores the message, the chat room and the previous message's time, and refresh
 * then draws the avatar, the timestamp, the sending/failed/sent state and the read counts. A
 * message still sending is given 30 seconds from its send time, after which a what = -1 message
 * carrying the row view goes to the supplied Handler. A long-press menu built by
 * showChildQuickActionBar copies, deletes, forwards, collects or retracts the message. Collection
 * requests come back through this object's own success/fail callbacks.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.MessageStatusDetailActivity;
import com.velnevik.icolleague2.cmp.message.service.bean.CommandType;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageStatus;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.request.DeleteMessageRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.RescindMessageRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MediaPlayerUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageUtil;
import com.velnevik.icolleague2.cmp.message.service.util.TimeUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ClipboardManagerUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.AddCollectionRequest;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionItem;
import com.velnevik.icolleague2.view.BaseEditPopuwindow;
import com.velnevik.icolleague2.view.BaseWarnPopuwindow;
import com.velnevik.icolleague2.view.QuickAction;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 我发出的消息类型基类型
 */
public class ChatRightBaseHolderView implements NetWorkCallback {

	protected static final int UPLOADLISTS = 200;
	protected View rootView;
	/** 事件传递方法 */
	protected ChatAdapterOperate mChatAdapterOperate;

	protected ResendListener mResendListener;

	/**
	 * Receives the what = -1 timeout messages; while it is null, no timeout message is sent.
	 */
	protected Handler mHandler;

	/**
	 * 项目上下文
	 **/
	protected Context mContext;

	protected RoundedImageView head;
	protected ImageView mMessageStateIv;
	protected ImageView mMessageStateIv2;
	protected TextView date;
	protected TextView name;

	protected TextView mMessageStateTv;
	protected TextView mMessageStateTv2;
	/** 多选框 */
	protected CheckBox selectCb;

	protected ProgressBar progressBar;

	protected ImageView errIconIv;

	protected DisplayImageOptions options;

	/** 设置事件传递方法 **/
	public void setmChatAdapterOperate(ChatAdapterOperate mChatAdapterOperate, Handler mHandler) {
		this.mChatAdapterOperate = mChatAdapterOperate;
		this.mHandler = mHandler;
	}

	public void setResendListener(ResendListener listener) {
		this.mResendListener = listener;
	}

	/** 多聊天室VO */
	protected ChatRoomVo mChatRoomVo;
	/** 消息内容 */
	protected MessageUiVo mMessageUiVo;

	/**
	 * Send time of the message above this one, in the same milliseconds as getSendTime; refresh
	 * uses it only for the five-minute date rule.
	 */
	protected long mPreMessageTime;

	protected LinearLayout mMessageStateLayout;
	protected LinearLayout mLeftStateLayout;
	protected LinearLayout mRightStateLayout;

	/** 主消息内容区域 */
	protected LinearLayout contentLayout;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param convertView
	 */
	public ChatRightBaseHolderView(Context context, View convertView) {
		// Views are looked up once here and reused each time the row is rebound through
		// setmMessageUiVo and refresh; ids absent from the inflated layout leave their field null.
		this.mContext = context;
		this.rootView = convertView;
		/** 头像 */
		this.head = (RoundedImageView) convertView.findViewById(R.id.icon);

		/** 消息发送状态 */
		this.mMessageStateIv = (ImageView) convertView.findViewById(R.id.message_status_iv);
		this.mMessageStateIv2 = (ImageView) convertView.findViewById(R.id.message_status_iv2);
		this.date = (TextView) convertView.findViewById(R.id.datetime);
		this.name = (TextView) convertView.findViewById(R.id.name);
		this.mMessageStateTv = (TextView) convertView.findViewById(R.id.message_state);
		this.mMessageStateTv2 = (TextView) convertView.findViewById(R.id.message_state2);
		this.selectCb = (CheckBox) convertView.findViewById(R.id.cb_select);

		this.progressBar = (ProgressBar) convertView.findViewById(R.id.sendtextprogressbar);
		this.errIconIv = (ImageView) convertView.findViewById(R.id.erricon);
		this.mMessageStateLayout = (LinearLayout) convertView.findViewById(R.id.message_status_layout);
		this.mLeftStateLayout = (LinearLayout) convertView.findViewById(R.id.leftLayout);
		this.mRightStateLayout = (LinearLayout) convertView.findViewById(R.id.rightLayout);
		/** 主消息内容区域 */
		this.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
		// The avatar shows a placeholder while loading and is cached in memory and on disk, so
		// rebinding the same row does not fetch it again.
		this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.list_img_selfish)
				.cacheInMemory(true).cacheOnDisk(true).build();

	}

	/**
	 * 设置消息VO
	 * 
	 * @param MessageUiVo
	 * @param lastMessageTime上一条消息的时间
	 */
	public void setmMessageUiVo(MessageUiVo MessageUiVo, ChatRoomVo mChatRoomVo, long lastMessageTime) {
		// Must be called before refresh for each binding, since refresh reads all three values and
		// skips everything but the avatar when the message is null.
		this.mMessageUiVo = MessageUiVo;
		this.mPreMessageTime = lastMessageTime;
		this.mChatRoomVo = mChatRoomVo;
	}

	/** 刷新数据 */
	public void refresh() {
		// The avatar is always loaded from the cached user id, not from the message's sender.
		this.name.setVisibility(View.GONE);
		String url = ConfigUtil.getInst().getDownloadContactHeadUrl(CacheUtil.getInstance().getUserId());
		ImageLoader.getInstance().displayImage(url, this.head, options);
		if (null != this.mMessageUiVo) {
			// 每两条消息的时间相隔5分钟显示时间
			this.date.setText(TimeUtil.getChatTime(this.mMessageUiVo.getSendTime()));
			boolean isShowDate = false;
			// The date shows only when the gap is strictly over 300000 ms: previous message at
			// 10:00:00 and this one at 10:05:01 shows it, while exactly five minutes apart hides
			// it.
			if (this.mMessageUiVo.getSendTime() - mPreMessageTime > 1000 * 60 * 5) {
				isShowDate = true;
			}
			int visible = isShowDate ? View.VISIBLE : View.GONE;
			this.date.setVisibility(visible);
			// SENDING is checked against the clock, SEND_FAIL always shows the error icon, and
			// every other status falls through to the sent branch.
			SendStatus sendStatus = mMessageUiVo.getSendStatus();
			if (SendStatus.SENDING.equals(sendStatus)) {
				long time = (System.currentTimeMillis() - mMessageUiVo.getSendTime());
				// The 30-second limit counts from the message's send time, so a row redrawn after
				// the limit goes straight to the error icon, with no delayed timer.
				if (time >= 1000 * 30) {
					// 未发送成功
					this.mMessageStateLayout.setVisibility(View.GONE);

					this.progressBar.setVisibility(View.GONE);
					this.errIconIv.setVisibility(View.VISIBLE);
					this.errIconIv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mMessageUiVo.setSendStatus(SendStatus.SENDING);
							SoftInputUtil.hideSoftInputMode(mContext, name);
							showResendDialog(mMessageUiVo);

						}
					});
					// The timed-out row is reported at once; the error icon is tagged with the
					// message id so the handler can tell which message the row view belongs to.
					if (null != mHandler) {
						Message message = new Message();
						message.what = -1;
						rootView.findViewById(R.id.erricon).setTag(mMessageUiVo.getMessageId());
						message.obj = rootView;
						mHandler.sendMessage(message);
					}
				} else {
					// 正在发送
					this.progressBar.setVisibility(View.VISIBLE);
					this.errIconIv.setVisibility(View.GONE);
					this.mMessageStateLayout.setVisibility(View.GONE);
					// Schedules the timeout for the time still left: a message sent 12 s ago gets
					// a delayed message after 18000 ms.
					listentTimer(1000 * 30 - time);
				}
			} else if (SendStatus.SEND_FAIL.equals(sendStatus)) {
				// 未发送成功
				this.mMessageStateLayout.setVisibility(View.GONE);
				this.progressBar.setVisibility(View.GONE);
				this.errIconIv.setVisibility(View.VISIBLE);
				this.errIconIv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mMessageUiVo.setSendStatus(SendStatus.SENDING);
						SoftInputUtil.hideSoftInputMode(mContext, name);
						showResendDialog(mMessageUiVo);
					}
				});
			} else {
				// Any status other than SENDING or SEND_FAIL, a null status included, is written
				// back as SEND_SUCCESS before the row is drawn.
				mMessageUiVo.setSendStatus(SendStatus.SEND_SUCCESS);
				// 发送成功
				this.progressBar.setVisibility(View.GONE);
				this.errIconIv.setVisibility(View.GONE);
				this.mMessageStateLayout.setVisibility(View.GONE);
				// The read-state bar appears only when the layout has the state text, the room has
				// a chat type that is not a subscription, and the message status is not IGNORE.
				if (null != mMessageStateTv && null != mChatRoomVo && null != mChatRoomVo.getChatType()
						&& mChatRoomVo.getChatType().getVlaue() != ChatType.SUBSCRIBE.getVlaue()
						&& mMessageUiVo.getMessageStatus() != MessageStatus.IGNORE.getValue()) {
					// 如果发送成功，并且不展示订阅号显示消息的已读，未读
					this.mMessageStateLayout.setVisibility(View.VISIBLE);
					this.mMessageStateIv2.setVisibility(View.GONE);
					this.mMessageStateTv2.setVisibility(View.GONE);
					String leftStr;
					String rightStr = mContext.getString(R.string.message_label_message_state_read) + " ";
					/** 单聊 */
					if (mChatRoomVo.getChatType().getVlaue() == ChatType.PRIVATE.getVlaue()) {
						// In a private chat a positive notice count means the other side has not
						// read it, so only the left label and icon are used.
						if (mMessageUiVo.getNoticeCount() > 0) {
							/** 未读 */
							leftStr = mContext.getString(R.string.message_label_message_state_unread) + " ";
							this.mMessageStateIv.setImageResource(R.drawable.chat_room_icon_unread);
						} else {
							leftStr = mContext.getString(R.string.message_label_message_state_read) + " ";
							/** 已读 */
							this.mMessageStateIv.setImageResource(R.drawable.chat_room_icon_read);
						}
					} else {
						this.mMessageStateIv.setImageResource(R.drawable.chat_room_icon_unread);
						/** 已读人数，未读人数 */
						leftStr = mContext.getString(R.string.message_label_message_state_unread) + " "
								+ mMessageUiVo.getNoticeCount();
						// Read count is total minus unread, floored at zero: total 5 with 2 unread
						// gives 3, while 2 total with 5 unread gives 0.
						int readCount = mMessageUiVo.getTotalCount() - mMessageUiVo.getNoticeCount();
						if (readCount < 0) {
							readCount = 0;
						}
						rightStr = mContext.getString(R.string.message_label_message_state_read) + " " + readCount;
						this.mMessageStateIv2.setVisibility(View.VISIBLE);
						this.mMessageStateTv2.setVisibility(View.VISIBLE);
					}
					SpannableString spannableLeftString = new SpannableString(leftStr);
					SpannableString spannableRightString = new SpannableString(rightStr);
					// Only the first two characters of each label are grayed; the count after the
					// space keeps the view's own color.
					spannableLeftString.setSpan(
							new ForegroundColorSpan(mContext.getResources().getColor(R.color.dialog_gray)), 0, 2,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannableRightString.setSpan(
							new ForegroundColorSpan(mContext.getResources().getColor(R.color.dialog_gray)), 0, 2,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					this.mMessageStateTv.setText(spannableLeftString);
					this.mMessageStateTv2.setText(spannableRightString);

				}
			}
			// Both state areas open the status detail screen for this message id, one with type
			// "read" and one with type "unread"; they are bound even when the bar is hidden.
			this.mRightStateLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 添加用户行为
					ICActionLogUtil.getInstance().addActionLogBykey("chatPageActiong", "messageReadStateAction");

					Intent intent = new Intent(mContext, MessageStatusDetailActivity.class);
					intent.putExtra("msgId", mMessageUiVo.getMessageId());
					intent.putExtra("type", "read");
					mContext.startActivity(intent);
				}
			});
			this.mLeftStateLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 添加用户行为
					ICActionLogUtil.getInstance().addActionLogBykey("chatPageActiong", "messageReadStateAction");
					Intent intent = new Intent(mContext, MessageStatusDetailActivity.class);
					intent.putExtra("msgId", mMessageUiVo.getMessageId());
					intent.putExtra("type", "unread");
					mContext.startActivity(intent);
				}
			});
			/** 点击头像打开联系人详情 */
			ChatType chatType = mMessageUiVo.getChatType();
			// Avatar taps open the contact screen only for colleague, discussion and private
			// chats, and only when a contacts controller is registered; the context is cast to
			// Activity for it.
			if (ChatType.COLLEAGUE.equals(chatType) || ChatType.DISCUSS.equals(chatType)
					|| ChatType.PRIVATE.equals(chatType)) {
				// 单聊,群聊，多人聊天
				this.head.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ICContext.getInstance().getMyContactsController() != null) {
							Intent intent = ICContext.getInstance().getMyContactsController()
									.getContactActivity((Activity) mContext);
							String userId = mMessageUiVo.getSenderId();
							intent.putExtra("userid", userId);
							mContext.startActivity(intent);
						}
					}
				});
			}
		}

	}

	/**
	 * 重发消息
	 */
	private void showResendDialog(final MessageUiVo messageChatVo) {

		// Bottom sheet offering resend or cancel; touching outside it closes it.
		final Dialog dlg = new Dialog(this.mContext, R.style.MMTheme_DataSheet);

		LinearLayout layout = (LinearLayout) LayoutInflater.from(this.mContext)
				.inflate(R.layout.chat_message_resend_dialog, null);
		// A minimum width far beyond any screen makes the sheet take the full width the dialog
		// window allows.
		layout.setMinimumWidth(10000);
		Button cancelBtn = (Button) layout.findViewById(R.id.dialog_btn_cancel);
		Button resendBtn = (Button) layout.findViewById(R.id.dialog_btn_resend);
		resendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// With no resend listener the tap only closes the sheet; otherwise both the bound
				// message and the passed one are set to SENDING before the listener runs, and the
				// row is redrawn.
				if (null != mResendListener) {
					mMessageUiVo.setSendStatus(SendStatus.SENDING);
					messageChatVo.setSendStatus(SendStatus.SENDING);
					mResendListener.onResend(messageChatVo);
					refresh();
				}
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// Window attributes are applied before the content is set and the dialog shown.
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);

		dlg.show();
	}

	/** 监控handler开始计时 */
	private void listentTimer(long time) {
		// Same what = -1 message as the immediate timeout, but delayed; each refresh in the
		// sending state schedules a new one and none are removed here.
		if (null != mHandler) {
			Message message = new Message();
			message.what = -1;
			rootView.findViewById(R.id.erricon).setTag(mMessageUiVo.getMessageId());
			message.obj = rootView;
			mHandler.sendMessageDelayed(message, time);
		}

	}

	/**
	 * 根据语音时长设置内容宽度
	 * 
	 * @param timeStr
	 *            语音时长字符串
	 * @param timeTv
	 *            语音时长TextView
	 * @param layout
	 *            内容layout
	 */
	public void setTimeView(String timeStr, TextView timeTv, LinearLayout layout) {
		/* 宽度(dp) = 66 + 2 × 时长(秒)，最大186 */
		if (!TextUtils.isEmpty(timeStr)) {

			// Quotes are stripped before parsing, so "12\"" becomes 12 and the text is rewritten
			// as 12".
			timeStr = timeStr.replaceAll("\"", "");
			int imageWidth = 66;
			int imageLenth = 186;
			int secWidth = 2;
			if (timeStr != null && !"".equals(timeStr)) {
				int time = 0;
				try {
					// If parsing fails, time stays 0, the width falls back to the 66 dp base, and
					// the time text is left unchanged.
					time = Integer.parseInt(timeStr);
					timeTv.setText(time + "\"");
				} catch (java.lang.NumberFormatException e) {

				}
				DisplayMetrics dm = new DisplayMetrics();
				float scale = mContext.getResources().getDisplayMetrics().density;
				// Width in dp is 66 + 2 × seconds, capped at 186 and then scaled by density: 12 s
				// gives 90 dp, which is 180 px at density 2.0, and 80 s gives 226 dp, so it uses
				// 186 dp.
				int factWidth = imageWidth + secWidth * time;
				if (factWidth < imageLenth) {
					imageLenth = (int) (factWidth * scale);
				} else {
					imageLenth = (int) (imageLenth * scale);
				}
				LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(imageLenth, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(ps);
			}

		}
	}

	public void showChildQuickActionBar(View view, String type) {
		QuickAction quickAction = new QuickAction(mContext, QuickAction.HORIZONTAL);

		// The menu reads the message again from the database by id; if no row is found, no menu
		// appears. The send-status checks below still use the bound in-memory message.
		MessageUiVo messageChatVo = MessageDBUtil.getInstance().queryMessageUiById(mMessageUiVo.getMessageId());
		if (messageChatVo != null) {
			final String attachId = messageChatVo.getAttachId();
			int messageType;
			// Maps the type string to a menu group; unknown strings get -1.
			switch (type) {
			case "text":
				messageType = 0;
				break;
			case "audio":
				messageType = 1;
				break;
			case "image":
				messageType = 2;
				break;
			case "video":
				messageType = 3;
				break;
			case "application":
				messageType = 4;
				break;
			case "expand":
				messageType = 5;
				break;
			case "card":
				messageType = 6;
				break;
			case "xiaoyu":
				messageType = 7;
				break;
			case "appstore":
				messageType = 8;
				break;
			case "location":
				messageType = 9;
				break;
			default:
				messageType = -1;
				break;
			}
			switch (messageType) {
			case 0:
				quickAction.addActionItem(new ActionItem("copy", mContext.getString(R.string.base_menu_bottom_copy)));
				quickAction.addActionItem(new ActionItem("delete", mContext.getString(R.string.base_menu_bottom_delete)));
				// Text always offers copy and delete; forward, collect and retract are added only
				// once the message is sent.
				if (mMessageUiVo.getSendStatus() == SendStatus.SEND_SUCCESS) {
					quickAction.addActionItem(new ActionItem("forward", mContext
							.getString(R.string.base_menu_bottom_forword)));
					quickAction.addActionItem(new ActionItem("collect", mContext
							.getString(R.string.base_menu_bottom_collect)));
					quickAction.addActionItem(new ActionItem("retract", mContext
							.getString(R.string.base_menu_bottom_rescind)));
				}
				break;
			case 1:
				// Attachment types need an attach id; without one the method returns and no menu
				// is shown.
				if (!TextUtils.isEmpty(attachId)) {
					quickAction.addActionItem(new ActionItem("delete", mContext
							.getString(R.string.base_menu_bottom_delete)));
					if (mMessageUiVo.getSendStatus() == SendStatus.SEND_SUCCESS) {
						quickAction.addActionItem(new ActionItem("forward", mContext
								.getString(R.string.base_menu_bottom_forword)));
						quickAction.addActionItem(new ActionItem("collect", mContext
								.getString(R.string.base_menu_bottom_collect)));
						quickAction.addActionItem(new ActionItem("retract", mContext
								.getString(R.string.base_menu_bottom_rescind)));
					}
				} else {
					return;
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				if (!TextUtils.isEmpty(attachId)) {
					quickAction.addActionItem(new ActionItem("delete", mContext
							.getString(R.string.base_menu_bottom_delete)));
					if (mMessageUiVo.getSendStatus() == SendStatus.SEND_SUCCESS) {
						quickAction.addActionItem(new ActionItem("forward", mContext
								.getString(R.string.base_menu_bottom_forword)));
						quickAction.addActionItem(new ActionItem("collect", mContext
								.getString(R.string.base_menu_bottom_collect)));
						quickAction.addActionItem(new ActionItem("retract", mContext
								.getString(R.string.base_menu_bottom_rescind)));
					}
				} else {
					return;
				}
				break;
			case 6:
			case 7:
			case 8:
			case 9:
				// Card-like types never offer collect and never copy, and without an attach id
				// show no menu.
				if (!TextUtils.isEmpty(attachId)) {
					quickAction.addActionItem(new ActionItem("delete", mContext
							.getString(R.string.base_menu_bottom_delete)));
					if (mMessageUiVo.getSendStatus() == SendStatus.SEND_SUCCESS) {
						quickAction.addActionItem(new ActionItem("forward", mContext
								.getString(R.string.base_menu_bottom_forword)));
						quickAction.addActionItem(new ActionItem("retract", mContext
								.getString(R.string.base_menu_bottom_rescind)));
					}
					break;
				} else {
					return;
				}

			// An unrecognised type adds no items but still reaches show with the listener
			// attached.
			default:
				break;
			}
			quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				@Override
				public void onItemClick(QuickAction source, int pos, String actionId) {
					// 收起键盘
					SoftInputUtil.hideSoftInputMode(mContext, ((ChatActivity) mContext).findViewById(R.id.msg_et));
					try {
						switch (actionId) {
						case "copy":
							String content = mMessageUiVo.getContent();
							try {
								// 如果是@消息，格式化其中的用户
								if (CommandType.CHATING_AT.getVlaue() == mMessageUiVo.getCommandType().getVlaue()) {
									content = BaseUtil.getFormatUserToName(content);
								}
							} catch (Exception e) {

							}
							ClipboardManagerUtil.copy(content, mContext);
							break;
						// A sent message is deleted through a server request; an unsent one is
						// removed from the database at once and its upload, if any, is flagged as
						// cancelled.
						case "delete":
							// 发送成功的通知服务器端删除，否则直接在本地删除
							if (mMessageUiVo.getSendStatus() == SendStatus.SEND_SUCCESS) {
								// 删除消息
								List<String> messageIds = new ArrayList<String>();
								messageIds.add(mMessageUiVo.getMessageId());
								IcolleagueProtocol.Message m = DeleteMessageRequestTool
										.buildDeleteMessageRequestMessage(mMessageUiVo.getChatId(), messageIds);
								sendMessageOperate(m);
							} else {
								if(mMessageUiVo.uploadTask != null){
									mMessageUiVo.uploadTask.setIsUploadCancel(true);
								}
								ArrayList<String> msgIds = new ArrayList<>();
								msgIds.add(mMessageUiVo.getMessageId());
								MessageDBUtil.getInstance().deleteMessages(msgIds);
								// The local clear broadcast carries the deleted ids under
								// "msgIds", then the main message list is refreshed when a message
								// controller exists.
								Intent intent = new Intent();
								intent.setAction(Constants.getClearMessageAction(
										ICContext.getInstance().getAndroidContext()));
								intent.putStringArrayListExtra("msgIds", msgIds);
								LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext())
										.sendBroadcast(intent);
								// 刷新主界面
								if (ICContext.getInstance().getMessageController() != null) {
									ICContext.getInstance().getMessageController().refreshMessageList();
								}
							}
							break;
						case "speaker":
							MediaPlayerUtil.setMediaMode(mContext, 0);
							break;
						case "receiver":
							MediaPlayerUtil.setMediaMode(mContext, 3);
							break;
						case "forward":
							String content1 = mMessageUiVo.getContent();
							try {
								if (CommandType.CHATING_AT.getVlaue() == mMessageUiVo.getCommandType().getVlaue()) {
									// 格式化@消息中的用户
									content1 = BaseUtil.getFormatUserToName(content1);
								}
							} catch (Exception e) {

							}
							// Forwarding passes the attach id and the formatted content to the
							// transmit screen, started for a result with request code 22.
							Intent intent = ICContext.getInstance().getMyContactsController()
									.getTransmitActivity((ChatActivity) mContext);
							intent.putExtra("attachId", attachId);
							intent.putExtra("content", content1);
							((ChatActivity) mContext).startActivityForResult(intent, 22);
							break;
						case "collect":
							// Collection uses the database copy loaded when the menu opened, not
							// the bound message.
							collected(messageChatVo, type);
							break;
						case "retract":
							// 撤回消息
							IcolleagueProtocol.Message rescindMessage = RescindMessageRequestTool
									.buildRescindMessageRequestMessage(mMessageUiVo.getChatId(),
											mMessageUiVo.getMessageId());
							sendMessageOperate(rescindMessage);
							break;
						default:
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			quickAction.show(view);
		}

	}

	/** 撤回消息和删除消息 */
	private void sendMessageOperate(IcolleagueProtocol.Message m) {
		// When connected, a progress dialog is shown and the request is sent; offline, only a
		// toast appears and nothing is sent.
		if (NetWorkUtil.isNetworkConnected(mContext)) {
			DialogUtil.getInstance().showProgressDialog(mContext);
			NetWork.getInstance().sendMessage(m);
		} else {
			Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}
	}

	private void collected(final MessageUiVo messageUiVo, final String type) {
		// Only audio asks for a remark first; every other type is collected at once with an empty
		// remark.
		if (type.equals("audio")) {
			final BaseEditPopuwindow baseEditPopuwindow = new BaseEditPopuwindow(mContext,
					mContext.getResources().getString(R.string.base_label_audio_remark), mContext.getResources()
							.getString(R.string.base_label_collected));
			baseEditPopuwindow.setEditCallback(new BaseEditPopuwindow.EditCallback() {

				@Override
				public void setEditText(String posString) {
					String remark = "";
					// A non-empty remark becomes the remark label, ": " and the text; an empty one
					// is passed on unchanged.
					if (!TextUtils.isEmpty(posString)) {
						remark = mContext.getString(R.string.base_label_remark) + ": " + posString;
					} else {
						remark = posString;
					}
					collected(messageUiVo, type, remark);
				}
			});
			baseEditPopuwindow.show();
		} else {
			collected(messageUiVo, type, "");
		}
	}

	private void collected(MessageUiVo mMessageUiVo, String type, String remark) {
		/** 收藏 */
		if (NetWorkUtil.isNetworkConnected(mContext)) {
			DialogUtil.getInstance().showProgressDialog(mContext);
			// Title defaults to the message content and content to an empty string; types not
			// matched below keep those defaults.
			String title = mMessageUiVo.getContent();
			String content = "";
			String source = "";
			JSONObject js = new JSONObject();
			switch (type) {
			case "text":
				title = mMessageUiVo.getContent();
				content = mMessageUiVo.getContent();
				break;
			case "image":
				// Images are stored as JSON holding the attach id and type 0, titled with the
				// image label.
				try {
					js.put("attachId", mMessageUiVo.getAttachId());
					js.put("type", 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				title = mContext.getString(R.string.base_label_image);
				content = js.toString();
				break;
			case "expand":
				title = mMessageUiVo.getContent();
				content = mMessageUiVo.getContent();
				break;
			case "video":
				// Video and application share the same JSON of attach id, size and file name,
				// titled with the file name; a JSON failure leaves content empty.
				try {
					js.put("attachId", mMessageUiVo.getAttachId());
					js.put("fileSize", mMessageUiVo.getFileSize());
					js.put("fileName", mMessageUiVo.getFileName());
					content = js.toString();
					title = mMessageUiVo.getFileName();
				} catch (Exception e) {

				}
				break;
			case "application":
				try {
					js.put("attachId", mMessageUiVo.getAttachId());
					js.put("fileSize", mMessageUiVo.getFileSize());
					js.put("fileName", mMessageUiVo.getFileName());
					content = js.toString();
					title = mMessageUiVo.getFileName();
				} catch (Exception e) {

				}
				break;
			case "audio":
				// Audio JSON also holds the voice time and the remark, and the remark becomes the
				// title.
				try {
					js.put("attachId", mMessageUiVo.getAttachId());
					js.put("voiceTime", mMessageUiVo.getVoiceTime());
					js.put("fileName", mMessageUiVo.getFileName());
					js.put("remark", remark);
					content = js.toString();
				} catch (Exception e) {

				}
				title = remark;
				break;

			default:
				break;
			}
			// 如果是企业圈子
			if (mMessageUiVo.getChatType() == ChatType.COLLEAGUE) {
				// Source is the chat-kind label plus the current chat title for colleague,
				// discussion and subscription chats; private chats send an empty source.
				source = mContext.getString(R.string.message_label_group) + ((ChatActivity) mContext).getChatTitle();
			}
			// 如果是多人聊天
			if (mMessageUiVo.getChatType() == ChatType.DISCUSS) {
				source = mContext.getString(R.string.message_label_more_person_talk)
						+ ((ChatActivity) mContext).getChatTitle();
			}
			// 如果是订阅号
			if (mMessageUiVo.getChatType() == ChatType.SUBSCRIBE) {
				source = mContext.getString(R.string.message_label_official_account)
						+ ((ChatActivity) mContext).getChatTitle();
			}
			// 如果是图文消息,截取图文消息summary
			if (mMessageUiVo.getMimeType() == MimeType.EXPANDTEXT) {
				// For expanded text the content's "type" field picks the title: "news" takes the
				// summary from the "data" array, "wcShare" and "webShare" read "content" and
				// "title" from the "data" object, and "xiaoyu" uses the meeting label.
				String neeToJson = MessageUtil.getStringFromJson(content, "type");
				switch (neeToJson) {
				// 图文消息
				case "news":
					neeToJson = MessageUtil.getStringFromJson(content, "data");
					title = MessageUtil.getStringFromJsonArray(neeToJson, "summary");
					break;
				// 小鱼会议
				case "xiaoyu":
					title = mContext.getString(R.string.base_label_meeting);
					break;
				// wcShare分享,截取content
				case "wcShare":
					neeToJson = MessageUtil.getStringFromJson(content, "data");
					title = MessageUtil.getStringFromJson(neeToJson, "content");
					break;
				// web分享
				case "webShare":
					neeToJson = MessageUtil.getStringFromJson(content, "data");
					title = MessageUtil.getStringFromJson(neeToJson, "title");
					break;
				default:
					break;
				}
			} else if (mMessageUiVo.getMimeType() == MimeType.APPLICATION) {
				title = mMessageUiVo.getFileName();
			} else if (mMessageUiVo.getMimeType() == MimeType.AUDIO) {
				if (TextUtils.isEmpty(remark)) {
					title = mContext.getString(R.string.base_label_audio);
				} else {
					title = remark;
				}
			}
			// The package name with ".message" appended goes in as one of the request's values;
			// this object is passed as the callback, so success and fail below handle collection
			// results only.
			com.velnevik.icolleague2.utils.net.NetWork.getInstance().sendRequest(
					new AddCollectionRequest(type, title, content, mMessageUiVo.getSenderId(), mMessageUiVo
							.getSenderName(), mContext.getPackageName() + ".message", source), this);
		} else {
			Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void success(final String response, Response headerLine, Object... args) {
		// Network callbacks are moved onto the UI thread; nothing happens if the context is null.
		if (mContext != null) {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String message = jsonObject.getString("message");
						if (TextUtils.isEmpty(message)) {
							message = mContext.getString(R.string.base_toast_collected_fail);
						}
						// Code "1000" shows the success popup; any other code toasts the server
						// message, or the generic failure text when that message is empty.
						if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
							BaseWarnPopuwindow baseWarnPopuwindow = new BaseWarnPopuwindow(mContext);
							baseWarnPopuwindow.show();
						} else {
							Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
					}
					// The progress dialog is cancelled after both outcomes and after a parse
					// error.
					DialogUtil.getInstance().cancelProgressDialog();
				}
			});
		}
	}

	@Override
	public void fail(int errorCode, final String message, Object... args) {
		if (mContext != null) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Any transport failure ignores the error code and message, shows the generic
					// failure toast and closes the progress dialog.
					Toast.makeText(mContext, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
					DialogUtil.getInstance().cancelProgressDialog();
				}
			});
		}
	}
}
