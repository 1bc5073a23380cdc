/*
 * Stores chat messages in an encrypted SQLCipher database: it writes, reads, searches and deletes
 * rows of messagetbl, and keeps the related rows in chatroomtbl, chatmembertbl and
 * message_history_tbl in step. Each data method opens the database through getSQLiteDatabase with
 * its own label, runs its queries and hands the database back through closeDatabase in a finally
 * block. Rows become MessageUiVo objects and MessageEntity objects become ContentValues through
 * MessageFactory. Failures are caught inside the methods, so callers see -1, 0, "", null or an
 * empty list instead of an exception. Clearing a chat records a time in CacheUtil that the paging
 * queries later use as a lower bound on send_time.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.bean.CommandType;
import com.velnevik.icolleague2.cmp.message.service.bean.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.bean.SysInfoBean;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.util.MessageUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.SearchFliterVo;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * One shared instance serves every caller through the database handle managed by BaseDBUtil; only
 * deleteMessages and queryTotalChatNoticeCount are synchronized on that instance, so the other
 * methods rely on whatever locking the base class does.
 */
public class MessageDBUtil extends BaseDBUtil {

    /**
     * Private so that the only way to get an instance is getInstance, which also runs init.
     */
    private MessageDBUtil() {
        super();
    }

    /**
     * Lazily creates the single instance on first use; because the whole method is synchronized,
     * concurrent first callers wait and all receive the same object.
     */
    public static synchronized MessageDBUtil getInstance() {
        if (msgInstance == null) {
            msgInstance = new MessageDBUtil();
            // init runs exactly once, on the call that created the instance, before any caller can
            // use it.
            msgInstance.init();
        }
        return msgInstance;
    }

