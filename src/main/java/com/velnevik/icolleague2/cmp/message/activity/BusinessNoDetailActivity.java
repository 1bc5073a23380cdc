/*
 * Android screen that shows one official account's profile and lets the user follow it, unfollow
 * it, switch message delivery on or off, open its message history or enter its chat. The account
 * id arrives as the "id" extra from either launch method; initData reads it, shows the avatar at
 * once and requests the detail, whose reply lands in success and is bound to the views by
 * showData, which also wires the action buttons. Each action sends a request with this activity as
 * the callback; success tells replies apart by request tag and updates the bean, the local chat
 * database or the screen. finish always returns RESULT_OK with a refresh flag, so a caller that
 * started it for a result can tell whether the follow state changed.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.bean.PublicAccountBean;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberFactory;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.request.SetPublicAccountCancel;
import com.velnevik.icolleague2.message.httpservice.request.SetPublicAccountDetail;
import com.velnevik.icolleague2.message.httpservice.request.SetPublicAccountOrder;
import com.velnevik.icolleague2.message.httpservice.request.SetPublicAccountReceiveMsg;
import com.velnevik.icolleague2.message.httpservice.response.OfficeAccountAttentionResponse;
import com.velnevik.icolleague2.message.httpservice.response.PublicAccountDetailResponse;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as its own network callback: every request below passes this, so all replies come back
 * through success or fail.
 */
