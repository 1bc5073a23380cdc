/*
 * Defines the table names, column names and SQL statements for the app store's local SQLite
 * tables: app types, app info, modules and messages. Each create statement is built by joining the
 * column constants, so renaming a constant changes the schema that is created and the column that
 * queries name. Every create statement uses "if not exists", so running it again leaves an
 * existing table and its rows alone. Each table has a matching drop statement, so a caller can
 * drop and then create to rebuild a table with the current columns. The class holds only constants
 * and has no methods.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

/**
 * @description: 应用商店数据库表配置
 */

public class ICAppStoreTableConfig {

    /**
     * Its rows are keyed by the name column alone, as the create statement for this table shows.
     */
    public static final String APP_TYPE_TABLE_NAME = "apptype";

    public static final String COLUMN_TYPE_APP_NAME = "name";
    public static final String COLUMN_TYPE_REMARK = "remark";
    /**
     * The same "icon_url" string is also used as a column of the app info table, but the two live
     * in different tables and do not clash.
     */
    public static final String COLUMN_TYPE_ICON_URL = "icon_url";

    /**
     * 应用主表：保存应用相应的信息
     */
    public static final String APP_INFO_TABLE_NAME= "appinfotbl";

    /**
     * The app code column is one half of the app info table's composite primary key, with the type
     * column as the other half.
     */
    public static final String COLUMN_APP_INFO_CODE = "app_code";
    public static final String COLUMN_APP_INFO_NAME = "app_name";
    public static final String COLUMN_APP_INFO_TYPE_NAME = "app_type_name";
    public static final String COLUMN_APP_INFO_VERSION_CODE = "version_code";
    public static final String COLUMN_APP_INFO_VERSION_NAME = "version_name";
    public static final String COLUMN_APP_INFO_INSTALL_URL = "install_url";
    public static final String COLUMN_APP_INFO_ICON_URL = "icon_url";
    /**
     * The stored column name is camelCase, unlike its neighbours, so queries should use this
     * constant rather than retyping the name.
     */
    public static final String COLUMN_APP_INFO_KEYWORDS = "gatewayKeywords";
    /**
     * The same "module_ID", "module_code" and "module_NAME" strings are reused by the module
     * table. SQLite compares column names without regard to case.
     */
    public static final String COLUMN_APP_INFO_MODULE_ID = "module_ID";
    public static final String COLUMN_APP_INFO_MODULE_CODE = "module_code";
    public static final String COLUMN_APP_INFO_MODULE_NAME = "module_NAME";
    public static final String COLUMN_APP_INFO_MODULE_ICON = "module_icon";
    /**
     * Yes/no flags such as this one, is_concerned and is_push are declared int in the app info
     * table, because SQLite has no boolean type.
     */
    public static final String COLUMN_APP_INFO_HAS_RED_DOT = "has_red_dot";
    public static final String COLUMN_APP_INFO_LATEST_MSG = "latest_msg";
    public static final String COLUMN_APP_INFO_IS_CONCERNED = "is_concerned";
    /**
     * This column is declared "long", which SQLite gives NUMERIC affinity because the type name
     * does not contain "INT".
     */
    public static final String COLUMN_APP_INFO_SIZE = "size";
    public static final String COLUMN_APP_INFO_PUBLISH_TIME = "publish_time";
    public static final String COLUMN_APP_INFO_TYPE = "type";
    public static final String COLUMN_APP_INFO_IS_PUSH_ENABLE = "is_push";

    /**
     * The composite key (app_code, type) lets one app code appear once for each type. For example,
     * ("a1", 0) and ("a1", 1) can both exist, but a second ("a1", 0) insert conflicts unless it
     * uses a conflict clause.
     */
    public static final String SQL_CREATE_APP_INFO_TABLE = "create table if not exists " + APP_INFO_TABLE_NAME
            + "(" + COLUMN_APP_INFO_CODE + " text,"
            + COLUMN_APP_INFO_NAME + " text,"
            + COLUMN_APP_INFO_TYPE_NAME + " text,"
            + COLUMN_APP_INFO_VERSION_CODE + " int,"
            + COLUMN_APP_INFO_VERSION_NAME + " text,"
            + COLUMN_APP_INFO_INSTALL_URL + " text,"
            + COLUMN_APP_INFO_ICON_URL + " text,"
            + COLUMN_APP_INFO_MODULE_ID + " text,"
            + COLUMN_APP_INFO_MODULE_CODE + " text,"
            + COLUMN_APP_INFO_MODULE_NAME + " text,"
            + COLUMN_APP_INFO_MODULE_ICON + " text,"
            + COLUMN_APP_INFO_SIZE + " long,"
            + COLUMN_APP_INFO_PUBLISH_TIME + " text,"
            + COLUMN_APP_INFO_TYPE + " int,"
            + COLUMN_APP_INFO_IS_PUSH_ENABLE + " int,"
            + COLUMN_APP_INFO_HAS_RED_DOT + " int,"
            + COLUMN_APP_INFO_LATEST_MSG + " text,"
            + COLUMN_APP_INFO_IS_CONCERNED + " int,"
            + COLUMN_APP_INFO_KEYWORDS + " text,"
            + "PRIMARY KEY(" + COLUMN_APP_INFO_CODE + "," + COLUMN_APP_INFO_TYPE
            + ")"
            + ")";

    public static final String SQL_DROP_APP_INFO_TABLE = "DROP TABLE IF EXISTS " + APP_INFO_TABLE_NAME;

