/*
 * Shows the members of one group chat, read from the local database and sorted by role, and
 * applies the replies to member-management requests (kick, set admin, cancel admin) and to chat
 * transfer. onCreate subscribes to the two reply types and onDestroy unsubscribes them. The
 * receive callback hands each reply to MyHandler, which matches it to the stored request by
 * sequence number and then updates the database and the list. sendMemberRequest has to run before
 * any reply can be matched, because it records the clicked position and the sent message. The
 * OPERATE_TYPE extra selects the title and the adapter's mode.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.adapter.ManageerMemberListAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.request.ManageChatMemberRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MemberListVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.cmp.message.MemberLevel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群成员管理,可踢人,设置管理员,查看成员,转让群
 */
public class MemberManagerActivity extends BaseActivity implements IMessageObserver,AdapterView.OnItemClickListener{
	private TextView headerBarTvBack,headerBarTvTitle;
	private ListView memberListView;
	private ManageerMemberListAdapter adapter;
	/**
	 * Built once in initData and sorted before the adapter gets it, so adapter positions index
	 * this sorted order.
	 */
	private List<MemberListVo> list ;
	private String chatId,userId;
 
	
	private MemberListVo thisMemberVo;
	/**
	 * Set by sendMemberRequest and reset to -1 after a kick reply is handled, so it only refers to
	 * the most recent request.
	 */
	private int mPosition = -1;//点击的位置
	private MyHandler myHandler;
	/**
	 * Starts as the number of database rows. A kick reply sets it to the adapter count taken just
	 * before the removed item goes.
	 */
	private int memberTotal;
	
	//消息缓冲
	private SparseArray<IcolleagueProtocol.Message> messageSparseArray;
	//数据类型
	private int modeType;
	
