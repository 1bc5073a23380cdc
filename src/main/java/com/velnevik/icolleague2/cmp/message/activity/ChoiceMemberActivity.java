/*
 * Lets the user pick one member of the chat named by the CHAT_ID extra; the current user is left
 * out of the list. Members are first read from the local database; if none remain after filtering,
 * the chat's details are requested from the server. GetChat_Response messages arrive through
 * receive, are passed to MyHandler and refresh the list. A tap returns the member as a ContactVo
 * under the "menber" extra with RESULT_OK.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.adapter.ChoiceMemberAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.request.GetChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberFactory;
import com.velnevik.icolleague2.cmp.message.service.vo.MemberListVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择@人员界面
 *
 */
public class ChoiceMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener, IMessageObserver{

	private TextView headerBarLeftTv;
	private TextView headerBarTvTitle;
	private ListView memberListView;
	private String chatId;
	
	/**
	 * Rebuilt by every refreshMember call; its indexes match the adapter rows read in onItemClick.
	 */
	private List<MemberListVo> list;
	private ChoiceMemberAdapter adapter;
	private String userId;
    private MyHandler mHandler;
    /**
     * Static, with a weak reference, so queued messages do not keep a destroyed activity alive; it
     * runs on the looper of the thread that created it in onCreate.
     */
    public static class MyHandler extends Handler{
        private final WeakReference<ChoiceMemberActivity> mActivity;
        public MyHandler(ChoiceMemberActivity activity){
            mActivity = new WeakReference<ChoiceMemberActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity is collected are dropped.
            if(mActivity.get()!=null){
                IcolleagueProtocol.Message message = (IcolleagueProtocol.Message)msg.obj;
                IcolleagueProtocol.Response response = message.getResponse();
                switch (message.getType().getNumber()) {
                    // Only type 12 is handled; the progress dialog closes before the result flag
                    // is checked.
                    case 12://收到获取群聊详细消息
                        DialogUtil.getInstance().cancelProgressDialog();
                        if (response.getResultFlag()) {
                            IcolleagueProtocol.GetChatResponse chatResponse = response.getGetChat();
                            List<IcolleagueProtocol.ChatMember> chatMemberList = chatResponse.getChat().getChatMemberList();
                            List<ChatMemberEntity> chatMemberEntities = ChatMemberFactory.getInstance().buildChatMemberEntityList(chatMemberList);
                            mActivity.get().refreshMember(chatMemberEntities);
                        }
                        break;
                }
            }
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member);
		MessageSubject.getInstance().addObserver(this,IcolleagueProtocol.MSG.GetChat_Response);
        // The observer is added one line earlier, and receive drops any message that arrives
        // before this assignment.
        mHandler = new MyHandler(this);
		chatId = getIntent().getStringExtra("CHAT_ID");
		userId = CacheUtil.getInstance().getUserId();
		findViews();
		initData();
	}
	
	private void initData() {
		ArrayList<ChatMemberEntity> chatMemberEntities = ChatMemberDBUtil.getInstance().queryChatMemberList(chatId);
		// list is still null here; refreshMember right after gives the adapter real data through
		// setData.
		adapter = new ChoiceMemberAdapter(this, list);
		memberListView.setAdapter(adapter);
		refreshMember(chatMemberEntities);
		headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		memberListView.setOnItemClickListener(this);
		// A fetch also happens when the database holds only the current user, since filtering
		// leaves the list empty.
		if (list == null || list.size() == 0) {
			//重新获取列表
            if(NetWorkUtil.isNetworkConnected(this)){
			    //网络通畅
				DialogUtil.getInstance().showProgressDialog(this);
                IcolleagueProtocol.Message message = GetChatRequestTool.buildGetChatRequestMessage(chatId, 0L);
                NetWork.getInstance().sendMessage(message);
			}else{
				Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 刷新群成员
	 * @param chatMemberEntities
	 */
	private void refreshMember(List<ChatMemberEntity> chatMemberEntities) {
		// With null input the field becomes an empty list and setData is not called.
		list = new ArrayList<MemberListVo>();
		if (chatMemberEntities != null) {
			for(ChatMemberEntity entity : chatMemberEntities) {
				MemberListVo memberListVo = new MemberListVo();
				String memberId = entity.getContactId();
				memberListVo.setMemberId(memberId);
				memberListVo.setMemberName(entity.getUserName());
				//群成员去掉自己
				if (!userId.equals(memberId)) {
					list.add(memberListVo);
				}
			}
			adapter.setData(list);
		}
	}

	private void findViews() {
		headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
		headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
		memberListView = (ListView) findViewById(R.id.member_list);
		headerBarLeftTv.setVisibility(View.VISIBLE);
		headerBarTvTitle.setText(R.string.message_title_reply_member);
	}

	@Override
	public void onItemClick(AdapterView<?> prent, View view, int position, long id) {
		ContactVo vo = new ContactVo();
		vo.setContactName(list.get(position).getMemberName());
		vo.setContactId(list.get(position).getMemberId());
		Intent intent = new Intent();
		// Only name and id are filled into the returned ContactVo.
		intent.putExtra("menber", vo);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void receive(IcolleagueProtocol.Message message) {
        // May be called on another thread; posting through the handler moves handling to the main
        // thread, and after onDestroy the null handler drops the message.
        if(mHandler!=null){
            Message msg = new Message();
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
	}

	@Override
	protected void onDestroy() {
		chatId = null;
		DialogUtil.getInstance().cancelProgressDialog();
		MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.GetChat_Response);
		if (mHandler != null) {
			// Clearing queued messages keeps handleMessage from running after teardown.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
		chatId = null;
		userId = null;
		memberListView = null;
		list = null;
		adapter = null;
		headerBarLeftTv = null;
		headerBarTvTitle = null;
		super.onDestroy();
	}

}
