/*
 * Converts chat-room data between its forms: protocol chat and message records, office-account
 * beans, app and working-circle notices, entities, UI value objects, SQLite ContentValues and
 * cursor rows. In the usual flow, server records become ChatRoomEntity objects through the
 * buildChatRoomEntity overloads. The entity overload of setContentValues turns them into column
 * values for an insert or update, and setChatRoomUiVo or setChatRoomVo read stored rows back. The
 * chat type is read from rows as an integer and decoded by getChatType, while the
 * getChatEntityType overloads translate the app, protocol and stored-integer forms into
 * ChatEntityType. One lazily created instance is shared, and it keeps no other state.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.bean.OfficeAccountChatBean;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.cmp.workingcircle.WCNoticeMsgVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;

import org.json.JSONObject;

public class ChatFactory {
    
    /**
     * The shared instance, created on the first getInstance call and never replaced afterwards.
     */
    private static ChatFactory instance;
    
    private ChatFactory() {
        
    }
    
    /**
     * Synchronized, so two threads calling this for the first time cannot each create an instance;
     * every later call still takes the class lock.
     */
    public synchronized static ChatFactory getInstance() {
        if (instance == null) {
            instance = new ChatFactory();
        }
        return instance;
    }
    
    /**
     * Maps a server Chat to an entity. Status 1 means enabled and any other status means disabled,
     * the isTop boolean becomes 1 or 0, and members, menu and order number are copied as they are.
     * Content, send time, message id, notice count and head picture are not set here.
     */
    public ChatRoomEntity buildChatRoomEntity(IcolleagueProtocol.Chat chatVo) {
        ChatRoomEntity chatRoomEntity = new ChatRoomEntity();
        chatRoomEntity.setChatId(chatVo.getChatId());
        chatRoomEntity.setChatType(getChatEntityType(chatVo.getChatType()));
        chatRoomEntity.setCreaterId(chatVo.getCreatorId());
        chatRoomEntity.setEnabled(chatVo.getStatus() == 1);
        chatRoomEntity.setIntroduction(chatVo.getDesc());
        chatRoomEntity.setLastAction(chatVo.getLastAction());
        chatRoomEntity.setTitle(chatVo.getTitle());
        chatRoomEntity.setVisible(true);// 默认都是可见的
        chatRoomEntity.setIsFeedback(chatVo.getIsFeedback());
        chatRoomEntity.setIsUnDisturb(chatVo.getIsDnd());
        chatRoomEntity.setCreateTime(chatVo.getCreateTime());
        // Only searchable number 2 makes the room visible to outsiders; every other number gives
        // false.
        chatRoomEntity.setOuterVisible(chatVo.getSearchable().getNumber() == 2 ? true : false);
        chatRoomEntity.setTop(chatVo.getIsTop() ? 1 : 0);
        chatRoomEntity.setMember(chatVo.getChatMemberList());
        chatRoomEntity.setMenu(chatVo.getMenu());
        chatRoomEntity.setOrderNumber(chatVo.getOrderNumber());
        return chatRoomEntity;
    }
    
    /**
     * Copies the last-message summary from the current row of a query cursor into values for the
     * chat-room table. The cursor must be positioned on a row and must project message_id,
     * send_time, unreadNum, content, sender_name, sender_id and message_type.
     */
    public ContentValues setContentValues(Cursor c) {
        ContentValues cv = new ContentValues();
        cv.put("message_id", c.getString(c.getColumnIndex("message_id")));
        // is_visible is only added when a message id exists, so for an empty id an update leaves
        // the stored visibility alone.
        if (!TextUtils.isEmpty(cv.getAsString("message_id"))) {
            cv.put("is_visible", 1);
        }
        // The one send_time column fills both create_time and send_time, and unreadNum is stored
        // as notice_count below.
        cv.put("create_time", c.getLong(c.getColumnIndex("send_time")));
        cv.put("send_time", c.getLong(c.getColumnIndex("send_time")));
        cv.put("notice_count", c.getInt(c.getColumnIndex("unreadNum")));
        cv.put("content", c.getString(c.getColumnIndex("content")));
        cv.put("sender_name", c.getString(c.getColumnIndex("sender_name")));
        cv.put("sender_id", c.getString(c.getColumnIndex("sender_id")));
        cv.put("message_type", c.getInt(c.getColumnIndex("message_type")));
        return cv;
    }
    
    /**
     * Adds chat_id and a SEND_SUCCESS send_status to cv, creating cv when it is null. It then
     * looks chatId up among the entries parsed from the chat-room XML and copies that entry's
     * title, tag (as chat_type), position (as is_top), defaultShow (as is_visible), icon and
     * red-dot type. The XML is parsed again on every call. With no match, only the two leading
     * keys are added.
     */
    public ContentValues setContentValuesByChatId(ContentValues cv, String chatId) {
    	if (cv == null) {
    		cv = new ContentValues();
    	}
        cv.put("chat_id", chatId);
        cv.put("send_status", SendStatus.SEND_SUCCESS.getVlaue());
        ParseXmlFile parseXmlFile = new ParseXmlFile();
        // Without an Android context the XML cannot be read, so the lookup is skipped and only
        // chat_id and send_status are set.
        if (ICContext.getInstance().getAndroidContext() != null) {
            List<MenuItemNav> datas = parseXmlFile.parseChatRoomXml(ICContext.getInstance().getAndroidContext());
            for (int i = 0; i < datas.size(); i++) {
                if (TextUtils.equals(datas.get(i).id, chatId)) {
                    cv.put("title", datas.get(i).title);
                    cv.put("chat_type", datas.get(i).tag);
                    cv.put("is_top", datas.get(i).position);
                    cv.put("is_visible", datas.get(i).defaultShow);
                    cv.put("head_pic_path", datas.get(i).icon);
                    cv.put("red_dot_type", datas.get(i).showRedDocType);
                    // The first entry whose id equals chatId wins, and any later duplicates are
                    // ignored.
                    break;
                }
            }
        }
        return cv;
    }
    
    /**
     * Builds an entity for an office-account chat, which is always enabled and visible. Create and
     * send times are fixed at 1000, so both pass the positive checks in
     * setContentValues(ChatRoomEntity) and get written. Protocol-only fields such as feedback,
     * do-not-disturb and members stay unset.
     */
    public ChatRoomEntity buildChatRoomEntity(OfficeAccountChatBean chatVo) {
        ChatRoomEntity chatRoomEntity = new ChatRoomEntity();
        chatRoomEntity.setChatId(chatVo.chatId);
        chatRoomEntity.setChatType(getChatEntityType(chatVo.chatType));
        chatRoomEntity.setCreaterId(chatVo.creatorId);
        chatRoomEntity.setEnabled(true);
        chatRoomEntity.setTitle(chatVo.title);
        chatRoomEntity.setVisible(true);// 默认都是可见的
        chatRoomEntity.setCreateTime(1000);
        chatRoomEntity.setTop(chatVo.isTop);
        chatRoomEntity.setSendTime(1000);
        chatRoomEntity.setMenu(chatVo.menu);
        chatRoomEntity.setOrderNumber(chatVo.orderNumber);
        return chatRoomEntity;
    }
    
    /**
     * Values for a working-circle notice row. The notice id becomes message_id, its date fills
     * create_time, send_time and last_action, and its title becomes content. createBy is stored
     * twice: as a string in sender_id and unconverted in creater_id.
     */
    public ContentValues buildContentValuesByAppMsg(WCNoticeMsgVo wcNoticeMsgVo, int count) {
        ContentValues cv = new ContentValues();
        // Appending "" stores the id's string form, because message_id is a text column elsewhere
        // in this class.
        cv.put("message_id", wcNoticeMsgVo.id + "");
        cv.put("is_visible", 1);
        cv.put("create_time", wcNoticeMsgVo.date);
        cv.put("send_time", wcNoticeMsgVo.date);
        cv.put("last_action", wcNoticeMsgVo.date);
        cv.put("sender_id", wcNoticeMsgVo.createBy + "");
        cv.put("creater_id", wcNoticeMsgVo.createBy);
        cv.put("content", wcNoticeMsgVo.title);
        cv.put("notice_count", count);
        return cv;
    }
    
    /**
     * Values for a business message whose payload is a JSON string. The id, visibility and count
     * are put before parsing, so they survive a parse failure. If data is not valid JSON, or a key
     * is missing, the stack trace is printed and the values put so far are returned. For example,
     * JSON with sendTime but no title yields the three time columns but no content.
     */
    public ContentValues buildContentValuesByBiz(String data, String messageId, int count) {
        ContentValues cv = new ContentValues();
        cv.put("message_id", messageId);
        cv.put("is_visible", 1);
        cv.put("notice_count", count);
        try {
        	JSONObject jsonObject = new JSONObject(data);
        	cv.put("create_time", jsonObject.getLong("sendTime"));
        	cv.put("send_time", jsonObject.getLong("sendTime"));
        	cv.put("last_action", jsonObject.getLong("sendTime"));
        	cv.put("content", jsonObject.getString("title"));
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return cv;
    }
    
    /**
     * Values for the app-message row. Without a message, the defaults for chat id "APP_MESSAGE"
     * come from the chat-room XML. With a message, its id, send time and title are used. In both
     * cases notice_count is set to count.
     */
    public ContentValues buildContentValuesByAppMsg(AppMsgVo appMsg, int count) {
        ContentValues cv = new ContentValues();
        if (appMsg == null) {
        	// Replaces the empty cv created above with the XML-derived values.
        	cv = setContentValuesByChatId(null, "APP_MESSAGE");
        } else {
            cv.put("message_id", appMsg.getMessageId());
            cv.put("is_visible", 1);
            cv.put("create_time", appMsg.getSendTime());
            cv.put("send_time", appMsg.getSendTime());
            cv.put("content", appMsg.getTitle());
        }
        cv.put("notice_count", count);
        return cv;
    }
    
    /**
     * Returns one entity per chat in the same order. chatList must not be null, because the
     * for-each loop would throw a NullPointerException.
     */
    public List<ChatRoomEntity> buildChatRoomList(List<IcolleagueProtocol.Chat> chatList) {
        List<ChatRoomEntity> chatRoomList = new ArrayList<ChatRoomEntity>();
        for (IcolleagueProtocol.Chat chatVo : chatList) {
            chatRoomList.add(buildChatRoomEntity(chatVo));
        }
        return chatRoomList;
    }
    
    /**
     * Builds an entity that carries a chat's latest message: content, ids, sender, send time and
     * unread count. Its message type is converted through MessageFactory. For an @-mention record,
     * the chat remembers this message id as the pending mention when the current user appears
     * among the users decoded from the content.
     */
    public ChatRoomEntity buildChatRoomEntity(IcolleagueProtocol.MessageRecord messageRecord) {
        ChatRoomEntity chatRoomEntity = new ChatRoomEntity();
        chatRoomEntity.setChatId(messageRecord.getChatId());
        chatRoomEntity.setChatType(getChatEntityType(messageRecord.getChatType()));
        chatRoomEntity.setContent(messageRecord.getContent());
        chatRoomEntity.setMessageId(messageRecord.getMsgId());
        chatRoomEntity.setMessageType(MessageFactory.getInstance().getMessageEntityType(messageRecord.getMessageType()));
        // Any failure while decoding the mentioned users is swallowed, and the mention id is then
        // left unset.
        try {
        	if (messageRecord.getType().getNumber() == IcolleagueProtocol.MessageRecord.Type.Chating_AT.getNumber()) {
            	Map<String, ContactVo> atUserVoMap = BaseUtil.getFormatContentToUserMap(messageRecord.getContent());
            	if (atUserVoMap.get(CacheUtil.getInstance().getUserId()) != null)
            		chatRoomEntity.setChatAtMessageId(messageRecord.getMsgId());
            }
        } catch (Exception e) {}
        // With an attachment, the mime type comes from the attachment type, and for rich text or
        // location the attachment's content replaces the record content shown in the chat list.
        // Without an attachment the mime type is TEXT.
        if (messageRecord.hasAttachment()) {
            IcolleagueProtocol.Attachment attachment = messageRecord.getAttachment();
            IcolleagueProtocol.AttachmmentType attachType = attachment.getAttachmentType();
            chatRoomEntity.setMimeType(AttachFactory.getInstance().getMimeEntityType(attachType));
            if (attachType.equals(IcolleagueProtocol.AttachmmentType.RICHTEXT) || attachType.equals(IcolleagueProtocol.AttachmmentType.Location)) {
                chatRoomEntity.setContent(attachment.getContent());
            }
        } else {
            chatRoomEntity.setMimeType(MimeEntityType.TEXT);
        }
        // The record's count becomes the unread count, and the send status is always SEND_SUCCESS,
        // since the message came from the server.
        chatRoomEntity.setNoticeCount(messageRecord.getCount());
        chatRoomEntity.setSenderId(messageRecord.getUserId());
        chatRoomEntity.setSendStatus(SendEntityStatus.SEND_SUCCESS);
        chatRoomEntity.setSendTime(messageRecord.getSendtime());
        chatRoomEntity.setTitle(messageRecord.getTitle());
        chatRoomEntity.setSenderName(messageRecord.getUserName());
        chatRoomEntity.setVisible(true);
        return chatRoomEntity;
    }
    
    /**
     * Turns an entity into chat-room column values. Empty strings and null enums are left out, so
     * an update keeps the stored column. Booleans are stored as 1 or 0, and notice_count,
     * last_action and is_top are always written, even when 0. The send and create times and the
     * order number are only written when positive.
     */
    public ContentValues setContentValues(ChatRoomEntity entity) {
        ContentValues cv = new ContentValues();
        String chatId = entity.getChatId();
        String createrId = entity.getCreaterId();
        String title = entity.getTitle();
        ChatEntityType chatType = entity.getChatType();
        long lastAction = entity.getLastAction();
        boolean isEnabled = entity.isEnabled();
        String headPicPath = entity.getHeadPicPath();
        int noticeCount = entity.getNoticeCount();
        String senderId = entity.getSenderId();
        String senderName = entity.getSenderName();
        String content = entity.getContent();
        long sendTime = entity.getSendTime();
        String messageId = entity.getMessageId();
        MessageEntityType messageType = entity.getMessageType();
        String introduction = entity.getIntroduction();
        boolean isOuterVisible = entity.isOuterVisible();
        int isTop = entity.isTop();
        long createTime = entity.getCreateTime();
        MimeEntityType mimeType = entity.getMimeType();
        SendEntityStatus sendStatus = entity.getSendStatus();
        boolean isVisible = entity.isVisible();
        boolean isFeedBack = entity.isFeedback();
        boolean isUnDisturb = entity.isUnDisturb();
        
        if (!TextUtils.isEmpty(chatId)) {
            cv.put("chat_id", chatId);
        }
        if (!TextUtils.isEmpty(createrId)) {
            cv.put("creater_id", createrId);
        }
        if (!TextUtils.isEmpty(title)) {
            cv.put("title", title);
        }
        if (chatType != null) {
            cv.put("chat_type", chatType.getValue());
        }
        // message_feedback is put here and again further down with the same value; the second put
        // simply overwrites it.
        cv.put("message_feedback", isFeedBack ? 1 : 0);
        cv.put("last_action", lastAction);
        cv.put("enabled", isEnabled ? 1 : 0);
        if (!TextUtils.isEmpty(headPicPath)) {
            cv.put("head_pic_path", headPicPath);
        }
        cv.put("notice_count", noticeCount);
        // Unlike the optional text columns, a null sender name or id is written as "", so an
        // update clears the previous sender.
        if (senderName == null) {
            senderName = "";
        }
        cv.put("sender_name", senderName);
        if (senderId == null) {
            senderId = "";
        }
        cv.put("sender_id", senderId);
        if (!TextUtils.isEmpty(content)) {
            cv.put("content", content);
        }
        // A zero send time falls back to the create time. For example, sendTime 0 and createTime
        // 1000 store send_time 1000; if both are 0, neither send_time nor create_time is written.
        if (sendTime == 0) {
            sendTime = createTime;
        }
        if (sendTime > 0) {
            cv.put("send_time", sendTime);
        }
        if (!TextUtils.isEmpty(messageId)) {
            cv.put("message_id", messageId);
        }
        // A null message type is stored as INFO.
        cv.put("message_type", messageType == null ? MessageEntityType.INFO.getValue() : messageType.getValue());
        if (!TextUtils.isEmpty(introduction)) {
            cv.put("introduction", introduction);
        }
        cv.put("visible_to_outer", isOuterVisible ? 1 : 0);
        // is_top is written as the entity's integer, without conversion.
        cv.put("is_top", isTop);
        if (createTime > 0) {
            cv.put("create_time", createTime);
        }
        if (mimeType != null) {
            cv.put("mime_type", mimeType.getValue());
        }
        // With no send status on the entity, SENDING is stored.
        cv.put("send_status", sendStatus == null ? SendEntityStatus.SENDING.getValue() : sendStatus.getValue());
        cv.put("is_visible", isVisible ? 1 : 0);
        if (!TextUtils.isEmpty(entity.getMenu())) {
            cv.put("menu", entity.getMenu());
        }
        // An order number of 0 or below is left out, so it cannot overwrite a stored order.
        if (entity.getOrderNumber() > 0) {
            cv.put("order_num", entity.getOrderNumber());
        }
        cv.put("message_feedback", isFeedBack ? 1 : 0);
        cv.put("message_undisturb", isUnDisturb ? 1 : 0);
        // The @-mention message id is only written when non-empty, so an empty value here does not
        // clear a stored mention.
        if (!TextUtils.isEmpty(entity.getChatAtMessageId()))
            cv.put("message_id_chat_at", entity.getChatAtMessageId());
        return cv;
    }
    
    /**
     * Values for a chat room row taken from a message just sent or shown. The unread count is
     * reset to 0, the room is enabled, send_status is SEND_SUCCESS, and last_action equals the
     * send time. The message type and mime type on msgVo must be non-null, because both are
     * dereferenced. Here an empty sender name or id is left out rather than stored as "".
     */
    public ContentValues setContentValues(MessageUiVo msgVo) {
        ContentValues cv = new ContentValues();
        String chatId = msgVo.getChatId();
        long lastAction = msgVo.getSendTime();
        boolean isEnabled = true;
        int noticeCount = 0;
        String senderId = msgVo.getSenderId();
        String senderName = msgVo.getSenderName();
        String content = msgVo.getContent();
        long sendTime = msgVo.getSendTime();
        String messageId = msgVo.getMessageId();
        // The UI message type's integer value is converted through MessageFactory. A null result
        // is stored as INFO further down.
        MessageEntityType messageType = MessageFactory.getInstance().getMessageEntityType(msgVo.getMessageType().getVlaue());
        boolean isVisible = true;
        if (!TextUtils.isEmpty(chatId)) {
            cv.put("chat_id", chatId);
        }
        // last_action is always written, even when the send time is 0, while send_time itself is
        // only written when positive.
        cv.put("last_action", lastAction);
        cv.put("enabled", isEnabled ? 1 : 0);
        cv.put("notice_count", noticeCount);
        if (!TextUtils.isEmpty(senderName)) {
            cv.put("sender_name", senderName);
        }
        if (!TextUtils.isEmpty(senderId)) {
            cv.put("sender_id", senderId);
        }
        if (!TextUtils.isEmpty(content)) {
            cv.put("content", content);
        }
        // A zero or negative send time leaves the stored send_time unchanged.
        if (sendTime > 0) {
            cv.put("send_time", sendTime);
        }
        if (!TextUtils.isEmpty(messageId)) {
            cv.put("message_id", messageId);
        }
        cv.put("message_type", messageType == null ? MessageEntityType.INFO.getValue() : messageType.getValue());
        // The mime type is written from the UI object's integer value, without a null fallback.
        cv.put("mime_type", msgVo.getMimeType().getVlaue());
        cv.put("send_status", SendEntityStatus.SEND_SUCCESS.getValue());
        cv.put("is_visible", isVisible ? 1 : 0);
        return cv;
    }
    
    /**
     * Copies a ChatRoomVo into a new entity. Empty strings skip their setter and leave the
     * entity's field unset. The chat type goes through the ChatType overload of getChatEntityType,
     * so a null type becomes SYS. Menu and order number are copied even when empty or 0.
     */
    public ChatRoomEntity setChatRoomEntity(ChatRoomVo vo) {
        String chatId = vo.getChatId();
        ChatType chatType = vo.getChatType();
        String createrId = vo.getCreaterId();
        long createTime = vo.getCreateTime();
        String headPicPath = vo.getHeadPicPath();
        String introduction = vo.getIntroduction();
        long lastAction = vo.getLastAction();
        int noticeCount = vo.getNoticeCount();
        String title = vo.getTitle();
        boolean isEnabled = vo.isEnabled();
        boolean isOuterVisible = vo.isOuterVisible();
        int isTop = vo.isTop();
        boolean isVisible = vo.isVisible();
        ChatRoomEntity entity = new ChatRoomEntity();
        if (!TextUtils.isEmpty(chatId))
            entity.setChatId(chatId);
        entity.setChatType(getChatEntityType(chatType));
        if (!TextUtils.isEmpty(createrId))
            entity.setCreaterId(createrId);
        entity.setCreateTime(createTime);
        if (!TextUtils.isEmpty(headPicPath))
            entity.setHeadPicPath(headPicPath);
        if (!TextUtils.isEmpty(introduction))
            entity.setIntroduction(introduction);
        entity.setLastAction(lastAction);
        entity.setNoticeCount(noticeCount);
        if (!TextUtils.isEmpty(title))
            entity.setTitle(title);
        entity.setEnabled(isEnabled);
        entity.setOuterVisible(isOuterVisible);
        entity.setTop(isTop);
        entity.setVisible(isVisible);
        entity.setMenu(vo.getMenu());
        entity.setOrderNumber(vo.getOrderNumber());
        return entity;
        
    }
    
    /**
     * Reads the cursor's current row into a UI object. The query must project every column read
     * here, including draft, red_dot_type and message_id_chat_at. chat_type is decoded with
     * getChatType. Each flag column is true only for the value 1, so 0 and any other number give
     * false.
     */
    public ChatRoomUiVo setChatRoomUiVo(android.database.Cursor c) {
        ChatRoomUiVo vo = new ChatRoomUiVo();
        vo.setChatId(c.getString(c.getColumnIndex("chat_id")));
        vo.setCreaterId(c.getString(c.getColumnIndex("creater_id")));
        vo.setTitle(c.getString(c.getColumnIndex("title")));
        vo.setChatType(getChatType(c.getInt(c.getColumnIndex("chat_type"))));
        vo.setLastAction(c.getLong(c.getColumnIndex("last_action")));
        vo.setEnabled(c.getInt(c.getColumnIndex("enabled")) == 1 ? true : false);
        vo.setHeadPicPath(c.getString(c.getColumnIndex("head_pic_path")));
        vo.setNoticeCount(c.getInt(c.getColumnIndex("notice_count")));
        vo.setSenderId(c.getString(c.getColumnIndex("sender_id")));
        vo.setSenderName(c.getString(c.getColumnIndex("sender_name")));
        vo.setContent(c.getString(c.getColumnIndex("content")));
        vo.setSendTime(c.getLong(c.getColumnIndex("send_time")));
        vo.setMessageId(c.getString(c.getColumnIndex("message_id")));
        // The stored message, mime and send-status integers are decoded by MessageFactory.
        vo.setMessageType(MessageFactory.getInstance().getMessageType(c.getInt(c.getColumnIndex("message_type"))));
        vo.setIntroduction(c.getString(c.getColumnIndex("introduction")));
        vo.setOuterVisible(c.getInt(c.getColumnIndex("visible_to_outer")) == 1 ? true : false);
        vo.setTop(c.getInt(c.getColumnIndex("is_top")));
        vo.setCreateTime(c.getLong(c.getColumnIndex("create_time")));
        vo.setMimeType(MessageFactory.getInstance().getMimeType(c.getInt(c.getColumnIndex("mime_type"))));
        vo.setSendStatus(MessageFactory.getInstance().getSendStatus(c.getInt(c.getColumnIndex("send_status"))));
        vo.setVisible(c.getInt(c.getColumnIndex("is_visible")) == 1 ? true : false);
        vo.setMenu(c.getString(c.getColumnIndex("menu")));
        vo.setOrderNumber(c.getInt(c.getColumnIndex("order_num")));
        vo.setDraftContent(c.getString(c.getColumnIndex("draft")));
        vo.setIsFeedback(c.getInt(c.getColumnIndex("message_feedback")) == 1 ? true : false);
        vo.setIsUnDisturb(c.getInt(c.getColumnIndex("message_undisturb")) == 1 ? true : false);
        vo.setChatAtMessageId(c.getString(c.getColumnIndex("message_id_chat_at")));
        vo.setRedDotType(c.getString(c.getColumnIndex("red_dot_type")));
        return vo;
    }
    
    
    /**
     * Reads the cursor's current row into a ChatRoomVo using the same columns and decoding as
     * setChatRoomUiVo, except that message_type, send_status and is_visible are not read. Content,
     * send time, message id and mime type are assigned directly to fields, not through setters.
     */
    public ChatRoomVo setChatRoomVo(android.database.Cursor c) {
        ChatRoomVo vo = new ChatRoomVo();
        vo.setChatId(c.getString(c.getColumnIndex("chat_id")));
        vo.setCreaterId(c.getString(c.getColumnIndex("creater_id")));
        vo.setTitle(c.getString(c.getColumnIndex("title")));
        vo.setChatType(getChatType(c.getInt(c.getColumnIndex("chat_type"))));
        vo.setLastAction(c.getLong(c.getColumnIndex("last_action")));
        vo.setEnabled(c.getInt(c.getColumnIndex("enabled")) == 1 ? true : false);
        vo.setHeadPicPath(c.getString(c.getColumnIndex("head_pic_path")));
        vo.setNoticeCount(c.getInt(c.getColumnIndex("notice_count")));
        vo.setSender_id(c.getString(c.getColumnIndex("sender_id")));
        vo.setSenderName(c.getString(c.getColumnIndex("sender_name")));
        vo.content = c.getString(c.getColumnIndex("content"));
        vo.sendTime = c.getLong(c.getColumnIndex("send_time"));
        vo.messageId = (c.getString(c.getColumnIndex("message_id")));
        vo.setTop(c.getInt(c.getColumnIndex("is_top")));
        vo.setOuterVisible(c.getInt(c.getColumnIndex("visible_to_outer")) == 1 ? true : false);
        vo.mimeType = MessageFactory.getInstance().getMimeType(c.getInt(c.getColumnIndex("mime_type")));
        vo.setIntroduction(c.getString(c.getColumnIndex("introduction")));
        vo.setCreateTime(c.getLong(c.getColumnIndex("create_time")));
        vo.setMenu(c.getString(c.getColumnIndex("menu")));
        vo.setOrderNumber(c.getInt(c.getColumnIndex("order_num")));
        vo.setDraft(c.getString(c.getColumnIndex("draft")));
        vo.setIsFeedback(c.getInt(c.getColumnIndex("message_feedback")) == 1 ? true : false);
        vo.setIsUnDisturb(c.getInt(c.getColumnIndex("message_undisturb")) == 1 ? true : false);
        vo.setChatAtMessageId(c.getString(c.getColumnIndex("message_id_chat_at")));
        vo.setRedDotType(c.getString(c.getColumnIndex("red_dot_type")));
        return vo;
    }
    
    
    /**
     * Decodes an integer message type: 0 INFO, 1 NOTIFY, 2 COMMAND, 3 INTERACTIVE. Any other
     * value, negative ones included, also gives INFO.
     */
    private MessageEntityType getMessageEntityType(int type) {
        MessageEntityType entityType;
        switch (type) {
            case 0:
                entityType = MessageEntityType.INFO;
                break;
            case 1:
                entityType = MessageEntityType.NOTIFY;
                break;
            case 2:
                entityType = MessageEntityType.COMMAND;
                break;
            case 3:
                entityType = MessageEntityType.INTERACTIVE;
                break;
            default:
                entityType = MessageEntityType.INFO;
                break;
        }
        return entityType;
    }
    
    /**
     * Maps the app's ChatType to the entity type by equality checks. null and any value not listed
     * fall through to SYS, and ChatType.SYS reaches SYS the same way.
     */
    public ChatEntityType getChatEntityType(ChatType chatType) {
        if (ChatType.COLLEAGUE.equals(chatType)) {
            return ChatEntityType.COLLEAGUE;
        } else if (ChatType.DEPART.equals(chatType)) {
            return ChatEntityType.DEPART;
        } else if (ChatType.DISCUSS.equals(chatType)) {
            return ChatEntityType.DISCUSS;
        } else if (ChatType.PRIVATE.equals(chatType)) {
            return ChatEntityType.PRIVATE;
        } else if (ChatType.SUBSCRIBE.equals(chatType)) {
            return ChatEntityType.SUBSCRIBE;
        } else if (ChatType.Biz.equals(chatType)) {
            return ChatEntityType.Biz;
        } else if (ChatType.WC.equals(chatType)) {
            return ChatEntityType.WC;
        } else if (ChatType.TOP.equals(chatType)) {
            return ChatEntityType.TOP;
        } else if (ChatType.APP.equals(chatType)) {
            return ChatEntityType.APP;
        } else if (ChatType.THIRT_BIZ.equals(chatType)) {
            return ChatEntityType.THIRT_BIZ;
        } else {
            return ChatEntityType.SYS;
        }
    }
    
    /**
     * Maps the protocol ChatType to the entity type. Any value not matched, null included, gives
     * WC.
     */
    public ChatEntityType getChatEntityType(IcolleagueProtocol.ChatType chatType) {
        if (IcolleagueProtocol.ChatType.Depart.equals(chatType)) {
            return ChatEntityType.DEPART;
        } else if (IcolleagueProtocol.ChatType.Private == chatType) {
            return ChatEntityType.PRIVATE;
        } else if (IcolleagueProtocol.ChatType.Colleague == chatType) {
            return ChatEntityType.COLLEAGUE;
        } else if (IcolleagueProtocol.ChatType.Discuss == chatType) {
            return ChatEntityType.DISCUSS;
        } else if (IcolleagueProtocol.ChatType.Subscribe == chatType) {
            return ChatEntityType.SUBSCRIBE;
        } else if (IcolleagueProtocol.ChatType.Sys == chatType) {
            return ChatEntityType.SYS;
        } else if (IcolleagueProtocol.ChatType.Biz == chatType) {
            return ChatEntityType.Biz;
        } else if (ChatType.THIRT_BIZ.equals(chatType)) {// 非IcolleagueProtocol.ChatType中枚举
            return ChatEntityType.THIRT_BIZ;
        } else {
            return ChatEntityType.WC;
        }
    }
    
    /**
     * Decodes a stored chat type: 1 to 7 are the protocol types and 101 to 104 are the app-only
     * types. Any other number, such as 0, gives DEPART.
     */
    private ChatEntityType getChatEntityType(int type) {
        ChatEntityType entityType;
        switch (type) {
            case 1:
                entityType = ChatEntityType.PRIVATE;
                break;
            case 2:
                entityType = ChatEntityType.DEPART;
                break;
            case 3:
                entityType = ChatEntityType.COLLEAGUE;
                break;
            case 4:
                entityType = ChatEntityType.DISCUSS;
                break;
            case 5:
                entityType = ChatEntityType.SYS;
                break;
            case 6:
                entityType = ChatEntityType.SUBSCRIBE;
                break;
            case 7:
                entityType = ChatEntityType.Biz;
                break;
            case 101:
                entityType = ChatEntityType.APP;
                break;
            case 102:
                entityType = ChatEntityType.TOP;
                break;
            case 103:
                entityType = ChatEntityType.WC;
                break;
            case 104:
                entityType = ChatEntityType.THIRT_BIZ;
                break;
            default:
                entityType = ChatEntityType.DEPART;
                break;
        }
        return entityType;
    }
    
    /**
     * Uses the same number table as the integer overload of getChatEntityType, so a row decodes to
     * matching types in both; for example 103 gives WC and 0 gives DEPART. A change to one table
     * must be made in the other too.
     */
    private ChatType getChatType(int type) {
        ChatType chatType;
        switch (type) {
            case 1:
                chatType = ChatType.PRIVATE;
                break;
            case 2:
                chatType = ChatType.DEPART;
                break;
            case 3:
                chatType = ChatType.COLLEAGUE;
                break;
            case 4:
                chatType = ChatType.DISCUSS;
                break;
            case 5:
                chatType = ChatType.SYS;
                break;
            case 6:
                chatType = ChatType.SUBSCRIBE;
                break;
            case 7:
                chatType = ChatType.Biz;
                break;
            case 101:
                chatType = ChatType.APP;
                break;
            case 102:
                chatType = ChatType.TOP;
                break;
            case 103:
                chatType = ChatType.WC;
                break;
            case 104:
                chatType = ChatType.THIRT_BIZ;
                break;
            default:
                chatType = ChatType.DEPART;
                break;
        }
        return chatType;
    }
    
}
