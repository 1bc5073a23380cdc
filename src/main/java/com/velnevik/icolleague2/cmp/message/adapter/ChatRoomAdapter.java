/*
 * Renders chat rooms as list rows with a title and a round head image chosen by chat type. getView
 * recycles rows through a tagged ViewHolder and sets the title. setHeadPic then picks a URL and a
 * fallback drawable for the room's type and hands both to the shared ImageLoader with freshly
 * built display options.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomAdapter extends BaseAdapter {
	 
	/**
	 * Replaced by the constructor and setChatRoomList; getCount tolerates null, but getItem and
	 * getView index the list directly.
	 */
	private List<ChatRoomVo> chatRoomList = new ArrayList<>();// Adapter的数据源
	private LayoutInflater inflater;
	private Context context; 
	private DisplayImageOptions options; 
	public ChatRoomAdapter(Context context, List<ChatRoomVo> chatRoomList) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.chatRoomList = chatRoomList;
	}

	public void setChatRoomList(List<ChatRoomVo> chatRoomList) {
		this.chatRoomList = chatRoomList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return chatRoomList == null ? 0 : chatRoomList.size();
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflated without a parent, so the root's XML layout params are not applied.
			convertView = inflater.inflate(R.layout.chat_room_item, null);
			viewHolder = new ViewHolder();
			viewHolder.headPicIv = (RoundedImageView) convertView
					.findViewById(R.id.message_fragment_header_pic_iv);
			viewHolder.titleTv = (TextView) convertView
					.findViewById(R.id.message_fragment_title_tv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ChatRoomVo chatRoomUiVo = chatRoomList.get(position);
		String title = chatRoomUiVo.getTitle();
		if (!TextUtils.isEmpty(title)) {
			viewHolder.titleTv.setText(title);
		} else {
			// Set explicitly because a recycled row would otherwise keep the previous room's
			// title.
			viewHolder.titleTv.setText("");
		}
		setHeadPic(chatRoomUiVo, viewHolder.headPicIv);
		return convertView;
	}

	/**
	 * Private and subscribe rooms build a URL from the creator id, colleague and discussion rooms
	 * from the chat id, and app and WC rooms use the stored head picture path as given. System and
	 * top rooms leave the URL null, so only the fallback drawable shows. Any other type keeps
	 * list_img_selfish.
	 */
	private void setHeadPic(ChatRoomVo chatRoomUiVo, ImageView headPicIv) {
		String url = null;
		int defaultHeadImg = R.drawable.list_img_selfish;
		if (chatRoomUiVo.getChatType().equals(ChatType.PRIVATE)) {
			// 私人聊天室
			url = ConfigUtil.getInst().getDownloadContactHeadUrl(
					chatRoomUiVo.getCreaterId());
			defaultHeadImg = R.drawable.list_img_selfish;
		} else if(chatRoomUiVo.getChatType().equals(ChatType.COLLEAGUE)||chatRoomUiVo.getChatType().equals(ChatType.DISCUSS)){
			// 群聊天室
			url = ConfigUtil.getInst().getDownloadChatHeadUrl(
							chatRoomUiVo.getChatId());
			defaultHeadImg = R.drawable.list_img_selfish;		
		} else if (chatRoomUiVo.getChatType().equals(ChatType.SUBSCRIBE)) {
			// 公众号聊天室
			url = ConfigUtil.getInst().getDownloadPublicNumHeadUrl(
					chatRoomUiVo.getCreaterId());
			defaultHeadImg = R.drawable.list_img_selfish;
		} else if (chatRoomUiVo.getChatType().equals(ChatType.SYS)) {
			// 系统消息
			// 加载本地图片
			defaultHeadImg = R.drawable.list_img_sysmsg;
		} else if (chatRoomUiVo.getChatType().equals(ChatType.APP)) {
			// 加载本地图片,网络URL，或则本地语言字符串
			url = chatRoomUiVo.getHeadPicPath();
			defaultHeadImg = R.drawable.ic_app_msg;
		} else if (chatRoomUiVo.getChatType().equals(ChatType.WC)) {
			// 加载本地图片,网络URL，或则本地语言字符串
			url = chatRoomUiVo.getHeadPicPath();
			defaultHeadImg = R.drawable.ic_wc_msg;
		} else if (chatRoomUiVo.getChatType().equals(ChatType.TOP)) {  
			// 加载本地图片
			Resources resources =context.getResources(); 
			// Looks up a drawable in this package named by the head picture path, e.g. path "foo"
			// gives "<package>:drawable/foo"; getIdentifier returns 0 when no such drawable
			// exists.
			int indentify = resources.getIdentifier(context.getPackageName()+":drawable/"+chatRoomUiVo.getHeadPicPath(), null, null); 
			defaultHeadImg = indentify;
		} 
		// Rebuilt for every row because the fallback varies by type; the same drawable shows while
		// loading, for an empty URL and on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultHeadImg)
				.showImageForEmptyUri(defaultHeadImg).showImageOnFail(defaultHeadImg).cacheInMemory(true)
				.cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(url, headPicIv,options);
	}

	class ViewHolder {
		RoundedImageView headPicIv;
		TextView titleTv;
	}

	 
}
