/*
 * Holds the SQL text that creates and drops the five message-store tables, string constants naming
 * their columns, and the table-name list for migrations. ORMOpenHelper runs the create and drop
 * strings in a fixed order. The column constants must spell names exactly as the create statements
 * do, because nothing here checks the two against each other. Names shared between tables, such as
 * chat_id or file_name, get a separate constant for each table.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

/**
 * @描述 数据表创建
 * 
 */

public  class TableOpenHelper {

	// Message表删除Sql
	public static final String MESSAGE_TBL_SQL_DROP = "DROP TABLE IF EXISTS messagetbl";
	// Attach表删除Sql
	public static final String ATTACH_TBL_SQL_DROP = "DROP TABLE IF EXISTS attachtbl";
	// Chat表删除Sql
	public static final String CHATROOM_TBL_SQL_DROP = "DROP TABLE IF EXISTS chatroomtbl";
	// ChatMember表删除Sql
	public static final String CHATMEMBER_TBL_SQL_DROP = "DROP TABLE IF EXISTS chatmembertbl";


	// Message表建表Sql
	public static String MESSAGE_TBL_SQL = "create table if not exists messagetbl(message_id text primary key,message_type integer,content text,contentFormat text,expandType text,send_time long,"
			+ "ring_shake_status integer,chat_id text ,chat_type integer ,attach_id text ,sender_id text ,send_status integer ,command_type integer ,message_status integer ,"
			+ "is_read integer ,file_name text ,file_path text ,md5 text ,voice_time text ,file_size long ,download_status integer ,mime_type integer ,sender_name text,notice_count int,audio_read int,total_count int)";

	// Attach表建表Sql
	public static String ATTACH_TBL_SQL = "create table if not exists attachtbl(attach_id text primary key,file_name text,file_path text,mime_type integer,md5 text ,"
			+ "voice_time text ,file_size long ,download_status integer ,add_time long)";

	// Chat表建表Sql
	public static String CHATROOM_TBL_SQL = "create table if not exists chatroomtbl(chat_id text primary key not null,creater_id text,title text,chat_type int,last_action long,"
			+ "enabled int,head_pic_path text,notice_count int,sender_id text,sender_name text,content text,send_time long,message_id text,message_type int,"
			+ "introduction text,visible_to_outer int,is_top int,create_time long, mime_type int, send_status int, is_visible int, menu text,order_num int,draft text,message_feedback int,message_undisturb int,message_id_chat_at int,red_dot_type text)";

	// ChatMember表建表Sql
	public static String CHATMEMBER_TBL_SQL = "create table if not exists chatmembertbl(chat_id text ,contact_id text ,member_level int ,active_status int,last_action int,"
			+ "is_outer int,user_name text,remark text,remarkTime long, primary key (chat_id,contact_id))";

	// MessageHistory表建表Sql
	public static String MESSAGE_HISTORY_TBL_SQL = "create table if not exists message_history_tbl(chat_id text,last_operate_time long,last_message_time long, primary key (chat_id))";

