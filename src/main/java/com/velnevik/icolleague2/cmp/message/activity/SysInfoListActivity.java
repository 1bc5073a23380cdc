/*
 * Shows the stored system notices as a list and lets the user open one, answer one through the
 * adapter, or clear them all. onCreate registers the activity with MessageSubject for message
 * indications and interactive responses. receive forwards each incoming protocol message to
 * MyHandler, which either shows a toast with a response result or rewrites the matching stored row
 * for an update record and reloads the adapter from the database. Replies start in the adapter and
 * pass through sysAdapterOperate to sendRequest, which shows a progress dialog that MyHandler
 * later dismisses. The system-notice badge is cleared both when the screen opens and when it is
 * destroyed.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.adapter.SysInfoAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.bean.CommandType;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageStatus;
import com.velnevik.icolleague2.cmp.message.service.bean.SysInfoBean;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.request.InterActiveRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.message.view.SysAdapterOperate;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.initdata.EMMConfigItem;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 系统信息列表界面
 */
public class SysInfoListActivity extends BaseActivity implements IMessageObserver {

    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private ImageButton headerBarRightBtn;
    private TextView headerBarTvMore;
    private ListView mListView;
    private SysInfoAdapter mSysMsgAdapter;
    private MyHandler myHandler;
    public List<MessageUiVo> mDataList;
    /**
     * Shared by all instances. It is set in onStart and cleared only in onDestroy, so receive
     * keeps forwarding messages while the activity is stopped but not yet destroyed.
     */
    static boolean isActive = false;

