/*
 * Builds a popup for sharing into one chat. At construction it looks up the chat room by id and
 * shows its avatar and title; group-type chats also show a member count and a member grid, which
 * the arrow toggles against the message editor. The right button passes the typed text to
 * EditCallback and dismisses. The left button and the background also dismiss, and every dismissal
 * hides the soft keyboard. The constructor builds the whole window, so show can be called right
 * after it.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.adapter.ChatMemberAdapter;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChatShareToPopuwindow {
    /**
     * Null when no room matches chatId. The avatar, title and grid then keep their layout
     * defaults.
     */
    private ChatRoomUiVo chatRoomUiVo;
    private String chatId;
    private EditText mEditTextEt;
    private GridView mChatMemberGv;
    private ImageView mChatRoomIv;
    private TextView mChatRoomNameTv;
    private TextView mFileName;
    private Context mContext;
    private String fileName;
    private String mHint;
    private String mRightBtnStr;
    /**
     * The right-button listener reads this field when tapped, so the callback can be set any time
     * after construction.
     */
    private EditCallback mEditCallback;
    private TextView mRightBtn;

    public void setEditCallback(EditCallback editCallback) {
        this.mEditCallback = editCallback;
    }

    /**
     * Created at the end of initPopuwindow. The dismiss listeners refer to it but only run after
     * that point.
     */
    private PopupWindow mPopupWindow;
    private DisplayImageOptions options;
    private ImageView mNextIv;

    /**
     * The chat room query runs synchronously on the calling thread, before the view is built.
     */
    public ChatShareToPopuwindow(Context context, String chatId, String fileName) {
        this.mContext = context;
        this.chatId = chatId;
        chatRoomUiVo = ChatDBUtil.getInstance().queryChatRoomUiVoById(chatId);
        this.fileName = fileName;

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.list_img_selfish)
                .showImageForEmptyUri(R.drawable.list_img_selfish)
                .showImageOnFail(R.drawable.list_img_selfish)
                .cacheInMemory(true).cacheOnDisk(true).build();

        initPopuwindow();
    }

    /**
     * Calling this again inflates a new view and replaces the view fields and mPopupWindow.
     */
    public void initPopuwindow() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.chat_share_to_popuwindow, null);
        mChatRoomIv = (ImageView) view.findViewById(R.id.chat_room_iv);
        mNextIv = (ImageView) view.findViewById(R.id.next_iv);
        mChatRoomNameTv = (TextView) view.findViewById(R.id.chat_room_name_tv);
        mFileName = (TextView) view.findViewById(R.id.chat_share_des_tv);
        mChatMemberGv = (GridView) view.findViewById(R.id.chat_member_gv);

        mEditTextEt = (EditText) view.findViewById(R.id.chat_share_des_et);
        mRightBtn = (TextView) view.findViewById(R.id.dialogRightBtn);

        if (!TextUtils.isEmpty(fileName)) {
            mFileName.setText(mContext.getString(R.string.message_label_chat_share_tag) + fileName);
        }
        if (null != chatRoomUiVo) {
            String url = "";
            // The avatar URL depends on the chat type. Private chats use the creator's contact
            // head, colleague and discuss chats use the chat head, and subscribe chats use the
            // creator's public-number head. Other types keep an empty URL, for which the options
            // show the same placeholder.
            if (chatRoomUiVo.getChatType().equals(ChatType.PRIVATE)) {
                url = ConfigUtil.getInst().getDownloadContactHeadUrl(chatRoomUiVo.getCreaterId());
            } else if (chatRoomUiVo.getChatType().equals(ChatType.COLLEAGUE)
                    || chatRoomUiVo.getChatType().equals(ChatType.DISCUSS)) {
                url = ConfigUtil.getInst().getDownloadChatHeadUrl(
                        chatRoomUiVo.getChatId());
            } else if (chatRoomUiVo.getChatType().equals(ChatType.SUBSCRIBE)) {
                url = ConfigUtil.getInst().getDownloadPublicNumHeadUrl(
                        chatRoomUiVo.getCreaterId());
            }
            ImageLoader.getInstance().displayImage(url, mChatRoomIv, options);
            if (chatRoomUiVo.getChatType().equals(ChatType.COLLEAGUE)
                    || chatRoomUiVo.getChatType().equals(ChatType.DISCUSS)) {

                // Members are queried only for the two group types.
                ArrayList<ChatMemberEntity> chatMemberEntities = ChatMemberDBUtil
                        .getInstance().queryChatMemberList(chatRoomUiVo.getChatId());

                if (null != chatMemberEntities && chatMemberEntities.size() > 0) {
                    String str = mContext.getString(R.string.message_label_count_tag);
                    // The format takes the title and the member count; for example, title "Design"
                    // with 5 members gives the arguments ("Design", 5).
                    str = String.format(str, chatRoomUiVo.getTitle(), chatMemberEntities.size());

                    mChatRoomNameTv.setText(str);

                    // With more than 12 members the grid height is fixed at 188dp (13 members gets
                    // the fixed height, 12 does not). Otherwise the layout's own height is used.
                    if (chatMemberEntities.size() > 12) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mChatMemberGv.getLayoutParams();
                        params.height = DisplayUtil.dip2px(mContext, 188);
                        mChatMemberGv.setLayoutParams(params);
                    }

                } else {
                    mChatRoomNameTv.setText(chatRoomUiVo.getTitle());
                }

                mNextIv.setVisibility(View.VISIBLE);
                ChatMemberAdapter adapter = new ChatMemberAdapter(mContext);
                // The adapter receives the list even when it is null or empty.
                adapter.setData(chatMemberEntities);
                mChatMemberGv.setAdapter(adapter);
            } else {
                mNextIv.setVisibility(View.GONE);
                mChatRoomNameTv.setText(chatRoomUiVo.getTitle());
            }
        }

        // When the editor is visible, a tap shows the grid, hides the file label and the editor,
        // and sets the up icon; the next tap reverses this. The listener is bound even when the
        // arrow is gone.
        mNextIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditTextEt.getVisibility() == View.VISIBLE) {
                    mChatMemberGv.setVisibility(View.VISIBLE);
                    mFileName.setVisibility(View.GONE);
                    mEditTextEt.setVisibility(View.GONE);
                    mNextIv.setBackgroundResource(R.drawable.up);
                } else {
                    mChatMemberGv.setVisibility(View.GONE);
                    mFileName.setVisibility(View.VISIBLE);
                    mEditTextEt.setVisibility(View.VISIBLE);
                    mNextIv.setBackgroundResource(R.drawable.down);
                }
            }
        });

        view.findViewById(R.id.dialogLeftBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mPopupWindow.dismiss();
            }
        });

        view.findViewById(R.id.bgTagView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mPopupWindow.dismiss();
            }
        });

        if (!TextUtils.isEmpty(mHint)) {
            mEditTextEt.setHint(mHint);
        }

        if (!TextUtils.isEmpty(mRightBtnStr)) {
            mRightBtn.setText(mRightBtnStr);
        }

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEditCallback != null) {
                    // The popup is dismissed whether or not a callback is set.
                    mEditCallback.setEditText(mEditTextEt.getText().toString());
                }
                mPopupWindow.dismiss();
            }
        });

        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, here fully transparent, together with outside-touchable and
        // focusable, lets a touch outside close the window and lets the editor take key input.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_fade_style);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal path, including outside touches.
                SoftInputUtil.hideSoftInputMode(mContext, mEditTextEt);
            }
        });
    }

    public void show() {
        // The context must be an Activity, or the cast throws. The window is centred over the
        // decor view.
        mPopupWindow.showAtLocation(((Activity)mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public interface EditCallback {
        void setEditText(String text);
    }
}
