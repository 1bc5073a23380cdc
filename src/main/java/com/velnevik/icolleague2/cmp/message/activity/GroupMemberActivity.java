/*
 * Shows the members of one chat, read from the local member database, and lets a manager remove
 * members, grant admin rights or hand the chat over to another member. The screen reads CHAT_ID,
 * ROOM_TYPE and manageMode from the intent. It builds a sorted list from the database and, from
 * the current user's level, decides which header and dialog buttons appear. Each manage action is
 * sent as a protocol request and stored under its sequence number. Replies come back through the
 * MessageSubject observer and are posted to a handler, which matches each reply to the stored
 * request and then updates the database and the list. The adapter's manage mode decides what a row
 * tap does: 0 browses, 1 deletes, 2 toggles check boxes, 3 transfers the chat.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.adapter.MemberListAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.request.ManageChatMemberRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.TransferChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MemberListVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MemberLevel;
import com.velnevik.icolleague2.view.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupMemberActivity extends BaseActivity implements IMessageObserver,AdapterView.OnItemClickListener{

    private TextView headerBarLeftTv,headerBarTvTitle,headerBarRightTv;
    private ListView memberListView;
    private List<MemberListVo> list;
    private MemberListAdapter  adapter;
    /**
     * Identifies the chat for every database query and every request built here.
     */
    private String chatId;
    private CustomDialog dialog = null;
    /**
     * Member count used in the title for non-colleague rooms; it is set from the database query
     * size and later from the adapter count.
     */
    private int memberTotal;
    private MyHandler myHandler;
    private String userId;
    /**
     * The current user's own row, or null when the user is not in the member list; isManager and
     * the transfer check depend on it.
     */
    private MemberListVo thisMemberVo;
    //存储发送群 成员管理消息请求
    private SparseArray<IcolleagueProtocol.Message> messageSparseArray;
    //是否显示管理按钮
    private Boolean showManagerButton;
    //是否显示设置为管理员按下
    private Boolean showSetManagerButton;
    /**
     * Row of the member-management request in flight, or -1 when none is pending; only one
     * position is tracked, so a second request overwrites it before the first reply arrives.
     */
    private int mPosition  = -1;
    private String roomType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observers are registered before the views exist, so a reply arriving early is still
        // passed to receive, which only needs myHandler.
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.TransferChat_Response);
        MessageSubject.getInstance().addObserver(this,IcolleagueProtocol.MSG.ManageChatMember_Response);
        setContentView(R.layout.activity_group_member);
        // The handler is created here on the main thread, so it uses that thread's looper and
        // later runs handleMessage on the UI thread.
        myHandler=new MyHandler(this);
        chatId=getIntent().getStringExtra("CHAT_ID");
        roomType=getIntent().getStringExtra("ROOM_TYPE");
        userId= CacheUtil.getInstance().getUserId();
        // findViews must run before initListener and initData, because both use the header and
        // list views.
        findViews();
        initListener();
        initData();
        // initHeaderBar runs after initData, so its visibility and label choices replace the ones
        // initData made.
        initHeaderBar();
    }

    /**
     * 得到群成员管理列表
     */
    private void initData() {
      showManagerButton=false;
      showSetManagerButton=false;
       // memberTotal is taken from this result before the null check below, so the count comes
       // straight from the query.
       ArrayList<ChatMemberEntity>  memberListVos= ChatMemberDBUtil.getInstance().queryChatMemberList(chatId);
       memberTotal=memberListVos.size();
        list = new ArrayList<MemberListVo>();
        if(memberListVos != null && memberTotal >0){
            for(ChatMemberEntity entity :memberListVos){
                MemberListVo memberListVo = new MemberListVo();
                String memberId = entity.getContactId();
                memberListVo.setMemberId(memberId);
                memberListVo.setMemberName(entity.getUserName());
                // The stored level value is turned back into a MemberLevel through the view
                // object.
                MemberLevel entityLevel = memberListVo.getEntityLevel(entity.getLevel().getValue());
                memberListVo.setLevel(entityLevel);
                // Matching on the cached user id finds the viewer's own row; if no row matches,
                // thisMemberVo stays null and the viewer is treated as a plain member.
                if(userId.equals(memberId)){
                    thisMemberVo=memberListVo;
                }
                list.add(memberListVo);
            }
        }
        // Sorting relies on MemberListVo's own ordering, and list positions from here on are the
        // ones the adapter and the reply handler use.
        Collections.sort(list);

        int manageMode = getIntent().getIntExtra("manageMode", 0);
        // Mode 3 is the transfer picker, so the admin button stays hidden whatever the user's
        // level.
        if(manageMode==3){  //会话详情中转移群组
            headerBarRightTv.setVisibility(View.GONE);
        }else {
            if(isManager()){
                headerBarRightTv.setVisibility(View.VISIBLE);
                if(ChatType.DISCUSS.toString().equals(roomType)){
                    showSetManagerButton=false;
                    showManagerButton=true;
                }else {
                    showSetManagerButton=false;
                    showManagerButton=true;
                }
                // Only in a colleague room, and only for the owner, is the set-admin option
                // offered; any other manager just gets the delete option.
                if(ChatType.COLLEAGUE.toString().equals(roomType)){

                    if(thisMemberVo.getLevel()==MemberLevel.OWNER){
                        showSetManagerButton=true;
                    }
                }

            }else {
               showManagerButton=false;
               showSetManagerButton=false;
            }
        }
        // A new adapter is made on each call, so calling initData again also drops any check-box
        // state the old adapter held.
        adapter=new MemberListAdapter(this,list,chatId,thisMemberVo);
        // The intent's manageMode is applied again each time initData runs, which is how tapping
        // Finish goes back to the starting mode.
        setMode(manageMode);
        memberListView.setAdapter(adapter);
    }

    /**
     * @return 是否是管理员或者创建者
     */
    private boolean isManager() {
        // Anyone whose level is not LEAGUER counts as a manager, for example an ADMIN or an OWNER.
        return thisMemberVo != null&& thisMemberVo.getLevel()!=MemberLevel.LEAGUER;
    }

    /**
     * 初始化监听器
     */
    @SuppressLint("NewApi")
    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerBarRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header button's current label chooses the action; setMode switches it
                // between the admin label and the finish label.
                if(headerBarRightTv.getText().equals(getString(R.string.message_label_admin))){
                    showDialog();
                }
                if(headerBarRightTv.getText().equals(getString(R.string.base_label_finish))){
                  // Finish reloads everything from the database and ends the current manage mode.
                  initData();
                }
            }
        });
        memberListView.setOnItemClickListener(this);

    }

    /**
     * 发送群成员管理请求
     * @param position
     * @param manageChatMemberType
     */
   public void sendMemberRequest(int position, IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType manageChatMemberType){
            // The position is saved before sending so the handler can find the row when the kick
            // reply arrives.
            mPosition=position;
            if(messageSparseArray==null){
                messageSparseArray=new SparseArray<IcolleagueProtocol.Message>();
            }
            DialogUtil.getInstance().showProgressDialog(GroupMemberActivity.this);
            // The sequence is the key for the reply lookup, so the request is stored under it
            // before the send.
            int sequence = SequenceContext.getInstance().getNextRequestSequence();
            IcolleagueProtocol.Message message = ManageChatMemberRequestTool.buildRequestBuild(manageChatMemberType,adapter.getItem(position).getMemberId(),chatId,sequence);
            messageSparseArray.put(sequence,message);
            NetWork.getInstance().sendMessage(message);
    }

    /**
     *是否转移群
     * @param memberId
     * @param memberName
     */
    private void showTransferDialog(final String memberId, final String memberName){
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(GroupMemberActivity.this);
        // Confirming the transfer is the positive button; cancel also closes the screen.
        customBuilder.setTitle(R.string.message_label_transfer_group).setMessage(getString(R.string.message_label_sure_transfer,memberName)).setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TransferChatRequestTool.buildTransferChatRequest(chatId,memberId);

                dialog.dismiss();
                GroupMemberActivity.this.finish();
            }
        }).setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //转移群
                IcolleagueProtocol.Message message=TransferChatRequestTool.buildTransferChatRequest(chatId,memberId);
                NetWork.getInstance().sendMessage(message);
                dialog.dismiss();
                //显示等待同意的提示
                Toast.makeText(GroupMemberActivity.this.getApplicationContext(),getString(R.string.message_label_waiting_for_transfer,memberName), Toast.LENGTH_LONG).show();

               GroupMemberActivity.this.finish();
            }
        });
        // The dialog is kept in a field so onDestroy can dismiss it if the screen closes while the
        // dialog is open.
        dialog=customBuilder.create();
        dialog.show();
    }

    private void findViews() {
        headerBarLeftTv=(TextView)findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle=(TextView)findViewById(R.id.header_bar_tv_title);
        headerBarRightTv=(TextView)findViewById(R.id.header_bar_tv_more);
        memberListView=(ListView)findViewById(R.id.member_list);
    }

    /**
     * 初始化头部
     */
    private void initHeaderBar() {
        if(showManagerButton){
            headerBarRightTv.setVisibility(View.VISIBLE);
        }else {
            headerBarRightTv.setVisibility(View.GONE);
        }
        headerBarLeftTv.setVisibility(View.VISIBLE);
        setTitle();
        // The label set here sends the first header tap to showDialog.
        headerBarRightTv.setText(R.string.message_label_admin);
    }

    private void setTitle(){
        if(TextUtils.equals(roomType, ChatType.COLLEAGUE.toString())){
            headerBarTvTitle.setText(R.string.message_title_group_member);
        }else {
            // Non-colleague rooms put the member count in the title, for example with 12 members
            // the string is formatted with 12.
            headerBarTvTitle.setText(getString(R.string.message_title_member_manager,memberTotal));
        }
    }

    protected void showDialog() {

        final Dialog dlg = new Dialog(GroupMemberActivity.this, R.style.MMTheme_DataSheet);
        // 获取Dialog布局
        LinearLayout layout1 = (LinearLayout) LayoutInflater
                .from(GroupMemberActivity.this).inflate(
                        R.layout.member_manage_dialog, null);

        // A very large minimum width makes the sheet stretch to the full width of the window.
        layout1.setMinimumWidth(10000);

        Button dialogDeleteGroup = (Button) layout1
                .findViewById(R.id.dialog_delete_group);
        Button dialogSetGroup = (Button) layout1.findViewById(R.id.dialog_set_group);
        Button dialogCancel = (Button) layout1.findViewById(R.id.dialog_cancel);
        // The set-admin button shows only when initData found the viewer to be the owner of a
        // colleague room.
        if(showSetManagerButton){
            dialogSetGroup.setVisibility(View.VISIBLE);
        }else {
            dialogSetGroup.setVisibility(View.GONE);
        }
        if(ChatType.DISCUSS.toString().equals(roomType)){
            dialogDeleteGroup.setText(R.string.message_label_delete_discuss_member);
        }else {
            dialogDeleteGroup.setText(R.string.message_label_delete_group_member);
        }

        dialogDeleteGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mode 1 turns the list into delete mode, and setMode changes the header label to
                // Finish.
                setMode(1);
                dlg.dismiss();
            }
        });
        dialogSetGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setMode(2);
                dlg.dismiss();
            }
        });
        dialogCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setMode(0);
                dlg.dismiss();
            }
        });

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();

        lp.x = 0;
        // With bottom gravity, this offset keeps the sheet at the bottom edge of the screen.
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout1);
        dlg.show();
    }

    /**
     * 设置成员管理模式
     * @param browseMember
     */
    private void setMode(int browseMember) {
        adapter.setManageMode(browseMember);
        // Only mode 0 shows the admin label; every other mode shows Finish, which the header click
        // handler checks for.
        if(browseMember==0){
            headerBarRightTv.setText(R.string.message_label_admin);
        }else {
            headerBarRightTv.setText(R.string.base_label_finish);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_MENU){
            if(isManager()){
                showDialog();
            }
        }else if(keyCode==KeyEvent.KEYCODE_BACK){
            // In transfer mode Back closes the screen as usual.
            if(adapter.getManageMode()==3){
                return super.onKeyDown(keyCode, event);
            }
            if(adapter.getManageMode()!=0){
                // In delete or set-admin mode Back only returns to browse mode; returning false
                // without calling super keeps the activity open.
                setMode(0);
            }else {
                return super.onKeyDown(keyCode, event);
            }
        }else {
           return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Removing both observers stops MessageSubject from calling receive on this finished
        // activity.
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.ManageChatMember_Response);
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.TransferChat_Response);
        // With myHandler cleared, receive drops any reply that arrives after destruction.
        myHandler = null;
        if (dialog != null) {
            dialog.dismiss();
        }
        headerBarLeftTv = null;
        headerBarTvTitle = null;
        headerBarRightTv = null;
        memberListView = null;
        list = null;
        adapter = null;
        chatId = null;
        dialog = null;
        myHandler = null;
        userId = null;
        thisMemberVo = null;
        messageSparseArray = null;
        showManagerButton = null;
        showSetManagerButton = null;
        roomType=null;
        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> prent, View view, int position,long id) {
        // In set-admin mode a tap toggles the row's check box and records its state by position in
        // the adapter's map.
        if(adapter.getManageMode()==2){
            MemberListAdapter.ViewHolder holder=(MemberListAdapter.ViewHolder)view.getTag();
            holder.choiceMember.toggle();
            adapter.getCheckStatus().put(position,holder.choiceMember.isChecked());
        }
        if(adapter.getManageMode()==3){
            MemberListVo memberListVo=list.get(position);
            // A member whose level matches the viewer's level, compared as strings, is skipped, so
            // an owner cannot pick another owner.
            if(!thisMemberVo.getLevel().toString().equals(memberListVo.getLevel().toString())){
                String memberId = memberListVo.getMemberId();
                MemberListAdapter.ViewHolder holder=(MemberListAdapter.ViewHolder)view.getTag();
                String memberName=holder.memberListName.getText().toString();
                showTransferDialog(memberId, memberName);
            }

        }
        if(adapter.getManageMode()==1){  //删除
             MemberListAdapter.ViewHolder tag =(MemberListAdapter.ViewHolder)view.getTag();
        }

    }

    /**
     * Writes only the member_level column of the database row found by the request's user id and
     * chat id; the list on screen is not changed here.
     */
    private void handleManager(IcolleagueProtocol.ManageChatMemberRequest request,int level) {
        String chatId = request.getChatId();
        String userId = request.getUserId();
        ContentValues contentValues = new ContentValues();
        contentValues.put("member_level", level);
        ChatMemberDBUtil.getInstance().updateChatMember(contentValues,userId,chatId);
    }

    @Override
    public void receive(IcolleagueProtocol.Message message) {
        // Replies are passed to the handler instead of being handled here, so all UI and list
        // changes happen on the main thread.
        if(myHandler != null){
            android.os.Message msg = new android.os.Message();
            msg.obj = message;
            myHandler.sendMessage(msg);
        }
    }

    public static class MyHandler extends Handler {
        /**
         * A weak reference lets the activity be collected even while messages are still queued on
         * this handler.
         */
        WeakReference<GroupMemberActivity> mActivity;
        public MyHandler(GroupMemberActivity groupMemberActivity) {
            mActivity=new WeakReference<GroupMemberActivity>(groupMemberActivity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            try {
                GroupMemberActivity groupMemberActivity=mActivity.get();
                if (groupMemberActivity != null){
                    IcolleagueProtocol.Message message=(IcolleagueProtocol.Message)msg.obj;
                    message.getResponse();
                    switch (message.getType().getNumber()){
                        case 30:  //上下文操作
                            message.getResponse().getManageChatMember();

                            //根据sequence去从当前操作的人数列表中取出要操作的那个human
                            IcolleagueProtocol.Message localMsg=groupMemberActivity.messageSparseArray.get(message.getSequence()-1);
                            if(localMsg != null){
                                IcolleagueProtocol.ManageChatMemberRequest request=localMsg.getRequest().getManageChatMember();
                                IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType manageChatMemberType = request.getManageChatMemberType();
                                if(manageChatMemberType== IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType.KickMember){
                                    //群成员删除
                                    MemberListVo memberListVo = groupMemberActivity.list.get(groupMemberActivity.mPosition);
                                    if (groupMemberActivity.mPosition > 0) {
                                        ChatMemberDBUtil.getInstance().deleteChatMember(groupMemberActivity.chatId,memberListVo.getMemberId());
                                        //设置成员总数
                                        groupMemberActivity.memberTotal=groupMemberActivity.adapter.getCount();
                                        groupMemberActivity.setTitle();
                                        groupMemberActivity.adapter.removeItem(groupMemberActivity.mPosition);
                                    }
                                    groupMemberActivity.mPosition = -1;
                                }
                                if(manageChatMemberType==IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType.CancelAdmin){
                                    groupMemberActivity.handleManager(request,MemberLevel.LEAGUER.getValue());
                                }
                                if(manageChatMemberType==IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType.SetAdmin){
                                    groupMemberActivity.handleManager(request,MemberLevel.ADMIN.getValue());
                                }

                                // The progress dialog is closed only when a stored request matched
                                // the reply; if none matched, it stays open.
                                DialogUtil.getInstance().cancelProgressDialog();
                            }
                            break;
                        case 28:  //转移群
                            IcolleagueProtocol.TransferChatResponse transferChat = message.getResponse().getTransferChat();
                            transferChat.getInfo();
                            // The progress dialog is closed when a transfer reply arrives,
                            // whatever the reply contains.
                            DialogUtil.getInstance().cancelProgressDialog();
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
