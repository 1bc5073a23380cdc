/*
 * Shows a received voice message: its duration, and an unread dot that is hidden once the audio is
 * marked read or the message status is READ. A tap starts playback. If the status is not yet READ,
 * it also marks the audio read in the local database, sends a read indication to the server, and
 * broadcasts the change locally so the chat screen updates. A long-click opens the "audio" quick
 * action bar.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.service.bean.MessageStatus;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.request.SetMessageReadIndicationTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 语音消息
 *
 */
public class ChatLeftVoiceHolderView extends ChatLeftBaseHolderView {

	private TextView time;
	private AudioImageView audioImageView;
	private ImageView mVoiceStatueIv;

	public ChatLeftVoiceHolderView(Context context, View view) {
		super(context, view);
		audioImageView = (AudioImageView) view.findViewById(R.id.voice);
		time = (TextView) view.findViewById(R.id.tv_time);
		mVoiceStatueIv = (ImageView) view.findViewById(R.id.voice_status_iv);
	}

	@Override
	public void refresh() {
		super.refresh();
		if (mMessageUiVo != null) {
			setTimeView(mMessageUiVo.getVoiceTime(), time, contentLayout);
			
			// Either flag alone hides the dot.
			if(mMessageUiVo.isAudioRead() || mMessageUiVo.getMessageStatus() == MessageStatus.READ.getValue()) {
				mVoiceStatueIv.setVisibility(View.INVISIBLE);
			} else {
				mVoiceStatueIv.setVisibility(View.VISIBLE);
			}
			
			contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Playback starts on every tap, before and apart from the read bookkeeping.
					audioImageView.startPlayVoice(mMessageUiVo, false);
					
					// The check uses only the message status, so a message already marked
					// audio-read but not READ sends the indication again on each tap.
					if(mMessageUiVo.getMessageStatus() != MessageStatus.READ.getValue()) {
						
						List<String> ids = new ArrayList<String>();
						ids.add(mMessageUiVo.getMessageId());
						// The same message id goes to the local update, the server indication and
						// the broadcast.
						MessageDBUtil.getInstance().updateMessageAudioRead(mMessageUiVo.getMessageId());
						//向服务端发送已读消息
						IcolleagueProtocol.Message message = SetMessageReadIndicationTool.buildMessageReadIndicationMessage(ids);
						NetWork.getInstance().sendMessage(message);
						//通知聊天界面的变为已读
						Intent messageReadStatusIntent = new Intent();
						// The action string is built from the application context, so it matches
						// the receiver registered for unread counts.
						messageReadStatusIntent.setAction(Constants.getMessageUnReadNumAction(ICContext.getInstance().getAndroidContext()));
						messageReadStatusIntent.putExtra("msgIds", mMessageUiVo.getMessageId());
						// The broadcast carries the message id with status 5 and type "status".
						messageReadStatusIntent.putExtra("status", 5);
						messageReadStatusIntent.putExtra("type", "status");
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(messageReadStatusIntent);
					}
				}
			});

			contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showChildQuickActionBar(v, "audio");
					return true;
				}
			});
		}
	}

}
