/*
 * Binds each ChatRoomUiVo to a row of the conversation list, choosing the avatar, the second line
 * and the badge by chat type. getView fills the plain fields and hands the avatar to setHeadImage
 * and the text to setMsgContent, which uses getExpandSummary for expand messages. The room list
 * and the top map can be replaced at any time; both setters turn null into an empty collection and
 * redraw. TOP rows skip the message text and the badge and show a top-map value instead.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.emotion.EmotionType;
import com.velnevik.icolleague2.emotion.EmotionUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the conversation list (the "Messages" tab): avatar, title, time, the last message (or
 * the draft, marked as such, or an @-mention mark) and the unread count. Rooms set on top have a
 * shaded background; a room that does not disturb shows a dot instead of its count. The fixed TOP
 * rows show the value the top list sent for them.
 */
public class MessageAdapter extends BaseAdapter {

	private Activity context;
	private List<ChatRoomUiVo> chatRoomList;
	private SwipeMenuListView listView;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private Map<String, String> topMap = new HashMap<String, String>();
	/**
	 * The red used for the draft and mention labels.
	 */
	private int spannableStringColor;

	public MessageAdapter(Activity context, List<ChatRoomUiVo> chatRoomList, SwipeMenuListView listView) {
		this.context = context;
		this.listView = listView;
		this.inflater = LayoutInflater.from(context);
		this.spannableStringColor = context.getResources().getColor(R.color.lock_red);
		int defaultHeadImg = R.drawable.base_default_header_img;
		options = new DisplayImageOptions.Builder().showImageOnLoading(defaultHeadImg)
				.showImageForEmptyUri(defaultHeadImg).showImageOnFail(defaultHeadImg).cacheInMemory(true)
				.cacheOnDisk(true).build();
		setChatRoomList(chatRoomList);
	}

	/** The values of the top list, by name; the TOP rows show them. */
	public void setTopMap(Map<String, String> topMap) {
		// Null becomes an empty map so getView can look up without checks.
		this.topMap = topMap == null ? new HashMap<String, String>() : topMap;
		notifyDataSetChanged();
	}

