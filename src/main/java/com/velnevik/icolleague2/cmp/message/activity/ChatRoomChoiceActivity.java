/*
 * Shows the user's chat rooms in a tabbed pager built from parsed menu entries and lets them pick
 * a chat, either from a tab's fragment (through fragmentCallback), from a contact picker (request
 * 20) or from a search screen (request 38). When a chosen contact has no private room stored
 * locally, a temporary private room is saved under a new random chat id and a create-chat request
 * is sent. The CreateChat_Response that arrives through MessageSubject then feeds choiceChatRoom.
 * choiceChatRoom acts only in mode 39 with a XiaoYu controller present: it opens ChatActivity,
 * starts or joins a meeting and finishes this screen. The observer is added in onCreate and
 * removed in onDestroy.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.FragmentCallback;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.cmp.message.adapter.ChatRoomPagerAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.QueueType;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.request.CreatePrivateChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.view.CustomViewPager;
import com.velnevik.icolleague2.view.PagerSlidingTabStrip2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择聊天窗口
 *
 */
public class ChatRoomChoiceActivity extends BaseActivity implements IMessageObserver {
	/**
	 * Replaced by the parsed list in findViews; when that list is null or empty, the pager, tabs,
	 * create button and search box are never wired up.
	 */
	private List<MenuItemNav> mainMenus = new ArrayList<MenuItemNav>();
	private CustomViewPager viewPager;
	private ChatRoomPagerAdapter chatRoomPagerAdapter;
	private PagerSlidingTabStrip2 tabLayout;
	private EditText searchEt;
	private TextView mRightTv;
	/**
	 * Read from the "Mode" extra with a default of 0; only the value 39 lets choiceChatRoom do
	 * anything, and it is also handed to the adapter as a boolean.
	 */
	private int mode = 0;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_room_choice);
		// Registered for create-chat responses only; the matching removeObserver in onDestroy must
		// use the same message type.
		MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
		findViews();
		showBackButton();
		setTitle(getString(R.string.message_title_choice));
	}

	private void findViews() {
		this.mRightTv = (TextView) findViewById(R.id.header_bar_tv_more);
		searchEt = (EditText) findViewById(R.id.search_et);
		ParseXmlFile parseXmlFile = new ParseXmlFile();
		mainMenus = parseXmlFile.getChatRoomMenus(this);
		if (mainMenus != null && mainMenus.size() != 0) {
			mode = getIntent().getIntExtra("Mode", 0);
			FragmentManager fragmentManager = getSupportFragmentManager();
			chatRoomPagerAdapter = new ChatRoomPagerAdapter(fragmentManager, mainMenus, fragmentCallback, mode==39?true:false);
			viewPager = (CustomViewPager) findViewById(R.id.viewpager);
			viewPager.setScanScroll(true);
			viewPager.setAdapter(chatRoomPagerAdapter);
			// Keeping as many offscreen pages as the adapter has keeps every page's fragment
			// alive, so the fragment map used by setFragmentState covers all tabs.
			viewPager.setOffscreenPageLimit(chatRoomPagerAdapter.getCount());
			tabLayout = (PagerSlidingTabStrip2) findViewById(R.id.sliding_tabs);
			tabLayout.setItemResId(R.layout.chat_pager_sliding_tab_item);//设置图片和文字的组合item
			tabLayout.setmItems(chatRoomPagerAdapter.mItems);
			tabLayout.setShouldExpand(false);
			tabLayout.setViewPager(viewPager);
			tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// Fires on every scroll step, so one drag posts many delayed refresh
					// runnables.
					setFragmentChangeFinish();
				}

				@Override
				public void onPageSelected(final int position) {
					setFragmentState(position);
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			// Color.parseColor throws on a malformed color string; catching it leaves the strip's
			// default colors in place.
			try{
				if(chatRoomPagerAdapter.mItems!=null&&chatRoomPagerAdapter.mItems.size()>0){
					tabLayout.setUnderlineColor(Color.parseColor(chatRoomPagerAdapter.mItems.get(0).textNorColor));
					tabLayout.setIndicatorColor(Color.parseColor(chatRoomPagerAdapter.mItems.get(0).textSelColor));

				}
			}catch(Exception e){
				e.printStackTrace();
			}

			tabLayout.setCurrentItem(chatRoomPagerAdapter.getDefaultIndex());
			mRightTv.setText(R.string.message_label_create);
			mRightTv.setVisibility(View.VISIBLE);
			mRightTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// When no contacts controller exists, the click does nothing.
						if (!ICContext.getInstance().isMyContactsControllerEmpty()) {
							Intent memberIntent = ICContext.getInstance().getMyContactsController().getChoiceContactsActivity(ChatRoomChoiceActivity.this);
							// The picker result comes back to onActivityResult under request code
							// 20.
							memberIntent.putExtra("Mode", 35);
							startActivityForResult(memberIntent, 20);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			searchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Gaining focus opens the search screen instead of typing here; clearing focus
					// afterwards lets the next tap fire this listener again.
					if(hasFocus){
						try {
							 if (!ICContext.getInstance().isMyContactsControllerEmpty()) {
								    Intent i = ICContext.getInstance().getMyContactsController().getSearchActivityIntent(ChatRoomChoiceActivity.this);
									i.putExtra("Mode", 38);
									startActivityForResult(i, 38);
								}
						} catch (Exception e) {
							e.printStackTrace();
						}
						searchEt.clearFocus();
					}
					
				}
			});
			searchEt.clearFocus();
			// Applies the visible-fragment flags for the starting tab, since setCurrentItem alone
			// does not go through this listener's onPageSelected.
			setFragmentState(chatRoomPagerAdapter.getDefaultIndex());
		}
	}
	
	private FragmentCallback fragmentCallback = new FragmentCallback() {
		@Override
		public void onFragmentOperate(Object object) {
			// Objects of any other type are ignored.
			if (object instanceof ChatRoomVo) {
				ChatRoomVo vo = (ChatRoomVo) object;
				choiceChatRoom(vo.getChatId(), vo.getTitle(), vo.getChatType().getVlaue());
			}
		}
	};

	/**
	 * 设置fragment处于可见状态
	 *
	 * @param position
	 */
	private void setFragmentState(final int position) {
		// The adapter learns the selection at once, but fragment flags are set 300 ms later on
		// this thread's looper.
		chatRoomPagerAdapter.setSelected(position);
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				try {
					Map<String, BaseFragment> fragments = chatRoomPagerAdapter.getFragments();
					// Fragment keys are positions as strings, so position 2 is looked up as "2";
					// any exception ends the pass and is only printed.
					fragments.get("" + position).setIsCurrentFragment(true);

					for (String key : fragments.keySet()) {

						if (!TextUtils.equals(key, "" + position)) {
							fragments.get(key).setIsCurrentFragment(false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		handler.postDelayed(runnable, 300);
	}

	/**
	 * 设置fragment处于不可见
	 */
	private void setFragmentChangeFinish() {
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				try {
					Map<String, BaseFragment> fragments = chatRoomPagerAdapter.getFragments();
					for (String key : fragments.keySet()) {
						// Every fragment, selected or not, is asked to refresh once the 100 ms
						// delay passes.
						fragments.get(key).changeRefreshData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		handler.postDelayed(runnable, 100);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and unknown request codes fall through untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 20:
				@SuppressWarnings("unchecked")
				ArrayList<ContactVo> contactList = (ArrayList<ContactVo>) data.getSerializableExtra("NAME_LIST");
				//跳转至聊天窗口
				if (contactList.size() == 1) {
					ContactVo vo = contactList.get(0);

					if(TextUtils.isEmpty(vo.getContactId())) {
						DialogUtil.showToast(this, getString(R.string.base_toast_person_not_exist));
						return;
					}
					// A private room is found by the other contact's id stored as creator id,
					// which is how createLocalTempChatRoom saves it.
					ChatRoomVo chatRoomVo = ChatDBUtil.getInstance().queryChatRoomByCreaterId(vo.getContactId());
					if (chatRoomVo == null || TextUtils.isEmpty(chatRoomVo.getChatId())) {
						// The dialog is closed when receive gets the create-chat response, or in
						// onDestroy.
						DialogUtil.getInstance().showProgressDialog(this);
						// The same id goes into the local room and into the request, so the
						// server's reply names the room already stored.
						String chatId = UUIDBuilder.getInstance().getRandomUUID();
						//新建私聊
						createLocalTempChatRoom(chatId, vo.getContactId(), vo.getContactName());
						// 发送消息
						IcolleagueProtocol.Message message = CreatePrivateChatRequestTool.buildCreatePrivateChatRequestMessage(chatId, vo.getContactId());
						IColleagueClient.getInstance().sendMessage(message,QueueType.FIRST);
					} else {
						//跳转至聊天窗口
						choiceChatRoom(chatRoomVo.getChatId(), chatRoomVo.getTitle(), chatRoomVo.getChatType().getVlaue());
					}
				
				} else if (contactList.size() > 1) {
					ArrayList<String> idlist = new ArrayList<String>();
					if (contactList != null) {
						for (ContactVo vo : contactList) {
							idlist.add(vo.getContactId());
						}
						
						// Only the discussion path checks the network before sending.
						if(NetWorkUtil.isNetworkConnected(this)) {
							//网络通畅
							DialogUtil.getInstance().showProgressDialog(this);
							MessageBizControl.getInstance().getUiControlBizServiceContext().getDiscussControlBizService().getDiscussControlNetService().sendDiscussChatRequest(idlist);
						}else{
							Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
						}
						
					}
				}
				break;
			case 38:
				// For type 1 the returned id is a contact id and is matched as creator id; for
				// types 3 and 4 it is a chat id; other types do nothing.
				String tempChatid = data.getStringExtra("CHATID");
				int chatType = data.getIntExtra("CHATTYPE", 0);
				if (chatType == 1) {
					ChatRoomVo chatRoomVo = null;
					chatRoomVo = ChatDBUtil.getInstance().queryChatRoomByCreaterId(tempChatid);
					if (chatRoomVo == null || chatRoomVo.getChatId() == null) {
						String chatId = UUIDBuilder.getInstance().getRandomUUID();
						// No name is known here, so the local room's title starts empty.
						createLocalTempChatRoom(chatId, tempChatid, "");
                        // 发送消息

                        IcolleagueProtocol.Message message = CreatePrivateChatRequestTool.buildCreatePrivateChatRequestMessage(chatId, tempChatid);
                        IColleagueClient.getInstance().sendMessage(message,QueueType.FIRST);
					} else {
						//跳转至聊天窗口
						choiceChatRoom(chatRoomVo.getChatId(), chatRoomVo.getTitle(), chatRoomVo.getChatType().getVlaue());
					}
				} else if (chatType == 3 || chatType == 4) {
					// 小组聊
					ChatRoomVo chatRoomVo = ChatDBUtil.getInstance().queryChatRoomById(tempChatid);
					// An unknown chat id is silently ignored.
					if (chatRoomVo != null) {
						choiceChatRoom(chatRoomVo.getChatId(), chatRoomVo.getTitle(), chatRoomVo.getChatType().getVlaue());
					}
				}
				break;
			}
		}
	}
	
	/**
	 * 选择聊天窗口
	 * @param chatId
	 * @param title
	 * @param type
	 */
	private void choiceChatRoom(String chatId, String title, int type) {
		// In any other mode, or without the controller, choosing a room has no effect here.
		if(mode == 39 && ICContext.getInstance().getICXiaoYuController() != null){
					// 需要 Android 4.1（API 16）及以上
					if(Build.VERSION.SDK_INT >= 16) {
						try {
							if(NetWorkUtil.isNetworkConnected(this)) {
								// Finds the chat's expand-text message containing the keyword
								// "xiaoyu", if any.
								MessageUiVo entity = MessageDBUtil.getInstance().queryExpandMessageUiVoByChatIdAndKeyword(chatId, MimeEntityType.EXPANDTEXT.getValue(), "xiaoyu");
								Intent intent = new Intent(this, ChatActivity.class);
								intent.putExtra("isChatRoomExist", true);
								intent.putExtra("chatId", chatId);
								startActivity(intent);
								// 60480000 ms is 16.8 hours: a matching message sent 10 hours ago
								// with content rejoins through onCallMeetingByNoLogin, while one
								// sent 20 hours ago, or none, creates a new meeting.
								if(entity != null && !TextUtils.isEmpty(entity.getContent()) && (System.currentTimeMillis() - entity.getSendTime()) < 60480000) {
									ICContext.getInstance().getICXiaoYuController().onCallMeetingByNoLogin(this, entity.getContent(), false);
								} else {
									// For a private chat the own name is appended: title "A" with
									// Chinese name "B" becomes "A,B"; without a Chinese name the
									// user name is used and user info is requested.
									if(type == ChatType.PRIVATE.getVlaue()) {
										if(TextUtils.isEmpty(CacheUtil.getInstance().getChineseName())) {
											title = title + "," + CacheUtil.getInstance().getUserName();
											ICContext.getInstance().getMineController().getUserInfo();
										} else {
											title = title + "," + CacheUtil.getInstance().getChineseName();
										}
									}
									ICContext.getInstance().getICXiaoYuController().onCreateMeeting(this, chatId, title, false, true);
								}
								// The screen closes only after a successful launch; a network
								// failure keeps it open with a toast.
								finish();
							} else {
								Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(this, R.string.message_toast_sys_version_lowwer, Toast.LENGTH_SHORT).show();
					}
				} 
	}
	
	/**
	 * Saves an enabled, visible private room with no notices and no top flag, stamped with the
	 * current time; createId is the other contact's id so later lookups by creator id find it.
	 */
	private void createLocalTempChatRoom(String chatId,String createId,String chatName) {
		ChatRoomVo chatRoomVo = new ChatRoomVo();
		chatRoomVo.setChatId(chatId);
		chatRoomVo.setChatType(ChatType.PRIVATE);
		chatRoomVo.setCreaterId(createId);
		chatRoomVo.setEnabled(true);
		chatRoomVo.setLastAction(System.currentTimeMillis());
		chatRoomVo.setNoticeCount(0);
		chatRoomVo.setTitle(chatName);
		chatRoomVo.setTop(0);
		chatRoomVo.setVisible(true);
		ChatDBUtil.getInstance().addChatRoom(ChatFactory.getInstance().setChatRoomEntity(chatRoomVo));
	}

	@Override
	public void receive(final IcolleagueProtocol.Message message) {
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					switch (message.getType().getNumber()) {
					case 10:
						IcolleagueProtocol.Response response = message.getResponse();
						// The dialog is closed even when the result flag is false; in that case
						// nothing else happens.
						DialogUtil.getInstance().cancelProgressDialog();
						if(response.getResultFlag()) {
							//收到返回,跳到聊天窗口
							choiceChatRoom(response.getCreateChat().getChat().getChatId(), response.getCreateChat().getChat().getTitle(), response.getCreateChat().getChat().getChatType().getNumber());
						}
						break;
					}
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// The dialog is closed and the observer removed before the base teardown, so no response
		// reaches a destroyed screen.
		DialogUtil.getInstance().cancelProgressDialog();
		MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
		super.onDestroy();
		searchEt = null;
	}
}