public class BusinessNoDetailActivity extends BaseActivity implements
        NetWorkCallback {

    private TextView mTitleTv;
    private TextView mBackTv;
    private RoundedImageView mPublicAccountPicIv;
    private TextView mPublicAccountNameTv;
    private TextView mPublicAccountDesTv;
    private TextView mAttentionTv;
    private TextView mDesOporateTv;
    private LinearLayout mCancelLayout;
    private ImageView receiveMsgIv;

    /**
     * Line count of the description, measured after layout in showData; it becomes the max-lines
     * limit when the text is expanded.
     */
    private int mLineNum;
    private DisplayImageOptions options;

    /**
     * Starts empty so the fallback in initView can tell that no matching contact entry set a
     * title; it is also reused in the enter-chat label.
     */
    String businessTitle = "";

    /**
     * Plain start; the refresh result set in finish is not delivered to anyone in this case.
     */
    public static void launch(Context context, String id) {
        Intent intent = new Intent(context, BusinessNoDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * Started for a result so the caller receives the "refresh" boolean that finish puts in the
     * result intent.
     */
    public static void launch(Activity context, String id, int requestCode) {
        Intent intent = new Intent(context, BusinessNoDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_no_detail);
        // Views must be bound before initData, which writes to them and attaches listeners.
        initView();
        initData();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        if (InitConfig.getInstance().contactList != null) {
            for (int i = 0; i < InitConfig.getInstance().contactList.size(); i++) {
                // The loop does not break, so the last matching entry wins: with "businessNo" at
                // index 2 and "officeAccount" at index 5, the title comes from index 5.
                if (InitConfig.getInstance().contactList.get(i).id.equals("businessNo") || InitConfig.getInstance().contactList.get(i).id.equals("officeAccount")) {
                    businessTitle = InitConfig.getInstance().contactList.get(i).title;
                }
            }
        }
        // No matching entry, or an empty title, falls back to the generic official-account label.
        if (TextUtils.isEmpty(businessTitle)) {
            businessTitle = getString(R.string.base_label_official_account);
        }
        mTitleTv.setText(businessTitle);
        mBackTv.setVisibility(View.VISIBLE);
        mPublicAccountPicIv = (RoundedImageView) findViewById(R.id.pubilc_account_pic_iv);
        mPublicAccountNameTv = (TextView) findViewById(R.id.public_account_name_tv);
        mPublicAccountDesTv = (TextView) findViewById(R.id.public_account_des_tv);
        mAttentionTv = (TextView) findViewById(R.id.public_account_attention_btn);
        mDesOporateTv = (TextView) findViewById(R.id.contact_operate_tv);
        mCancelLayout = (LinearLayout) findViewById(R.id.public_account_attention_layout);
        receiveMsgIv = (ImageView) findViewById(R.id.public_account_receive_msg_iv);
    }

    private void initData() {
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The default avatar is shown both while loading and when the download fails, cached in
        // memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mine_default_man)
                .showImageOnFail(R.drawable.mine_default_man)
                .cacheInMemory(true).cacheOnDisk(true).build();
        // The id must be read before getData, which builds the detail request from it.
        publicAccountId = getIntent().getStringExtra("id");
        // The avatar URL depends only on the id, so the picture loads in parallel with the detail
        // request instead of waiting for it.
        ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadPublicNumHeadUrl(publicAccountId), mPublicAccountPicIv, options);

        findViewById(R.id.public_account_history_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps are ignored until the detail reply has filled the bean, since the
                        // history screen needs its id.
                        if (mPublicAccountBean == null) {
                            return;
                        }
                        Intent intent = new Intent(BusinessNoDetailActivity.this,
                                BusinessNoHistoryMsgActivity.class);
                        intent.putExtra("id", mPublicAccountBean.id);
                        startActivity(intent);
                    }
                });
        // On a fresh instance the bean has not been assigned yet, so the detail request is what
        // fills the screen.
        if (mPublicAccountBean != null) {
            showData();
        } else {
            getData();
        }
    }

    private void getData() {
        // Offline, only a toast appears; nothing retries, and the screen keeps the default title
        // and placeholder avatar.
        if (NetWorkUtil.isNetworkConnected(BusinessNoDetailActivity.this)) {
            DialogUtil.getInstance().showProgressDialog(BusinessNoDetailActivity.this);
            NetWork.getInstance().sendRequest(new SetPublicAccountDetail(publicAccountId), BusinessNoDetailActivity.this);
        } else {
            Toast.makeText(BusinessNoDetailActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    private void showData() {
        if (mPublicAccountBean != null) {
            // The header title is replaced by the account name once data is available.
            mTitleTv.setText(mPublicAccountBean.name);
            // The description stays invisible until the posted runnable below has measured and
            // possibly collapsed it, so the full text does not flash before shrinking.
            mPublicAccountDesTv.setVisibility(View.INVISIBLE);
            mPublicAccountNameTv.setText(mPublicAccountBean.name);
            mPublicAccountDesTv.setText(mPublicAccountBean.des);
            // "1" means followed: the unfollow block is shown and the follow button hidden; any
            // other value does the reverse.
            if (TextUtils.equals(mPublicAccountBean.isOrder, "1")) {
                mCancelLayout.setVisibility(View.VISIBLE);
                mAttentionTv.setVisibility(View.GONE);
            } else {
                mCancelLayout.setVisibility(View.GONE);
                mAttentionTv.setVisibility(View.VISIBLE);
            }
            // Only the value 1 shows the switch as on; every other value shows it off.
            if (mPublicAccountBean.isReceiveMsg == 1) {
                receiveMsgIv.setBackgroundResource(R.drawable.base_turn_on);
            } else {
                receiveMsgIv.setBackgroundResource(R.drawable.base_turn_off);
            }
            // orderType "1" hides the unfollow option inside the followed block, so such an
            // account cannot be unfollowed from here; the other values change nothing.
            switch (mPublicAccountBean.orderType) {
                case "1":
                    findViewById(R.id.public_account_cancel_tv).setVisibility(View.GONE);
                    break;
                case "2":
                    break;
                case "3":
                    break;
                default:
                    break;
            }
            findViewById(R.id.public_account_attention_btn).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setAttentionRequest();
                        }
                    });
            receiveMsgIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the current state: 0 sends "1", any other value sends "0"; the bean
                    // and icon change only when the reply succeeds.
                    String status = "0";
                    if (mPublicAccountBean.isReceiveMsg == 0) {
                        status = "1";
                    }
                    setPublicAccountReceiveMsgRequest(status);
                }
            });
            TextView enterChat = (TextView) findViewById(R.id.public_account_detail);
            // The label joins the enter prefix with the category title from initView, not with the
            // account name.
            enterChat.setText(getString(R.string.message_label_enter_official_account) + businessTitle);
            findViewById(R.id.public_account_detail).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //点击开始聊天
                            ChatRoomVo chatRoomVo = ICContext.getInstance().getMessageController().getCharRoomByCreateId(mPublicAccountBean.id, ChatType.SUBSCRIBE.getVlaue());
                            // Only an existing subscribe-type room with a non-empty chat id opens
                            // the chat; any open chat screen is closed first so the new one
                            // replaces it. This screen finishes in both branches.
                            if (chatRoomVo != null && !TextUtils.isEmpty(chatRoomVo.getChatId())) {
                                ConfigUtil.getInst().finishActivityByName("ChatActivity");
                                Intent intent = new Intent(BusinessNoDetailActivity.this, ChatActivity.class);
                                intent.putExtra("chatId", chatRoomVo.getChatId());
                                intent.putExtra("isChatRoomExist", true);
                                startActivity(intent);
                            } else {
                                Toast.makeText(BusinessNoDetailActivity.this, "数据异常，请重新关注", Toast.LENGTH_SHORT).show();
                            }
                            finish();
                        }
                    });

            findViewById(R.id.public_account_cancel_tv).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancelAttentionRequest();
                        }
                    });
            // getLineCount is only meaningful after layout, hence the post; before that it returns
            // 0 and nothing would ever be collapsed.
            mPublicAccountDesTv.post(new Runnable() {
                @Override
                public void run() {
                    mLineNum = mPublicAccountDesTv.getLineCount();
                    // Text over 5 lines collapses to 3 with an expand label: 7 lines shows 3; 4 or
                    // 5 lines are shown whole and the toggle is hidden.
                    if (mLineNum > 5) {
                        mDesOporateTv.setText(R.string.base_label_all_text);
                        mDesOporateTv.setVisibility(View.VISIBLE);
                        mPublicAccountDesTv.setMaxLines(3);
                    } else {
                        mDesOporateTv.setVisibility(View.GONE);
                    }
                    mPublicAccountDesTv.setVisibility(View.VISIBLE);
                }
            });

            mDesOporateTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label text itself records the state: showing the expand label means
                    // collapsed, so a tap expands to the measured mLineNum; otherwise it collapses
                    // back to 3.
                    if (TextUtils.equals(mDesOporateTv.getText().toString(), getString(R.string.base_label_all_text))) {
                        mDesOporateTv.setText(R.string.base_label_pack_up);
                        mPublicAccountDesTv.setMaxLines(mLineNum);
                    } else {
                        mPublicAccountDesTv.setMaxLines(3);
                        mDesOporateTv.setText(R.string.base_label_all_text);
                    }
                }
            });
        }
    }

    private void setAttentionRequest() {
        DialogUtil.getInstance().showProgressDialog(BusinessNoDetailActivity.this);
        // The reply is handled under the "SetPublicAccountOrder" tag in success.
        NetWork.getInstance().sendRequest(new SetPublicAccountOrder(mPublicAccountBean.id), BusinessNoDetailActivity.this);

    }

    private void cancelAttentionRequest() {
        DialogUtil.getInstance().showProgressDialog(BusinessNoDetailActivity.this);
        // The reply is handled under the "SetPublicAccountCancel" tag in success.
        NetWork.getInstance().sendRequest(new SetPublicAccountCancel(mPublicAccountBean.id), BusinessNoDetailActivity.this);

    }

    private void setPublicAccountReceiveMsgRequest(String status) {
        DialogUtil.getInstance().showProgressDialog(BusinessNoDetailActivity.this);
        // The requested status is passed as an extra argument; success reads it back as args[0] to
        // know which state to apply.
        NetWork.getInstance().sendRequest(new SetPublicAccountReceiveMsg(mPublicAccountBean.id, status), BusinessNoDetailActivity.this, status);
    }

    @Override
    public void success(final String responseString, final Response response, final Object... args) {
        try {
            // Replies may arrive off the main thread, so all view and toast work is moved onto the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog opened by every request method is dismissed first,
                    // whatever the reply holds.
                    DialogUtil.getInstance().cancelProgressDialog();
                    Request request = response.request();
                    // An empty body or an untagged request ends here with only the dialog
                    // dismissed.
                    if (!TextUtils.isEmpty(responseString) && request != null && request.tag() != null) {
                        switch (request.tag().toString()) {
                            case "SetPublicAccountDetail":
                                try {
                                    PublicAccountDetailResponse mDetailResponse = new Gson().fromJson(responseString, PublicAccountDetailResponse.class);
                                    // Code "1000" marks success; the bean is stored before
                                    // showData, which reads it.
                                    if (mDetailResponse != null && TextUtils.equals(mDetailResponse.code, "1000")) {
                                        mPublicAccountBean = mDetailResponse.data;
                                        showData();
                                    } else {
                                        Toast.makeText(BusinessNoDetailActivity.this, mDetailResponse.message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "SetPublicAccountOrder":
                                try {
                                    OfficeAccountAttentionResponse mBaseResponse = new Gson().fromJson(responseString, OfficeAccountAttentionResponse.class);
                                    // Success also requires data, because the chat id and member
                                    // list come from it.
                                    if (mBaseResponse != null && TextUtils.equals(mBaseResponse.code, "1000") && mBaseResponse.data != null) {
                                        ChatDBUtil.getInstance().queryChatRoomUiVoById(mBaseResponse.data.chatId);
                                        List<ChatMemberEntity> chatMemberEntityList = new ArrayList<ChatMemberEntity>();
                                        // With no members in the reply the member list stays empty
                                        // and an empty batch is written.
                                        if (mBaseResponse.data.chatMembers != null && mBaseResponse.data.chatMembers.size() > 0) {
                                            chatMemberEntityList.addAll(ChatMemberFactory.getInstance().buildOfficeAccountChatMemberEntityList(mBaseResponse.data.chatMembers));
                                        }
                                        // The room and its members are saved locally before the
                                        // chat screen opens, so the chat screen can find the room
                                        // under the chat id.
                                        ChatRoomEntity chatRoomEntity = ChatFactory.getInstance().buildChatRoomEntity(mBaseResponse.data);
                                        ChatDBUtil.getInstance().addOrUpdateChatRoom(chatRoomEntity);
                                        ChatMemberDBUtil.getInstance().batchAllChatMembers(chatMemberEntityList);
                                        Intent intent = ICContext.getInstance().getMessageController().getChatIntent(BusinessNoDetailActivity.this);
                                        intent.putExtra("chatId", mBaseResponse.data.chatId);
                                        intent.putExtra("isChatRoomExist", true);
                                        BusinessNoDetailActivity.this.startActivity(intent);
                                        // Set before finish so the result intent reports that the
                                        // follow state changed.
                                        refresh = true;
                                        finish();
                                    } else {
                                        Toast.makeText(BusinessNoDetailActivity.this, mBaseResponse.message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "SetPublicAccountCancel":
                                try {
                                    BaseResponse mBaseResponse = new Gson().fromJson(responseString, BaseResponse.class);
                                    if (mBaseResponse != null && TextUtils.equals(mBaseResponse.code, "1000")) {
                                        //取消关注的时候清理掉对话界面和消息列表（包括聊天记录等）
                                        if (ICContext.getInstance().getMessageController() != null) {
                                            // The room is looked up by account id; it is dismissed
                                            // only when it exists and has a chat id, but the close
                                            // broadcast is sent either way.
                                            ChatRoomVo chatRoomVo = ICContext.getInstance().getMessageController().getChatRoomVo(mPublicAccountBean.id);
                                            if (chatRoomVo != null && !TextUtils.isEmpty(chatRoomVo.getChatId())) {
                                                ICContext.getInstance().getMessageController().dismissChatRoom(chatRoomVo.getChatId());
                                            }
                                        }
                                        // A local broadcast tells any open chat screen listening
                                        // for this action to close.
                                        Intent intent = new Intent(Constants.getCloseChatReceiverAction(BusinessNoDetailActivity.this));
                                        LocalBroadcastManager.getInstance(BusinessNoDetailActivity.this).sendBroadcast(intent);
                                        refresh = true;
                                        finish();
                                    } else {
                                        Toast.makeText(BusinessNoDetailActivity.this, mBaseResponse.message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "SetPublicAccountReceiveMsg":
                                try {
                                    BaseResponse mBaseResponse = new Gson().fromJson(responseString, BaseResponse.class);
                                    if (mBaseResponse != null && TextUtils.equals(mBaseResponse.code, "1000")) {

                                        // Without the status argument a successful reply leaves
                                        // the bean and icon unchanged.
                                        if (args != null && args.length > 0) {
                                            // "1" turns delivery on; any other status turns it
                                            // off, matching what the tap handler sent.
                                            if (TextUtils.equals((String) args[0], "1")) {
                                                mPublicAccountBean.isReceiveMsg = 1;
                                                receiveMsgIv.setBackgroundResource(R.drawable.base_turn_on);
                                            } else {
                                                mPublicAccountBean.isReceiveMsg = 0;
                                                receiveMsgIv.setBackgroundResource(R.drawable.base_turn_off);
                                            }
                                        }
                                    } else {
                                        Toast.makeText(BusinessNoDetailActivity.this, mBaseResponse.message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fail(int code, String message, Object... args) {
        // A failed request only dismisses the progress dialog: no toast is shown and the bean is
        // left as it was.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.getInstance().cancelProgressDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Every exit, including the back control, goes through here, so the result is always
        // RESULT_OK and only the refresh extra carries information.
        Intent intent = new Intent();
        intent.putExtra("refresh", refresh);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    /**
     * False unless a follow or unfollow reply succeeded.
     */
    private boolean refresh;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this screen from the network observer when the activity is destroyed.
        NetWorkObserver.getInstance().removeObserver(this, BusinessNoDetailActivity.class);
        // Dropping view and bean references lets them be collected even if something still holds
        // this activity.
        mTitleTv = null;
        mBackTv = null;
        mPublicAccountNameTv = null;
        mPublicAccountPicIv = null;
        mPublicAccountDesTv = null;
        mAttentionTv = null;
        mDesOporateTv = null;
        mCancelLayout = null;
        receiveMsgIv = null;
        options = null;
        mPublicAccountBean = null;
    }

    private PublicAccountBean mPublicAccountBean;
    private String publicAccountId;
}
