/*
 * Shows the settings page for a one-to-one chat: it loads the chat room from the local database by
 * the id in the launching intent, then shows the creator's avatar and the title, and sets three
 * toggles (pin to top, feedback, do not disturb) from the stored values. Each toggle click builds
 * a ModifyChat request, sends it through NetWork and shows a progress dialog. Replies arrive
 * through MessageSubject, for which the activity registers in onCreate and unregisters in
 * onDestroy. receive forwards each reply to MyHandler, which runs it on the UI thread. The add
 * button turns the chat into a discussion with picked contacts, and the clear row deletes local
 * history after a confirmation.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.request.ChatRoomDetailRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 私聊信息
 */
public class PrivateChatInfoActivity extends BaseActivity implements IMessageObserver {

    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private RoundedImageView headImage;
    private TextView nameTextView;
    private CheckBox setTopTogglebtn;
    private CheckBox setFeedbackTogglebtn;
    private CheckBox setDisturbTogglebtn;
    private ImageView infoAddBtn;
    /**
     * Created in onCreate and set to null in onDestroy, so receive drops any reply that arrives
     * after the activity is destroyed.
     */
    private MyHandler mHandler;
    private LinearLayout ClearChatsLl;
    /**
     * Contacts returned by the picker; only used while building the member list in
     * onActivityResult.
     */
    private ArrayList<ContactVo> contactList;
    private ChatRoomUiVo chatRoomVo;
    /**
     * Instance copy of chatId, used as the target of modify requests and history clearing.
     */
    private String mChatId;
    /**
     * Creator id of the chat room, treated as the other party: it loads the avatar and is always
     * the first member of a new discussion.
     */
    private String mSenderId;

