/*
 * Keeps one chat screen's message list in step with the local database and the server. Pages of
 * older messages are read from the database and the same time span is also requested from the
 * server. Outgoing messages are added to the list at once under a temporary id, stored locally and
 * sent; for attachments, an upload task is started first. Protocol messages arrive through
 * receive() and are passed to the inner handler, which updates currentMessageList, messageVector
 * and the ChatAdapter on that handler's looper. A chat opened for a contact with no room starts
 * under a local room with a random id, which is swapped for the server id when the create reply
 * comes. init must run before any send or paging call, and destoryMessageListViewManager ends the
 * lifecycle by unregistering observers and nulling the shared state.
 */
package com.velnevik.icolleague2.cmp.message.actions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.adapter.ChatAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageStatus;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.core.QueueType;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.CommandEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.request.ChatingMessageRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.CreatePrivateChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.GetChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.SetMessageReadIndicationTool;
import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTask;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageFactory;
import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.message.view.MsgListView;
import com.velnevik.icolleague2.cmp.message.view.ResendListener;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.util.MessageSendUtil;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.ListViewUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;
import com.velnevik.icolleague2.view.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Extends Handler only for its own delayed work: the private-chat create request and
 * stopRefreshRunnable are posted on it. Protocol replies go through the separate handler field.
 * The interfaces add pull-to-refresh, resend and the two observer callbacks.
 */