	/**
	 * Holds the activity only weakly, so queued messages do not keep a destroyed screen reachable.
	 * Once the activity is collected, handleMessage ignores the message.
	 */
	public static class MyHandler extends Handler {     
		WeakReference<MemberManagerActivity> mActivity;      
        public MyHandler(MemberManagerActivity memberManagerActivity) {         
            mActivity = new WeakReference<MemberManagerActivity>(memberManagerActivity);     
        }      
        @Override 
        public void handleMessage(android.os.Message msg) {             
            super.handleMessage(msg); 
            try{
            	final MemberManagerActivity memberManagerActivity = mActivity.get(); 
                if(null != memberManagerActivity){ 
                	IcolleagueProtocol.Message message = (IcolleagueProtocol.Message)msg.obj;
                	message.getResponse();
                	switch (message.getType().getNumber()) {
        			// A transfer reply only closes the progress dialog. The member list and the
        			// database are left unchanged.
        			case 28:
        				//转让群聊回复
        				IcolleagueProtocol.TransferChatResponse transferChatResponse = message.getResponse().getTransferChat();
        				transferChatResponse.getInfo();
        				DialogUtil.getInstance().cancelProgressDialog();
        				break;
        			case 30:
        				//管理群成员回复
        				message.getResponse().getManageChatMember();
        				//缓存获取请求数据
        				IcolleagueProtocol.Message localMsg = memberManagerActivity.messageSparseArray.get(message.getSequence() - 1);
        				if(localMsg != null){
	        				IcolleagueProtocol.ManageChatMemberRequest manageChatMember = localMsg.getRequest().getManageChatMember();
	        				IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType manageChatMemberType = manageChatMember.getManageChatMemberType();
	        				//判断是是否是踢出群聊
	        				if(manageChatMemberType == IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType.KickMember){//踢出群聊
	        					MemberListVo memberListVo = memberManagerActivity.list.get(memberManagerActivity.mPosition);
	        					// Position 0, the first entry after the role sort, is never
	        					// deleted from the database or removed from the list.
	        					if(memberManagerActivity.mPosition > 0){
	        						ChatMemberDBUtil.getInstance().deleteChatMember(
	        								memberManagerActivity.chatId, memberListVo.getMemberId());
	        						// With 5 rows this stores 5, and then the adapter drops to 4.
	        						memberManagerActivity.memberTotal = memberManagerActivity.adapter.getCount();
	        						memberManagerActivity.adapter.removeItem(memberManagerActivity.mPosition);
	        					}
	        					memberManagerActivity.mPosition = -1;
	        				}
	        				//判断是否取消管理员
	        				if(manageChatMemberType == IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType.CancelAdmin ){//取消管理员
	        					// Only the database level changes here. The row on screen keeps
	        					// the level it already shows.
	        					memberManagerActivity.handleManager(manageChatMember,MemberLevel.LEAGUER.getValue());
	        				}
	        				//判断是否设置管理员
	        				if(manageChatMemberType == IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType.SetAdmin ){//设置管理员
	        					memberManagerActivity.handleManager(manageChatMember, MemberLevel.ADMIN.getValue());
	        				}
	        				DialogUtil.getInstance().cancelProgressDialog();
        				}
        				break;
        			default:
        				break;
        			}	
                }   
            }catch(Exception ex){
            	// Any exception raised while handling a reply is printed and the message is
            	// dropped. The UI is not notified.
            	ex.printStackTrace();
            }          
                   
        }     
    } 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册于消息订阅
		MessageSubject.getInstance().addObserver(this,IcolleagueProtocol.MSG.TransferChat_Response);
		MessageSubject.getInstance().addObserver(this,IcolleagueProtocol.MSG.ManageChatMember_Response);
		setContentView(R.layout.activity_group_member);
		myHandler = new MyHandler(this);
		chatId = getIntent().getStringExtra("CHAT_ID");
		// A missing extra gives 0, which falls to the final else branch and shows the set-manager
		// title.
		modeType = getIntent().getIntExtra("OPERATE_TYPE", 0);
		userId = CacheUtil.getInstance().getUserId();
		findViews();
		this.showBackButton();
		initData();
	}

	private void findViews(){
		headerBarTvBack = (TextView)findViewById(R.id.header_bar_tv_back);
		headerBarTvTitle = (TextView)findViewById(R.id.header_bar_tv_title);
		memberListView = (ListView)findViewById(R.id.member_list);
	}
	private void initData(){
		
		if(modeType == 1){
			headerBarTvTitle.setText(R.string.message_label_group_member_manager);
		}else if(modeType == 3){
			headerBarTvTitle.setText(getString(R.string.message_label_group_transfer));
		}else{//设置管理员或者群主
			headerBarTvTitle.setText(getString(R.string.message_label_set_group_manager));
		}
		headerBarTvBack.setText(R.string.base_label_cancel);
		//获取本地数据库群成员数据
		ArrayList<ChatMemberEntity> chatMemberEntities = ChatMemberDBUtil.getInstance().queryChatMemberList(chatId);
		memberTotal = chatMemberEntities.size();
		list = new ArrayList<MemberListVo>();
		if(chatMemberEntities != null && memberTotal > 0){
			for (ChatMemberEntity chatMemberEntity : chatMemberEntities) {
				MemberListVo memberListVo = new MemberListVo();
				String memberId = chatMemberEntity.getContactId();
				memberListVo.setMemberId(memberId);
				memberListVo.setMemberName(chatMemberEntity.getUserName());
				MemberLevel entityLevel = memberListVo.getEntityLevel(chatMemberEntity.getLevel().getValue());
				memberListVo.setLevel(entityLevel);
				// This becomes the current user's own entry and is handed to the adapter. It stays
				// null if the user is not among the stored members.
				if(userId.equals(memberId)){
					thisMemberVo = memberListVo;
				}
				list.add(memberListVo);
			}
		}
		//按照成员角色排序
		Collections.sort(list);
		adapter = new ManageerMemberListAdapter(this,list,chatId,thisMemberVo);
		adapter.setManageMode(modeType);
		memberListView.setAdapter(adapter);
		memberListView.setOnItemClickListener(this);
	}

	/**
	 * Lazily creates the request buffer, shows a progress dialog, takes a fresh sequence number,
	 * builds the request for the member at the given adapter position, stores it under that
	 * sequence and sends it. The stored entry is what the reply handler later reads to learn which
	 * action was requested.
	 */
	public void sendMemberRequest(int position,IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType type){
		mPosition = position;
		if(messageSparseArray == null){
			messageSparseArray = new SparseArray<IcolleagueProtocol.Message>();
		}
		DialogUtil.getInstance().showProgressDialog(this);
		int nextRequestSequence = SequenceContext.getInstance().getNextRequestSequence();
		IcolleagueProtocol.Message message = ManageChatMemberRequestTool.buildRequestBuild(type, adapter.getItem(position).getMemberId(),chatId,nextRequestSequence);
		//存入消息队列
		messageSparseArray.put(nextRequestSequence,message);
		NetWork.getInstance().sendMessage(message);
	}
	@Override
	protected void onDestroy() {
		//取消订阅
		MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.ManageChatMember_Response);
		MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.TransferChat_Response);
		// With the handler nulled, any later receive call becomes a no-op.
		myHandler = null;
		headerBarTvTitle = null;
		memberListView = null;
		list = null;
		adapter = null;
		chatId = null;
		myHandler = null;
		userId = null;
		thisMemberVo = null;
		messageSparseArray = null;
		super.onDestroy();
	}

	@Override
	public void receive(IcolleagueProtocol.Message msg) {
		if(myHandler != null){
			android.os.Message msgs = new android.os.Message();
			msgs.obj = msg;
			myHandler.sendMessage(msgs);
		}
	}

	/**
	 * 更新本地数据库中成员的级别
	 */
	private void handleManager(IcolleagueProtocol.ManageChatMemberRequest request,int type){
		String chatId = request.getChatId();
		String userId = request.getUserId();
		ContentValues contentValues = new ContentValues();
		contentValues.put("member_level",type);
		ChatMemberDBUtil.getInstance().updateChatMember(contentValues,userId, chatId);
	}

	@Override
	public void onItemClick(AdapterView<?> prent, View view, int position,
			long id) {
		// Only in mode 2 does a tap toggle the row's check box, and the new state is saved into
		// the adapter's check map keyed by position.
		if(adapter.getManageMode() == 2 ){
			ManageerMemberListAdapter.ViewHolder vh = (ManageerMemberListAdapter.ViewHolder) view.getTag();
			vh.choiceMember.toggle();
			adapter.getCheckStatus().put(position,vh.choiceMember.isChecked());
		}
	}
}