    /**
     * Callback given to the adapter in initData; the adapter calls it with a notice id and the
     * chosen status, and it goes straight into sendRequest.
     */
    private SysAdapterOperate sysAdapterOperate = new SysAdapterOperate() {

        @Override
        public void onSendRequest(String id, IcolleagueProtocol.MessageRecord.MessageStatus status) {
            sendRequest(id, status);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sysinfo_list);
        // Registered before the handler exists. receive checks isActive, which stays false until
        // onStart, and checks myHandler, so anything arriving this early is dropped.
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Message_Indication);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.InterActive_Response);
        // findViews must run first: initData sets the adapter on mListView, and initHeaderBar and
        // initListener attach listeners to the header views it looks up.
        findViews();
        initData();
        initHeaderBar();
        initListener();
    }

    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarRightBtn = (ImageButton) findViewById(R.id.header_bar_btn_more);
        mWatermarkIv = (ImageView) findViewById(R.id.watermark_iv);

        headerBarTvMore = (TextView) findViewById(R.id.header_bar_tv_more);
        headerBarTvMore.setVisibility(View.VISIBLE);
        headerBarTvMore.setText(R.string.base_menu_clear);//清空
        mListView = (ListView) findViewById(R.id.list);

        // The watermark image is loaded from the app's files directory only when there is no EMM
        // config or its open flag is "0", and the global watermark switch is on.
        EMMConfigItem emmConfig = InitConfig.getInstance().emmConfig;
        if ((emmConfig == null || "0".equals(emmConfig.open))
                && InitConfig.getInstance().watermarkOn) {
            ImageLoader
                    .getInstance()
                    .displayImage(
                            "file://" + getFilesDir().getAbsolutePath()
                                    + "/watermark_pic2.png", mWatermarkIv);
        }
    }

    private void initHeaderBar() {
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarRightBtn.setVisibility(View.GONE);
        headerBarTvTitle.setText(R.string.message_title_sys_info_list);//系统通知
        // The header's "more" text serves as the clear-all button and asks for confirmation
        // through showDialog.
        headerBarTvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(SysInfoListActivity.this);
            }
        });
    }

    /**
     * Clears the unread badge, then loads the list once from the database. The same adapter
     * instance is given to MyHandler, so later updates reload it in place.
     */
    private void initData() {
        clearSysMessageBadgeNum();
        mDataList = MessageDBUtil.getInstance().querySysMessageList();
        mSysMsgAdapter = new SysInfoAdapter(this, mDataList);
        mSysMsgAdapter.setSysAdapterOperate(sysAdapterOperate);
        myHandler = new MyHandler(this, mSysMsgAdapter);
        mListView.setAdapter(mSysMsgAdapter);
    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerBarRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Reads the MessageUiVo that the adapter stored on the row view under tag_second.
                MessageUiVo messageUiVo = (MessageUiVo) view.getTag(R.id.tag_second);
                // An unanswered (status NONE) invite, chat transfer or application opens
                // SysInfoDetailActivity for approval, and an unanswered notify opens
                // SysinfoShowActivity. Any other unanswered command type does nothing, and every
                // answered notice opens SysinfoShowActivity. Both targets read the object from the
                // "MessageUiVo" extra.
                if (messageUiVo.getMessageStatus() == MessageStatus.NONE.getValue()) {
                    if (messageUiVo.getCommandType() == CommandType.INVIT || messageUiVo.getCommandType() == CommandType.TRANSFER_CHAT
                            || messageUiVo.getCommandType() == CommandType.APPLY) {//未回复
                        //进入对应界面进行审批
                        Intent intent = new Intent(SysInfoListActivity.this, SysInfoDetailActivity.class);
                        intent.putExtra("MessageUiVo", messageUiVo);
                        SysInfoListActivity.this.startActivity(intent);
                    } else if (messageUiVo.getCommandType() == CommandType.NOTIFY) {
                        Intent intent = new Intent(SysInfoListActivity.this, SysinfoShowActivity.class);
                        intent.putExtra("MessageUiVo", messageUiVo);
                        SysInfoListActivity.this.startActivity(intent);
                    }
                } else {//已回复
                    Intent intent = new Intent(SysInfoListActivity.this, SysinfoShowActivity.class);
                    intent.putExtra("MessageUiVo", messageUiVo);
                    SysInfoListActivity.this.startActivity(intent);
                }
            }
        });
    }

    /**
     * Called through sysAdapterOperate. The progress dialog shown here stays up until MyHandler
     * handles a response or an indication message, since both branches cancel it.
     */
    public void sendRequest(String id, IcolleagueProtocol.MessageRecord.MessageStatus status) {
        DialogUtil.getInstance().showProgressDialog(SysInfoListActivity.this);
        IcolleagueProtocol.Message message = InterActiveRequestTool.buildRequestMessage(id, status);
        NetWork.getInstance().sendMessage(message);
    }

    /**
     * 清除系统通知badge数字
     */
    private void clearSysMessageBadgeNum() {
        // The local service returns a message time. Only when it is greater than 0 is a read
        // indication sent through the net service, with an empty id and the SetChatInterActiveRead
        // type; 0 or less sends nothing.
        long msgTime = MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService()
                .getChatRoomControlLocalService().clearSysMessageBadgeNum();
        //判断是否需要做设置已读
        if (msgTime > 0) {
            MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService()
                    .getChatRoomControlNetService().requestSetReadIndication("", IcolleagueProtocol.MessageRecord.Type.SetChatInterActiveRead);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    protected void onResume() {
        // Removing before adding keeps a single registration for interactive responses, even
        // though onCreate already added one.
        MessageSubject.getInstance().removeObserver(this,
                IcolleagueProtocol.MSG.InterActive_Response);
        MessageSubject.getInstance().addObserver(this,
                IcolleagueProtocol.MSG.InterActive_Response);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // While paused, the activity is not registered for interactive responses; message
        // indications still arrive through receive.
        MessageSubject.getInstance().removeObserver(this,
                IcolleagueProtocol.MSG.InterActive_Response);
        MessageSubject.getInstance().removeObserver(this,
                IcolleagueProtocol.MSG.InterActive_Response);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from both message types so MessageSubject stops calling receive; the badge
        // is then cleared a second time on exit.
        MessageSubject.getInstance().removeObserver(this,
                IcolleagueProtocol.MSG.InterActive_Response);
        MessageSubject.getInstance().removeObserver(this,
                IcolleagueProtocol.MSG.Message_Indication);
        clearSysMessageBadgeNum();
        isActive = false;
        // With myHandler null, any late call to receive is ignored.
        myHandler = null;
        headerBarLeftTv = null;
        headerBarTvTitle = null;
        headerBarRightBtn = null;
        mListView = null;
        mSysMsgAdapter = null;
        mDataList = null;
        super.onDestroy();
    }

    @Override
    public void receive(IcolleagueProtocol.Message message) {
        // The handler was created in initData on the UI thread and uses that thread's looper.
        // Posting to it runs handleMessage on the UI thread whatever thread calls receive.
        if (isActive) {
            if (myHandler != null) {
                android.os.Message msg = new android.os.Message();
                msg.obj = message;
                myHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Static, and holds the activity only weakly, so queued messages do not keep a destroyed
     * activity alive. The adapter is held strongly and is the one created in initData.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<Activity> mActivity;
        private SysInfoAdapter mSysMsgAdapter;

        public MyHandler(Activity activity, SysInfoAdapter adpater) {
            mActivity = new WeakReference<Activity>(activity);
            mSysMsgAdapter = adpater;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Messages are dropped once the activity has been collected. Any exception while
            // reading or parsing, such as malformed JSON content, is caught and printed.
            if (mActivity.get() != null) {
                try {
                    IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
                    switch (message.getType().getNumber()) {
                        case 32: {
                            // A true result flag shows the info text from the response, and false
                            // shows the generic failure string. Either way the progress dialog
                            // from sendRequest is closed.
                            IcolleagueProtocol.Response response = message.getResponse();
                            String info = response.getInterActive().getInfo();

                            if (response.getResultFlag()) {
                                DialogUtil.showToast(mActivity.get(), info);
                            } else {
                                DialogUtil.showToast(mActivity.get(), mActivity.get().getString(R.string.base_toast_request_fail));//请求失败
                            }
                            DialogUtil.getInstance().cancelProgressDialog();
                            break;
                        }
                        case 1000: {

                            // Only the first record is examined. A record of type 104 carries JSON
                            // parsed into SysInfoBean, whose id and value update the stored row
                            // before the whole list is re-read into the adapter. Any other record
                            // type, or an empty list, only closes the progress dialog.
                            List<IcolleagueProtocol.MessageRecord> messageRecordList = message.getIndication().getMsg().getMessageRecordList();
                            if (messageRecordList != null && !messageRecordList.isEmpty()) {
                                IcolleagueProtocol.MessageRecord messageRecord = messageRecordList.get(0);
                                switch (messageRecord.getType().getNumber()) {
                                    case 104:
                                        SysInfoBean sysInfoBean = new Gson().fromJson(messageRecord.getContent(), SysInfoBean.class);
                                        MessageDBUtil.getInstance().updateSysMessageList(sysInfoBean.id, sysInfoBean.value);
                                        if (mSysMsgAdapter != null) {
                                            mSysMsgAdapter.setData(MessageDBUtil.getInstance().querySysMessageList());
                                        }
                                        break;
                                }
                            }
                            DialogUtil.getInstance().cancelProgressDialog();
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    protected void showDialog(Context context) {
        // Builds an action sheet from chat_sys_msg_clear_dialog, styled with MMTheme_DataSheet;
        // tapping outside it cancels it.
        final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.chat_sys_msg_clear_dialog, null);
        layout.setMinimumWidth(10000);
        Button takeBtn = (Button) layout.findViewById(R.id.dialog_btn_take);
        takeBtn.setText(R.string.base_menu_clear);//清空
        Button cancelBtn = (Button) layout.findViewById(R.id.dialog_btn_cancel);
        takeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes every stored system notice, then re-queries instead of emptying the list
                // in memory, so mDataList and the adapter show whatever the database now holds.
                MessageDBUtil.getInstance().delSysMessageList();
                mDataList = MessageDBUtil.getInstance().querySysMessageList();
                mSysMsgAdapter.setData(mDataList);
                mSysMsgAdapter.notifyDataSetChanged();
                dlg.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // Anchors the dialog window to the bottom of the screen; the attributes are applied before
        // the content is set and the dialog is shown.
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout);
        dlg.show();
    }
}
