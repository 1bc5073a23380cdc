/*
 * Stores and reads group chat membership rows in the chatmembertbl table of an SQLCipher database
 * through one lazily created shared instance. Each data method opens the database through
 * getSQLiteDatabase with a read-only or read-write flag and a tag string. It then runs one
 * statement or a short loop, and calls closeDatabase in a finally block, so the open and close
 * pair up even when the statement throws. ChatMemberFactory converts between ChatMemberEntity or
 * ChatMemberVo objects and ContentValues or cursor rows. Exceptions are printed and swallowed, so
 * callers get a fallback value instead: -1, 0, null, false or a possibly partial list.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatMemberVo;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ChatMemberDBUtil extends BaseDBUtil {

    private ChatMemberDBUtil() {
    }

    /**
     * Created lazily on the first call. The method is synchronized, so concurrent first callers
     * cannot build two instances, and init() runs once on the new instance before it is returned.
     */
    public static synchronized ChatMemberDBUtil getInstance() {
        if(memberInstance == null) {
            memberInstance = new ChatMemberDBUtil();
            memberInstance.init();
        }
        return memberInstance;
    }

    /**
     * 添加到群成员表中
     * */
    public long addChatMember(ChatMemberEntity memberEntity) {
        // The values cover chat_id, contact_id, member_level, active_status, last_action and
        // user_name. insert returns the new row id, or -1 when SQLite rejects the row or the call
        // throws.
        ContentValues values = ChatMemberFactory.getInstance().setMemberContentValues(memberEntity);
        long rowId = -1;
        try {
            SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE,
                    "addChatMember");
            rowId = sqLiteDatabase.insert("chatmembertbl",null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("addChatMember");
        }
        return rowId;
    }

    /**
     * Upserts each member in list order: a row keyed by the pair chat_id and contact_id is updated
     * if it exists and inserted otherwise. The result comes only from the last entity processed,
     * either an update count such as 1 or an inserted row id. It stays -1 for an empty list or
     * when opening the database throws, and an exception mid-list keeps earlier writes but skips
     * the rest.
     */
    public long batchAllChatMembers(List<ChatMemberEntity> chatMemberEntityList) {
        long rowId = -1;
        try {
            SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE,
                    "batchAllChatMembers");
            Cursor cursor = null;

            for (ChatMemberEntity memberEntity : chatMemberEntityList) {
                String chatId = memberEntity.getChatId();
                String contactId = memberEntity.getContactId();
                ContentValues values = ChatMemberFactory.getInstance().setMemberContentValues(memberEntity);
                // Only existence matters here, so a single column is fetched, using the same
                // chat_id and contact_id key as the update below.
                cursor = sqLiteDatabase.query("chatmembertbl",
                        new String[]{"last_action"},
                        "chat_id=? and contact_id=?" ,
                        new String[]{chatId,contactId},
                        null, null,null,null);
                boolean exists;
                // The inner finally releases each loop cursor before the write, so no per-entity
                // cursor stays open into the next iteration.
                try {
                    exists = cursor != null && cursor.getCount() > 0;
                } finally {
                    if(cursor != null) {
                        cursor.close();
                    }
                }
                if(exists) {
                    //如果有这个人就更新
                    rowId = sqLiteDatabase.update("chatmembertbl", values,
                            "chat_id=? and contact_id=?", new String[]{chatId,contactId});
                } else {
                    //如果没有这个人就新增
                    rowId = sqLiteDatabase.insert("chatmembertbl",null,values);
                }
            }
            if(cursor != null) {
                cursor.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("batchAllChatMembers");
        }
        return rowId;
    }

    /**
     * Returns the active members of one chat; active_status 1 is the code ChatMemberFactory maps
     * to NORMAL. Rows are appended in cursor order, and if building a row throws, the rows built
     * so far are still returned.
     */
    public ArrayList<ChatMemberEntity> queryChatMemberList(String chatId) {
        ArrayList<ChatMemberEntity> memberEntityList = new ArrayList<>();
        try {
            SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY,
                    "queryLastActionByChatId");
            Cursor cursor = sqLiteDatabase.query("chatmembertbl",
                    null,"chat_id=? and active_status=?", new String[]{chatId,
                            "1"},null,null,null);
            if(cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ChatMemberEntity memberEntity = ChatMemberFactory.getInstance().buildChatMemberEntity(cursor);
                    memberEntityList.add(memberEntity);
                }
            }
            if(cursor != null) {
                cursor.close();
            }
            return memberEntityList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // closeDatabase has its own try so that a failure while closing cannot replace the
            // already returned list with an exception.
            try {
                closeDatabase("queryLastActionByChatId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return memberEntityList;
    }

    /**
     * True when at least one active row (active_status 1) exists for the chat, because moveToNext
     * succeeds only on a non-empty result. Any exception yields false.
     */
    public boolean hasMemberByChatRoom(String chatRoomId){
        boolean hasMember=false;
        try {
            SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY,
                    "hasMemberByChatRoom");
            Cursor cursor = sqLiteDatabase.query("chatmembertbl",
                    null,"chat_id=? and active_status=?", new String[]{chatRoomId,
                            "1"},null,null,null);
            if(cursor != null ) {
                hasMember=cursor.moveToNext();
            }
            if(cursor != null) {
                cursor.close();
            }
            return hasMember;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("hasMemberByChatRoom");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hasMember;
    }

    /**
     * Looks for active rows with member_level 3, the code ChatMemberFactory maps to LEAGUER. The
     * loop overwrites on each row, so with several matches the last row in cursor order wins. null
     * means no match or a failure.
     */
    public ChatMemberEntity queryChatMemberManager(String chatId) {
        ChatMemberEntity memberEntity = null;
        try {
            SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY,
                    "queryChatMemberManager");
            Cursor cursor = sqLiteDatabase.query("chatmembertbl",
                    null,"chat_id=? and active_status=? and member_level=?", new String[]{chatId,
                            "1",
                            "3"},null,null,null);
            if(cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    memberEntity = ChatMemberFactory.getInstance().buildChatMemberEntity(cursor);
                }
            }
            if(cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("queryChatMemberManager");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return memberEntity;
    }

    /**
     * 查询群成员List（不含当前用户）
     */
    public ArrayList<ChatMemberVo> queryChatMemberVoList(String chatId) {
        ArrayList<ChatMemberVo> memberEntityList = new ArrayList<>();
        try {
            SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(SQLiteDatabase.OPEN_READONLY, "queryChatMemberVoList");
            Cursor cursor = sqLiteDatabase.query("chatmembertbl",
                    null, "chat_id=? and active_status=?", new String[]{chatId,
                            "1"}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ChatMemberVo memberEntity = ChatMemberFactory.getInstance().buildChatMemberVo(cursor);
                    // TextUtils.equals tolerates null, so a row whose contact_id equals the cached
                    // user id is left out, including the case where both are null.
                    if(!TextUtils.equals(memberEntity.getContactId(), CacheUtil.getInstance().getUserId())){
                        memberEntityList.add(memberEntity);
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                closeDatabase("queryChatMemberVoList");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return memberEntityList;
    }

    /**
     * 更新成员
     */
    public long updateChatMember(ContentValues contentValues, String contactId, String chatId) {
        // Returns the number of rows changed. It is 0 when the contact and chat pair matches
        // nothing or the update throws; only the columns present in contentValues are overwritten.
        long rowId = 0;
        try {
            SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE,
                    "updateChatMember");
            rowId = sqLiteDatabase.update("chatmembertbl", contentValues,
                    "contact_id=? and chat_id=?",new String[]{contactId,chatId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateChatMember");
        }
        return rowId;
    }

    /**
     * Renames the contact in every chat it belongs to, since only contact_id is matched. Returns
     * the number of rows touched.
     */
    public long  updateMemberName(String contactId,String userName){
        long rowId = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("user_name", userName);
            SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE,
                    "updateMemberName");
            rowId = sqLiteDatabase.update("chatmembertbl", values,
                    "contact_id=?",new String[]{contactId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("updateChatMember");
        }
        return rowId;
    }

    /**
     * 根据chatId删除所有成员
     */
    public int deleteAllChatMember(String chatId) {
        // -1 marks a failure; a successful delete returns the count of removed rows, which is 0
        // when the chat had no members stored.
        int rowId = -1;
        try {
            SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE,
                    "deleteAllChatMember");
            rowId = sqLiteDatabase.delete("chatmembertbl"
                    , "chat_id=?",new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("deleteAllChatMember");
        }
        return rowId;
    }

    /**
     * Removes one member from one chat, with the same return convention as deleteAllChatMember.
     */
    public int deleteChatMember(String chatId,String contactId) {
        int rowId = -1;
        try {
            SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(SQLiteDatabase.OPEN_READWRITE,
                    "deleteChatMember");
            rowId = sqLiteDatabase.delete("chatmembertbl"
                    , "chat_id=? and contact_id=?",new String[]{chatId,contactId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase("deleteChatMember");
        }
        return rowId;
    }

}
