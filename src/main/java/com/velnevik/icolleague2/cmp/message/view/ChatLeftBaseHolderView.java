/*
 * Renders one incoming chat message row and handles the actions on it. refresh fills in the sender
 * name, the time and the avatar, and makes the avatar open a contact page. showChildQuickActionBar
 * builds a long-press menu whose items depend on the message type, then runs copy, forward, delete
 * or collect. The class is its own NetWorkCallback, so the collect request's answer comes back to
 * success or fail here, which close the progress dialog that collecting opened. setmMessageUiVo
 * must run before refresh or the menu, and the menu and collect paths cast the context to
 * ChatActivity.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.service.bean.CommandType;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.request.DeleteMessageRequestTool;
import com.velnevik.icolleague2.cmp.message.service.util.MediaPlayerUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageUtil;
import com.velnevik.icolleague2.cmp.message.service.util.TimeUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.ClipboardManagerUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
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
 * Holds the views of one left-side row, found once in the constructor, plus the message data set
 * by setmMessageUiVo; one instance can be rebound to another message by calling setmMessageUiVo
 * and refresh again.
 */
public class ChatLeftBaseHolderView implements NetWorkCallback {
	protected RoundedImageView head;
	protected TextView date;
	protected TextView name;
	protected DisplayImageOptions options;
	protected CheckBox selectCb;
	protected LinearLayout contentLayout;
	protected Context mContext;
	protected MessageUiVo mMessageUiVo;
	protected ChatRoomVo mChatRoomVo;
	protected ChatAdapterOperate mChatAdapterOperate;
	/**
	 * Send time of the previous message, in the same millisecond unit as getSendTime; refresh
	 * compares the two to decide whether the date line shows.
	 */
	protected long mPreMessageTime;
	/**
	 * When true, refresh loads the avatar from the chat room creator's public account instead of
	 * the sender and always hides the name.
	 */
	protected boolean isOfficeAccount;

	public void setmChatAdapterOperate(ChatAdapterOperate mChatAdapterOperate) {
		this.mChatAdapterOperate = mChatAdapterOperate;
	}

	/**
	 * convertView must contain icon, datetime, name, cb_select and content_layout views of the
	 * cast types, or the casts here fail. The image options show a placeholder while loading and
	 * cache avatars in memory and on disk.
	 */
	public ChatLeftBaseHolderView(Context context, View convertView) {
		this.mContext = context;
		this.head = (RoundedImageView) convertView.findViewById(R.id.icon);
		this.date = (TextView) convertView.findViewById(R.id.datetime);
		this.name = (TextView) convertView.findViewById(R.id.name);
		this.selectCb = (CheckBox) convertView.findViewById(R.id.cb_select);
		this.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
		this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.list_img_selfish).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	/**
	 * Only stores the values and draws nothing; refresh must follow. showChildQuickActionBar and
	 * collected read mMessageUiVo with no null check, so they need this call first.
	 */
	public void setmMessageUiVo(MessageUiVo mMessageUiVo, ChatRoomVo mChatRoomVo, long mPreMessageTime,
	                            boolean isOfficeAccount) {
		this.mMessageUiVo = mMessageUiVo;
		this.mChatRoomVo = mChatRoomVo;
		this.mPreMessageTime = mPreMessageTime;
		this.isOfficeAccount = isOfficeAccount;

	}

