/*
 * Shows a short banner for an incoming chat message and opens that chat when the banner is tapped.
 * The Context must be an Activity. init must run after its layout is set, because init looks up
 * the banner view and attaches the click handler. showTipMessage stores the message as the view's
 * tag, builds the text and shows the view, then uses the Handler base to hide it again after ten
 * seconds. The click handler reads the tag back to know which chat to open, so the two steps share
 * the view as their state.
 */
package com.velnevik.icolleague2.cmp.message.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.emotion.EmotionType;
import com.velnevik.icolleague2.emotion.EmotionUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;

public class MessageTipManager extends Handler {

    private Context context;

    private TextView msgTipTv;


    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread, so the
     * delayed hide runs on that thread.
     */
    public MessageTipManager(Context context) {
        super();
        this.context = context;
    }

    public void init() {
        initView((Activity) context);
        initListeners();
    }

    private void initView(Activity activity) {
        msgTipTv = activity.findViewById(R.id.chat_tv_msgtip);
    }

    private void initListeners() {

        msgTipTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The message stored as tag by showTipMessage identifies the chat to open.
                MessageUiVo msgChatVo = (MessageUiVo) v.getTag();
                ChatDBUtil.getInstance().updateChatRoom(msgChatVo.getMessageId());
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("chatId", msgChatVo.getChatId());
                intent.putExtra("isChatRoomExist", true);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }


    /**
     * Hides the banner. showTipMessage posts it with a delay.
     */
    Runnable tipRunnable = new Runnable() {

        @Override
        public void run() {
            msgTipTv.setVisibility(View.GONE);
        }
    };

    /**
     * 显示提示消息
     */
    public void showTipMessage(MessageUiVo messageUiVo) {
        msgTipTv.setTag(messageUiVo);
        StringBuffer tip = new StringBuffer();
        // 如果是群聊，则放入群聊名称
        ChatRoomVo chatRoomVo = MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().getChatRoomById(messageUiVo.getChatId());
        // The title prefix is added only for non-private chats whose locally found room has a
        // non-empty title. For example, group "Team", sender "Ann" and text "hi" give
        // "Team-Ann:hi", while a private chat gives "Ann:hi".
        if (!messageUiVo.getChatType().equals(ChatType.PRIVATE) && chatRoomVo != null && chatRoomVo.getTitle() != null && chatRoomVo.getTitle().length() > 0) {
            tip.append(chatRoomVo.getTitle() + "-");
        }
        tip.append(messageUiVo.getSenderName() + ":");
        MimeType mimeType = messageUiVo.getMimeType();
        // Media messages show a bracketed localized label in place of their content, such as
        // "Ann:[image label]". All other types append the raw content.
        if (mimeType == MimeType.AUDIO) {
            tip.append("[" + context.getString(R.string.base_label_audio) + "]");
        }
        else if (mimeType == MimeType.IMAGE) {
            tip.append("[" + context.getString(R.string.base_label_image) + "]");
        }
        else if (mimeType == MimeType.APPLICATION) {
            tip.append("[" + context.getString(R.string.base_label_file) + "]");
        }
        else if (mimeType == MimeType.VIDEO) {
            tip.append("[" + context.getString(R.string.base_label_vedio) + "]");
        }
        else {
            tip.append(messageUiVo.getContent());
        }
        // 支持表情
        msgTipTv.setText(EmotionUtil.getInstance().convertStringToSpannable(context, tip.toString(), EmotionType.MESSAGE_TIP));
        msgTipTv.setVisibility(View.VISIBLE);
        // Cancelling the pending hide first restarts the timer. A second tip arriving 8 s after
        // the first therefore stays a full 10 s instead of vanishing 2 s later.
        removeCallbacks(tipRunnable);
        postDelayed(tipRunnable, 10000);
        // 如果是自己转发消息，则弹出提示消息
        if (CacheUtil.getInstance().getUserId().equalsIgnoreCase(messageUiVo.getSenderName())) {
            if (messageUiVo.getSendStatus() == SendStatus.SEND_SUCCESS) {
                Toast.makeText(context, R.string.message_toast_forword_success, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(context, R.string.message_toast_forword_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
