package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.TopItem;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 聊天室表(chatroomtbl)操作：one row per chat, carrying the chat's settings and the preview of its
 * latest message. The chat list shows the rows with is_visible = 1; hiding a chat from the list
 * sets is_visible = 0 and a new message shows it again.
 */
public class ChatDBUtil extends BaseDBUtil {

    private static final String TABLE = "chatroomtbl";

    /**
     * Columns of the latest message's preview; a chat-list sync keeps the stored values of these.
     */
    private static final String[] MESSAGE_COLUMNS = {"sender_id", "sender_name", "content", "send_time", "message_id",
            "message_type", "mime_type", "send_status", "notice_count"};

    private ChatDBUtil() {
    }

    public static synchronized ChatDBUtil getInstance() {
        if (chatInstance == null) {
            chatInstance = new ChatDBUtil();
            chatInstance.init();
        }
        return chatInstance;
    }

    private boolean exists(SQLiteDatabase db, String chatId) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, new String[]{"chat_id"}, "chat_id=?", new String[]{chatId}, null, null, null);
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Updates the row of chatId, or inserts the values when there is none.
     */
    private long upsert(SQLiteDatabase db, String chatId, ContentValues values) {
        if (exists(db, chatId)) {
            return db.update(TABLE, values, "chat_id=?", new String[]{chatId});
        }
        values.put("chat_id", chatId);
        return db.insert(TABLE, null, values);
    }

    public long addChatRoom(ChatRoomEntity chatRoomEntity) {
        return addOrUpdateChatRoom(chatRoomEntity);
    }

    public long addOrUpdateChatRoom(ChatRoomEntity chatRoomEntity) {
        long result = -1;
        if (chatRoomEntity == null || TextUtils.isEmpty(chatRoomEntity.getChatId())) {
            return result;
        }
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "addOrUpdateChatRoom");
            result = upsert(db, chatRoomEntity.getChatId(), ChatFactory.getInstance().setContentValues(chatRoomEntity));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("addOrUpdateChatRoom");
        }
        return result;
    }

    /**
     * Rows of the built-in chats (APP_MESSAGE, wc, BIZ_NOTIFY): a new row also takes its title,
     * type, icon and position from the chat-room configuration.
     */
    public long addOrUpdateChatRoomByContentValues(ContentValues contentValues, String chatId) {
        long result = -1;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "addOrUpdateChatRoomByContentValues");
            if (exists(db, chatId)) {
                result = db.update(TABLE, contentValues, "chat_id=?", new String[]{chatId});
            } else {
                result = db.insert(TABLE, null, ChatFactory.getInstance().setContentValuesByChatId(contentValues, chatId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("addOrUpdateChatRoomByContentValues");
        }
        return result;
    }

    /**
     * Stores the chats of a sync in one transaction. A chat already stored keeps the preview of its
     * latest message; the records of the sync update it afterwards.
     */
    public long batchAddChatRooms(List<ChatRoomEntity> chatRoomEntityList) {
        long result = 0;
        if (chatRoomEntityList == null || chatRoomEntityList.isEmpty()) {
            return result;
        }
        SQLiteDatabase db = null;
        try {
            db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "batchAddChatRooms");
            db.beginTransaction();
            for (ChatRoomEntity entity : chatRoomEntityList) {
                if (entity == null || TextUtils.isEmpty(entity.getChatId())) {
                    continue;
                }
                ContentValues values = ChatFactory.getInstance().setContentValues(entity);
                if (exists(db, entity.getChatId())) {
                    for (String column : MESSAGE_COLUMNS) {
                        values.remove(column);
                    }
                    db.update(TABLE, values, "chat_id=?", new String[]{entity.getChatId()});
                } else {
                    db.insert(TABLE, null, values);
                }
                result++;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            closeDatabase("batchAddChatRooms");
        }
        return result;
    }

    /**
     * 清除未读数：the chat's unread count and @-mark go; a draft, when given, is kept with the chat.
     */
    public long clearChatRoomBadgeNum(String chatId, String draft) {
        long result = -1;
        if (TextUtils.isEmpty(chatId)) {
            return result;
        }
        ContentValues values = new ContentValues();
        values.put("notice_count", 0);
        values.put("message_id_chat_at", "");
        if (draft != null) {
            values.put("draft", draft);
        }
        return updateChatRoom(chatId, values);
    }

    public long deleteChatRoom(String chatId) {
        long result = -1;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "deleteChatRoom");
            result = db.delete(TABLE, "chat_id=?", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("deleteChatRoom");
        }
        return result;
    }

    private ArrayList<ChatRoomVo> queryChatRoomVoList(String selection, String[] args, String orderBy, String msg) {
        ArrayList<ChatRoomVo> list = new ArrayList<ChatRoomVo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, msg);
            cursor = db.query(TABLE, null, selection, args, null, null, orderBy);
            while (cursor != null && cursor.moveToNext()) {
                list.add(ChatFactory.getInstance().setChatRoomVo(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(msg);
        }
        return list;
    }

    /**
     * Chats of a type whose title contains tip.
     */
    public ArrayList<ChatRoomVo> likeQueryListByChatType(int chatType, String tip) {
        return queryChatRoomVoList("chat_type=? and title like ?", new String[]{String.valueOf(chatType), "%" + tip + "%"},
                "send_time desc", "likeQueryListByChatType");
    }

    /**
     * Chats of a type whose title does not contain tip.
     */
    public ArrayList<ChatRoomVo> notLikeQueryListByChatType(int chatType, String tip) {
        return queryChatRoomVoList("chat_type=? and (title is null or title not like ?)", new String[]{String.valueOf(chatType), "%" + tip + "%"},
                "send_time desc", "notLikeQueryListByChatType");
    }

    /**
     * Ids of the chats that have this member.
     */
    public List<String> queryChatIdByMemberId(String memberId) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "queryChatIdByMemberId");
            cursor = db.query("chatmembertbl", new String[]{"chat_id"}, "contact_id=?", new String[]{memberId}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase("queryChatIdByMemberId");
        }
        return list;
    }

    /**
     * The chat with a contact or a public account: the private or subscription chat, whose row
     * keeps the other party (the contact, the account) as creater_id. Never null: without such a
     * chat the result has no chat id.
     */
    public ChatRoomVo queryChatRoomByCreaterId(String createrId) {
        ArrayList<ChatRoomVo> list = queryChatRoomVoList("creater_id=? and chat_type in (?,?)", new String[]{createrId,
                String.valueOf(ChatType.PRIVATE.getVlaue()), String.valueOf(ChatType.SUBSCRIBE.getVlaue())}, "send_time desc", "queryChatRoomByCreaterId");
        return list.isEmpty() ? new ChatRoomVo() : list.get(0);
    }

    /**
     * The chat of a type created by createrId (a public account's chat by the account id). Never
     * null: without such a chat the result has no chat id.
     */
    public ChatRoomVo queryChatRoomByCreaterId(String createrId, int chatType) {
        ArrayList<ChatRoomVo> list = queryChatRoomVoList("creater_id=? and chat_type=?",
                new String[]{createrId, String.valueOf(chatType)}, "send_time desc", "queryChatRoomByCreaterId");
        return list.isEmpty() ? new ChatRoomVo() : list.get(0);
    }

    /**
     * Null when the chat is not stored.
     */
    public ChatRoomVo queryChatRoomById(String chatId) {
        ArrayList<ChatRoomVo> list = queryChatRoomVoList("chat_id=?", new String[]{chatId}, null, "queryChatRoomById");
        return list.isEmpty() ? null : list.get(0);
    }

    private List<ChatRoomUiVo> queryChatRoomUiVoList(String selection, String[] args, String orderBy, String msg) {
        List<ChatRoomUiVo> list = new ArrayList<ChatRoomUiVo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, msg);
            cursor = db.query(TABLE, null, selection, args, null, null, orderBy);
            while (cursor != null && cursor.moveToNext()) {
                list.add(ChatFactory.getInstance().setChatRoomUiVo(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(msg);
        }
        return list;
    }

    /**
     * Null when the chat is not stored.
     */
    public ChatRoomUiVo queryChatRoomUiVoById(String chatId) {
        List<ChatRoomUiVo> list = queryChatRoomUiVoList("chat_id=?", new String[]{chatId}, null, "queryChatRoomUiVoById");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 会话列表：first the fixed top rows of the configuration (init-android.xml <chat><top-item>),
     * whose text the top-data request fills in by content name, then the visible chats, pinned
     * ones first, then the latest message first.
     */
    public List<ChatRoomUiVo> queryFragmentChatRoomList() {
        List<ChatRoomUiVo> list = new ArrayList<ChatRoomUiVo>();
        List<TopItem> topList = InitConfig.getInstance().topList;
        if (topList != null) {
            for (TopItem topItem : topList) {
                ChatRoomUiVo vo = new ChatRoomUiVo();
                vo.setChatType(ChatType.TOP);
                vo.setTitle(topItem.title);
                vo.setHeadPicPath(topItem.icon);
                vo.setContent(topItem.content);
                vo.setOpenType(topItem.optionalType);
                vo.setOpenUrl(topItem.optionalPara);
                vo.setAppcode(topItem.appcode);
                vo.setVisible(true);
                list.add(vo);
            }
        }
        addConfiguredChatRooms();
        List<ChatRoomUiVo> rooms = queryChatRoomUiVoList("is_visible=1", null, "is_top desc, send_time desc", "queryFragmentChatRoomList");
        ChatRoomUiVo sys = buildSysChatRoom();
        if (sys != null) {
            int i = 0;
            while (i < rooms.size() && (rooms.get(i).isTop() == 1 || rooms.get(i).getSendTime() >= sys.getSendTime())) {
                i++;
            }
            rooms.add(i, sys);
        }
        list.addAll(rooms);
        return list;
    }

    /**
     * The fixed rooms of the configuration (init-android.xml chat/chatroom-item, such as
     * APP_MESSAGE) get their row once, with the configured title, type, icon and visibility.
     */
    private void addConfiguredChatRooms() {
        android.content.Context context = com.velnevik.icolleague2.utils.context.ICContext.getInstance().getAndroidContext();
        if (context == null) {
            return;
        }
        for (com.velnevik.icolleague2.utils.initdata.MenuItemNav item : new com.velnevik.icolleague2.utils.initdata.ParseXmlFile().parseChatRoomXml(context)) {
            if (TextUtils.isEmpty(item.id)) {
                continue;
            }
            try {
                SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "addConfiguredChatRooms");
                if (!exists(db, item.id)) {
                    db.insert(TABLE, null, ChatFactory.getInstance().setContentValuesByChatId(null, item.id));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase("addConfiguredChatRooms");
            }
        }
    }

    /**
     * The system notices' row: the latest notice (its "disp" text) and the number of unread ones;
     * null while there is none.
     */
    private ChatRoomUiVo buildSysChatRoom() {
        MessageUiVo last = MessageDBUtil.getInstance().queryRcentSysMessage();
        if (last == null) {
            return null;
        }
        ChatRoomUiVo vo = new ChatRoomUiVo();
        vo.setChatType(ChatType.SYS);
        vo.setTitle("系统消息");
        String disp = com.velnevik.icolleague2.cmp.message.service.util.MessageUtil.getStringFromJson(last.getContent(), "disp");
        vo.setContent(TextUtils.isEmpty(disp) ? last.getContent() : disp);
        vo.setSendTime(last.getSendTime());
        vo.setMessageId(last.getMessageId());
        vo.setNoticeCount(MessageDBUtil.getInstance().queryUnreadSysMessageNum());
        vo.setVisible(true);
        return vo;
    }

    public ArrayList<ChatRoomVo> queryListByChatType(int chatType) {
        return queryChatRoomVoList("chat_type=?", new String[]{String.valueOf(chatType)}, "send_time desc", "queryListByChatType");
    }

    /**
     * Chats of a type that the user belongs to (the public accounts the user follows), in their
     * order number.
     */
    public ArrayList<ChatRoomVo> queryListByChatTypeLikeManager(int chatType, String userId) {
        return queryChatRoomVoList("chat_type=? and chat_id in (select chat_id from chatmembertbl where contact_id=?)",
                new String[]{String.valueOf(chatType), userId}, "order_num asc", "queryListByChatTypeLikeManager");
    }

    /**
     * 最近会话：the visible chats, the latest message first.
     */
    public List<ChatRoomVo> queryRecentChatRoomList() {
        return queryChatRoomVoList("is_visible=1", null, "send_time desc", "queryRecentChatRoomList");
    }

    /**
     * Unread messages of all visible chats.
     */
    public int queryTotalChatNoticeCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "queryTotalChatNoticeCount");
            cursor = db.rawQuery("select sum(notice_count) from chatroomtbl where is_visible=1", null);
            if (cursor != null && cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase("queryTotalChatNoticeCount");
        }
        return count;
    }

    /**
     * 清空和重建所有表
     */
    public void resetAllTables() {
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "resetAllTables");
            ORMOpenHelper.resetAllTables(db);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("resetAllTables");
        }
    }

    public long updateChatRoom(String chatId, ContentValues contentValues) {
        long result = -1;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "updateChatRoom");
            result = db.update(TABLE, contentValues, "chat_id=?", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateChatRoom");
        }
        return result;
    }

    /**
     * The chat shows this message as its latest one.
     */
    public long updateChatRoom(String chatId, MessageUiVo messageUiVo) {
        return updateChatRoom(chatId, ChatFactory.getInstance().setContentValues(messageUiVo));
    }

    /**
     * The chat shows a message the user just sent (content null for an attachment).
     */
    public long updateChatRoom(String chatId, String content, String messageId, long sendTime,
                               SendEntityStatus sendStatus, MimeEntityType mimeType) {
        ContentValues values = new ContentValues();
        values.put("content", content == null ? "" : content);
        values.put("message_id", messageId);
        values.put("send_time", sendTime);
        values.put("last_action", sendTime);
        values.put("sender_id", CacheUtil.getInstance().getUserId());
        values.put("sender_name", "");
        values.put("message_type", MessageEntityType.INFO.getValue());
        if (sendStatus != null) {
            values.put("send_status", sendStatus.getValue());
        }
        if (mimeType != null) {
            values.put("mime_type", mimeType.getValue());
        }
        values.put("is_visible", 1);
        values.put("draft", "");
        return updateChatRoom(chatId, values);
    }

    /**
     * Writes the chat (from the server or from a record), or stores it when it is not there yet.
     */
    public long updateChatRoom(ChatRoomEntity chatRoomEntity) {
        return addOrUpdateChatRoom(chatRoomEntity);
    }

    /**
     * A chat created under a temporary id takes the id the server gave it.
     */
    public long updateChatRoom(String tempChatId, String chatId) {
        ContentValues values = new ContentValues();
        values.put("chat_id", chatId);
        return updateChatRoom(tempChatId, values);
    }

    /**
     * The @-mark of this message has been seen.
     */
    public long updateChatRoom(String messageId) {
        long result = -1;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "updateChatRoom");
            ContentValues values = new ContentValues();
            values.put("message_id_chat_at", "");
            result = db.update(TABLE, values, "message_id_chat_at=?", new String[]{messageId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateChatRoom");
        }
        return result;
    }

    /**
     * Removes the chat from the chat list; a new message brings it back.
     */
    public long updateChatRoomDisabled(String chatId) {
        ContentValues values = new ContentValues();
        values.put("is_visible", 0);
        return updateChatRoom(chatId, values);
    }

    public long updateChatRoomMenu(String chatId, String menu) {
        ContentValues values = new ContentValues();
        values.put("menu", menu);
        return updateChatRoom(chatId, values);
    }

    /**
     * The menu of a public account (its chat is the one the account created).
     */
    public long updateChatRoomOfficeAccountMenu(String publicNumberId, String menu) {
        long result = -1;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "updateChatRoomOfficeAccountMenu");
            ContentValues values = new ContentValues();
            values.put("menu", menu);
            result = db.update(TABLE, values, "creater_id=? and chat_type=?",
                    new String[]{publicNumberId, String.valueOf(ChatType.SUBSCRIBE.getVlaue())});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateChatRoomOfficeAccountMenu");
        }
        return result;
    }

    public long updateChatRoomOfficeAccountOrder(String chatId, String orderNumber) {
        ContentValues values = new ContentValues();
        try {
            values.put("order_num", Integer.parseInt(orderNumber));
        } catch (NumberFormatException e) {
            return -1;
        }
        return updateChatRoom(chatId, values);
    }
}