	public void setChatRoomList(List<ChatRoomUiVo> chatRoomList) {
		// Null becomes an empty list, so getCount returns 0.
		this.chatRoomList = chatRoomList == null ? new ArrayList<ChatRoomUiVo>() : chatRoomList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return chatRoomList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatRoomList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent; the holder caches the row's views for recycling.
			convertView = inflater.inflate(R.layout.message_chat_room_list_item, null);
			holder = new ViewHolder();
			holder.headPicIv = (RoundedImageView) convertView.findViewById(R.id.head_img);
			holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
			holder.unreadTv = (TextView) convertView.findViewById(R.id.unread_tv);
			holder.redDotIv = (ImageView) convertView.findViewById(R.id.red_dot_iv);
			holder.unDisturbIv = (ImageView) convertView.findViewById(R.id.undisturb_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChatRoomUiVo room = chatRoomList.get(position);
		ChatType chatType = room.getChatType();

		holder.titleTv.setText(room.getTitle() == null ? "" : room.getTitle());
		// The send time is used when positive, otherwise the last action time; when both are 0 or
		// less the time is blank.
		long time = room.getSendTime() > 0 ? room.getSendTime() : room.getLastAction();
		holder.timeTv.setText(time > 0 ? DateUtil.getChatTime(time) : "");
		// Every bind sets the color, so a recycled row does not keep the shade of a top room.
		convertView.setBackgroundColor(room.isTop() == 1 ? 0xfff2f2f2 : 0xffffffff);

		setHeadImage(room, holder.headPicIv);

		holder.unDisturbIv.setVisibility(room.isUnDisturb() ? View.VISIBLE : View.GONE);
		int count = room.getNoticeCount();
		// The dot and the badge are decided separately, and the dot shows only when no badge is
		// set, so a number wins over a dot.
		boolean dot = false;
		String badge = null;
		if (ChatType.TOP.equals(chatType)) {
			// The map is looked up by the room's content first, then by its title; with neither
			// key the line is empty.
			String value = topMap.get(room.getContent());
			if (value == null) {
				value = topMap.get(room.getTitle());
			}
			holder.contentTv.setText(value == null ? "" : value);
		} else {
			setMsgContent(room, holder.contentTv);
			// App rows can show a dot from the cached flag even with zero unread.
			if (ChatType.APP.equals(chatType) && CacheUtil.getInstance().getAppMsgChatRoomRedDot()) {
				dot = true;
			}
			if (count > 0) {
				// Rooms that do not disturb and rooms with red dot type "1" show a dot instead of
				// the number.
				if (room.isUnDisturb() || "1".equals(room.getRedDotType())) {
					dot = true;
				} else {
					// Counts above 99 are capped, e.g. 150 shows "99+" while 42 shows "42".
					badge = count > 99 ? "99+" : String.valueOf(count);
				}
			}
		}
		// Both views are set on every bind because rows are recycled.
		holder.unreadTv.setText(badge == null ? "" : badge);
		holder.unreadTv.setVisibility(badge == null ? View.GONE : View.VISIBLE);
		holder.redDotIv.setVisibility(dot && badge == null ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private void setHeadImage(ChatRoomUiVo room, RoundedImageView headPicIv) {
		ChatType chatType = room.getChatType();
		// Private chats and subscriptions load a picture by the room's creator id, group and
		// discuss chats by the chat id; the remaining listed types use bundled drawables.
		if (ChatType.PRIVATE.equals(chatType)) {
			ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadContactHeadUrl(room.getCreaterId()),
					headPicIv, options);
		} else if (ChatType.COLLEAGUE.equals(chatType) || ChatType.DISCUSS.equals(chatType)) {
			ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadChatHeadUrl(room.getChatId()),
					headPicIv, options);
		} else if (ChatType.SUBSCRIBE.equals(chatType)) {
			ImageLoader.getInstance().displayImage(
					ConfigUtil.getInst().getDownloadPublicNumHeadUrl(room.getCreaterId()), headPicIv, options);
		} else if (ChatType.SYS.equals(chatType)) {
			headPicIv.setImageResource(R.drawable.list_img_sysmsg);
		} else if (ChatType.APP.equals(chatType)) {
			headPicIv.setImageResource(R.drawable.ic_app_msg);
		} else if (ChatType.WC.equals(chatType)) {
			headPicIv.setImageResource(R.drawable.ic_wc_msg);
		} else if (ChatType.THIRT_BIZ.equals(chatType)) {
			headPicIv.setImageResource(R.drawable.ic_business_msg);
		} else {
			// TOP and other fixed rows name a drawable of this package as their head picture.
			Resources resources = context.getResources();
			int id = 0;
			if (!TextUtils.isEmpty(room.getHeadPicPath())) {
				// Looks up a drawable by its name in this package; an unknown name yields 0, which
				// falls back to the default head.
				id = resources.getIdentifier(context.getPackageName() + ":drawable/" + room.getHeadPicPath(), null, null);
			}
			headPicIv.setImageResource(id > 0 ? id : R.drawable.base_default_header_img);
		}
	}

	/**
	 * The second line of a row: the draft ("[草稿]" in red) when there is one and nobody @-mentioned
	 * the user; else the last message, media as a bracketed label, prefixed with its sender in
	 * group chats and with "[有人@我]" in red when the user was mentioned.
	 */
	private void setMsgContent(ChatRoomUiVo room, TextView contentTv) {
		String draft = room.getDraftContent();
		// A mention only counts while the room still has unread messages; once the count is 0 the
		// mark is gone.
		boolean atMe = !TextUtils.isEmpty(room.getChatAtMessageId()) && room.getNoticeCount() > 0;
		// The draft shows only when there is no pending mention, which takes priority over it.
		if (!TextUtils.isEmpty(draft) && !atMe) {
			String label = "[" + context.getString(R.string.base_label_draft) + "]";
			SpannableString ss = EmotionUtil.getInstance().convertStringToSpannableString(context,
					label + BaseUtil.getFormatUserToName(draft), EmotionType.CHAT_LIST);
			// Only the label is colored; the draft text keeps the normal color.
			ss.setSpan(new ForegroundColorSpan(spannableStringColor), 0, label.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentTv.setText(ss);
			return;
		}
		// Null content is treated as empty so the checks and the sender prefix below work.
		String content = BaseUtil.getFormatUserToName(room.getContent());
		content = content == null ? "" : content;
		String text;
		MimeType mimeType = room.getMimeType();
		if (mimeType == MimeType.AUDIO) {
			text = "[" + context.getString(R.string.base_label_audio) + "]";
		} else if (mimeType == MimeType.IMAGE) {
			text = "[" + context.getString(R.string.base_label_image) + "]";
		} else if (mimeType == MimeType.APPLICATION) {
			text = "[" + context.getString(R.string.base_label_file) + "]";
		} else if (mimeType == MimeType.VIDEO) {
			text = "[" + context.getString(R.string.base_label_vedio) + "]";
		} else if (mimeType == MimeType.LOCATION) {
			text = "[" + context.getString(R.string.base_label_location) + "]";
		} else if (mimeType == MimeType.EXPANDTEXT) {
			text = getExpandSummary(content);
		} else {
			text = content;
		}
		// The sender prefix is added outside private chats when the text is not empty and does not
		// already contain the sender's name, e.g. sender "A" and text "hello" give "A:hello".
		if (!TextUtils.isEmpty(room.getSenderName()) && room.getChatType() != ChatType.PRIVATE
				&& !TextUtils.isEmpty(text) && !text.contains(room.getSenderName())) {
			text = room.getSenderName() + ":" + text;
		}
		int highlight = 0;
		// The mention label goes in front of the sender prefix and is the only colored part;
		// highlight holds its length.
		if (atMe) {
			String label = "[" + context.getString(R.string.base_label_at) + "]";
			text = label + text;
			highlight = label.length();
		}
		// Emotion codes are converted for the list size before the color span is set on the first
		// highlight characters.
		SpannableString ss = EmotionUtil.getInstance().convertStringToSpannableString(context, text,
				EmotionType.CHAT_LIST);
		if (highlight > 0) {
			ss.setSpan(new ForegroundColorSpan(spannableStringColor), 0, highlight, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		contentTv.setText(ss);
	}

	/** The list line of an expand message (news, meeting, card, shares, templates, app). */
	private String getExpandSummary(String content) {
		// Reads the type and the nested data object from the JSON content; an unlisted type shows
		// the raw content.
		String data = GroupAdapter.getStringFromJson(content, "data");
		switch (GroupAdapter.getStringFromJson(content, "type")) {
			case "news":
				return "[" + context.getString(R.string.base_label_official_account) + "]";
			case "xiaoyu":
				return "[" + context.getString(R.string.base_label_meeting) + "]";
			case "card":
				return context.getString(R.string.base_label_share_card);
			case "wcShare":
			case "webShare":
				// Both share types show the share label followed by the shared title.
				return "[" + context.getString(R.string.base_label_share) + "]" + GroupAdapter.getStringFromJson(data, "title");
			case "template_text":
				return "[" + GroupAdapter.getStringFromJson(data, "title") + "]";
			case "appstore":
				// App store messages show their leftDes value in brackets, then the title.
				return "[" + GroupAdapter.getStringFromJson(data, "leftDes") + "]" + GroupAdapter.getStringFromJson(data, "title");
			default:
				return content;
		}
	}

	static class ViewHolder {
		RoundedImageView headPicIv;
		TextView titleTv, timeTv, contentTv, unreadTv;
		ImageView redDotIv, unDisturbIv;
	}
}
