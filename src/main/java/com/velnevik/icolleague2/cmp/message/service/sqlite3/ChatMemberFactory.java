/*
 * Converts chat member data between its forms. A ChatMemberEntity becomes ContentValues for
 * writing chatmembertbl rows, and cursor rows become ChatMemberEntity or ChatMemberVo objects for
 * reading. Network protocol and office account members also become ChatMemberEntity objects. Four
 * switch helpers turn the integer codes stored in member_level and active_status back into enums,
 * falling back to LEAGUER or OUT for unknown codes. The class holds no state beyond its lazily
 * created singleton.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnevik.icolleague2.cmp.message.service.bean.OfficeAccountChatMember;
import com.velnevik.icolleague2.cmp.message.service.entity.ActiveEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MemberEntityLevel;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.cmp.message.ActiveStatus;
import com.velnevik.icolleague2.utils.cmp.message.ChatMemberVo;
import com.velnevik.icolleague2.utils.cmp.message.MemberLevel;

import java.util.ArrayList;
import java.util.List;

public class ChatMemberFactory {
    /**
     * Single shared instance, created by the first getInstance call.
     */
    private static ChatMemberFactory instance;

    private ChatMemberFactory() {

    }

    public synchronized static ChatMemberFactory getInstance() {
        if (instance == null) {
            instance = new ChatMemberFactory();
        }
        return instance;
    }

    /**
     * Writes six columns under their table names, storing the level and status enums as their
     * getValue() codes. The outer flag is not among the written columns.
     */
    public ContentValues setMemberContentValues(ChatMemberEntity memberEntity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("chat_id", memberEntity.getChatId());
        contentValues.put("contact_id", memberEntity.getContactId());
        contentValues.put("member_level", memberEntity.getLevel().getValue());
        contentValues.put("active_status",
                memberEntity.getActiveStatus().getValue());
        contentValues.put("last_action", memberEntity.getLastAction());
        contentValues.put("user_name", memberEntity.getUserName());
        return contentValues;
    }

    /**
     * Reads the row the cursor is currently on, so the caller must move the cursor first. Columns
     * are looked up by name and must be in the projection, as they are with a null projection.
     * is_outer becomes true only for the value 1; member_level 2 gives ADMIN, and an unknown level
     * such as 7 gives LEAGUER.
     */
    public ChatMemberEntity buildChatMemberEntity(Cursor cursor) {
        ChatMemberEntity chatMember = new ChatMemberEntity();
        chatMember.setChatId(cursor.getString(
                cursor.getColumnIndex("chat_id")));
        chatMember.setContactId(cursor.getString(
                cursor.getColumnIndex("contact_id")));
        chatMember.setLevel(getEntityLevel(cursor.getInt(
                cursor.getColumnIndex("member_level"))));
        chatMember.setActiveStatus(getActiveStatus(
                cursor.getInt(cursor.getColumnIndex("active_status"))));
        chatMember.setLastAction(cursor.getLong(cursor.getColumnIndex("last_action")));
        chatMember.setOuter(cursor.getInt(
                cursor.getColumnIndex("is_outer")) == 1);
        chatMember.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
        return chatMember;
    }

    /**
     * Same row reading as buildChatMemberEntity, but into the view object's MemberLevel and
     * ActiveStatus enums, with user_name stored as the contact name.
     */
    public ChatMemberVo buildChatMemberVo(Cursor cursor) {
        ChatMemberVo chatMember = new ChatMemberVo();
        chatMember.setChatId(cursor.getString(
                cursor.getColumnIndex("chat_id")));
        chatMember.setContactId(cursor.getString(
                cursor.getColumnIndex("contact_id")));
        chatMember.setLevel(getMemberLevel(cursor.getInt(
                cursor.getColumnIndex("member_level"))));
        chatMember.setActiveStatus(getMemberActiveStatus(
                cursor.getInt(cursor.getColumnIndex("active_status"))));
        chatMember.setLastAction(cursor.getLong(cursor.getColumnIndex("last_action")));
        chatMember.setOuter(cursor.getInt(
                cursor.getColumnIndex("is_outer")) == 1);
        chatMember.setContactName(cursor.getString(cursor.getColumnIndex("user_name")));
        return chatMember;
    }

    /**
     * Maps a protocol member: its user id becomes the contact id, and the protobuf enum number of
     * its member level goes through getEntityLevel. isOuter and activeStatus arrive as plain ints,
     * where 1 means outer and 1 means NORMAL respectively.
     */
    public ChatMemberEntity buildChatMemberEntity(IcolleagueProtocol.ChatMember chatMember) {
        ChatMemberEntity memberEntity = new ChatMemberEntity();
        memberEntity.setChatId(chatMember.getChatId());
        memberEntity.setContactId(chatMember.getUserId());
        memberEntity.setLastAction(chatMember.getLastAction());
        memberEntity.setLevel(getEntityLevel(chatMember.getMemberLevel().getNumber()));
        memberEntity.setOuter(chatMember.getIsOuter() == 1);
        memberEntity.setActiveStatus(getActiveStatus(chatMember.getActiveStatus()));
        memberEntity.setUserName(chatMember.getUserName());
        return memberEntity;
    }

    /**
     * Office account members carry no last action or outer flag, so those fields are left unset.
     * The member is marked NORMAL whatever the input holds.
     */
    public ChatMemberEntity buildChatMemberEntity(OfficeAccountChatMember chatMember) {
        ChatMemberEntity memberEntity = new ChatMemberEntity();
        memberEntity.setChatId(chatMember.chatId);
        memberEntity.setContactId(chatMember.userId);
        memberEntity.setLevel(getEntityLevel(chatMember.memberLevel));
        memberEntity.setUserName(chatMember.userName);
        memberEntity.setActiveStatus(ActiveEntityStatus.NORMAL);
        return memberEntity;
    }

    /**
     * Keeps the input order; an empty input list gives an empty result.
     */
    public List<ChatMemberEntity> buildChatMemberEntityList(List<IcolleagueProtocol.ChatMember> chatMemberList) {
        ArrayList<ChatMemberEntity> chatMemberEntityList = new ArrayList<>();
        for (IcolleagueProtocol.ChatMember chatMember : chatMemberList) {
            chatMemberEntityList.add(buildChatMemberEntity(chatMember));
        }
        return chatMemberEntityList;
    }

    /**
     * Same as buildChatMemberEntityList, for office account members.
     */
    public List<ChatMemberEntity> buildOfficeAccountChatMemberEntityList(List<OfficeAccountChatMember> chatMemberList) {
        ArrayList<ChatMemberEntity> chatMemberEntityList = new ArrayList<>();
        for (OfficeAccountChatMember chatMember : chatMemberList) {
            chatMemberEntityList.add(buildChatMemberEntity(chatMember));
        }
        return chatMemberEntityList;
    }

    /**
     * Codes 1 and 2 map to OWNER and ADMIN; 3 and every other value, such as 0 or -1, map to
     * LEAGUER.
     */
    public MemberEntityLevel getEntityLevel(int level) {
        switch (level) {
            case 1:
                return MemberEntityLevel.OWNER;
            case 2:
                return MemberEntityLevel.ADMIN;
            case 3:
                return MemberEntityLevel.LEAGUER;
            default:
                return MemberEntityLevel.LEAGUER;
        }
    }

    /**
     * Same mapping as getEntityLevel, for the MemberLevel enum used by ChatMemberVo.
     */
    public MemberLevel getMemberLevel(int level) {
        switch (level) {
            case 1:
                return MemberLevel.OWNER;
            case 2:
                return MemberLevel.ADMIN;
            case 3:
                return MemberLevel.LEAGUER;
            default:
                return MemberLevel.LEAGUER;
        }
    }

    /**
     * Only 1 maps to NORMAL; 0 and any other value map to OUT, which matches the database queries
     * filtering on active_status 1.
     */
    public ActiveEntityStatus getActiveStatus (int status) {
        switch (status) {
            case 1:
                return ActiveEntityStatus.NORMAL;
            case 0:
                return ActiveEntityStatus.OUT;
            default:
                return ActiveEntityStatus.OUT;
        }
    }

    /**
     * Same mapping as getActiveStatus, for the ActiveStatus enum used by ChatMemberVo.
     */
    public ActiveStatus getMemberActiveStatus (int status) {
        switch (status) {
            case 1:
                return ActiveStatus.NORMAL;
            case 0:
                return ActiveStatus.OUT;
            default:
                return ActiveStatus.OUT;
        }
    }
}