    /**
     * Static, so it is shared by every instance; onCreate and onDestroy both set it to null.
     */
    public static String chatId;
    public static String senderId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_info);
        // The handler is built on the UI thread, so handleMessage runs there even when receive is
        // called from another thread.
        mHandler = new MyHandler(this);
        // Because chatId is cleared here, the empty check in initData always passes and the id
        // always comes from the intent extra "chatId".
        chatId = null;

        findViews();
        // Must be undone by the matching removeObserver calls in onDestroy.
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.ModifyChat_Response);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
        initData();
        initListener();
    }


    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        infoAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no contacts component is present, the add button does nothing.
                if (ICContext.getInstance().getMyContactsController() != null) {
                    Intent memberIntent = ICContext.getInstance().getMyContactsController().getChoiceContactsActivity(PrivateChatInfoActivity.this);
                    memberIntent.putExtra("Mode", 35);
                    // Request code 20 is the case handled in onActivityResult.
                    startActivityForResult(memberIntent, 20);
                }


            }
        });
        ClearChatsLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.Builder customBuilder = new CustomDialog.Builder(PrivateChatInfoActivity.this);
                customBuilder.setTitle(R.string.base_dialog_notifyTitle)
                        .setMessage(R.string.message_dialog_clear_message)
                        .setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes every stored message of this chat; a negative return
                                // value counts as failure.
                                long id = MessageDBUtil.getInstance().deleteMessageByChatRoom(mChatId);
                                if (id >= 0) {
                                    DialogUtil.showToast(PrivateChatInfoActivity.this, getString(R.string.message_toast_clear_message_success));
                                    Intent intent = new Intent(Constants.getClearMessageAction(PrivateChatInfoActivity.this));
                                    // Receivers of the clear action get clearAll=true, which asks
                                    // them to empty the whole list.
                                    intent.putExtra("clearAll", true);
                                    LocalBroadcastManager.getInstance(PrivateChatInfoActivity.this).sendBroadcast(intent);
                                } else {
                                    DialogUtil.showToast(PrivateChatInfoActivity.this, getString(R.string.message_toast_clear_message_fail));
                                }
                                dialog.dismiss();
                            }
                        });
                customBuilder.create().show();

            }
        });
        setTopTogglebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the state after the click, so the request carries the
                // new value; this one sends 1/0 as an int, while the other two toggles send the
                // strings "1"/"0".
                IcolleagueProtocol.ModifyChat modifyChat = ChatRoomDetailRequestTool.topBuilder(setTopTogglebtn.isChecked() ? 1 : 0);
                sendModifyInfo(modifyChat);
            }
        });
        setFeedbackTogglebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IcolleagueProtocol.ModifyChat modifyChat = ChatRoomDetailRequestTool.feedbackBuilder(setFeedbackTogglebtn.isChecked() ? "1" : "0");
                sendModifyInfo(modifyChat);
            }
        });
        setDisturbTogglebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IcolleagueProtocol.ModifyChat modifyChat = ChatRoomDetailRequestTool.unDisturbBuilder(setDisturbTogglebtn.isChecked() ? "1" : "0");
                sendModifyInfo(modifyChat);
            }
        });
    }


    /**
     * Wraps the change in a request for mChatId; if the builder returns null, nothing is sent and
     * no dialog appears. The dialog is cancelled only by a successful modify reply or in
     * onDestroy.
     */
    private void sendModifyInfo(IcolleagueProtocol.ModifyChat modifyChat) {
        IcolleagueProtocol.Message message = ChatRoomDetailRequestTool.buildModifyReqMessage(mChatId, modifyChat);
        if (message != null) {
            NetWork.getInstance().sendMessage(message);
            DialogUtil.getInstance().showProgressDialog(PrivateChatInfoActivity.this);
        }
    }

    private void initData() {
        if (TextUtils.isEmpty(chatId)) {
            chatId = getIntent().getStringExtra("chatId");
        }
        mChatId = chatId;
        getChatRoomInfo();
    }

    /**
     * Fills the views only when chatId is set; with an empty id the page keeps its layout
     * defaults.
     */
    private void getChatRoomInfo() {
        if (!TextUtils.isEmpty(chatId)) {
            chatRoomVo = ChatDBUtil.getInstance().queryChatRoomUiVoById(chatId);
            String createrId = chatRoomVo.getCreaterId();
            // The creator id is stored in both the static and the instance field; the static one
            // builds the avatar URL below.
            senderId = createrId;
            mSenderId = createrId;

            // 头像
            int defaultHeadImg = R.drawable.list_img_selfish;
            // The same default avatar is shown while loading, for an empty URL and when the load
            // fails.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultHeadImg)
                    .showImageForEmptyUri(defaultHeadImg)
                    .showImageOnFail(defaultHeadImg)
                    .build();
            String headImageurl = ConfigUtil.getInst().getDownloadContactHeadUrl(senderId);
            ImageLoader.getInstance().displayImage(headImageurl, headImage, options);

            // 名称
            nameTextView.setText(chatRoomVo.getTitle());

            // 置顶
            setTopTogglebtn.setChecked(chatRoomVo.isTop() > 0 ? true : false);
            // 反馈
            setFeedbackTogglebtn.setChecked(chatRoomVo.isFeedback());
            // 免打扰
            setDisturbTogglebtn.setChecked(chatRoomVo.isUnDisturb());

        }
    }


    private void findViews() {
        infoAddBtn = (ImageView) findViewById(R.id.private_info_head_add);
        headImage = (RoundedImageView) findViewById(R.id.private_info_head_img);//头像
        nameTextView = (TextView) findViewById(R.id.item_contact_name);  //姓名

        ClearChatsLl = (LinearLayout) findViewById(R.id.private_info_Clean_ll);  //清除聊天记录按键
        setTopTogglebtn = (CheckBox) findViewById(R.id.set_top_togglebtn);   //设置置顶开关
        setFeedbackTogglebtn = (CheckBox) findViewById(R.id.set_feedback_togglebtn);  //设置消息反馈开关
        setDisturbTogglebtn = (CheckBox) findViewById(R.id.set_disturb_togglebtn);      //设置免打扰开关

        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);

        // 初始化头部信息
        initHeaderBar();
    }

    private void initHeaderBar() {
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarTvTitle.setText(R.string.message_title_private_chat_info);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 20:
                    contactList = (ArrayList<ContactVo>) data.getSerializableExtra("NAME_LIST");
                    if (contactList != null) {
                        List<String> memberList = new ArrayList();
                        //先将对方加入
                        memberList.add(mSenderId);
                        int length = contactList.size();
                        for (int i = 0; i < length; i++) {
                            if (!TextUtils.equals(mSenderId, contactList.get(i).getContactId())) {
                                memberList.add(contactList.get(i).getContactId());
                            }
                        }
                        if (memberList.size() == 1) {
                            //未选中任何人
                            Toast.makeText(PrivateChatInfoActivity.this, R.string.message_toast_select_at_least_one, Toast.LENGTH_SHORT).show();
                        } else {
                            // The reply comes back as a CreateChat response and is handled in
                            // MyHandler.
                            MessageBizControl.getInstance().getUiControlBizServiceContext().getDiscussControlBizService().getDiscussControlNetService().sendDiscussChatRequest(memberList);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void receive(IcolleagueProtocol.Message message) {
        if (mHandler != null) {
            // Handing the protocol message to the handler moves UI work off the observer's calling
            // thread.
            android.os.Message msg = new android.os.Message();
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.ModifyChat_Response);
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
        DialogUtil.getInstance().cancelProgressDialog();
        // Clears the shared static ids so the next instance starts clean.
        chatId = null;
        senderId = null;
        headerBarLeftTv = null;
        headerBarTvTitle = null;
        headImage = null;
        nameTextView = null;
        setTopTogglebtn = null;
        setFeedbackTogglebtn = null;
        setDisturbTogglebtn = null;
        infoAddBtn = null;
        infoAddBtn = null;
        mHandler = null;
        ClearChatsLl = null;
        contactList = null;
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity alive; if
     * the activity is gone, the message is ignored.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<PrivateChatInfoActivity> mActivity;

        public MyHandler(PrivateChatInfoActivity activity) {
            mActivity = new WeakReference<PrivateChatInfoActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() != null) {
                IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
                IcolleagueProtocol.Response response = message.getResponse();
                // 22: 修改会话响应, 10: 创建会话响应
                if (message.getType().getNumber() == 22) {
                    // Only a successful modify reply cancels the progress dialog and shows the
                    // success toast.
                    if (response.getResultFlag()) {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(mActivity.get(), mActivity.get().getString(R.string.message_toast_set_success));
                    }
                } else if (message.getType().getNumber() == 10) {
                    if (response.getResultFlag()) {
                        DialogUtil.showToast(mActivity.get(), mActivity.get().getResources().getString(R.string.message_toast_new_discuss_success));
                        // Broadcasts the close-chat action, then finishes, so the user leaves this
                        // page once the discussion is created.
                        Intent intent = new Intent(Constants.getCloseChatReceiverAction(ICContext.getInstance().getAndroidContext()));
                        LocalBroadcastManager.getInstance(mActivity.get()).sendBroadcast(intent);
                        mActivity.get().finish();
                    } else {
                        // Shows the server's error text if there is one, otherwise a generic
                        // failure string.
                        DialogUtil.showToast(mActivity.get(), TextUtils.isEmpty(response.getErrorDescription()) ? mActivity.get().getString(R.string.message_toast_new_fail) : response.getErrorDescription());
                    }
                }
            }
        }
    }
}
