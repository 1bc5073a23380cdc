/*
 * Renders an outgoing voice message: a duration label from setTimeView, playback through the
 * AudioImageView on tap, and the quick-action bar with "audio" on long press.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.message.R;

public class ChatRightVoiceHolderView extends ChatRightBaseHolderView {

    private AudioImageView audioImageView;
    private TextView time;

    public ChatRightVoiceHolderView(Context context, View itemView) {
        super(context, itemView);
        audioImageView = (AudioImageView) itemView.findViewById(R.id.voice);
        time = (TextView) itemView.findViewById(R.id.tv_time);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (mMessageUiVo != null) {
            setTimeView(mMessageUiVo.getVoiceTime(), time, contentLayout);
            // The audio view is registered with ResourceMessageSubject, keyed by attachment id and
            // message id, only while the message is still SENDING.
            if(mMessageUiVo.getSendStatus().equals(SendStatus.SENDING)){
                ResourceMessageSubject.getInstance().addObserver(audioImageView, mMessageUiVo.getAttachId(), mMessageUiVo.getMessageId());
            }

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mMessageUiVo is read when tapped, so it plays the message the holder shows
                    // at that moment.
                    audioImageView.startPlayVoice(mMessageUiVo, true);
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