    /**
     * Because name is the primary key, each type name appears in at most one row.
     */
    public static final String SQL_CREATE_APP_TYPE_TABLE = "create table if not exists " + APP_TYPE_TABLE_NAME
            + "("
            + COLUMN_TYPE_APP_NAME + " text primary key,"
            + COLUMN_TYPE_ICON_URL + " text,"
            + COLUMN_TYPE_REMARK + " text"
            + ")";

    public static final String SQL_DROP_APP_TYPE_TABLE = "DROP TABLE IF EXISTS " + APP_TYPE_TABLE_NAME;




    /**
     * Module rows keep their own copy of the app fields (code, install URL, type, version,
     * keywords) next to the module fields.
     */
    public static final String MODULE_TABLE_NAME = "moduletbl";


    public static final String COLUMN_MODULE_ID = "module_ID";
    public static final String COLUMN_MODULE_CODE = "module_code";
    public static final String COLUMN_MODULE_NAME = "module_NAME";
    public static final String COLUMN_MODULE_ICON = "module_icon";
    /**
     * Status and the receive-message flag are stored as text here, unlike the int flags in the app
     * info table.
     */
    public static final String COLUMN_MODULE_STATUS = "module_status";
    public static final String COLUMN_MODULE_ISRECEIVEMSG = "isReceiveMsg";
    //分模块
    public static final String COLUMN_MODULE_APP_CODE = "app_code";
    public static final String COLUMN_MODULE_APP_INSTALLURL= "app_installUrl";
    /**
     * The column name is used as it stands, and any query or migration must match it exactly.
     */
    public static final String COLUMN_MODULE_DEFULTATTION = "app_DefaultAttion";
    public static final String COLUMN_MODULE_APP_TYPE = "app_type";
    public static final String COLUMN_MODULE_APP_VERSION = "app_version";
    public static final String COLUMN_MODULE_APP_KEYWORDS = "app_gatewayKeywords";

    public static final String SQL_DROP_APP_MODULE_TABLE = "DROP TABLE IF EXISTS " + MODULE_TABLE_NAME;

    /**
     * module_ID is the only key, so each module ID has exactly one row. Every column, version
     * included, is declared text.
     */
    public static final String SQL_CREATE_MODULE_TABLE = " create table if not exists " + MODULE_TABLE_NAME + " ( "
            + COLUMN_MODULE_ID + " text primary key,"
            + COLUMN_MODULE_CODE + " text ,"
            + COLUMN_MODULE_NAME + " text ,"
            + COLUMN_MODULE_ICON + " text ,"
            + COLUMN_MODULE_STATUS + " text ,"
            + COLUMN_MODULE_ISRECEIVEMSG + " text ,"
            + COLUMN_MODULE_APP_CODE + " text ,"
            + COLUMN_MODULE_APP_INSTALLURL + " text ,"
            + COLUMN_MODULE_DEFULTATTION + " text ,"
            + COLUMN_MODULE_APP_TYPE + " text ,"
            + COLUMN_MODULE_APP_VERSION + " text ,"
            + COLUMN_MODULE_APP_KEYWORDS + " text "
            + " ) " ;



    public static final String APP_MESSAGE_TABLE_NAME = "messagetbl";


    public static final String COLUMN_MESSAGE_ID = "message_id";
    /**
     * In the create statement detail_id is the last column, even though its constant is declared
     * second.
     */
    public static final String COLUMN_MESSAGE_DETAIL_ID = "detail_id";
    public static final String COLUMN_MESSAGE_TITLE = "message_title";
    public static final String COLUMN_MESSAGE_CONTENT = "message_content";
    public static final String COLUMN_MESSAGE_APP_CODE = "app_code";
    public static final String COLUMN_MESSAGE_APP_NAME = "app_name";
    public static final String COLUMN_MESSAGE_MODULE_CODE = "module_code";
    public static final String COLUMN_MESSAGE_MODULE_NAME = "module_name";
    public static final String COLUMN_MESSAGE_NOTICE_COUNT = "notice_count";
    public static final String COLUMN_MESSAGE_IS_VISIBLE = "is_visible";
    public static final String COLUMN_MESSAGE_IS_READ = "is_read";
    /**
     * The send time is declared "long", like the size column of the app info table.
     */
    public static final String COLUMN_MESSAGE_SEND_TIME = "send_time";

    /**
     * message_id is the primary key, so each message ID has exactly one row.
     */
    public static final String SQL_CREATE_APP_MESSAGE_TABLE = "create table if not exists " + APP_MESSAGE_TABLE_NAME
            + "("
            + COLUMN_MESSAGE_ID + " text primary key,"
            + COLUMN_MESSAGE_TITLE + " text,"
            + COLUMN_MESSAGE_CONTENT+ " text,"
            + COLUMN_MESSAGE_APP_CODE + " text,"
            + COLUMN_MESSAGE_APP_NAME + " text,"
            + COLUMN_MESSAGE_MODULE_CODE + " text,"
            + COLUMN_MESSAGE_MODULE_NAME + " text,"
            + COLUMN_MESSAGE_NOTICE_COUNT + " int,"
            + COLUMN_MESSAGE_IS_VISIBLE + " int,"
            + COLUMN_MESSAGE_IS_READ + " int,"
            + COLUMN_MESSAGE_SEND_TIME + " long,"
            + COLUMN_MESSAGE_DETAIL_ID + " text"
            + ")";

    public static final String SQL_DROP_APP_MESSAGE_TABLE = "DROP TABLE IF EXISTS " + APP_MESSAGE_TABLE_NAME;


}