public class MessageListViewManager extends Handler implements MsgListView.IXListViewListener, ResendListener,
    IMessageObserver, IResourceObserver
{
  private Context context;

  private String chatId;

  private MsgListView messageListView;

  private TextView centerTitle;

  private TextView centerNum;

  /**
   * Ids already placed in the list. Server rows are checked against it so a message is not added
   * twice. It holds a temporary id from the moment of sending until the send reply removes it, and
   * the server id after that.
   */
  private Vector<String> messageVector = new Vector<String>();

  private ChatAdapter chatAdapter;

  /**
   * Last response read by the handler's branches. It is shared across them and overwritten by each
   * reply.
   */
  private IcolleagueProtocol.Response response;

  private ChatRoomVo chatRoomVo;

  /**
   * Paging cursor: the send time of the oldest shown message, or the room's last time from the
   * database on a first load.
   */
  private long lastSendTime;

  private static final String TAG = "MessageListViewManager";

  /**
   * Each query asks for 20 rows, but only PRE_LOAD_PAGE_SIZE / 2 = 10 of them are added to the
   * list per page, from the database and from the server alike.
   */
  private static final int PRE_LOAD_PAGE_SIZE = 20;

  /**
   * Posted 3000 ms after a page request that has no local rows to show, so the pull-to-refresh
   * header is stopped even if no reply arrives.
   */
  Runnable stopRefreshRunnable = new Runnable()
  {

    @Override
    public void run()
    {
      if (messageListView != null)
      {
        messageListView.stopRefresh();
      }
    }

  };

  /**
   * Set only by transCreateChatRoom. While true, a successful create-chat reply hands the new chat
   * id to the activity for forwarding and does not rebind this list's chatId.
   */
  private boolean isForword = false;

  /**
   * The page most recently read from the database, reversed into ascending send-time order by
   * queryPageMessages.
   */
  private ArrayList<MessageUiVo> requestMessageList;

  /**
   * Data behind the adapter, oldest first. New messages are appended at the end and older pages
   * are inserted at index 0. It is nulled on destroy, which is why several methods recreate it
   * when null.
   */
  private List<MessageUiVo> currentMessageList = new ArrayList<MessageUiVo>();

  /**
   * Runs on the looper of the thread that built this object. A what value of 1 is the delayed
   * scroll posted by scrollBottom. Every other message carries an IcolleagueProtocol.Message in
   * obj, put there by receive().
   */
  Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      if (msg.what == 1)
      {
        // Needs at least two rows because of the size - 2 index. The last call leaves the
        // selection on the final row.
        if (currentMessageList != null && currentMessageList.size() > 1)
        {
          messageListView.setSelection(currentMessageList.size() - 2);
          messageListView.setSelection(messageListView.getBottom());
          messageListView.setSelection(messageListView.getCount() - 1);
        }
      }
      else
      {
        IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
        // Dispatches on the protocol message type number. Types with no case just reach
        // super.handleMessage.
        switch (message.getType().getNumber())
        {
          // This branch reads getCreateChat(). A reply whose temp id is not this list's current
          // chatId, and which is not a forward, is ignored.
          case 10:
            response = message.getResponse();
            boolean resultFlag = response.getResultFlag();
            if (resultFlag)
            {
              IcolleagueProtocol.CreateChatResponse createChatResponse = response.getCreateChat();
              IcolleagueProtocol.Chat chat = createChatResponse.getChat();
              String tempChatId = chat.getTempId();
              if (isForword)
              {
                ((ChatActivity) context).sendTranContent(chat.getChatId());
              }
              else if (tempChatId.equals(chatId))
              {
                // From here on, network sends and badge clearing are allowed for this room.
                isChatRoomExist = true;
                chatId = chat.getChatId();
                
                // If the context is not a ChatActivity, the cast failure is swallowed, so the list
                // still moves its rows to the server id below.
                try
                {
                  ((ChatActivity) context).setChatId(chatId);
                }
                catch (Exception e)
                {

                }
                // Relabels the rows stored under the temporary id with the server id.
                updateTempMessages(tempChatId, chatId);
              }
            }
            else
            {
              // On failure, a toast is shown only when the server sent a non-empty description.
              String error = response.getErrorDescription();
              if (!TextUtils.isEmpty(error))
              {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
              }
            }
            break;
          // Closes the progress dialog shown for this request. Only failure produces a toast;
          // success changes nothing in this class.
          case 50:
            DialogUtil.getInstance().cancelProgressDialog();
            response = message.getResponse();
            if (!response.getResultFlag())
            {
              Toast.makeText(context,
                  R.string.message_toast_delete_fail,
                  Toast.LENGTH_SHORT).show();
            }
            break;
          // Same pattern as the branch above, with the rescind-failure text.
          case 48:
            DialogUtil.getInstance().cancelProgressDialog();
            response = message.getResponse();
            if (!response.getResultFlag())
            {
              Toast.makeText(context,
                  R.string.message_toast_rescind_fail,
                  Toast.LENGTH_SHORT).show();
            }
            break;
          // Page reply: merged at the head of the list by responsePageMessages.
          case 20:
            responsePageMessages(message);
            break;
          // Send reply: the row is found by the temporary id the client chose when sending.
          case 4:
            response = message.getResponse();
            IcolleagueProtocol.SayResponse sayResponse = message.getResponse()
                .getSay();
            boolean isSuccess = response.getResultFlag();
            String messageid = sayResponse.getMsgId();
            String tempId = sayResponse.getTempId();
            // Removed before the success check, so the temporary id leaves the seen set whether
            // the send worked or failed.
            messageVector.remove(tempId);
            if (isSuccess)
            {
              // May be null if the database has no row for the server id yet; then only the fields
              // set from the cache are filled.
              MessageUiVo messageChatVo = MessageDBUtil.getInstance()
                  .queryMessageUiById(messageid);
              if (!currentMessageList.isEmpty())
              {
                // Linear scan; only the first row still carrying the temporary id is updated, and
                // the loop stops there.
                for (int i = 0; i < currentMessageList.size(); i++)
                {
                  if (currentMessageList.get(i) != null &&
                      TextUtils.equals(currentMessageList.get(i).getMessageId(),
                          tempId))
                  {
                    currentMessageList.get(i).currentTime = System
                        .currentTimeMillis();
                    // The row now answers to the server id, and keeps the temporary id in
                    // tempMessageId.
                    currentMessageList.get(i).setMessageId(messageid);
                    currentMessageList.get(i).setTempMessageId(tempId);
                    currentMessageList.get(i).setSendStatus(
                        SendStatus.SEND_SUCCESS);
                    // The sender comes from the cache first; when a database row exists, its
                    // sender name replaces the cached name.
                    currentMessageList.get(i).setSenderId(
                        CacheUtil.getInstance().getUserId());
                    currentMessageList.get(i).setSenderName(
                        CacheUtil.getInstance().getChineseName());
                    if (messageChatVo != null)
                    {
                      currentMessageList.get(i).setSenderName(
                          messageChatVo.getSenderName());
                      currentMessageList.get(i).setMessageStatus(
                          messageChatVo.getMessageStatus());
                      currentMessageList.get(i).setNoticeCount(
                          messageChatVo.getNoticeCount());
                      currentMessageList.get(i).setTotalCount(
                          messageChatVo.getTotalCount());
                      currentMessageList.get(i).setCommandType(
                          messageChatVo.getCommandType());
                      // Copied only when non-empty, so a blank database value does not wipe the
                      // attach id already on the row.
                      if (!TextUtils.isEmpty(messageChatVo.getAttachId()))
                      {
                        currentMessageList.get(i).setAttachId(
                            messageChatVo.getAttachId());
                      }
                    }
                    // Records the server id so a later indication with the same id is not appended
                    // again.
                    if (!isExist(messageid))
                    {
                      messageVector.add(messageid);
                    }
                    break;
                  }
                }
                // Runs whenever the list is non-empty, even if no row matched the temporary id.
                chatAdapter.setData(currentMessageList);
                scrollBottom();
                messageListView.invalidateViews();
              }
            }
            else
            {
              DialogUtil.showCustomToast(context, response.getErrorDescription()
                  + "", Gravity.CENTER);
            }

            break;
          // Only the first record of the indication is looked at.
          case 1000:
            List<IcolleagueProtocol.MessageRecord> messageRecordList =
                message.getIndication().getMsg().getMessageRecordList();
            if (messageRecordList != null && !messageRecordList.isEmpty())
            {
              IcolleagueProtocol.MessageRecord messageRecord =
                  messageRecordList.get(0);
              switch (messageRecord.getType().getNumber())
              {
                // Both record types take the same path. The record is appended only when it
                // belongs to this chat and its id is not yet in messageVector; then a read receipt
                // is sent and the list scrolls.
                case 1:
                case 2:
                  String currentChatId = messageRecord.getChatId();
                  MessageUiVo messageUiVo =
                      MessageFactory.getInstance().buildMessageUiVo(
                          messageRecord);
                  // chatId must be non-null here.
                  if (chatId.equals(currentChatId))
                  {
                    if (currentMessageList == null)
                    {
                      currentMessageList = new ArrayList<MessageUiVo>();
                    }
                    String messageId = messageUiVo.getMessageId();
                    if (!messageVector.contains(messageId))
                    {
                      currentMessageList.add(messageUiVo);
                      messageVector.add(messageId);
                      chatAdapter.setData(currentMessageList);
                      sendMessageFeedack(messageUiVo);
                      scrollBottom();
                    }
                  }
                  break;
                // Replaces the row with the same id in place, or appends it when absent.
                case 200:
                  updateMessageToUi(messageRecord);
                  break;
                default:
                  break;
              }
            }
            break;
        }
        // Handler's base handleMessage does nothing, so this call has no further effect.
        super.handleMessage(msg);
      }
    }
  };

  /**
   * The other party's id. It comes from the contact constructor or from the room's creator id, and
   * becomes the creator id of a locally created temp room.
   */
  private String contactId;

  private String contactName;

  private MessageTipManager messageTipManager;

  /**
   * Only passed through to the ChatAdapter.
   */
  private boolean isOfficeAccount;

  /**
   * Set when a refresh found the list empty. After that, clearChatRoomBadgeNum also writes the
   * last shown message into the room row.
   */
  private boolean needUpdateMessageToChatRoom;

  /**
   * True when built with an existing room. It stays false for the contact constructor until a
   * matching create reply arrives. It gates network sends, local storing of most attachment
   * messages and badge clearing.
   */
  private boolean isChatRoomExist;

  /**
   * Written only by the two text send methods; the attachment send methods use their own local
   * variable of the same name.
   */
  private long tempSendTime;

  /**
   * chatRoomVo must be non-null, since its creator id is read at once.
   */
  public MessageListViewManager(Context context, String chatId,
      ChatRoomVo chatRoomVo, boolean isOfficeAccount)
  {
    this.context = context;
    this.chatId = chatId;
    this.isChatRoomExist = true;
    this.chatRoomVo = chatRoomVo;
    this.contactId = chatRoomVo.getCreaterId();
    this.isOfficeAccount = isOfficeAccount;
  }

  /**
   * Leaves chatId and chatRoomVo null, so init() goes through initCenterTitle's branch that
   * creates a temporary local room.
   */
  public MessageListViewManager(Context context, String contactId,
      String contactName)
  {
    this.context = context;
    this.contactId = contactId;
    this.contactName = contactName;
  }

  public String getChatId()
  {
    return chatId;
  }

  /**
   * Runs initCenterTitle again. Passing null therefore creates another temporary room and
   * schedules another create request.
   */
  public void setChatRoomVo(ChatRoomVo mChatRoomVo)
  {
    this.chatRoomVo = mChatRoomVo;
    initCenterTitle();
    if (chatAdapter != null)
    {
      chatAdapter.setChatRoomVo(mChatRoomVo, currentMessageList);
    }
  }

  /**
   * context must be an Activity. The views must be found before initData uses them. With a
   * non-empty messageId, older pages are loaded until that message is shown. Pull-to-refresh
   * callbacks are attached last.
   */
  public void init(String messageId)
  {
    initView((Activity) context);
    initData();
    if (!TextUtils.isEmpty(messageId))
    {
      // Each onRefresh pages older rows from the database into the front of currentMessageList
      // synchronously. The loop ends when messageId appears in the list or a page adds nothing.
      while (!getMessageInfo(messageId))
      {// 加载更早的消息，直到找到该消息
        int shown = currentMessageList.size();
        onRefresh();
        // Example: 10 rows are shown and the target is 25 rows older. Refreshes grow the list to
        // 20, 30 and 40 rows, and the target is found on the third. When the database has no older
        // rows, only a server request goes out, the size stays the same and the loop ends without
        // a match.
        if (currentMessageList.size() == shown)
        {
          break;
        }
      }
    }
    initListeners();
  }

  /**
   * Scans from the oldest row and selects the first match. Each element and messageId must be
   * non-null, because equals is called on them.
   */
  private Boolean getMessageInfo(String messageId)
  {
    Boolean found = false;
    for (int i = 0; i < currentMessageList.size(); i++)
    {
      MessageUiVo vo = currentMessageList.get(i);
      if (messageId.equals(vo.getMessageId()))
      {
        messageListView.setSelection(i);
        found = true;
        break;
      }
    }
    return found;
  }

  /**
   * The three ids must exist in the activity's layout; otherwise the fields stay null and later
   * calls on them throw.
   */
  private void initView(Activity activity)
  {
    messageListView =
        (MsgListView) activity.findViewById(R.id.msg_listView);
    centerTitle = (TextView) activity.findViewById(R.id.header_bar_tv_title);
    centerNum =
        (TextView) activity.findViewById(R.id.header_bar_tv_title_right);
  }

  /**
   * Observers are registered before the first page query, so the server's reply to that query is
   * received. The adapter starts with no data; loadSqlteData fills it through setData.
   */
  private void initData()
  {
    addObservers();
    addMessageTipManager();
    // For a contact chat this creates the temporary chatId, which the badge check and the page
    // query below depend on.
    initCenterTitle();
    if (isChatRoomExist)
    {
      clearChatRoomBadgeNum(chatId);
    }
    ListViewUtil.setOverScrollMode(messageListView);
    chatAdapter = new ChatAdapter(context, null, chatRoomVo, isOfficeAccount);
    chatAdapter.setResendListener(this);
    messageListView.setPullLoadEnable(false);
    messageListView.setAdapter(chatAdapter);
    if (!chatAdapter.isEmpty())
    {
      scrollBottom();
    }
    lastSendTime =
        MessageDBUtil.getInstance().queryLastChatRoomTime(chatId);
    // 添加群聊最后一条消息操作时间
    CacheUtil.getInstance().setLastChatRoomOperateTime(
        chatId,
        MessageDBUtil.getInstance().getMessageOperateime(
            chatId));
    // First page: reads up to 20 rows at or before lastSendTime and shows the newest 10.
    queryPageMessages(chatId, PRE_LOAD_PAGE_SIZE, lastSendTime, true);
  }

  /**
   * The member count is shown in parentheses only for COLLEAGUE and DISCUSS rooms; for example, 5
   * stored members give "(5)". With no members stored, a chat-info request is sent and the count
   * stays blank. A null room leads to a temporary room and a create request 500 ms later.
   */
  private void initCenterTitle()
  {
    if (chatRoomVo != null)
    {
      String title = chatRoomVo.getTitle();
      if (!TextUtils.isEmpty(title))
      {
        String num = "";
        List<ChatMemberEntity> chatMemberEntities = ChatMemberDBUtil
            .getInstance().queryChatMemberList(chatId);
        if (ChatType.COLLEAGUE.equals(chatRoomVo.getChatType())
            || ChatType.DISCUSS.equals(chatRoomVo.getChatType()))
        {
          if (chatMemberEntities != null && chatMemberEntities.size() > 0)
          {
            num = "(" + chatMemberEntities.size() + ")";
          }
          else
          {
            IcolleagueProtocol.Message message =
                GetChatRequestTool.buildGetChatRequestMessage(chatId, 0L);
            NetWork.getInstance().sendMessage(message);
          }
        }
        centerTitle.setText(title);
        centerNum.setText(num);
      }
    }
    else
    {
      createLocalTempChatRoom();
      // Posted on this Handler, so destoryMessageListViewManager drops it if it is still pending.
      postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          sendCreatePrivateChatRequest();
        }
      }, 500);
    }
  }

  /**
   * The random id becomes chatId and is the temp id a later create reply is matched against. The
   * room is stored in the database, so local messages have a room row to belong to.
   */
  private void createLocalTempChatRoom()
  {
    chatRoomVo = new ChatRoomVo();
    chatId = UUIDBuilder.getInstance().getRandomUUID();
    chatRoomVo.setChatId(chatId);
    chatRoomVo.setChatType(ChatType.PRIVATE);
    chatRoomVo.setCreaterId(contactId);
    chatRoomVo.setEnabled(true);
    chatRoomVo.setLastAction(System.currentTimeMillis());
    chatRoomVo.setNoticeCount(0);
    chatRoomVo.setTitle(contactName);
    centerTitle.setText(contactName);
    chatRoomVo.setTop(0);
    chatRoomVo.setVisible(true);
    ChatDBUtil.getInstance().addChatRoom(
        ChatFactory.getInstance().setChatRoomEntity(chatRoomVo));
  }

  /**
   * Sends the temporary room id together with the contact as creator; the reply is handled in the
   * handler's create-chat branch.
   */
  private void sendCreatePrivateChatRequest()
  {
    MessageBizControl
        .getInstance()
        .getUiControlBizServiceContext()
        .getChatControlBizService()
        .getPrivateChatControlNetService()
        .sendPrivateChatRequest(chatRoomVo.getChatId(),
            chatRoomVo.getCreaterId());
  }

  private void addMessageTipManager()
  {
    messageTipManager = new MessageTipManager(context);
    messageTipManager.init();
  }

  private void initListeners()
  {
    messageListView.setXListViewListener(this);
  }

  /**
   * Observers are removed first so no callbacks arrive while fields are being nulled. The badge is
   * cleared while context and currentMessageList are still set, because clearChatRoomBadgeNum uses
   * both. Replies already queued on handler and the delayed private-chat request are dropped too,
   * and after handler is nulled, receive() and scrollBottom() drop their events.
   */
  public synchronized void destoryMessageListViewManager()
  {
    removeObservers();
    handler.removeCallbacksAndMessages(null);
    removeCallbacksAndMessages(null);
    messageVector.clear();
    if (isChatRoomExist)
    {
      clearChatRoomBadgeNum(chatId);
    }
    // chatAdapter must be non-null here, so this method may only follow init().
    chatAdapter.clearHandler();
    this.handler = null;
    this.chatAdapter = null;
    this.requestMessageList = null;
    this.currentMessageList = null;
    this.messageTipManager = null;
    this.messageListView = null;
    this.chatRoomVo = null;
    this.response = null;
    this.stopRefreshRunnable = null;
    this.context = null;
  }

  /**
   * 清除未读消息数
   */
  private void clearChatRoomBadgeNum(String chatId)
  {
    if (!TextUtils.isEmpty(chatId))
    {
      // Writes the newest shown message into the room row only after a refresh found the list
      // empty.
      if (needUpdateMessageToChatRoom && currentMessageList != null
          && currentMessageList.size() > 0)
      {
        MessageUiVo messageUiVo =
            currentMessageList.get(currentMessageList.size() - 1);
        ChatDBUtil.getInstance().updateChatRoom(chatId, messageUiVo);
      }
      ChatDBUtil.getInstance().clearChatRoomBadgeNum(chatId,
          ((ChatActivity) context).getInputEditTextContent());
      MessageBizControl
          .getInstance()
          .getUiControlBizServiceContext()
          .getChatRoomControlBizService()
          .getChatRoomControlNetService()
          .requestSetReadIndication(
              chatId,
              IcolleagueProtocol.MessageRecord.Type.SetChatingRead);
    }
  }

  /**
   * Six message kinds are routed to receive(); removeObservers unregisters the same six.
   */
  private void addObservers()
  {
    MessageSubject.getInstance().addObserver(
        this,
        IcolleagueProtocol.MSG.Message_Indication);
    MessageSubject.getInstance().addObserver(
        this,
        IcolleagueProtocol.MSG.Say_Response);
    MessageSubject.getInstance().addObserver(
        this,
        IcolleagueProtocol.MSG.CreateChat_Response);
    MessageSubject.getInstance().addObserver(
        this,
        IcolleagueProtocol.MSG.RescindMessage_Response);
    MessageSubject.getInstance().addObserver(
        this,
        IcolleagueProtocol.MSG.DeleteMessage_Response);
    MessageSubject.getInstance().addObserver(
        this,
        IcolleagueProtocol.MSG.ChatingMessage_Response);
  }

  private void removeObservers()
  {
    MessageSubject.getInstance().removeObserver(
        this,
        IcolleagueProtocol.MSG.Message_Indication);
    MessageSubject.getInstance().removeObserver(
        this,
        IcolleagueProtocol.MSG.Say_Response);
    MessageSubject.getInstance().removeObserver(
        this,
        IcolleagueProtocol.MSG.CreateChat_Response);
    MessageSubject.getInstance().removeObserver(
        this,
        IcolleagueProtocol.MSG.RescindMessage_Response);
    MessageSubject.getInstance().removeObserver(
        this,
        IcolleagueProtocol.MSG.DeleteMessage_Response);
    MessageSubject.getInstance().removeObserver(
        this,
        IcolleagueProtocol.MSG.ChatingMessage_Response);
  }

  /**
   * Shown when a send finds no network. Confirming opens the system settings screen: general
   * settings on API levels above 10, wireless settings otherwise. The activity is started with
   * FLAG_ACTIVITY_NEW_TASK.
   */
  private void OpenDialog()
  {
    CustomDialog.Builder customBuilder =
        new CustomDialog.Builder(context);
    customBuilder.setTitle(R.string.base_dialog_notifyTitle)
        .setMessage(R.string.base_toast_no_network)
        .setNegativeButton(R.string.base_label_cancel,
            new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int which)
              {
                dialog.dismiss();
              }
            })
        .setPositiveButton(R.string.base_label_sure,
            new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int which)
              {
                Intent i;
                if (Build.VERSION.SDK_INT > 10)
                {
                  i = new Intent(Settings.ACTION_SETTINGS);
                }
                else
                {
                  i =
                      new Intent(
                          Settings.ACTION_WIRELESS_SETTINGS);
                }
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                dialog.dismiss();
              }
            });
    customBuilder.create().show();
  }

  /**
   * Returns false, with a dialog and no other effect, when offline. Otherwise the row is shown
   * only if chatId is this list's chat, it is sent over the network only once the room exists, and
   * it is always stored locally. The result is true even when nothing went over the network.
   */
  public boolean sendTextMessage(String chatId, String content,
      String tempMessageId)
  {
    if (!NetWorkUtil.isNetworkConnected(context))
    {
      OpenDialog();
      return false;
    }

    if (TextUtils.isEmpty(tempMessageId))
    {
      tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
    }
    tempSendTime = System.currentTimeMillis();
    if (TextUtils.equals(chatId, this.chatId))
    {
      // Tracked in messageVector until the send reply removes it.
      messageVector.add(tempMessageId);
      MessageUiVo messageChatVo =
          MessageSendUtil.getInstance().buildTextMessageUiVo(chatId, content,
              tempMessageId, tempSendTime, SendStatus.SENDING);
      if (chatRoomVo != null)
      {// 设置是否显示已读未读
        // UNREAD when the room asks for read feedback, IGNORE otherwise.
        messageChatVo.setMessageStatus(chatRoomVo.isFeedback() ? MessageStatus.UNREAD
            .getValue() : MessageStatus.IGNORE.getValue());
      }
      currentMessageList.add(messageChatVo);
      chatAdapter.setData(currentMessageList);
      scrollBottom();
    }
    // The network is checked again at the point of sending.
    if (isChatRoomExist && NetWorkUtil.isNetworkConnected(context))
    {
      MessageBizControl
          .getInstance()
          .getUiControlBizServiceContext()
          .getChatRoomControlBizService()
          .getChatRoomControlNetService()
          .sendTextMessage(chatId, tempMessageId, content);
    }
    // Also kept while the private chat is still being created: DelayMessagesProcessTask sends the
    // messages stored under the temporary chat id once the server has made the chat.
    MessageBizControl.getInstance().getUiControlBizServiceContext()
        .getChatRoomControlBizService().getChatRoomControlLocalService()
        .addTextMessage(chatId, ChatEntityType.COLLEAGUE, content,
            tempMessageId, tempSendTime, SendEntityStatus.SENDING);
    MessageBizControl
        .getInstance()
        .getUiControlBizServiceContext()
        .getChatRoomControlBizService()
        .getChatRoomControlLocalService()
        .updateChatRoom(chatId, content, tempMessageId, tempSendTime,
            SendEntityStatus.SENDING, MimeEntityType.TEXT);
    return true;
  }

  /**
   * Same as sendTextMessage, except that the local @ message row is written only when the room
   * exists and the network is up.
   */
  public boolean sendChatAtTextMessage(String chatId, String content,
      String tempMessageId)
  {
    if (!NetWorkUtil.isNetworkConnected(context))
    {
      OpenDialog();
      return false;
    }

    if (TextUtils.isEmpty(tempMessageId))
    {
      tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
    }
    tempSendTime = System.currentTimeMillis();
    if (TextUtils.equals(chatId, this.chatId))
    {
      messageVector.add(tempMessageId);
      MessageUiVo messageChatVo =
          MessageSendUtil.getInstance().buildChatAtTextMessageUiVo(chatId,
              content, tempMessageId,
              tempSendTime, SendStatus.SENDING);
      if (chatRoomVo != null)
      {// 设置是否显示已读未读
        messageChatVo.setMessageStatus(chatRoomVo.isFeedback() ? MessageStatus.UNREAD
            .getValue() : MessageStatus.IGNORE.getValue());
      }
      currentMessageList.add(messageChatVo);
      chatAdapter.setData(currentMessageList);
      scrollBottom();
    }
    if (isChatRoomExist && NetWorkUtil.isNetworkConnected(context))
    {
      MessageBizControl
          .getInstance()
          .getUiControlBizServiceContext()
          .getChatRoomControlBizService()
          .getChatRoomControlNetService()
          .sendChatAtTextMessage(chatId, tempMessageId, content);
      MessageBizControl.getInstance().getUiControlBizServiceContext()
          .getChatRoomControlBizService().getChatRoomControlLocalService()
          .addChatAtTextMessage(chatId, ChatEntityType.COLLEAGUE, content,
              tempMessageId, tempSendTime, SendEntityStatus.SENDING);
    }
    MessageBizControl
        .getInstance()
        .getUiControlBizServiceContext()
        .getChatRoomControlBizService()
        .getChatRoomControlLocalService()
        .updateChatRoom(chatId, content, tempMessageId, tempSendTime,
            SendEntityStatus.SENDING, MimeEntityType.TEXT);
    return true;
  }

  /**
   * The image is compressed unless unCompressImage is set. If no usable path results, nothing is
   * stored, shown or uploaded. The local message and attach rows need an existing room but no
   * network check. The upload task uses a 2048 buffer and is attached to the shown row.
   */
  public void sendImageMessage(String fileName, String filePathOrg,
      String tempMessageId, boolean unCompressImage)
  {
    String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
    if (TextUtils.isEmpty(tempMessageId))
    {
      tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
    }
    long tempSendTime = System.currentTimeMillis();
    String filePath = filePathOrg;
    if (!unCompressImage)
    {
      filePath = BitmapUtil.getSmallBitmapPath2(filePathOrg);
    }
    if (!TextUtils.isEmpty(filePath))
    {
      String md5 = MD5Util.getFileMD5(filePath);
      if (isChatRoomExist)
      {
        MessageBizControl
            .getInstance()
            .getUiControlBizServiceContext()
            .getChatRoomControlBizService()
            .getChatRoomControlLocalService()
            .addImageMessage(chatId, ChatEntityType.COLLEAGUE, tempAttachId,
                fileName, filePath, md5, tempMessageId, tempSendTime,
                SendEntityStatus.SENDING);
        MessageBizControl.getInstance().getUiControlBizServiceContext()
            .getChatRoomControlBizService().getChatRoomControlLocalService()
            .addImageAttach(tempAttachId, fileName, filePath, md5);
      }
      MessageBizControl
          .getInstance()
          .getUiControlBizServiceContext()
          .getChatRoomControlBizService()
          .getChatRoomControlLocalService()
          .updateChatRoom(chatId, null, tempMessageId, tempSendTime,
              SendEntityStatus.SENDING, MimeEntityType.IMAGE);
      MessageUiVo messageUiVo =
          MessageSendUtil.getInstance().buildImageMessageUiVo(chatId,
              tempMessageId, tempSendTime,
              SendStatus.SENDING, tempAttachId, fileName, filePath, md5);
      if (chatRoomVo != null)
      {// 设置是否显示已读未读
        messageUiVo.setMessageStatus(chatRoomVo.isFeedback() ? MessageStatus.UNREAD
            .getValue() : MessageStatus.IGNORE.getValue());
      }
      // Registered before the upload starts, so notifyMessage receives the result keyed by the
      // temporary attach and message ids.
      ResourceMessageSubject.getInstance().addObserver(this, tempAttachId,
          tempMessageId);
      ResourceTask task = new ResourceTask();
      task.setAdded(new Date());
      task.setMessageId(tempMessageId);
      task.setChatId(chatId);
      task.setTempAttachId(tempAttachId);
      task.setSourceFilePath(filePath);
      task.setMethod(ResourceTaskMethod.UPLOAD);
      task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
      task.setBufferSize(2048);
      task.setMimeType(IcolleagueProtocol.AttachmmentType.IMAGE);
      MessageBizControl.getInstance().getIcResourceControl().upload(chatId,task);
      messageUiVo.uploadTask = task;
      currentMessageList.add(messageUiVo);
      chatAdapter.setData(currentMessageList);
      scrollBottom();
    }
  }

  /**
   * No connectivity dialog here. The local message and attach rows are written only when the room
   * exists and the network is up, but the row is always shown and the upload always queued, with a
   * 1024 buffer.
   */
  public void sendFileMessage(String fileName, String filePath,
      String tempMessageId)
  {
    String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
    if (TextUtils.isEmpty(tempMessageId))
    {
      tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
    }
    long tempSendTime = System.currentTimeMillis();
    String md5 = MD5Util.getFileMD5(filePath);
    if (isChatRoomExist && NetWorkUtil.isNetworkConnected(context))
    {
      MessageBizControl
          .getInstance()
          .getUiControlBizServiceContext()
          .getChatRoomControlBizService()
          .getChatRoomControlLocalService()
          .addFileMessage(chatId, ChatEntityType.COLLEAGUE, tempAttachId,
              fileName, filePath, md5, tempMessageId, tempSendTime,
              SendEntityStatus.SENDING);
      MessageBizControl.getInstance().getUiControlBizServiceContext()
          .getChatRoomControlBizService().getChatRoomControlLocalService()
          .addFileAttach(tempAttachId, fileName, filePath, md5);
    }
    MessageBizControl
        .getInstance()
        .getUiControlBizServiceContext()
        .getChatRoomControlBizService()
        .getChatRoomControlLocalService()
        .updateChatRoom(chatId, null, tempMessageId, tempSendTime,
            SendEntityStatus.SENDING, MimeEntityType.APPLICATION);
    MessageUiVo messageUiVo =
        MessageSendUtil.getInstance().buildFileMessageUiVo(chatId, tempMessageId,
            tempSendTime, SendStatus.SENDING,
            tempAttachId, fileName, filePath, md5);
    if (chatRoomVo != null)
    {
      // 设置是否显示已读未读
      messageUiVo.setMessageStatus(chatRoomVo.isFeedback() ? MessageStatus.UNREAD
          .getValue() : MessageStatus.IGNORE.getValue());
    }
    ResourceMessageSubject.getInstance().addObserver(this, tempAttachId,
        tempMessageId);
    ResourceTask task = new ResourceTask();
    task.setAdded(new Date());
    task.setMessageId(tempMessageId);
    task.setChatId(chatId);
    task.setTempAttachId(tempAttachId);
    task.setSourceFilePath(filePath);
    task.setMethod(ResourceTaskMethod.UPLOAD);
    task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
    task.setBufferSize(1024);
    task.setMimeType(IcolleagueProtocol.AttachmmentType.APPLICATION);
    MessageBizControl.getInstance().getIcResourceControl().upload(chatId,task);
    messageUiVo.uploadTask = task;
    currentMessageList.add(messageUiVo);
    chatAdapter.setData(currentMessageList);
    scrollBottom();
  }

  /**
   * voiceTime is stored in the local rows, the shown row and the upload task. No buffer size is
   * set on this task.
   */
  public void sendAudioMessage(String fileName, String filePath,
      String voiceTime, String tempMessageId)
  {
    String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
    if (TextUtils.isEmpty(tempMessageId))
    {
      tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
    }
    long tempSendTime = System.currentTimeMillis();
    String md5 = MD5Util.getFileMD5(filePath);
    if (isChatRoomExist && NetWorkUtil.isNetworkConnected(context))
    {
      MessageBizControl
          .getInstance()
          .getUiControlBizServiceContext()
          .getChatRoomControlBizService()
          .getChatRoomControlLocalService()
          .addAudioMessage(chatId, ChatEntityType.COLLEAGUE, tempAttachId,
              fileName, filePath, md5, voiceTime, tempMessageId, tempSendTime,
              SendEntityStatus.SENDING);
      MessageBizControl.getInstance().getUiControlBizServiceContext()
          .getChatRoomControlBizService().getChatRoomControlLocalService()
          .addAudioAttach(tempAttachId, fileName, filePath, md5, voiceTime);
    }
    MessageBizControl
        .getInstance()
        .getUiControlBizServiceContext()
        .getChatRoomControlBizService()
        .getChatRoomControlLocalService()
        .updateChatRoom(chatId, null, tempMessageId, tempSendTime,
            SendEntityStatus.SENDING, MimeEntityType.AUDIO);
    MessageUiVo messageUiVo =
        MessageSendUtil.getInstance().buildAudioMessageUiVo(chatId,
            tempMessageId, tempSendTime,
            SendStatus.SENDING, tempAttachId, fileName, filePath, md5,
            voiceTime);
    if (chatRoomVo != null)
    { // 设置是否显示已读未读
      messageUiVo.setMessageStatus(chatRoomVo.isFeedback() ? MessageStatus.UNREAD
          .getValue() : MessageStatus.IGNORE.getValue());
    }
    ResourceMessageSubject.getInstance().addObserver(this, tempAttachId,
        tempMessageId);
    ResourceTask task = new ResourceTask();
    task.setAdded(new Date());
    task.setMessageId(tempMessageId);
    task.setChatId(chatId);
    task.setTempAttachId(tempAttachId);
    task.setSourceFilePath(filePath);
    task.setMethod(ResourceTaskMethod.UPLOAD);
    task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
    task.setMimeType(IcolleagueProtocol.AttachmmentType.AUDIO);
    task.setAudioLenght(voiceTime);
    MessageBizControl.getInstance().getIcResourceControl().upload(chatId,task);
    messageUiVo.uploadTask = task;
    currentMessageList.add(messageUiVo);
    chatAdapter.setData(currentMessageList);
    scrollBottom();
  }

  /**
   * Same flow as sendFileMessage, except that the observer is registered before the shown row is
   * built and no buffer size is set.
   */
  public void sendVideoMessage(String fileName, String filePath,
      String tempMessageId)
  {
    String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
    if (TextUtils.isEmpty(tempMessageId))
    {
      tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
    }
    long tempSendTime = System.currentTimeMillis();
    String md5 = MD5Util.getFileMD5(filePath);
    if (isChatRoomExist && NetWorkUtil.isNetworkConnected(context))
    {
      MessageBizControl
          .getInstance()
          .getUiControlBizServiceContext()
          .getChatRoomControlBizService()
          .getChatRoomControlLocalService()
          .addVideoMessage(chatId, ChatEntityType.COLLEAGUE, tempAttachId,
              fileName, filePath, md5, tempMessageId, tempSendTime,
              SendEntityStatus.SENDING);
      MessageBizControl.getInstance().getUiControlBizServiceContext()
          .getChatRoomControlBizService().getChatRoomControlLocalService()
          .addVideoAttach(tempAttachId, fileName, filePath, md5);
    }
    MessageBizControl
        .getInstance()
        .getUiControlBizServiceContext()
        .getChatRoomControlBizService()
        .getChatRoomControlLocalService()
        .updateChatRoom(chatId, null, tempMessageId, tempSendTime,
            SendEntityStatus.SENDING, MimeEntityType.VIDEO);
    ResourceMessageSubject.getInstance().addObserver(this, tempAttachId,
        tempMessageId);
    MessageUiVo messageUiVo =
        MessageSendUtil.getInstance().buildVideoMessageUiVo(chatId, tempMessageId,
            tempSendTime, SendStatus.SENDING,
            tempAttachId, fileName, filePath, md5);
    if (chatRoomVo != null)
    { // 设置是否显示已读未读
      messageUiVo.setMessageStatus(chatRoomVo.isFeedback() ? MessageStatus.UNREAD
          .getValue() : MessageStatus.IGNORE.getValue());
    }
    ResourceTask task = new ResourceTask();
    task.setAdded(new Date());
    task.setMessageId(tempMessageId);
    task.setChatId(chatId);
    task.setTempAttachId(tempAttachId);
    task.setSourceFilePath(filePath);
    task.setMethod(ResourceTaskMethod.UPLOAD);
    task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
    task.setMimeType(IcolleagueProtocol.AttachmmentType.VIDEO);
    MessageBizControl.getInstance().getIcResourceControl().upload(chatId,task);
    messageUiVo.uploadTask = task;
    currentMessageList.add(messageUiVo);
    chatAdapter.setData(currentMessageList);
    scrollBottom();
  }

  /**
   * There is no file. The task gets an empty source path and carries the content in setCont. The
   * local attach row is created from the chatId.
   */
  public void sendLocationMessage(String content, String tempMessageId)
  {
    String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
    if (TextUtils.isEmpty(tempMessageId))
    {
      tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
    }
    long tempSendTime = System.currentTimeMillis();
    if (isChatRoomExist && NetWorkUtil.isNetworkConnected(context))
    {
      MessageBizControl
          .getInstance()
          .getUiControlBizServiceContext()
          .getChatRoomControlBizService()
          .getChatRoomControlLocalService()
          .addLocationMessage(chatId, ChatEntityType.COLLEAGUE, tempAttachId,
              tempMessageId, tempSendTime, SendEntityStatus.SENDING, content);
      MessageBizControl.getInstance().getUiControlBizServiceContext()
          .getChatRoomControlBizService().getChatRoomControlLocalService()
          .addLocationAttach(chatId);

    }
    MessageBizControl
        .getInstance()
        .getUiControlBizServiceContext()
        .getChatRoomControlBizService()
        .getChatRoomControlLocalService()
        .updateChatRoom(chatId, content, tempMessageId, tempSendTime,
            SendEntityStatus.SENDING, MimeEntityType.LOCATION);

    ResourceMessageSubject.getInstance().addObserver(this, tempAttachId,
        tempMessageId);
    MessageUiVo messageUiVo =
        MessageSendUtil.getInstance().buildLocationMessageUiVo(chatId, content,
            tempMessageId, tempSendTime,
            SendStatus.SENDING);
    if (chatRoomVo != null)
    {
      // 设置是否显示已读未读
      messageUiVo.setMessageStatus(chatRoomVo.isFeedback() ? MessageStatus.UNREAD
          .getValue() : MessageStatus.IGNORE.getValue());
    }
    ResourceTask task = new ResourceTask();
    task.setAdded(new Date());
    task.setMessageId(tempMessageId);
    task.setChatId(chatId);
    task.setTempAttachId(tempAttachId);
    task.setSourceFilePath("");
    task.setMethod(ResourceTaskMethod.UPLOAD);
    task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
    task.setMimeType(IcolleagueProtocol.AttachmmentType.Location);
    task.setCont(content);
    MessageBizControl.getInstance().getIcResourceControl().upload(chatId,task);
    messageUiVo.uploadTask = task;
    currentMessageList.add(messageUiVo);
    chatAdapter.setData(currentMessageList);
    scrollBottom();
  }

  /**
   * Same flow as sendLocationMessage, but with the rich-text attachment type and the EXPANDTEXT
   * room update.
   */
  public void sendExpandMessage(String content, String tempMessageId)
  {
    String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
    if (TextUtils.isEmpty(tempMessageId))
    {
      tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
    }
    long tempSendTime = System.currentTimeMillis();
    if (isChatRoomExist && NetWorkUtil.isNetworkConnected(context))
    {
      MessageBizControl
          .getInstance()
          .getUiControlBizServiceContext()
          .getChatRoomControlBizService()
          .getChatRoomControlLocalService()
          .addExpandMessage(chatId, ChatEntityType.COLLEAGUE, tempAttachId,
              tempMessageId, tempSendTime, SendEntityStatus.SENDING, content);
      MessageBizControl.getInstance().getUiControlBizServiceContext()
          .getChatRoomControlBizService().getChatRoomControlLocalService()
          .addExpandAttach(chatId);
    }
    MessageBizControl
        .getInstance()
        .getUiControlBizServiceContext()
        .getChatRoomControlBizService()
        .getChatRoomControlLocalService()
        .updateChatRoom(chatId, content, tempMessageId, tempSendTime,
            SendEntityStatus.SENDING, MimeEntityType.EXPANDTEXT);
    ResourceMessageSubject.getInstance().addObserver(this, tempAttachId,
        tempMessageId);
    MessageUiVo messageUiVo =
        MessageSendUtil.getInstance().buildExpandMessageUiVo(chatId, content,
            tempMessageId, tempSendTime,
            SendStatus.SENDING);
    if (chatRoomVo != null)
    { // 设置是否显示已读未读
      messageUiVo.setMessageStatus(chatRoomVo.isFeedback() ? MessageStatus.UNREAD
          .getValue() : MessageStatus.IGNORE.getValue());
    }

    ResourceTask task = new ResourceTask();
    task.setAdded(new Date());
    task.setMessageId(tempMessageId);
    task.setChatId(chatId);
    task.setTempAttachId(tempAttachId);
    task.setSourceFilePath("");
    task.setMethod(ResourceTaskMethod.UPLOAD);
    task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
    task.setMimeType(IcolleagueProtocol.AttachmmentType.RICHTEXT);
    task.setCont(content);
    MessageBizControl.getInstance().getIcResourceControl().upload(chatId,task);
    messageUiVo.uploadTask = task;
    currentMessageList.add(messageUiVo);
    chatAdapter.setData(currentMessageList);
    scrollBottom();
  }

  /**
   * Takes at most the first 10 records and inserts each unseen one at index 0. The batch therefore
   * ends up in reverse order: records A, B, C give C, B, A at the head. The adapter is refreshed
   * and the refresh header stopped even when the reply is empty.
   */
  public void responsePageMessages(IcolleagueProtocol.Message message)
  {
    IcolleagueProtocol.Response response = message.getResponse();
    IcolleagueProtocol.ChatingMessageResponse chatingMessageResponse = response.getChatingMessage();
    List<IcolleagueProtocol.MessageRecord> messageRecordList =
        chatingMessageResponse.getMessageRecordList();
    if (messageRecordList != null && !messageRecordList.isEmpty())
    {
      int messageRecordSize = messageRecordList.size();
      // Loop bound: 25 records give 10 iterations, 4 records give 4.
      for (int i = 0; i < (messageRecordSize > PRE_LOAD_PAGE_SIZE / 2 ?
          PRE_LOAD_PAGE_SIZE / 2 : messageRecordSize); i++)
      {
        IcolleagueProtocol.MessageRecord messageRecord = messageRecordList.get(i);
        MessageUiVo messageUiVo =
            MessageFactory.getInstance().buildMessageUiVo(messageRecord);
        String messageId = messageUiVo.getMessageId();
        if (!messageVector.contains(messageId) &&
            i < PRE_LOAD_PAGE_SIZE / 2)
        {
          currentMessageList.add(0, messageUiVo);
          messageVector.add(messageId);
        }
      }
    }
    chatAdapter.setData(currentMessageList);
    if (messageListView != null)
    {
      if (!currentMessageList.isEmpty())
      {
        // Selects one past the last index.
        messageListView.setSelection(currentMessageList.size());
      }
      messageListView.stopRefresh();
    }
  }

  /**
   * Reads a page from the database and, when online, asks the server for the same span. limitSize
   * applies only to the database query; the request always asks for PRE_LOAD_PAGE_SIZE and reports
   * how many rows exist locally.
   */
  public void queryPageMessages(final String chatId, final int limitSize,
      long lastSendTime, boolean isFirstTime)
  {
    long midTime = 0L;
    requestMessageList = new ArrayList<MessageUiVo>();
    if (isFirstTime)
    {
      requestMessageList =
          MessageDBUtil.getInstance().queryFirstPageMessagesByChatId(
              chatId,
              lastSendTime,
              limitSize);
    }
    else
    {
      requestMessageList =
          MessageDBUtil.getInstance().queryPageMessagesByChatId(
              chatId,
              lastSendTime,
              limitSize);
    }
    Collections.reverse(requestMessageList);// 按时间正序展示
    int localCount = requestMessageList.size();
    if (localCount > 0)
    { // 本地消息数可能是不足10条，需从服务端加载10-localNum条
      if (NetWorkUtil.isNetworkConnected(context))
      {
        // After the reverse, the last row is the newest and index 0 the oldest, so startTime is
        // the newest send time and endTime the oldest.
        long startTime =
            requestMessageList.get(localCount - 1).getSendTime();
        long endTime = requestMessageList.get(0).getSendTime();
        // Example: with 20 local rows, midTime is the send time of row index 9. With exactly 10
        // rows, 10 > 10 is false and midTime stays 0.
        if (localCount > PRE_LOAD_PAGE_SIZE / 2)
        {
          midTime =
              requestMessageList.get(PRE_LOAD_PAGE_SIZE / 2 - 1).getSendTime();
        }
        else
        {
          midTime = 0L;
        }
        IcolleagueProtocol.Message message =
            ChatingMessageRequestTool.buildChatingMessageRequest(
                startTime,
                endTime,
                midTime,
                PRE_LOAD_PAGE_SIZE,
                localCount,
                chatId);
        IColleagueClient.getInstance().sendMessage(message, QueueType.FIRST);
      }
      // Local rows are shown whether or not the server request went out.
      loadSqlteData(localCount, requestMessageList, chatId, isFirstTime);
    }
    else if (localCount == 0)
    {// 本地数据为空时从服务端加载
      if (NetWorkUtil.isNetworkConnected(context))
      {
        // With no local rows, the cached last operate time, when positive, is used for all three
        // times. Otherwise the request starts from lastSendTime with zero end and mid times.
        long time = CacheUtil.getInstance()
            .getLastChatRoomOperateTime(chatId);
        if (time > 0)
        {
          IcolleagueProtocol.Message message =
              ChatingMessageRequestTool.buildChatingMessageRequest(time,
                  time, time, PRE_LOAD_PAGE_SIZE, 0,
                  chatId);
          IColleagueClient.getInstance().sendMessage(message, QueueType.FIRST);
          this.postDelayed(stopRefreshRunnable, 3000);
        }
        else
        {
          IcolleagueProtocol.Message message =
              ChatingMessageRequestTool.buildChatingMessageRequest(
                  lastSendTime, 0L, 0L,
                  PRE_LOAD_PAGE_SIZE, 0, chatId);
          IColleagueClient.getInstance().sendMessage(message, QueueType.FIRST);
          this.postDelayed(stopRefreshRunnable, 3000);
        }
      }
    }
  }

  /**
   * Keeps only the newest 10 rows of the page, prepends them, marks their ids as seen, and sends
   * one read receipt for unread chat and @ messages from others. chatRoomVo must be non-null, and
   * context a ChatActivity.
   */
  public void loadSqlteData(int localCount,
      ArrayList<MessageUiVo> requestMessageList,
      String chatId, boolean isFirstTime)
  {
    if (currentMessageList == null)
    {
      currentMessageList = new ArrayList<MessageUiVo>();
    }
    if (requestMessageList.size() > PRE_LOAD_PAGE_SIZE / 2)
    {
      // Example: 20 rows in ascending order lose indices 0 to 9, leaving rows 10 to 19, the newest
      // ten. localCount keeps the count from before trimming.
      removeRange(requestMessageList, 0,
          requestMessageList.size() - PRE_LOAD_PAGE_SIZE / 2);
    }
    currentMessageList.addAll(0, requestMessageList);
    if (chatAdapter == null)
    {
      chatAdapter = new ChatAdapter(context, currentMessageList,
          chatRoomVo, isOfficeAccount);
    }
    else
    {
      chatAdapter.setData(currentMessageList);
    }

    List<String> messageIds = new ArrayList<String>();
    for (MessageUiVo messageChatVo : requestMessageList)
    {
      String messageId = messageChatVo.getMessageId();
      if (!messageVector.contains(messageId))
      {
        messageVector.add(messageId);
      }
      MimeType mimeType = messageChatVo.getMimeType();
      // Audio messages are skipped for read receipts.
      if (mimeType != null && mimeType.equals(MimeType.AUDIO))
      {
        continue;
      }
      if (!TextUtils.equals(CacheUtil.getInstance().getUserId(),
          messageChatVo.getSenderId())
          && (messageChatVo.getCommandType().getVlaue() == CommandEntityType.CHATING
              .getValue() || messageChatVo.getCommandType()
              .getVlaue() == CommandEntityType.CHATING_AT
                  .getValue()))
      {
        if (messageChatVo.getMessageStatus() == MessageStatus.NONE
            .getValue())
        {
          messageIds.add(messageId);
        }
      }
      // The @ layout is hidden when this page contains the room's @ message.
      if (TextUtils.equals(chatRoomVo.getChatAtMessageId(), messageId))
      {
        // 隐藏@布局框
        ((ChatActivity) context).hideChatAtLayout();
      }
    }
    sendMessageFeedack(messageIds);
    if (messageListView != null)
    {
      if (isFirstTime)
      {
        // Uses the untrimmed localCount; for example, 20 local rows select position 20.
        messageListView.setSelection(localCount);
      }
      else
      {
        int size = 0;
        if (requestMessageList != null)
        {
          size = requestMessageList.size();
        }
        // Selects the last inserted row, which sits just above the row that was on top before; an
        // empty page selects 0.
        messageListView.setSelection(size > 0 ? size - 1 : 0);
      }
      messageListView.stopRefresh();
    }
  }

  /**
   * Does nothing for a null or empty list.
   */
  private void sendMessageFeedack(List<String> list)
  {
    if (list != null && list.size() > 0)
    {
      IcolleagueProtocol.Message message =
          SetMessageReadIndicationTool.buildMessageReadIndicationMessage(list);
      NetWork.getInstance().sendMessage(message);
    }
  }

  /**
   * Uses the same filter as loadSqlteData, for one message: not audio, not sent by the current
   * user, a chat or @ message, and status NONE.
   */
  private void sendMessageFeedack(MessageUiVo messageChatVo)
  {
    MimeType mimeType = messageChatVo.getMimeType();
    if (mimeType != null && mimeType.equals(MimeType.AUDIO))
    {
      return;
    }
    List<String> list = new ArrayList<String>();
    if (!TextUtils.equals(CacheUtil.getInstance().getUserId(),
        messageChatVo.getSenderId())
        && (messageChatVo.getCommandType().getVlaue() == CommandEntityType.CHATING
            .getValue() || messageChatVo.getCommandType().getVlaue() == CommandEntityType.CHATING_AT
            .getValue()))
    {
      if (messageChatVo.getMessageStatus() == MessageStatus.NONE.getValue())
      {
        list.add(messageChatVo.getMessageId());
      }
    }
    if (list != null && list.size() > 0)
    {
      IcolleagueProtocol.Message message =
          SetMessageReadIndicationTool.buildMessageReadIndicationMessage(list);
      NetWork.getInstance().sendMessage(message);
    }

  }

  /**
   * Removes toIndex - fromIndex elements by deleting at fromIndex each time, as later elements
   * shift down. For example, 0 to 10 on 20 rows removes the first ten. toIndex must not exceed the
   * list size.
   */
  public void removeRange(List<MessageUiVo> requestMessageList, int fromIndex,
      int toIndex)
  {
    for (int i = fromIndex; i < toIndex; i++)
    {
      requestMessageList.remove(fromIndex);
    }
  }

  /**
   * Reads the database rows stored under the temporary chat id and puts the server id on the list
   * rows with matching message ids. The chatId set on the queried copies changes only those
   * objects. With no rows under the temporary id, the room object and the adapter are left as they
   * are.
   */
  public void updateTempMessages(String tempChatId, String chatId)
  {
    ArrayList<MessageUiVo> messageChatList = MessageDBUtil.getInstance()
        .queryMessagesByChatId(tempChatId);
    if (!messageChatList.isEmpty())
    {
      for (MessageUiVo messageChatVo : messageChatList)
      {
        String messageId = messageChatVo.getMessageId();
        messageChatVo.setChatId(chatId);
        if (!currentMessageList.isEmpty())
        {
          for (int i = 0; i < currentMessageList.size(); i++)
          {
            String mMessageId = currentMessageList.get(i).getMessageId();
            if (messageId.equals(mMessageId))
            {
              currentMessageList.get(i).setChatId(chatId);
            }
          }
        }
      }
      if (chatAdapter != null)
      {
        if (chatRoomVo != null)
        {
          chatRoomVo.setChatId(chatId);
        }
        chatAdapter.setChatRoomVo(chatRoomVo, currentMessageList);
      }
    }
  }

  /**
   * Posts the scroll 200 ms later on handler, after the current setData call. It does nothing once
   * handler has been nulled.
   */
  public void scrollBottom()
  {
    if (handler != null)
    {
      handler.sendEmptyMessageDelayed(1, 200);
    }
  }

  /**
   * Pull-to-refresh. With rows shown, it pages back from the oldest row's send time. With none, it
   * restarts from the room's last time as a first page and marks the room row for updating on
   * exit.
   */
  @Override
  public void onRefresh()
  {

    if (currentMessageList == null)
    {
      currentMessageList = new ArrayList<MessageUiVo>();
    }

    if (!currentMessageList.isEmpty())
    {
      lastSendTime = currentMessageList.get(0).getSendTime();
      queryPageMessages(chatId, PRE_LOAD_PAGE_SIZE, lastSendTime, false);
    }
    else
    {
      needUpdateMessageToChatRoom = true;
      lastSendTime =
          MessageDBUtil.getInstance()
              .queryLastChatRoomTime(chatId);
      queryPageMessages(chatId, PRE_LOAD_PAGE_SIZE, lastSendTime, true);
    }

  }

  /**
   * Left empty; load-more is switched off in initData.
   */
  @Override
  public void onLoadMore()
  {

  }

  /**
   * messageChatVo must be non-null. Its old entry is removed (a text that cannot go offline is put
   * back), and the original message id and attach id are reused for the new attempt. An MD5
   * failure leaves md5 empty. TEXT, VIDEO, APPLICATION, LOCATION and EXPANDTEXT go through the
   * normal send methods. IMAGE and AUDIO are rebuilt here and sent only once the room exists.
   */
  @Override
  public void onResend(MessageUiVo messageChatVo)
  {
    int removedAt = -1;
    // The scan continues after a match, so removedAt ends at the last matching index.
    if (messageChatVo != null && !currentMessageList.isEmpty())
    {
      for (int i = 0; i < currentMessageList.size(); i++)
      {
        if (currentMessageList.get(i) != null
            && currentMessageList.get(i).getMessageId() != null &&
            currentMessageList.get(i).getMessageId()
                .equals(messageChatVo.getMessageId()))
        {
          removedAt = i;
          currentMessageList.remove(currentMessageList.get(i));
          chatAdapter.notifyDataSetChanged();
        }
      }
    }

    long tempSendTime = System.currentTimeMillis();
    String filePath = messageChatVo.getFilePath();
    String tempMessageId = messageChatVo.getMessageId();
    String tempAttachId = messageChatVo.getAttachId();
    String fileName = messageChatVo.getFileName();
    String md5 = "";
    try
    {
      if (!TextUtils.isEmpty(filePath))
      {
        md5 = MD5Util.getFileMD5(filePath);
      }
    }
    catch (Exception e)
    {
    }

    MimeType mimeType = messageChatVo.getMimeType();
    // mimeType must be non-null, or the switch throws. Types without a case are not resent.
    switch (mimeType)
    {
      case TEXT:
        boolean sent;
        if (messageChatVo.getCommandType() != null
            && messageChatVo.getCommandType().getVlaue() == CommandEntityType.CHATING_AT
                .getValue())
        {
          sent = sendChatAtTextMessage(chatId, messageChatVo.getContent(),
              tempMessageId);
        }
        else
        {
          sent = sendTextMessage(chatId, messageChatVo.getContent(),
              tempMessageId);
        }
        // Offline nothing was sent: the failed entry goes back where it was, still failed.
        if (!sent && removedAt >= 0)
        {
          messageChatVo.setSendStatus(SendStatus.SEND_FAIL);
          currentMessageList.add(removedAt, messageChatVo);
          chatAdapter.setData(currentMessageList);
        }
        break;
      case IMAGE:
        // Needs a file path and an existing room; otherwise this branch does nothing.
        if (!TextUtils.isEmpty(filePath) && isChatRoomExist)
        {
          MessageBizControl
              .getInstance()
              .getUiControlBizServiceContext()
              .getChatRoomControlBizService()
              .getChatRoomControlLocalService()
              .addImageMessage(chatId, ChatEntityType.COLLEAGUE,
                  messageChatVo.getAttachId(),
                  messageChatVo.getFileName(), filePath, md5,
                  tempMessageId, tempSendTime,
                  SendEntityStatus.SENDING);
          MessageBizControl.getInstance().getUiControlBizServiceContext()
              .getChatRoomControlBizService().getChatRoomControlLocalService()
              .addImageAttach(tempAttachId, fileName, filePath, md5);
          MessageBizControl
              .getInstance()
              .getUiControlBizServiceContext()
              .getChatRoomControlBizService()
              .getChatRoomControlLocalService()
              .updateChatRoom(chatId, null, tempMessageId, tempSendTime,
                  SendEntityStatus.SENDING, MimeEntityType.IMAGE);
          MessageUiVo messageUiVo =
              MessageSendUtil.getInstance().buildImageMessageUiVo(chatId,
                  tempMessageId,
                  tempSendTime, SendStatus.SENDING,
                  tempAttachId, fileName, filePath, md5);
          // 设置是否显示已读未读
          if (chatRoomVo != null)
          {
            messageUiVo.setMessageStatus(chatRoomVo.isFeedback() ? MessageStatus.UNREAD
                .getValue() : MessageStatus.IGNORE.getValue());
          }
          currentMessageList.add(messageUiVo);
          chatAdapter.setData(currentMessageList);
          scrollBottom();
          ResourceMessageSubject.getInstance().addObserver(this, tempAttachId,
              tempMessageId);
          ResourceTask task = new ResourceTask();
          task.setAdded(new Date());
          task.setMessageId(tempMessageId);
          task.setChatId(chatId);
          // Only this image retry marks its task as a retry.
          task.setIsRetry(true);
          task.setTempAttachId(tempAttachId);
          task.setSourceFilePath(filePath);
          task.setMethod(ResourceTaskMethod.UPLOAD);
          task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
          task.setBufferSize(2048);
          task.setMimeType(IcolleagueProtocol.AttachmmentType.IMAGE);
          MessageBizControl.getInstance().getIcResourceControl().upload(chatId,task);
        }
        break;
      case AUDIO:
        if (isChatRoomExist)
        {
          MessageBizControl
              .getInstance()
              .getUiControlBizServiceContext()
              .getChatRoomControlBizService()
              .getChatRoomControlLocalService()
              .addAudioMessage(chatId, ChatEntityType.COLLEAGUE,
                  tempAttachId, fileName, filePath, md5,
                  messageChatVo.getVoiceTime(), tempMessageId, tempSendTime,
                  SendEntityStatus.SENDING);
          MessageBizControl.getInstance().getUiControlBizServiceContext()
              .getChatRoomControlBizService().getChatRoomControlLocalService()
              .addAudioAttach(tempAttachId, fileName, filePath, md5,
                  messageChatVo.getVoiceTime());
          MessageBizControl
              .getInstance()
              .getUiControlBizServiceContext()
              .getChatRoomControlBizService()
              .getChatRoomControlLocalService()
              .updateChatRoom(chatId, null, tempMessageId, tempSendTime,
                  SendEntityStatus.SENDING, MimeEntityType.AUDIO);
          // The original object is added back as it is, with the fields it already had.
          currentMessageList.add(messageChatVo);
          chatAdapter.setData(currentMessageList);
          scrollBottom();
          ResourceTask task = new ResourceTask();
          task.setAdded(new Date());
          task.setMessageId(tempMessageId);
          task.setChatId(chatId);
          task.setTempAttachId(tempAttachId);
          task.setSourceFilePath(filePath);
          task.setMethod(ResourceTaskMethod.UPLOAD);
          task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
          task.setMimeType(IcolleagueProtocol.AttachmmentType.AUDIO);
          task.setAudioLenght(messageChatVo.getVoiceTime());
          MessageBizControl.getInstance().getIcResourceControl().upload(chatId,task);
        }
        break;
      case VIDEO:
        // These calls pass the original message id, while each send method makes a fresh temporary
        // attach id.
        sendVideoMessage(messageChatVo.getFileName(),
            messageChatVo.getFilePath(), tempMessageId);
        break;
      case APPLICATION:
        sendFileMessage(messageChatVo.getFileName(),
            messageChatVo.getFilePath(), tempMessageId);
        break;
      case LOCATION:
        sendLocationMessage(messageChatVo.getContent(),
            tempMessageId);
        break;
      case EXPANDTEXT:
        sendExpandMessage(messageChatVo.getContent(),
            tempMessageId);
        break;
    }
  }

  public MsgListView getMessageListView()
  {
    return messageListView;
  }

  /**
   * 转发：先创建聊天室
   */
  public void transCreateChatRoom(String createId)
  {
    isForword = true;
    String tempid = UUIDBuilder.getInstance().getRandomUUID();
    IcolleagueProtocol.Message message =
        CreatePrivateChatRequestTool.buildCreatePrivateChatRequestMessage(tempid,
            createId);
    /*
     * 此处调用网络模块发送单聊创建请求
     */
    IColleagueClient.getInstance().sendMessage(message, QueueType.FIRST);
  }

  @Override
  public void receive(IcolleagueProtocol.Message message)
  {
    if (handler != null)
    {
      // A new Message has what 0, so it reaches the handler's protocol branch and not the scroll
      // branch. It is dropped after destroy, once handler is null.
      Message msg = new Message();
      msg.obj = message;
      handler.sendMessage(msg);
    }
  }

  @Override
  public void notifyMessage(ResourceMessage resourceMessage)
  {
    // Only successful uploads are handled; failures and other methods are ignored here.
    if (resourceMessage.isSuccess() &&
        resourceMessage.getMethod().equals(ResourceTaskMethod.UPLOAD))
    {
      String chatId = resourceMessage.getChatId();
      String tempMessageId = resourceMessage.getMessageId();
      String attachId = resourceMessage.getAttachId();
      String tempAttachId = resourceMessage.getTempAttachId();
      // Tracked as seen until the send reply removes the temporary id.
      messageVector.add(tempMessageId);
      MessageBizControl
          .getInstance()
          .getUiControlBizServiceContext()
          .getChatRoomControlBizService()
          .getChatRoomControlNetService()
          .sendAttachMessage(chatId,
              tempMessageId, attachId, resourceMessage.getContent());
      // Sends the attach message with the server attach id, then rewrites the local message and
      // attach rows from the temporary attach id to the server one.
      MessageDBUtil.getInstance().updateAttachMessage(tempMessageId,
          attachId);
      AttachDBUtil.getInstance().updateAttach(tempAttachId, attachId);
    }
  }

  /**
   * Linear scan of messageVector; returns a boxed Boolean.
   */
  public Boolean isExist(String messageId)
  {
    Boolean found = false;
    for (int i = 0; i < messageVector.size(); i++)
    {
      if (messageVector.get(i).equals(messageId))
      {
        found = true;
        break;
      }
    }
    return found;
  }

  /**
   * Replaces the newest row with the same id in place. If none matches, the message is appended
   * with a read receipt and a scroll. An empty list just gets the row at index 0. Exceptions from
   * building or updating are swallowed.
   */
  public void updateMessageToUi(
      IcolleagueProtocol.MessageRecord messageRecord)
  {
    try
    {
      MessageUiVo messageUiVo =
          MessageFactory.getInstance().buildMessageUiVo(messageRecord);
      if (TextUtils.equals(messageRecord.getChatId(), chatId))
      {
        if (currentMessageList == null)
        {
          currentMessageList = new ArrayList<MessageUiVo>();
        }
        if (currentMessageList.size() > 0)
        {
          boolean exit = false;
          for (int i = currentMessageList.size() - 1; i >= 0; i--)
          {
            if (TextUtils.equals(currentMessageList.get(i).getMessageId(),
                messageUiVo.getMessageId()))
            {
              currentMessageList.remove(i);
              currentMessageList.add(i, messageUiVo);
              exit = true;
              break;
            }
          }
          if (!exit)
          {
            currentMessageList.add(messageUiVo);
            sendMessageFeedack(messageUiVo);
            scrollBottom();
          }
        }
        else
        {
          currentMessageList.add(0, messageUiVo);
        }
        chatAdapter.setData(currentMessageList);
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Walks backwards, so removing a row does not shift rows not yet visited. currentMessageList
   * must be non-null.
   */
  public void removeMsgs(List<String> msgIds)
  {
    if (msgIds != null && currentMessageList.size() > 0)
    {
      for (int i = currentMessageList.size() - 1; i >= 0; i--)
      {
        if (msgIds.contains(currentMessageList.get(i).getMessageId()))
        {
          currentMessageList.remove(i);
        }
      }
      chatAdapter.setData(currentMessageList);
    }
  }

  /**
   * Searches from the newest row and selects the first match.
   */
  public void selectedItemByMessageId(String msgId)
  {
    if (!TextUtils.isEmpty(msgId) && currentMessageList.size() > 0)
    {
      for (int i = currentMessageList.size() - 1; i >= 0; i--)
      {
        if (TextUtils.equals(currentMessageList.get(i).getMessageId(),
            msgId))
        {
          messageListView.setSelection(i);
          break;
        }
      }
    }
  }

  /**
   * Updates only the newest row with that id. Any non-null id still triggers a full adapter
   * refresh.
   */
  public void updateMessageUnReadNum(String msgId, int unReadNum)
  {
    if (msgId != null && currentMessageList != null)
    {
      for (int i = currentMessageList.size() - 1; i >= 0; i--)
      {
        if (TextUtils.equals(msgId, currentMessageList.get(i)
            .getMessageId()))
        {
          currentMessageList.get(i).setNoticeCount(unReadNum);
          break;
        }
      }
      chatAdapter.notifyDataSetChanged();
    }
  }

  /**
   * msgIds is a single String tested with contains, so it matches any row id that appears in it as
   * a substring. For example, "a1,b2" matches a row with id "b2". Only the newest matching row is
   * updated, and it is also marked as audio read.
   */
  public void updateMessageStatus(String msgIds, int status)
  {
    if (msgIds != null && currentMessageList != null)
    {
      for (int i = currentMessageList.size() - 1; i >= 0; i--)
      {
        if (msgIds.contains(currentMessageList.get(i).getMessageId()))
        {
          currentMessageList.get(i).setMessageStatus(status);
          currentMessageList.get(i).setIsAudioRead(true);
          break;
        }
      }
      chatAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Empties the list in place, keeping the same list object, then refreshes the adapter.
   * chatAdapter must be non-null.
   */
  public void clearData()
  {
    if (currentMessageList != null)
    {
      currentMessageList.clear();
    }
    chatAdapter.notifyDataSetChanged();
  }

}