    /**
     * 删除消息
     *
     * @param list
     */
    public synchronized long deleteMessages(ArrayList<String> list) {
        // A null or empty list returns -1 at once; the empty check also prevents deleteCharAt(-1)
        // below, which would throw StringIndexOutOfBoundsException on an empty buffer.
        if (list == null || list.size() == 0) {
            return -1;
        }
        Cursor cursor = null;
        long result = -1;
        String chatId = "";
        // Builds one placeholder per id, e.g. three ids give "?,?,?," and deleteCharAt trims the
        // trailing comma to "?,?,?".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append("?,");
        }
        sb.deleteCharAt(sb.length() - 1);
        MessageUiVo message = null;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "deleteMessages");
            // The chat id is read from the first id only, and before the delete, because the row
            // is gone afterwards; only that one chat room gets its preview refreshed, even if
            // other ids belong to other chats.
            cursor = db.query("messagetbl", null,
                    "message_id=?",
                    new String[]{list.get(0)}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                chatId = cursor.getString(cursor.getColumnIndex("chat_id"));
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            // list.toArray binds the ids in list order to the placeholders built above, so the
            // count of "?" and the number of ids always match.
            db.execSQL("delete from messagetbl where message_id in (" + sb.toString() + " )", list.toArray());
            // An empty chatId (the first id was not found) skips the chat room refresh entirely
            // and leaves result at -1, even if the delete removed rows.
            if (!TextUtils.isEmpty(chatId)) {
                // With "send_time desc" and limit "1", the cursor holds at most the newest message
                // left in the chat, which becomes the room's new preview.
                cursor = db.query("messagetbl", null,
                        "chat_id = ? ",
                        new String[]{chatId}, null, null, " send_time desc ", "1");
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        message = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                    }
                }
                // These defaults are written when the chat has no messages left, so the room
                // preview is blanked to empty strings and zeros rather than left pointing at a
                // deleted message.
                String content = "";
                String message_id = "";
                String sender_id = "";
                String sender_name = "";
                long sendTime = 0;
                int message_type = 0;
                int mime_type = 0;
                ContentValues cv = new ContentValues();
                if (message != null) {
                    content = message.getContent();
                    sendTime = message.getSendTime();
                    message_id = message.getMessageId();
                    sender_id = message.getSenderId();
                    sender_name = message.getSenderName();
                    // A null message type is stored as 0; a null mime type keeps its default of 0
                    // as well.
                    if (message.getMessageType() == null) {
                        message_type = 0;
                    } else {
                        message_type = message.getMessageType().getVlaue();
                    }
                    if (message.getMimeType() != null) {
                        mime_type = message.getMimeType().getVlaue();
                    }
                }
                cv.put("content", content);
                cv.put("mime_type", mime_type);
                cv.put("message_type", message_type);
                // The preview's send_status is set to SEND_SUCCESS whatever status the newest
                // message actually has.
                cv.put("send_status", SendStatus.SEND_SUCCESS.getVlaue());
                cv.put("message_id", message_id);
                cv.put("send_time", sendTime);
                cv.put("sender_id", sender_id);
                cv.put("sender_name", sender_name);
                // The returned value is the number of chatroomtbl rows updated, not the number of
                // messages deleted.
                result = db.update("chatroomtbl", cv, "chat_id=?", new String[]{chatId});
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Errors while closing are swallowed so that result is still returned.
                closeDatabase("deleteMessages");
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 添加Message
     *
     * @param message
     * @return
     */
    public long addMessage(MessageEntity message) {
        // The values are built before the database is opened; message must be non-null, since
        // getMessageId is called on it for the lookup.
        ContentValues values = MessageFactory.getInstance().buildContentValues(message);
        Cursor findResult = null;
        long result_id = -1;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "addMessage");
            // Works as an upsert keyed by message_id: an existing row is overwritten with all
            // built values, otherwise a new row is inserted.
            findResult = db.query("messagetbl", null, "message_id=?", new String[]{message.getMessageId()}, null, null, null, null);
            if (findResult != null && findResult.getCount() > 0) {
                // update returns the number of rows changed (normally 1), while insert below
                // returns the new row id or -1, so the result's meaning depends on which branch
                // ran.
                result_id = db.update("messagetbl", values, "message_id=?", new String[]{message.getMessageId()});
            } else {
                result_id = db.insert("messagetbl", null, values);
            }
            if (findResult != null) {
                findResult.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("addMessage");
            } catch (Exception e) {
            }
        }
        return result_id;
    }

    /**
     * Saves a message like addMessage, but first fills in its read-tracking fields (notice_count,
     * total_count, message_status) from the owning chat room and its members.
     */
    public long addMessageAndInitStatus(MessageEntity message) {
        ContentValues values = MessageFactory.getInstance().buildContentValues(message);
        Cursor findResult = null;
        long resultId = -1;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "addMessageAndInitStatus");
            //chat type
            findResult = db.query("chatroomtbl", null,
                    "chat_id=?",
                    new String[]{message.getChatId()}, null, null, null, null);
            int chat_type = 0;
            int messageFeedback = 0;
            // Columns are read by position (3 and 24), so this depends on the column order of
            // chatroomtbl; if no room row exists, both values stay 0 and the message ends up
            // IGNORE.
            while (findResult.moveToNext()) {
                chat_type = findResult.getInt(3);
                messageFeedback = findResult.getInt(24);
            }
            if (findResult != null) {
                findResult.close();
                findResult = null;
            }
            // A private chat has exactly one other reader, so notice_count starts at 1.
            if (chat_type == ChatType.PRIVATE.getVlaue()) {//单聊
                values.put("notice_count", 1);
            } else if (chat_type == ChatType.DISCUSS.getVlaue() || chat_type == ChatType.COLLEAGUE.getVlaue()) {//讨论组
                // Only members whose active_status is "1" are counted, so members who have left do
                // not inflate the counters.
                findResult = db.query("chatmembertbl", null,
                        "chat_id=? and active_status = ?",
                        new String[]{message.getChatId(), "1"}, null, null, null);
                if (findResult != null) {
                    int groupMembersConut = findResult.getCount();
                    //除去自己
                    if (groupMembersConut > 0) {
                        // The sender is one of the active members, e.g. 5 active members give
                        // notice_count and total_count of 4; a count of 0 stays 0 instead of going
                        // negative.
                        groupMembersConut = groupMembersConut - 1;
                    }
                    values.put("notice_count", groupMembersConut);
                    values.put("total_count", groupMembersConut);
                }
                if (findResult != null) {
                    findResult.close();
                    findResult = null;
                }
            }
            // Example: a room with feedback column value 1 stores the message as UNREAD; any other
            // value, including a missing room, stores IGNORE.
            values.put("message_status", messageFeedback == 1 ? MessageStatus.UNREAD.getValue() : MessageStatus.IGNORE.getValue());
            // Same upsert by message_id as addMessage, with insert taken when no row matches.
            findResult = db.query("messagetbl", null, "message_id=?", new String[]{message.getMessageId()}, null, null, null, null);
            if (findResult != null && findResult.getCount() <= 0) {
                resultId = db.insert("messagetbl", null, values);
            } else {
                resultId = db.update("messagetbl", values, "message_id=?", new String[]{message.getMessageId()});
            }
            if (findResult != null) {
                findResult.close();
                findResult = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closes a cursor left open if an exception interrupted the steps above.
                if (findResult != null) {
                    findResult.close();
                }
                closeDatabase("addMessageAndInitStatus");
            } catch (Exception e) {
            }
        }
        return resultId;
    }

    /**
     * 根据消息id查询发送人id
     *
     * @param msgId
     * @return
     */
    public String queryMessageSenderIdByMessageId(String msgId) {
        // Returns "" when the id has no row or the query fails, so callers cannot tell those two
        // cases apart.
        String senderid = "";
        Cursor messageTempCursor = null;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "queryMessageSenderIdByMessageId");
            messageTempCursor = db.query("messagetbl", null,
                    "message_id=?",
                    new String[]{msgId}, null, null, null, null);
            // Only the first matching row is read; message_id is treated as unique elsewhere in
            // this class.
            if (messageTempCursor.moveToNext()) {
                senderid = messageTempCursor.getString(messageTempCursor.getColumnIndex("sender_id"));
            }
            if (messageTempCursor != null) {
                messageTempCursor.close();
                messageTempCursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (messageTempCursor != null) {
                    messageTempCursor.close();
                }
                closeDatabase("queryMessageSenderIdByMessageId");
            } catch (Exception e) {
            }
        }
        return senderid;
    }

    /**
     * Upserts each entity in turn with the same insert-or-update rule as addMessage; no
     * transaction is opened here.
     */
    public long batchAddMessages(List<MessageEntity> list) {
        Cursor findResult = null;
        // Holds only the result of the last insert or update, e.g. three new rows return the third
        // row's id; an empty list returns -1.
        long result_id = -1;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "batchAddMessages");
            // A null list throws inside the try and returns -1; an exception part-way through
            // stops the loop, and rows already written stay written.
            for (MessageEntity temp : list) {
                ContentValues values = MessageFactory.getInstance().buildContentValues(temp);
                String msgId = temp.getMessageId();
                findResult = db.query("messagetbl", null, "message_id=?", new String[]{msgId}, null, null, null, null);
                if (findResult != null && findResult.getCount() <= 0) {
                    result_id = db.insert("messagetbl", null, values);
                } else {
                    result_id = db.update("messagetbl", values, "message_id=?", new String[]{msgId});
                }
                if (findResult != null) {
                    findResult.close();
                    findResult = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (findResult != null) {
                    findResult.close();
                }
                closeDatabase("batchAddMessages");
            } catch (Exception e) {
            }
        }
        return result_id;
    }

    /**
     * Moves every message of chat oldId to chat newId and returns how many rows moved, 0 when the
     * old chat has none.
     */
    public int updateMessage(String newId, String oldId) {
        int result = -1;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "updateMessage");
            ContentValues values = new ContentValues();
            values.put("chat_id", newId);
            result = db.update("messagetbl", values, "chat_id=?", new String[]{oldId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateMessage");
        }
        return result;
    }

    public int updateMessageReadState(String newId) {
        int result = -1;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "updateMessageReadState");
            ContentValues values = new ContentValues();
            // Marks a single message as read by setting is_read to 1; returns 0 if no row has that
            // id.
            values.put("is_read", 1);
            result = db.update("messagetbl", values, "message_id=?", new String[]{newId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateMessageReadState");
        }
        return result;
    }

    /**
     * 批量设置消息状态，messageIds 为已拼接好的 in 列表
     *
     * @param messageIds
     * @param status
     * @return
     */
    public long updateMessageState(String messageIds, int status) {
        long result = -1;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "updateMessageState");
            // messageIds is pasted into the SQL as is, so the caller must pass an already
            // formatted IN list; only status is bound. execSQL gives no row count, so -1 is
            // returned whether or not rows changed.
            db.execSQL("update messagetbl set message_status=? where message_id in (" + messageIds + " )",
                    new String[]{status + ""});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("updateMessageState");
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 设置声音已读，传入messageid以及字段audio_read
     *
     * @param messageId
     * @return
     */
    public long updateMessageAudioRead(String messageId) {
        long result = -1;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "updateMessageAudioRead");
            ContentValues values = new ContentValues();
            // Sets audio_read to 1 on the one message; the result is the number of rows changed,
            // or -1 on error.
            values.put("audio_read", 1);
            result = db.update("messagetbl", values, "message_id=?", new String[]{messageId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("updateMessageAudioRead");
            } catch (Exception e) {
            }
        }
        return result;
    }

    public int updateMessageUnRead(String id, int unread) {
        int result = -1;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "updateMessageUnRead");
            ContentValues values = new ContentValues();
            // Overwrites the per-message notice_count that addMessageAndInitStatus seeded from the
            // chat type and member count.
            values.put("notice_count", unread);
            result = db.update("messagetbl", values, "message_id=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateMessageUnRead");
        }
        return result;
    }

    public int updateAttachMessage(String id, String attachId) {
        int result = -1;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "updateAttachMessage");
            ContentValues values = new ContentValues();
            // Links the message to an attachment id; returns the number of rows changed.
            values.put("attach_id", attachId);
            result = db.update("messagetbl", values, "message_id=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateAttachMessage");
        }
        return result;
    }

    public int updateSendMessage(String id, String newid, long time, SendEntityStatus sendStatus) {
        int result = -1;
        ContentValues values = new ContentValues();
        // message_id itself is rewritten, so after this call the message can only be found by
        // newid; the old id no longer matches any row.
        values.put("message_id", newid);
        values.put("send_time", time);
        values.put("send_status", sendStatus.getValue());
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "updateSendMessage");
            result = db.update("messagetbl", values, "message_id=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateSendMessage");
        }
        return result;
    }

    public int updateSendMessage(String id, long time, SendEntityStatus sendStatus) {
        int result = -1;
        ContentValues values = new ContentValues();
        // A time of 0 or less leaves send_time untouched and changes only send_status.
        if (time > 0) {
            values.put("send_time", time);
        }
        values.put("send_status", sendStatus.getValue());
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "updateSendMessage");
            result = db.update("messagetbl", values, "message_id=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateSendMessage");
        }
        return result;
    }

    /**
     * 根据消息唯一ID查询
     *
     * @param msgId
     * @return
     */
    public MessageUiVo queryMessageUiById(String msgId) {
        Cursor cursor = null;
        MessageUiVo messageUiVo = null;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "queryMessageUiById");
            cursor = db.query("messagetbl", null,
                    "message_id=?",
                    new String[]{msgId}, null, null, null, null);
            // The loop keeps the last row read, which is the only row when message_id is unique;
            // returns null when nothing matches or the query fails.
            while (cursor.moveToNext()) {
                messageUiVo = MessageFactory.getInstance().bulidMessageUiVo(cursor);
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase("queryMessageUiById");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return messageUiVo;
    }

    public long queryLastChatRoomTime(String chatId) {
        Cursor cursor = null;
        long time = 0;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "queryLastChatRoomTime");
            // The newest message of the chat, limited to one row; the result stays 0 for an empty
            // chat or on error.
            cursor = db.query("messagetbl", null,
                    "chat_id=?",
                    new String[]{chatId}, null, null, " send_time desc ", "1");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    time = cursor.getLong(cursor.getColumnIndex("send_time"));
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase("queryLastChatRoomTime");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return time;
    }

    /**
     * 根据关键字获取 type 为 xiaoyu 的最新消息MessageUiVo
     *
     * @param chatId chatId
     * @return
     */
    public MessageUiVo queryExpandMessageUiVoByChatIdAndKeyword(String chatId, int mineType, String keyWord) {
        Cursor cursor = null;
        MessageUiVo expandMessage = null;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "queryExpandMessageUiVoByChatIdAndKeyword");
            // The keyword is wrapped in % wildcards for LIKE, so any % or _ in it also acts as a
            // wildcard; mineType is bound as text.
            cursor = db.query("messagetbl", null,
                    "chat_id = ? and mime_type = ? and content like ? ",
                    new String[]{chatId, mineType + "", "%" + keyWord + "%"}, null, null, " send_time desc ", "1");
            MessageUiVo message;
            // Because the query is limited to one row, only the newest match is examined: if its
            // JSON "type" is not "xiaoyu", null is returned even when older rows would qualify.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    message = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                    // The content is read as JSON and its "type" field compared with the literal
                    // "xiaoyu".
                    if (TextUtils.equals("xiaoyu",
                            MessageUtil.getStringFromJson(message.getContent(), "type"))) {
                        expandMessage = message;
                        break;
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase("queryExpandMessageUiVoByChatIdAndKeyword");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return expandMessage;
    }

    public long querySysMsgLastTime() {
        Cursor cursor = null;
        long time = 0;
        // System chats are selected through ChatEntityType.SYS, bound as a string argument.
        String chat_type = String.valueOf(ChatEntityType.SYS.getValue());
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "querySysMsgLastTime");
            // Only send_time is projected, which is why the value is read with getLong(0); 0 is
            // returned when no system message exists.
            cursor = db.query("messagetbl",
                    new String[]{"send_time"},
                    "chat_type= ?",
                    new String[]{chat_type},
                    null,
                    null,
                    "send_time desc ",
                    "1");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    time = cursor.getLong(0);
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase("querySysMsgLastTime");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    /**
     * 批量修改发送中的状态
     *
     * @return
     */
    public long updateSendingMessage(long currentTime) {
        ContentValues values = new ContentValues();
        long result = 0;
        // 5 * 60 * 1000 = 300000 ms; with currentTime 1000000 the threshold is 700000, so SENDING
        // rows sent before that become SEND_FAIL while newer ones keep SENDING. currentTime must
        // use the same millisecond unit as send_time.
        long messageInterval = 5 * 60 * 1000;
        long time = currentTime - messageInterval;
        values.put("send_status", SendEntityStatus.SEND_FAIL.getValue());
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "updateSendingMessage");
            // Returns the number of rows switched to SEND_FAIL.
            result = db.update("messagetbl", values,
                    "  send_status = ? and send_time < ? ",
                    new String[]{SendEntityStatus.SENDING.getValue() + "",
                            time + ""});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateSendingMessage");
        }
        return result;
    }

    /**
     * Marks every SENDING message as SEND_FAIL regardless of age, unlike the time-bounded overload
     * above.
     */
    public long updateSendingMessage() {
        ContentValues values = new ContentValues();
        long result = 0;
        values.put("send_status", SendEntityStatus.SEND_FAIL.getValue());
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "updateSendingMessage");
            result = db.update("messagetbl", values,
                    "send_status = ? ",
                    new String[]{SendEntityStatus.SENDING.getValue() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateSendingMessage");
        }
        return result;
    }

    /**
     * 第一次进入聊天列表，查询分页数据
     *
     * @param chatId
     * @param startTime
     * @param pageSize
     * @return
     */
    public ArrayList<MessageUiVo> queryFirstPageMessagesByChatId(String chatId, long startTime, int pageSize) {
        Cursor cursor = null;
        ArrayList<MessageUiVo> lst = new ArrayList<MessageUiVo>();
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "queryFirstPageMessagesByChatId");
            // Takes messages with send_time at or below startTime but after the chat's last clear
            // time from CacheUtil, newest first, at most pageSize rows; e.g. startTime 5000 and
            // clear time 1000 return rows in (1000, 5000].
            cursor = db.query("messagetbl", null,
                    "chat_id = ? and send_time <= ? and send_time > ? ",
                    new String[]{chatId, startTime + "", CacheUtil.getInstance().getLastChatRoomOperateTime(chatId) + ""}, null, null, " send_time desc", pageSize + "");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    lst.add(MessageFactory.getInstance().bulidMessageUiVo(cursor));
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase("queryFirstPageMessagesByChatId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lst;
    }

    /**
     * 第N次基于chatId查询分页数据
     *
     * @param chatId
     * @param startTime
     * @param pageSize
     * @return
     */
    public ArrayList<MessageUiVo> queryPageMessagesByChatId(String chatId, long startTime, int pageSize) {
        Cursor cursor = null;
        ArrayList<MessageUiVo> lst = new ArrayList<MessageUiVo>();
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "queryPageMessagesByChatId");
            // Uses a strict send_time < startTime so that, when startTime is the oldest time of
            // the previous page, that message is not returned again; the cleared-time lower bound
            // is the same as on the first page.
            cursor = db.query("messagetbl", null,
                    "chat_id = ? and send_time < ? and send_time > ? ",
                    new String[]{chatId, startTime + "", CacheUtil.getInstance().getLastChatRoomOperateTime(chatId) + ""}, null, null, " send_time desc", pageSize + "");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    lst.add(MessageFactory.getInstance().bulidMessageUiVo(cursor));
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase("queryPageMessagesByChatId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lst;
    }

    /**
     * 根据chatId查询chat下所有消息
     *
     * @param chatId
     * @return
     */
    public ArrayList<MessageUiVo> queryMessagesByChatId(String chatId) {
        Cursor cursor = null;
        ArrayList<MessageUiVo> lst = new ArrayList<MessageUiVo>();
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "queryMessagesByChatId");
            // No limit and no clear-time bound: every stored message of the chat, newest first.
            cursor = db.query("messagetbl", null,
                    "chat_id = ?",
                    new String[]{chatId}, null, null, " send_time desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    lst.add(MessageFactory.getInstance().bulidMessageUiVo(cursor));
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase("queryMessagesByChatId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lst;
    }

    /**
     * Returns the chat's messages, newest first, that were sent by someone else and are not marked
     * READ; the filtering is done in Java after loading every row of the chat.
     */
    public ArrayList<MessageUiVo> queryUnReadMessagesByChatId(String chatId) {
        Cursor cursor = null;
        ArrayList<MessageUiVo> lst = new ArrayList<MessageUiVo>();
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "queryUnReadMessagesByChatId");
            cursor = db.query("messagetbl", null,
                    "chat_id = ?",
                    new String[]{chatId}, null, null, " send_time desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MessageUiVo messageChatVo = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                    // Messages whose sender equals the logged-in user id from CacheUtil are
                    // skipped, since the user's own messages never count as unread.
                    if (!TextUtils.equals(CacheUtil.getInstance().getUserId(), messageChatVo.getSenderId())) {
                        // The bean MessageStatus is written out in full because the entity
                        // MessageStatus of the same simple name is the one imported in this file.
                        if (messageChatVo.getMessageStatus() != com.velnevik.icolleague2.cmp.message.service.bean.MessageStatus.READ.getValue()) {
                            lst.add(messageChatVo);
                        }
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase("queryUnReadMessagesByChatId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lst;
    }

    /**
     * Returns the newest system message whose message_type is not 2, or null if there is none.
     */
    public MessageUiVo queryRcentSysMessage() {
        Cursor cursor = null;
        MessageUiVo uiVo = null;
        String chat_type = String.valueOf(ChatEntityType.SYS.getValue());
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "queryRcentSysMessage");
            cursor = db.query("messagetbl", null,
                    " chat_type = ? and message_type!=2",
                    new String[]{chat_type}, null, null, " send_time desc", "1");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    uiVo = MessageFactory.getInstance().bulidMessageUiVo(cursor);
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase("queryRcentSysMessage");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uiVo;
    }

    /**
     * 标记系统消息icon未读消息,将系统消息标记为已读
     *
     * @return
     */

    public long updateSysMessageBadgeNum() {
        int result = -1;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "updateSysMessageBadgeNum");
            ContentValues values = new ContentValues();
            values.put("is_read", 1);
            // Sets is_read to 1 on every system-chat row in one update and returns how many rows
            // changed.
            result = db.update("messagetbl", values, "chat_type=?", new String[]{ChatType.SYS.getVlaue() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateSysMessageBadgeNum");
        }
        return result;
    }

    /**
     * 查询系统消息的 notice_count 总数
     *
     * @return
     */

    public synchronized int queryTotalChatNoticeCount() {
        int chatNoticCount = 0;
        Cursor findResult = null;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "queryTotalChatNoticeCount");
            // Sums notice_count over system-chat rows with message_type other than 2; the
            // aggregate yields a single row, read with getInt(0).
            findResult = db.query("messagetbl", new String[]{" sum(notice_count) "}, " chat_type = ? and message_type!=2 ", new String[]{"" + ChatType.SYS.getVlaue()}, null, null, null);
            if (findResult != null && findResult.getCount() > 0) {
                while (findResult.moveToNext()) {
                    chatNoticCount = findResult.getInt(0);
                }
            }
            if (findResult != null) {
                findResult.close();
                findResult = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (findResult != null) {
                    findResult.close();
                }
                closeDatabase("queryTotalChatNoticeCount");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chatNoticCount;
    }

    /**
     * 更新系统消息列表
     *
     * @return
     */
    public long updateSysMessageList(String id, String status) {
        long result = -1;
        // Loads the system list before this method opens the database; querySysMessageList runs
        // its own open and close.
        List<MessageUiVo> mDataList = querySysMessageList();
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "updateSysMessageList");
            for (int i = 0; i < mDataList.size(); i++) {
                MessageUiVo vo = mDataList.get(i);
                // Each message's content is parsed as SysInfoBean JSON; content that does not
                // parse throws, is caught below and stops the remaining rows from being checked.
                SysInfoBean sysInfoBean = new Gson().fromJson(vo.getContent(), SysInfoBean.class);
                // Every message whose parsed id equals id is updated, not just the first; result
                // keeps the count from the last match and stays -1 when none match.
                if (sysInfoBean.id != null && sysInfoBean.id.equals(id)) {
                    ContentValues values = new ContentValues();
                    values.put("message_status", status);
                    values.put("is_read", 1);
                    // The update is keyed by message_id, so only the matching rows get the new
                    // status and become read.
                    result = db.update("messagetbl", values, "message_id=?", new String[]{vo.getMessageId()});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateSysMessageList");
        }
        return result;
    }

    /**
     * 清空系统消息列表
     */
    public void delSysMessageList() {
        String chatType = String.valueOf(ChatEntityType.SYS.getValue());
        StringBuilder sb = new StringBuilder();
        // These five command types define which system rows make up the list; querySysMessageList
        // builds the same set, so both must change together.
        sb.append(CommandType.NOTIFY.getVlaue()).append(",")
                .append(CommandType.TRANSFER_CHAT.getVlaue()).append(",")//转发
                .append(CommandType.INVIT.getVlaue()).append(",")//邀请
                .append(CommandType.APPLY.getVlaue()).append(",")//审批
                .append(CommandType.ADD_FRIENDS.getVlaue());//好友审核

        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE, "delSysMessageList");
            // Deletes every system-chat row whose command_type is in that set; other system rows
            // are kept.
            db.delete("messagetbl",
                    " chat_type = ? AND " + String.format(" command_type IN (%s)", sb.toString()),
                    new String[]{chatType});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("delSysMessageList");
        }
    }

    /**
     * 查询系统消息
     *
     * @return
     */
    public ArrayList<MessageUiVo> querySysMessageList() {
        Cursor cursor = null;

        String chatType = String.valueOf(ChatEntityType.SYS.getValue());

        StringBuilder sb = new StringBuilder();
        // The same five command types as delSysMessageList, joined into a comma-separated IN list
        // that is placed directly into the SQL.
        sb.append(CommandType.NOTIFY.getVlaue()).append(",")
                .append(CommandType.TRANSFER_CHAT.getVlaue()).append(",")//转发
                .append(CommandType.INVIT.getVlaue()).append(",")//邀请
                .append(CommandType.APPLY.getVlaue()).append(",")//审批
                .append(CommandType.ADD_FRIENDS.getVlaue());//好友审核

        ArrayList<MessageUiVo> lst = new ArrayList<MessageUiVo>();
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "querySysMessageList");
            // System-chat rows with those command types, newest first and without a limit.
            cursor = db.query("messagetbl", null,
                    " chat_type = ? AND " + String.format(" command_type IN (%s)", sb.toString()),
                    new String[]{chatType}, null, null, " send_time desc", null);
            TextUtils.join(",", Collections.nCopies(5, "?"));
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    lst.add(MessageFactory.getInstance().bulidMessageUiVo(cursor));
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase("querySysMessageList");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lst;
    }

    /**
     * 查询系统消息未读消息总条数
     *
     * @return
     */
    public int queryUnreadSysMessageNum() {
        Cursor cursor = null;
        int unreadTotal = 0;
        String chat_type = String.valueOf(ChatEntityType.SYS.getValue());
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "queryUnreadSysMessageNum");
            // Counts system-chat rows with is_read 0 and message_type other than 2, using the
            // cursor's row count rather than a COUNT query.
            cursor = db.query("messagetbl", null,
                    " is_read = ? and chat_type = ? and message_type!=2",
                    new String[]{"0", chat_type}, null, null, " send_time desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                unreadTotal = cursor.getCount();
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase("queryUnreadSysMessageNum");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return unreadTotal;
    }

    /**
     * 根据关键字查询消息
     *
     * @param KeyWord
     * @param filterVo
     * @return
     */
    public ArrayList<MessageUiVo> queryMessagesByKeyWord(String KeyWord, SearchFliterVo filterVo) {
        Cursor cursor = null;
        ArrayList<MessageUiVo> lst = new ArrayList<MessageUiVo>();
        ArrayList<String> sqlArgsList = new ArrayList<String>();
        // The keyword is wrapped in % and added twice, once for sender_name and once for content,
        // matching the order of the two LIKE placeholders.
        sqlArgsList.add("%" + KeyWord + "%");
        sqlArgsList.add("%" + KeyWord + "%");
        // The filter's arguments follow the keyword ones, so toSelectionArg must yield values in
        // the same order as the placeholders in toSelection.
        sqlArgsList.addAll(filterVo.toSelectionArg());
        String[] selectionArgs = new String[0];
        selectionArgs = sqlArgsList.toArray(selectionArgs);
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "queryMessagesByKeyWord");
            // Sorted by chat_id so that results from the same chat come out together; filterVo
            // must be non-null, since it is used before the try block.
            cursor = db.query("messagetbl", null,
                    " (sender_name like ? or content like ? ) " + filterVo.toSelection(),
                    selectionArgs, null, null, " chat_id desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    lst.add(MessageFactory.getInstance().bulidMessageUiVo(cursor));
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase("queryMessagesByKeyWord");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lst;
    }

    /**
     * Searches one chat, matching the keyword anywhere in content or sender_name, newest first.
     */
    public ArrayList<MessageUiVo> queryMessagesByKeyWord(String KeyWord, String chatId) {
        Cursor cursor = null;
        ArrayList<MessageUiVo> lst = new ArrayList<MessageUiVo>();
        try {
            ArrayList<String> sqlArgsList = new ArrayList<String>();
            // The argument order chat_id, content pattern, sender_name pattern follows the
            // placeholders in the selection below.
            sqlArgsList.add(chatId);
            sqlArgsList.add("%" + KeyWord + "%");
            sqlArgsList.add("%" + KeyWord + "%");
            String[] selectionArgs = new String[0];
            selectionArgs = sqlArgsList.toArray(selectionArgs);
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "queryMessagesByKeyWord");
            cursor = db.query("messagetbl", null,
                    " chat_id =? and ( content like ? or sender_name like ? ) ",
                    selectionArgs, null, null, " send_time desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    lst.add(MessageFactory.getInstance().bulidMessageUiVo(cursor));
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase("queryMessagesByKeyWord");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lst;
    }

    /**
     * Returns every message one sender posted in one chat, newest first.
     */
    public ArrayList<MessageUiVo> queryMessagesBySenderId(String senderid, String chatId) {
        Cursor cursor = null;
        ArrayList<MessageUiVo> lst = new ArrayList<MessageUiVo>();
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "queryMessagesByKeyWord");
            cursor = db.query("messagetbl", null,
                    " chat_id =? and sender_id=? ",
                    new String[]{chatId, senderid}, null, null, " send_time desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    lst.add(MessageFactory.getInstance().bulidMessageUiVo(cursor));
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase("queryMessagesByKeyWord");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lst;
    }

    /**
     * Searches one chat's text messages of the CHATING or CHATING_AT commands, matching the
     * keyword against contentFormat rather than content.
     */
    public List<MessageUiVo> queryMessagesLogByKeyWord(String KeyWord, String chatId) {
        Cursor cursor = null;
        List<MessageUiVo> lst = new ArrayList<>();
        try {
            ArrayList<String> sqlArgsList = new ArrayList<String>();
            sqlArgsList.add(chatId);
            // The two command values are bound as strings in the same order as the two
            // command_type placeholders.
            sqlArgsList.add(CommandType.CHATING.getVlaue() + "");
            sqlArgsList.add(CommandType.CHATING_AT.getVlaue() + "");
            sqlArgsList.add("%" + KeyWord + "%");
            String[] selectionArgs = new String[0];
            selectionArgs = sqlArgsList.toArray(selectionArgs);
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "queryMessagesByKeyWord");
            cursor = db.query("messagetbl", null,
                    " chat_id =? and (command_type=? or command_type=?) and ( contentFormat like ?) ",
                    selectionArgs, null, null, " send_time desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    lst.add(MessageFactory.getInstance().bulidMessageUiVo(cursor));
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase("queryMessagesByKeyWord");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lst;
    }

    /**
     * Searches one chat's file messages (mime type APPLICATION) by file name.
     */
    public List<MessageUiVo> queryMessagesLogFileByKeyWord(String KeyWord, String chatId) {
        Cursor cursor = null;
        List<MessageUiVo> lst = new ArrayList<>();
        try {
            ArrayList<String> sqlArgsList = new ArrayList<String>();
            sqlArgsList.add(chatId);
            // The file name is matched with a LIKE pattern that has % on both sides of the
            // keyword.
            sqlArgsList.add(MimeEntityType.APPLICATION.getValue() + "");
            sqlArgsList.add("%" + KeyWord + "%");
            String[] selectionArgs = new String[0];
            selectionArgs = sqlArgsList.toArray(selectionArgs);
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "queryMessagesByKeyWord");
            cursor = db.query("messagetbl", null,
                    " chat_id =? and mime_type=? and (file_name like ?) ",
                    selectionArgs, null, null, " send_time desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    lst.add(MessageFactory.getInstance().bulidMessageUiVo(cursor));
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase("queryMessagesByKeyWord");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lst;
    }

    /**
     * Returns one chat's image and video messages together, newest first, e.g. for a media
     * gallery.
     */
    public List<MessageUiVo> queryMessagesLogImages(String chatId) {
        Cursor cursor = null;
        List<MessageUiVo> lst = new ArrayList<>();
        try {
            ArrayList<String> sqlArgsList = new ArrayList<String>();
            sqlArgsList.add(chatId);
            sqlArgsList.add(MimeEntityType.IMAGE.getValue() + "");
            sqlArgsList.add(MimeEntityType.VIDEO.getValue() + "");
            String[] selectionArgs = new String[0];
            selectionArgs = sqlArgsList.toArray(selectionArgs);
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "queryMessagesByKeyWord");
            cursor = db.query("messagetbl", null,
                    " chat_id =? and (mime_type=? or mime_type=?)",
                    selectionArgs, null, null, " send_time desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    lst.add(MessageFactory.getInstance().bulidMessageUiVo(cursor));
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase("queryMessagesByKeyWord");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lst;
    }

    /**
     * Clears a chat: records the clear time, keeps the newest message time in message_history_tbl,
     * blanks the chat room preview and deletes all of the chat's messages.
     */
    public long deleteMessageByChatRoom(String chatId) {
        Cursor cursor = null;
        long val = -1;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "deleteMessageByChatRoom");
            ContentValues values = new ContentValues();
            long time = System.currentTimeMillis();
            // The clear time stored in CacheUtil becomes the lower bound used by
            // queryFirstPageMessagesByChatId and queryPageMessagesByChatId.
            CacheUtil.getInstance().setLastChatRoomOperateTime(chatId, time);
            values.put("last_operate_time", time);
            // The newest send_time must be read before the delete below removes the rows; if the
            // chat has none, time keeps the current clock value.
            cursor = db.query("messagetbl", null, " chat_id = ? ", new String[]{chatId}, null, null, " send_time desc ", "1");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    time = cursor.getLong(cursor.getColumnIndex("send_time"));
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            values.put("last_message_time", time);
            // Updates the chat's history row if one exists, otherwise inserts one with chat_id
            // added.
            cursor = db.query("message_history_tbl", null, " chat_id =?", new String[]{chatId}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                db.update("message_history_tbl", values, "chat_id=?", new String[]{chatId});
            } else {
                values.put("chat_id", chatId);
                db.insert("message_history_tbl", null, values);
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            // The chat room keeps its row but loses its preview content, unread count and mime
            // type.
            ContentValues chatRoomValues = new ContentValues();
            chatRoomValues.put("content", "");
            chatRoomValues.put("notice_count", "");
            chatRoomValues.put("mime_type", "");
            val = db.update("chatroomtbl", chatRoomValues, " chat_id = ? ", new String[]{chatId});
            // The returned value is the number of messages deleted, replacing the chat room update
            // count; any exception is swallowed without logging and -1 is returned.
            val = db.delete("messagetbl", "chat_id = ? ", new String[]{chatId});
        } catch (Exception e) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase("deleteMessageByChatRoom");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return val;
    }

    /**
     * Returns last_message_time stored for the chat by deleteMessageByChatRoom, or -1 if the chat
     * was never cleared or the query fails.
     */
    public long getMessageOperateime(String chatId) {
        Cursor cursor = null;
        long time = -1;
        try {
            SQLiteDatabase db = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "getMessageOperateime");
            cursor = db.query("message_history_tbl", new String[]{"last_message_time"}, " chat_id =?", new String[]{chatId}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Only one history row per chat is written, so the loop reads at most one
                    // value.
                    time = cursor.getLong(0);
                }
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase("getMessageOperateime");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return time;
    }
}