	/**
	 * Does nothing while no message is bound. Otherwise it sets the name, date and avatar in that
	 * order, and the office-account branch runs after the name branch so that it can hide the name
	 * again.
	 */
	public void refresh() {
		if (mMessageUiVo != null) {
			// Private chats hide the name line; every other chat type shows the sender name only
			// when it is non-empty.
			if (ChatType.PRIVATE.equals(mMessageUiVo.getChatType()) || ChatType.PRIVATE.equals
					(mMessageUiVo.getChatType())) {
				//隐藏名称
				name.setVisibility(View.GONE);
			} else {
				//显示名称
				if (!TextUtils.isEmpty(mMessageUiVo.getSenderName())) {
					name.setText(mMessageUiVo.getSenderName()+"");
					name.setVisibility(View.VISIBLE);
				} else {
					name.setVisibility(View.GONE);
				}
			}


			date.setText(TimeUtil.getChatTime(mMessageUiVo.getSendTime()));
			// show the time only when more than five minutes passed since the previous message
			boolean isShowDate = mMessageUiVo.getSendTime() - mPreMessageTime > 300000L;
			// For example, previous 1,000,000 and current 1,200,000 give a gap of 200,000, which
			// is not above 300000, so the date is hidden; a gap of exactly 300000 also hides it.
			date.setVisibility(isShowDate ? View.VISIBLE : View.GONE);

			// Default avatar URL keyed by sender id; it is replaced below when the chat belongs to
			// an official account.
			String url = ConfigUtil.getInst().getDownloadContactHeadUrl(mMessageUiVo.getSenderId());

			if (isOfficeAccount) {
				url = ConfigUtil.getInst().getDownloadPublicNumHeadUrl(mChatRoomVo.getCreaterId());
				name.setVisibility(View.GONE);
			}

			ImageLoader.getInstance().displayImage(url, head, options);

			ChatType chatType = mMessageUiVo.getChatType();
			// Only colleague, discuss and private chats get an avatar click handler; other chat
			// types get none here.
			if (ChatType.COLLEAGUE.equals(chatType) || ChatType.DISCUSS.equals(chatType) || ChatType.PRIVATE.equals
					(chatType)) {
				head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// If no contacts controller is registered the click does nothing. The
						// controller builds the contact page intent from the activity, and the
						// sender id goes in as "userid".
						if (ICContext.getInstance().getMyContactsController() != null) {
							Intent intent = ICContext.getInstance().getMyContactsController().getContactActivity((Activity) mContext);
							String senderId = mMessageUiVo.getSenderId();
							intent.putExtra("userid", senderId);
							mContext.startActivity(intent);
						}
					}
				});
			}


		}
	}


	/**
	 * Shows a voice length and sizes its bubble. Quotes are stripped from timeStr, and the width
	 * is 66 dp plus 2 dp per second, capped at 186 dp, then scaled by screen density. Example at
	 * density 2: 10 seconds gives 86 dp, so 172 px; 60 seconds gives 186, not below the cap, so
	 * 372 px. Text that fails to parse leaves 0 seconds, so the bubble is 66 dp and reads 0".
	 */
	public void setTimeView(String timeStr, TextView timeTv, LinearLayout layout) {
		if (!TextUtils.isEmpty(timeStr)) {
			String s = timeStr.replaceAll("\"", "");
			if (s != null && !"".equals(s)) {
				int time = 0;
				try {
					time = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				int minWidth = 66;
				int maxWidth = 186;
				int secWidth = 2;
				timeTv.setText(time + "\"");
				DisplayMetrics dm = new DisplayMetrics();
				float density = mContext.getResources().getDisplayMetrics().density;
				int curWidth = minWidth + secWidth * time;
				if (curWidth < maxWidth) {
					// Compound assignment truncates the float product back to int pixels.
					curWidth *= density;
				} else {
					curWidth = (int) (maxWidth * density);
				}
				LinearLayout.LayoutParams layoutParas = new LinearLayout.LayoutParams(curWidth, LinearLayout.LayoutParams
						.WRAP_CONTENT);
				layout.setLayoutParams(layoutParas);
			}
		}
	}

	/**
	 * Maps the type name to an index, then fills the menu for that index. Copy is only offered for
	 * text, and collect is only offered for text, audio, image, video, application and expand.
	 */
	public void showChildQuickActionBar(View view, final String type) {
		QuickAction menu = new QuickAction(mContext, QuickAction.HORIZONTAL);
		final String attachId = mMessageUiVo.getAttachId();
		int menuType;
		switch (type) {
			case "text":
				menuType = 0;
				break;
			case "audio":
				menuType = 1;
				break;
			case "image":
				menuType = 2;
				break;
			case "video":
				menuType = 3;
				break;
			case "application":
				menuType = 4;
				break;
			case "expand":
				menuType = 5;
				break;
			case "card":
				menuType = 6;
				break;
			case "xiaoyu":
				menuType = 7;
				break;
			case "location":
				menuType = 8;
				break;
			case "appstore":
				menuType = 9;
				break;
			default:
				menuType = -1;
				break;
		}
		// Audio gets its items without an attachment check. The attachment types and the card,
		// xiaoyu, location and appstore types return without showing any menu when attachId is
		// empty. Unknown types add no items but still reach show.
		switch (menuType) {
			case 0:
				menu.addActionItem(new ActionItem("copy", mContext.getString(R.string.base_menu_bottom_copy)));
				menu.addActionItem(new ActionItem("delete", mContext.getString(R.string.base_menu_bottom_delete)));
				menu.addActionItem(new ActionItem("forward", mContext.getString(R.string.base_menu_bottom_forword)));
				menu.addActionItem(new ActionItem("collect", mContext.getString(R.string.base_menu_bottom_collect)));
				break;
			case 1:
				menu.addActionItem(new ActionItem("delete", mContext.getString(R.string.base_menu_bottom_delete)));
				menu.addActionItem(new ActionItem("forward", mContext.getString(R.string.base_menu_bottom_forword)));
				menu.addActionItem(new ActionItem("collect", mContext.getString(R.string.base_menu_bottom_collect)));
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				if (TextUtils.isEmpty(attachId)) {
					return;
				}
				menu.addActionItem(new ActionItem("delete", mContext.getString(R.string.base_menu_bottom_delete)));
				menu.addActionItem(new ActionItem("forward", mContext.getString(R.string.base_menu_bottom_forword)));
				menu.addActionItem(new ActionItem("collect", mContext.getString(R.string.base_menu_bottom_collect)));
				break;
			case 6:
			case 7:
			case 8:
			case 9:
				if (TextUtils.isEmpty(attachId)) {
					return;
				}
				menu.addActionItem(new ActionItem("delete", mContext.getString(R.string.base_menu_bottom_delete)));
				menu.addActionItem(new ActionItem("forward", mContext.getString(R.string.base_menu_bottom_forword)));

				break;
		}
		menu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, String actionId) {
				// Hides the chat input keyboard before any action; this cast outside the try
				// requires mContext to be a ChatActivity.
				SoftInputUtil.hideSoftInputMode(mContext, ((ChatActivity) mContext).findViewById(R.id.msg_et));
				try {
					switch (actionId) {
						case "copy":

							String text = mMessageUiVo.getContent();

							try {

								// For @-mention messages the stored content is converted by
								// getFormatUserToName before copying; any exception, such as a
								// null command type, keeps the raw content.
								if (CommandType.CHATING_AT.getVlaue() == mMessageUiVo.getCommandType().getVlaue()) {
									text = BaseUtil.getFormatUserToName(text);
								}
							} catch (Exception e) {

							}

							ClipboardManagerUtil.copy(text, mContext);
							break;

						case "forward":

							String content = mMessageUiVo.getContent();


							try {

								if (CommandType.CHATING_AT.getVlaue() == mMessageUiVo.getCommandType().getVlaue()) {
									content = BaseUtil.getFormatUserToName(content);
								}
							} catch (Exception e) {

							}

							// Forward opens the transmit page with the attachment id and the text
							// (converted the same way for @-mentions) and waits for a result under
							// request code 22.
							Intent intent = ICContext.getInstance().getMyContactsController().getTransmitActivity((ChatActivity) mContext);
							intent.putExtra("attachId", attachId);
							intent.putExtra("content", content);
							((ChatActivity) mContext).startActivityForResult(intent, 22);


							break;
						case "delete":
							// Delete sends a protocol request carrying just this one message id
							// for its chat, through sendMessageOperate.
							List<String> l = new ArrayList<>();
							l.add(mMessageUiVo.getMessageId());
							IcolleagueProtocol.Message message = DeleteMessageRequestTool.buildDeleteMessageRequestMessage
									(mMessageUiVo.getChatId(), l);
							sendMessageOperate(message);
							break;
						case "speaker":
							MediaPlayerUtil.setMediaMode(mContext, 0);
							break;
						case "receiver":
							MediaPlayerUtil.setMediaMode(mContext, 3);
							break;

						case "collect":
							collected(type);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		menu.show(view);

	}

	/**
	 * Sends only when a network is connected, and shows the progress dialog first. When offline it
	 * shows a toast and sends nothing.
	 */
	private void sendMessageOperate(IcolleagueProtocol.Message message) {
		if (NetWorkUtil.isNetworkConnected(mContext)) {
			DialogUtil.getInstance().showProgressDialog(mContext);
			NetWork.getInstance().sendMessage(message);
		} else {
			Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Audio first asks for a remark in an edit popup; a non-empty remark is prefixed with the
	 * remark label and ": ", and an empty one passes through unchanged. Every other type collects
	 * at once with an empty remark.
	 */
	private void collected(final String type) {
		if (type.equals("audio")) {
			BaseEditPopuwindow baseEditPopuwindow = new BaseEditPopuwindow(mContext,
					mContext.getResources().getString(
							R.string.base_label_audio_remark),
					mContext.getResources().getString(
							R.string.base_label_collected));
			baseEditPopuwindow.setEditCallback(new BaseEditPopuwindow.EditCallback() {
				@Override
				public void setEditText(String content) {
					if (!TextUtils.isEmpty(content)) {
						content = mContext.getString(R.string.base_label_remark) + ": " + content;
					}
					collected(type, content);
				}
			});
			baseEditPopuwindow.show();
		} else {
			collected(type, "");
		}
	}


	/**
	 * Builds the collection name and content for each type, derives the source label, then sends
	 * the request with this object as the callback. Types outside the switch keep an empty content
	 * and use the raw message text as the name.
	 */
	private void collected(String type, String remark) {
		if (NetWorkUtil.isNetworkConnected(mContext)) {

			DialogUtil.getInstance().showProgressDialog(mContext);
			String appName = mContext.getPackageName();
			String content = "";
			String name = mMessageUiVo.getContent();
			JSONObject json;
			switch (type) {
				case "text":
				case "expand":
					content = mMessageUiVo.getContent();
					name = mMessageUiVo.getContent();
					break;
				case "audio":
					json = new JSONObject();
					try {
						json.put("attachId", mMessageUiVo.getAttachId());
						json.put("voiceTime", mMessageUiVo.getVoiceTime());
						json.put("fileName", mMessageUiVo.getFileName());
						json.put("remark", remark);
						// content is assigned only after every put succeeds, so a failing put
						// leaves it empty, while name still becomes the remark.
						content = json.toString();
					} catch (Exception e) {

					}
					name = remark;
					break;
				case "video":
				case "application":
					json = new JSONObject();
					try {
						json.put("attachId", mMessageUiVo.getAttachId());
						json.put("fileSize", mMessageUiVo.getFileSize());
						json.put("fileName", mMessageUiVo.getFileName());
						content = json.toString();
						name = mMessageUiVo.getFileName();
					} catch (Exception e) {

					}
					break;
				case "image":
					json = new JSONObject();
					try {
						json.put("attachId", mMessageUiVo.getAttachId());
						json.put("type", 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					name = mContext.getString(R.string.base_label_image);
					// Unlike audio and file, image assigns content outside the try, so a failed
					// put still sends whatever JSON was built.
					content = json.toString();
					break;
			}
			// The source is a chat-kind label followed by the ChatActivity title, for group,
			// discuss and official-account chats only; private chats send an empty source.
			String appSource = "";
			if (mMessageUiVo.getChatType() == ChatType.COLLEAGUE) {
				appSource = mContext.getString(R.string.message_label_group) + ((ChatActivity) mContext).getChatTitle();
			}
			if (mMessageUiVo.getChatType() == ChatType.DISCUSS) {
				appSource = mContext.getString(R.string.message_label_more_person_talk) + ((ChatActivity) mContext).getChatTitle();
			}
			if (mMessageUiVo.getChatType() == ChatType.SUBSCRIBE) {
				appSource = mContext.getString(R.string.message_label_official_account) + ((ChatActivity) mContext).getChatTitle();
			}
			// This mime-type pass runs after the type switch and can overwrite its name. Expand
			// text reads the "type" field of the JSON content and takes the name from its "data"
			// part: the title, the content, or the summary taken from an array.
			if (mMessageUiVo.getMimeType() == MimeType.EXPANDTEXT) {
				String contentType = MessageUtil.getStringFromJson(content, "type");
				switch (contentType) {
					case "webShare":
						String wStr = MessageUtil.getStringFromJson(content, "data");
						name = MessageUtil.getStringFromJson(wStr, "title");
						break;
					case "wcShare":
						String wcStr = MessageUtil.getStringFromJson(content, "data");
						name = MessageUtil.getStringFromJson(wcStr, "content");
						break;
					case "news":
						String newStr = MessageUtil.getStringFromJson(content, "data");
						name = MessageUtil.getStringFromJsonArray(newStr, "summary");
						break;
					case "xiaoyu":
						name = mContext.getString(R.string.base_label_meeting);
						break;
				}
			} else if (mMessageUiVo.getMimeType() == MimeType.APPLICATION) {
				name = mMessageUiVo.getFileName();
			} else if (mMessageUiVo.getMimeType() == MimeType.AUDIO) {
				// An empty remark is replaced by the generic audio label, so a collected voice
				// note always has a visible name.
				if (TextUtils.isEmpty(remark)) {
					name = mContext.getString(R.string.base_label_audio);
				} else {
					name = remark;
				}
			}

			// Identifies the source app as the package name plus ".message". The answer arrives
			// through success or fail, and only those close the progress dialog.
			com.velnevik.icolleague2.utils.net.NetWork.getInstance().sendRequest(
					new AddCollectionRequest(type, name, content, mMessageUiVo.getSenderId(), mMessageUiVo.getSenderName(),
							appName + ".message", appSource), this);

		} else {
			Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void success(final String responseString, Response response, Object... tag) {
		if (mContext != null) {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						String message = jsonObject.getString("message");
						if (TextUtils.isEmpty(message)) {
							message = mContext.getString(R.string.base_toast_collected_fail);
						}
						String code = jsonObject.getString("code");
						if (TextUtils.equals(code, "1000")) {
							BaseWarnPopuwindow baseWarnPopuwindow = new BaseWarnPopuwindow(mContext);
							baseWarnPopuwindow.show();
						} else {
							Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// A missing "message" or "code" key or an unparsable body lands here and
						// shows the generic collect-failed toast.
						e.printStackTrace();
						Toast.makeText(mContext, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
					}
					// Runs after the try and catch, so the dialog closes whether parsing succeeded
					// or not.
					DialogUtil.getInstance().cancelProgressDialog();
				}
			});
		}
	}

	@Override
	public void fail(int code, String message, Object... tag) {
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