	// messagetbl各字段
	public static final String MESSAGE_COLUMN_message_id = "message_id";
	/**
	 * The messagetbl constants follow the column order of MESSAGE_TBL_SQL only loosely; what
	 * matters is that each string matches a column declared there.
	 */
	public static final String MESSAGE_COLUMN_message_type = "message_type";
	public static final String MESSAGE_COLUMN_command_type = "command_type";
	public static final String MESSAGE_COLUMN_expandType = "expandType";
	public static final String MESSAGE_COLUMN_contentFormat = "contentFormat";
	public static final String MESSAGE_COLUMN_content = "content";
	/**
	 * Declared long in the create SQL. That type name holds none of SQLite's affinity keywords, so
	 * the column takes NUMERIC affinity and whole numbers are still stored as integers.
	 */
	public static final String MESSAGE_COLUMN_send_time = "send_time";
	public static final String MESSAGE_COLUMN_ring_shake_status = "ring_shake_status";
	public static final String MESSAGE_COLUMN_chat_id = "chat_id";
	public static final String MESSAGE_COLUMN_chat_type = "chat_type";
	/**
	 * This is a plain text column in messagetbl. The same name is the primary key of attachtbl,
	 * named there by ATTACH_COLUMN_attach_id.
	 */
	public static final String MESSAGE_COLUMN_attach_id = "attach_id";
	public static final String MESSAGE_COLUMN_sender_id = "sender_id";
	public static final String MESSAGE_COLUMN_send_status = "send_status";
	public static final String MESSAGE_COLUMN_message_status = "message_status";
	public static final String MESSAGE_COLUMN_is_read = "is_read";
	public static final String MESSAGE_COLUMN_sender_name = "sender_name";
	public static final String MESSAGE_COLUMN_file_name = "file_name";
	public static final String MESSAGE_COLUMN_file_path = "file_path";
	public static final String MESSAGE_COLUMN_md5 = "md5";
	/**
	 * Declared text, not a number, in both messagetbl and attachtbl.
	 */
	public static final String MESSAGE_COLUMN_voice_time = "voice_time";
	/**
	 * Declared long, so NUMERIC affinity applies as for send_time.
	 */
	public static final String MESSAGE_COLUMN_file_size = "file_size";
	public static final String MESSAGE_COLUMN_download_status = "download_status";
	/**
	 * Declared integer here and in attachtbl, but int in chatroomtbl. Both spellings contain INT
	 * and so give INTEGER affinity.
	 */
	public static final String MESSAGE_COLUMN_mime_type = "mime_type";
	public static final String MESSAGE_COLUMN_notice_count = "notice_count";
	public static final String MESSAGE_COLUMN_audio_read = "audio_read";
	/**
	 * total_count, like notice_count and audio_read, is one of the last three columns of the
	 * messagetbl statement, declared int.
	 */
	public static final String MESSAGE_COLUMN_total_count = "total_count";



	// attachtbl各字段
	public static final String ATTACH_COLUMN_attach_id = "attach_id";
	/**
	 * attachtbl repeats the file columns of messagetbl. add_time is the only one of its columns
	 * found in no other table.
	 */
	public static final String ATTACH_COLUMN_file_name = "file_name";
	public static final String ATTACH_COLUMN_file_path = "file_path";
	public static final String ATTACH_COLUMN_mime_type = "mime_type";
	public static final String ATTACH_COLUMN_md5 = "md5";
	public static final String ATTACH_COLUMN_voice_time = "voice_time";
	public static final String ATTACH_COLUMN_file_size = "file_size";
	public static final String ATTACH_COLUMN_download_status = "download_status";
	public static final String ATTACH_COLUMN_add_time = "add_time";

