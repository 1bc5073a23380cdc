/*
 * Shows a received video meeting invitation with its room number and start time, both parsed from
 * the message content. A tap passes the full raw content to the meeting controller to join without
 * login. A long-click opens the "xiaoyu" quick action bar.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.context.ICContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小鱼视频
 */
public class ChatLeftXiaoYuHolderView extends ChatLeftBaseHolderView {

	private TextView mStartTimeTv;
	private TextView mRoomMeetingNumberTv;

	public ChatLeftXiaoYuHolderView(Context context, View view) {
		super(context, view);

		mRoomMeetingNumberTv = (TextView) view.findViewById(R.id.xy_roomnumber_tv);
		mStartTimeTv = (TextView) view.findViewById(R.id.xy_start_time_tv);
	}

	@Override
	public void refresh() {
		super.refresh();

		// Without content nothing is parsed or bound.
		if (mMessageUiVo != null && !TextUtils.isEmpty(mMessageUiVo.getContent())) {
			contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showChildQuickActionBar(v, "xiaoyu");
					return true;
				}
			});

			try {
				JSONObject json = new JSONObject(mMessageUiVo.getContent());
				
				// number, password and time are all required: a missing one throws, and the catch
				// clears both the number and the time.
				String meetingNo = json.getJSONObject("data").getString("number"); 
				String meetingStartTime = null;
				json.getJSONObject("data").getString("password"); 
				// The number is shown before the time is read; if reading the time then throws,
				// the catch blanks the number again.
				mRoomMeetingNumberTv.setText(meetingNo);
				meetingStartTime = json.getJSONObject("data").getString("time");
				mStartTimeTv.setText(meetingStartTime);
			} catch (JSONException e) {
				e.printStackTrace();
				mRoomMeetingNumberTv.setText("");
				mStartTimeTv.setText("");
			}

			// The click is bound even when parsing failed, and the controller gets the unparsed
			// content.
			contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ICContext.getInstance().getICXiaoYuController() != null) {
						ICContext.getInstance().getICXiaoYuController().onCallMeetingByNoLogin(mContext, mMessageUiVo.getContent());
					}
				}
			});
		}
	}

}
