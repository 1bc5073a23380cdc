/*
 * Renders an outgoing meeting message whose JSON content holds a "data" object with the meeting
 * number and start time, and shows them in two labels. A tap passes the raw content string to the
 * XiaoYu controller's onCallMeetingByNoLogin, and a long press opens the quick-action bar with
 * "xiaoyu".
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

public class ChatRightXiaoYuHolderView extends ChatRightBaseHolderView {

    private TextView mRoomMeetingNumberTv,mStartTimeTv;

    public ChatRightXiaoYuHolderView(Context context, View itemView) {
        super(context, itemView);
        mRoomMeetingNumberTv = (TextView) itemView.findViewById(R.id.xy_roomnumber_tv);
        mStartTimeTv  = (TextView) itemView.findViewById(R.id.xy_start_time_tv);

    }

    @Override
    public void refresh() {
        super.refresh();
        if(mMessageUiVo != null && !TextUtils.isEmpty(mMessageUiVo.getContent())){
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showChildQuickActionBar(v, "xiaoyu");
                    return true;
                }
            });


            // "number", "password" and "time" are all required. If "password" is missing, the
            // number label is already set but the catch then clears both labels.
            try {
                JSONObject jsonObject = new JSONObject(mMessageUiVo.getContent());
                String number = jsonObject.getJSONObject("data").getString("number");
                jsonObject.getJSONObject("data").getString("password");
                //显示的是会议号
                mRoomMeetingNumberTv.setText(number);
                String time = jsonObject.getJSONObject("data").getString("time");
                mStartTimeTv.setText(time);
            }
            catch (JSONException e) {
                // A parse failure is logged and the labels are cleared. The click listener below is
                // still bound.
                e.printStackTrace();
                mRoomMeetingNumberTv.setText("");
                mStartTimeTv.setText("");
            }
            // The listener passes the full content string, not the parsed values, so a parse
            // failure does not change what a tap sends.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a XiaoYu controller the tap does nothing.
                    if(ICContext.getInstance().getICXiaoYuController() != null){
                        ICContext.getInstance().getICXiaoYuController().onCallMeetingByNoLogin(mContext,mMessageUiVo.getContent());
                    }
                }
            });

        }
    }

}