	// chatroomtbl各字段
	public static final String CHAT_COLUMN_chat_id = "chat_id";
	/**
	 * Keyed by the chat_id above, which is declared text primary key not null, so each chatroomtbl
	 * row has its own non-null chat id.
	 */
	public static final String CHAT_COLUMN_creater_id = "creater_id";
	public static final String CHAT_COLUMN_title = "title";
	public static final String CHAT_COLUMN_chat_type = "chat_type";
	/**
	 * Declared long in chatroomtbl but int in chatmembertbl, although both constants hold the same
	 * name.
	 */
	public static final String CHAT_COLUMN_last_action = "last_action";
	public static final String CHAT_COLUMN_enabled = "enabled";
	public static final String CHAT_COLUMN_head_pic_path = "head_pic_path";
	public static final String CHAT_COLUMN_notice_count = "notice_count";
	public static final String CHAT_COLUMN_sender_id = "sender_id";
	public static final String CHAT_COLUMN_sender_name = "sender_name";
	public static final String CHAT_COLUMN_content = "content";
	public static final String CHAT_COLUMN_send_time = "send_time";
	/**
	 * message_id and the message columns near it (sender, content, send_time, message_type,
	 * mime_type, send_status) are stored again on the chat row, besides messagetbl.
	 */
	public static final String CHAT_COLUMN_message_id = "message_id";
	public static final String CHAT_COLUMN_message_type = "message_type";
	public static final String CHAT_COLUMN_introduction = "introduction";
	public static final String CHAT_COLUMN_visible_to_outer = "visible_to_outer";
	public static final String CHAT_COLUMN_is_top = "is_top";
	public static final String CHAT_COLUMN_create_time = "create_time";
	public static final String CHAT_COLUMN_mime_type = "mime_type";
	public static final String CHAT_COLUMN_send_status = "send_status";
	public static final String CHAT_COLUMN_is_visible = "is_visible";
	public static final String CHAT_COLUMN_menu = "menu";
	/**
	 * Declared int.
	 */
	public static final String CHAT_COLUMN_order_num = "order_num";
	public static final String CHAT_COLUMN_draft = "draft";
	public static final String CHAT_COLUMN_message_feedback = "message_feedback";
	public static final String CHAT_COLUMN_message_undisturb = "message_undisturb";
	public static final String CHAT_COLUMN_message_id_chat_at = "message_id_chat_at";
	/**
	 * Declared text and last in the chatroomtbl column list.
	 */
	public static final String CHAT_COLUMN_red_dot_type = "red_dot_type";



	// message_history_tbl 各字段
	public static final String MESSAGE_HISTORY_TBL_SQL_DROP = "DROP TABLE IF EXISTS message_history_tbl";
	/**
	 * This drop constant sits among the message_history_tbl columns rather than with the other
	 * drop statements. deleteAllTables runs it last.
	 */
	public static final String MESSAGE_HISTORY_COLUMN_chat_id = "chat_id";
	/**
	 * The table's primary key is chat_id alone, so it holds at most one row per chat with these
	 * two times, both declared long.
	 */
	public static final String MESSAGE_HISTORY_COLUMN_last_operate_time = "last_operate_time";
	public static final String MESSAGE_HISTORY_COLUMN_last_message_time = "last_message_time";


	// chatmembertbl各字段
	public static final String CHATMEMBER_COLUMN_chat_id = "chat_id";
	/**
	 * contact_id joins chat_id in the composite primary key of chatmembertbl. A contact can appear
	 * only once per chat, but the same contact may belong to many chats.
	 */
	public static final String CHATMEMBER_COLUMN_contact_id = "contact_id";
	public static final String CHATMEMBER_COLUMN_member_level = "member_level";
	public static final String CHATMEMBER_COLUMN_active_status = "active_status";
	/**
	 * Declared int here, unlike the long last_action of chatroomtbl.
	 */
	public static final String CHATMEMBER_COLUMN_last_action = "last_action";
	public static final String CHATMEMBER_COLUMN_is_outer = "is_outer";
	public static final String CHATMEMBER_COLUMN_user_name = "user_name";
	public static final String CHATMEMBER_COLUMN_remark = "remark";
	/**
	 * The mixed-case name is written the same way in the create SQL. SQLite matches column names
	 * without regard to case.
	 */
	public static final String CHATMEMBER_COLUMN_remarkTime = "remarkTime";

	/**
	 * 获取数据表名称集合
	 * 
	 * @return 数据表名称集合
	 */
	public static String[] getTableNames() {
		// Lists four of the five tables that createTables builds. message_history_tbl is not
		// included, so an upgradeTables call given this list neither renames nor copies it, and
		// the if-not-exists create leaves its schema and rows unchanged.
		String[] tableNames = new String[] { "messagetbl",
				"attachtbl", "chatroomtbl",
				"chatmembertbl"};
		// A new array is built on each call, so a caller that changes the returned array does not
		// affect later calls.
		return tableNames;
	}


}
