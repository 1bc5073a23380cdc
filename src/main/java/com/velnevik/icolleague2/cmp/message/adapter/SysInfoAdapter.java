/*
 * Renders system messages in a list. Each row's JSON content is parsed twice: into a
 * MessageIndicationBean for the display text and request id, and into a SysInfoBean for the
 * sender's user id. Rows whose command type is INVIT, TRANSFER_CHAT or APPLY get a status label
 * and the contact's head image. All other rows show a default icon and the send time. Row views
 * are recycled through a ViewHolder kept under tag_first. Accept taps are passed to the
 * SysAdapterOperate set through setSysAdapterOperate.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.bean.CommandType;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageStatus;
import com.velnevik.icolleague2.cmp.message.service.bean.SysInfoBean;
import com.velnevik.icolleague2.cmp.message.service.util.TimeUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.message.view.SysAdapterOperate;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SysInfoAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The same drawable is used while loading, for an empty uri and on failure, so a row's icon
	 * never stays blank while its head image loads.
	 */
	private final DisplayImageOptions mOptions;
	private List<MessageUiVo> mDataList;
	private Gson mGson = new Gson();
	private int messageStatus;
	private SysAdapterOperate sysAdapterOperate;

	public SysInfoAdapter(Context context, List<MessageUiVo> list) {
		super();
		this.context = context;
		this.setData(list);
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_img_sysmsg)
				// loading图片
				.showImageForEmptyUri(R.drawable.list_img_sysmsg)
				// uri为空显示图片
				.showImageOnFail(R.drawable.list_img_sysmsg)
				// 下载失败显示图片
				.build();

	}

	public void setSysAdapterOperate(SysAdapterOperate sysAdapterOperate) {
		this.sysAdapterOperate = sysAdapterOperate;
	}

	/**
	 * A null list is replaced by an empty one, so getItem and getView never see null. A non-null
	 * list is stored as the same object, so later changes the caller makes show up on the next
	 * notifyDataSetChanged.
	 */
	public void setData(List<MessageUiVo> list) {
		try {
			if (list == null) {
				this.mDataList = new ArrayList<>();
			} else {
				this.mDataList = list;
			}
			this.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<MessageUiVo> getmDataList() {
		return mDataList;
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public MessageUiVo getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mGson == null) {
			mGson = new Gson();
		}
		ViewHolder vh = null;
		// The holder is cached under tag_first so recycled rows skip the findViewById lookups.
		// Inflating with a null parent means the item layout's own layout params are not applied
		// against the list.
		if (convertView == null) {
			vh = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.activity_sysinfo_list_item,
					null);
			vh.iconIv = (RoundedImageView) convertView
					.findViewById(R.id.sysmsg_iv_icon);
			vh.messageTv = (TextView) convertView
					.findViewById(R.id.sysmsg_tv_message);
			vh.statusTv = (TextView) convertView
					.findViewById(R.id.sysmsg_tv_status);
			vh.timeTv = (TextView) convertView
					.findViewById(R.id.message_fragment_time_tv);
			convertView.setTag(R.id.tag_first, vh);
		} else {
			vh = (ViewHolder) convertView.getTag(R.id.tag_first);
		}
		final MessageUiVo messageChatVo = mDataList.get(position);
		// Storing the item under tag_second lets code that holds only the row view read the
		// message it shows.
		convertView.setTag(R.id.tag_second, messageChatVo);
		// The size is reset to 12 on every bind because setMessageStatus changes timeTv to 14 or
		// 18, and a recycled view keeps that size.
		vh.timeTv.setTextSize(12);
		vh.timeTv.setText(TimeUtil.getChatTime(messageChatVo.getSendTime()));
		/* 将Json数据解析成bean */
		final MessageIndicationBean messageIndicationBean = getMessageIndicationBean(
				messageChatVo);
		// Rows with empty content get a null bean and skip parsing, so they show only the time.
		if (messageIndicationBean != null) {
			// The same content string is parsed a second time, into SysInfoBean, to get the userId
			// used for the head image URL.
			SysInfoBean sysInfoBean = new Gson().fromJson(
					messageChatVo.getContent(), SysInfoBean.class);
			// 对于系统消息中的邀请消息，转让消息，申请消息进行解析 ，并做相关处理。
			String disp = messageIndicationBean.getDisp();
			vh.messageTv.setText(disp);
			if (messageChatVo.getCommandType() == CommandType.INVIT
					|| messageChatVo.getCommandType() == CommandType.TRANSFER_CHAT
					|| messageChatVo.getCommandType() == CommandType.APPLY) {
				// setMessageStatus hides the time and may reuse timeTv to show a status label in
				// its place.
				setMessageStatus(vh, messageChatVo.getMessageStatus());
				if (sysInfoBean != null) {
					/* 设置头像 */
					String headUrl = ConfigUtil.getInst()
							.getDownloadContactHeadUrl(sysInfoBean.userId);
					ImageLoader.getInstance().displayImage(headUrl,
							vh.iconIv, mOptions);
				} else {
					vh.iconIv.setImageResource(R.drawable.list_img_sysmsg);
				}
			} else {
				// A recycled view may come from a request row, so the status button is hidden and
				// the time view is made visible again.
				vh.statusTv.setVisibility(View.GONE);
				vh.statusTv.setEnabled(false);
				vh.iconIv.setImageResource(R.drawable.list_img_sysmsg);
				vh.timeTv.setVisibility(View.VISIBLE);
			}
			// The listener is replaced on every bind, so a recycled view never keeps the previous
			// message's handler. It sends Accept only when messageStatus equals NONE, the id is
			// non-empty and a SysAdapterOperate has been set.
			vh.statusTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (MessageStatus.NONE.getValue() == messageStatus) {
						String id = messageIndicationBean.getId();
						if (!TextUtils.isEmpty(id)
								&& sysAdapterOperate != null) {
							sysAdapterOperate.onSendRequest(id,
									IcolleagueProtocol.MessageRecord.MessageStatus.Accept);
						}
					}
				}
			});
		} else {
			// Clearing the listener here stops an empty row from firing the request of the message
			// its recycled view showed before.
			vh.messageTv.setText("");
			vh.statusTv.setVisibility(View.GONE);
			vh.statusTv.setEnabled(false);
			vh.statusTv.setOnClickListener(null);
			vh.iconIv.setImageResource(R.drawable.list_img_sysmsg);
			vh.timeTv.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * 设置消息的状态
	 *
	 * @param vh
	 * @param status
	 */
	private void setMessageStatus(ViewHolder vh, int status) {
		// Every field is reset first so a recycled row starts hidden. For example, NONE shows an
		// enabled accept button and hides the time, while ACCEPT hides the button and shows the
		// has-accept label in timeTv. CANCEL sets its label at size 18 but leaves timeTv GONE. Any
		// other value leaves both views hidden.
		vh.statusTv.setVisibility(View.GONE);
		vh.timeTv.setText("");
		vh.timeTv.setTextSize(14);
		vh.timeTv.setVisibility(View.GONE);
		vh.statusTv.setEnabled(false);
		if (MessageStatus.NONE.getValue() == status) {
			vh.statusTv.setText(R.string.message_label_accept);
			vh.statusTv.setVisibility(View.VISIBLE);
			vh.statusTv.setEnabled(true);
		} else if (MessageStatus.ACCEPT.getValue() == status) {
			vh.timeTv.setText(R.string.message_label_has_accept);
			vh.timeTv.setVisibility(View.VISIBLE);
		} else if (MessageStatus.REFUSE.getValue() == status) {
			vh.timeTv.setText(R.string.message_label_has_refuse);
			vh.timeTv.setVisibility(View.VISIBLE);
		} else if (MessageStatus.IGNORE.getValue() == status) {
			vh.timeTv.setText(R.string.message_label_has_ignore);
			vh.timeTv.setVisibility(View.VISIBLE);
		} else if (MessageStatus.CANCEL.getValue() == status) {
			vh.timeTv.setText(R.string.message_label_has_cancel);
			vh.timeTv.setTextSize(18);
		}
	}

	/**
	 * Empty or null content returns null, which getView treats as a blank row. Otherwise the whole
	 * content string is parsed with the shared Gson instance.
	 */
	private MessageIndicationBean getMessageIndicationBean(
			MessageUiVo messageChatVo) {
		String content = messageChatVo.getContent();
		return TextUtils.isEmpty(content) ? null : mGson.fromJson(content,
				MessageIndicationBean.class);
	}

	static class ViewHolder {
		RoundedImageView iconIv;
		TextView timeTv;
		TextView messageTv;
		TextView statusTv;
	}

}
