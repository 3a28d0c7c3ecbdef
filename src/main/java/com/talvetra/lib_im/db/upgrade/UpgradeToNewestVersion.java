/*
 * Creates every table of the main IM database in its current full layout, with one CREATE TABLE IF
 * NOT EXISTS per hook, and does nothing in onTableUpgrade. IF NOT EXISTS skips the whole statement
 * when the table exists, so an older table gains no columns here; those columns come from the
 * numbered version steps through addTableField. In SQLite, TINYINT, SMALLINT and BIGINT get
 * INTEGER affinity and VARCHAR gets TEXT affinity, so these types set no size or range limit.
 */
package com.talvetra.lib_im.db.upgrade;

import com.tencent.wcdb.database.SQLiteDatabase;

public class UpgradeToNewestVersion extends AbsUpgradeStrategy {
    private static final String logTag = UpgradeToNewestVersion.class
            .getSimpleName();

    @Override
    public void upgradeFriends(SQLiteDatabase db) {
        // One row per userid; a second plain insert with the same id fails under SQLite's default
        // conflict handling.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "friends" + "(" +
                "version SMALLINT," +
                "userid" + " INT PRIMARY KEY NOT NULL," +
                "role" + " TINYINT," +
                "topic" + " VARCHAR," +
                "blacked" + " TINYINT," +
                "access" + " TINYINT," +
                "state" + " TINYINT," +
                "qos" + " SMALLINT" +
                ") ");
    }

    @Override
    public void upgradeConversations(SQLiteDatabase db) {
        // Keyed by sessionid as text, so each session has one row; messageList is stored as a
        // single VARCHAR value.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "conversations" + "(" +
                "version SMALLINT," +
                "sessionid" + " VARCHAR PRIMARY KEY NOT NULL," +
                "isTop" + " TINYINT," +
                "topTimestamp" + " TIMESTAMP," +
                "unReadNum" + " SMALLINT," +
                "rcvState" + " TINYINT," +
                "sessionName" + " VARCHAR," +
                "sessionType" + " SMALLINT," +
                "portrait" + " VARCHAR," +
                "messageList" + " VARCHAR," +
                "receiveid" + " VARCHAR," +
                "mention" + " SMALLINT," +
                "groupNotice" + " SMALLINT" +
                ") ");
    }

    @Override
    public void upgradeMessage(SQLiteDatabase db, String messageTable) {
        // messageTable is joined into the SQL unquoted, so it has to be a plain identifier.
        // version and minVersion are text here, unlike the SMALLINT version of friends and
        // conversations. msgId is unique within one message table only. The column set already
        // includes displayType, msgEphemeralKey and msgIdentityKey, which UpgradeToVersion2 and
        // UpgradeToVersion3 add to older message tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + messageTable + "(" +
                "version VARCHAR," +
                "minVersion" + " VARCHAR," +
                "sessionId" + " VARCHAR NOT NULL," +
                "msgId" + " VARCHAR PRIMARY KEY NOT NULL," +
                "sessionType" + " INT," +
                "notifyType" + " INT," +
                "notifyUsers" + " VARCHAR," +
                "deviceId" + " VARCHAR," +
                "senderId" + " VARCHAR," +
                "receiverId" + " VARCHAR," +
                "role" + " INT," +
                "content" + " VARCHAR," +
                "msgStatus" + " SMALLINT," +
                "msgType" + " INT," +
                "clientSendTimestamp" + " TIMESTAMP," +
                "receivedTimestamp" + " TIMESTAMP," +
                "msgCancelTime" + " TIMESTAMP," +
                "msgDeleteTime" + " TIMESTAMP," +
                "msgTags" + " TINYINT," +
                "isShowTime" + " TINYINT," +
                "unReadNum" + " SMALLINT," +
                "displayType" + " SMALLINT," +
                "msgEphemeralKey" + " TEXT," +
                "msgIdentityKey" + " TEXT," +
                "readTimestamp" + " TIMESTAMP," +
                "containUrl" + " SMALLINT," +
                "text" + " VARCHAR," +
                // 增加的消息serverIndex字段
                "serverIndex" + " BIGINT," +
                // 增加的消息serverShowIndex字段
                "serverShowIndex" + " BIGINT" +
                ") ");
    }

    @Override
    public void upgradeGroup(SQLiteDatabase db) {
        // One row per groupId; emqAclList and sensitiveWords each hold a single VARCHAR value.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "groups" + "(" +
                "groupId" + " INT PRIMARY KEY NOT NULL," +
                "groupName" + " VARCHAR," +
                "portrait" + " VARCHAR," +
                "type" + " TINYINT," +
                "messageFlag" + " TINYINT," +
                "memberFlag" + " TINYINT," +
                "saveFlag" + " TINYINT," +
                "emqAclList" + " VARCHAR," +
                "memberCount" + " SMALLINT," +
                "state" + " SMALLINT," +
                "snapChatTime" + " TIMESTAMP," +
                "top" + " SMALLINT," +
                "beginMsgId" + " VARCHAR," +
                "shutUp" + " SMALLINT," +
                "sensitiveWords" + " VARCHAR" +
                ") ");
    }

    @Override
    public void upgradeUsers(SQLiteDatabase db) {
        // Already holds accountType, messageFlag, identityKey, oneTimePreKey and signPreKey, the
        // columns that the version-2 and version-3 steps add to an older users table.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "users" + "(" +
                "userid" + " INT PRIMARY KEY NOT NULL," +
                "nickname" + " VARCHAR," +
                "remarkname" + " VARCHAR," +
                "username" + " VARCHAR," +
                "portrait" + " VARCHAR," +
                "sex" + " VARCHAR," +
                "address" + " VARCHAR," +
                "email" + " VARCHAR," +
                "mobile" + " VARCHAR," +
                "signature" + " VARCHAR," +
                "blacked" + " SMALLINT," +
                "state" + " SMALLINT," +
                "relationState" + " SMALLINT," +
                "birth" + " VARCHAR," +
                "accountType" + " TINYINT," +
                "messageFlag" + " TINYINT," +
                "identityKey" + " TEXT," +
                "oneTimePreKey" + " TEXT," +
                "signPreKey" + " TEXT," +
                "snapChatTime" + " TIMESTAMP," +
                "top" + " SMALLINT," +
                "safetyCode" + " TEXT," +
                "verifySafetyCode" + " SMALLINT," +
                "beginMsgId" + " VARCHAR," +
                "loginName" + " VARCHAR" +
                ") ");
    }

    @Override
    public void upgradeSession(SQLiteDatabase db) {
        // address alone is the primary key, so there is at most one row per address; the extra
        // UNIQUE pair carries ON CONFLICT REPLACE, and record must be a non-null BLOB.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "sessions" +
                "(" + "address" + " VARCHAR PRIMARY KEY NOT NULL, "
                + "device" + " INTEGER NOT NULL, "
                + "record" + " BLOB NOT NULL, UNIQUE("
                + "address" + "," + "device"
                + ") ON CONFLICT REPLACE)");
    }

    @Override
    public void upgradeIdentity(SQLiteDatabase db) {
        // Inserts that leave out registration_id, next_prekey_id or timestamp store 0 for them.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "identities" + "("
                + "address" + " VARCHAR PRIMARY KEY NOT NULL, "
                + "registration_id" + " INTEGER DEFAULT 0, "
                + "public_key" + " TEXT, "
                + "private_key" + " TEXT, "
                + "next_prekey_id" + " INTEGER DEFAULT 0, "
                + "timestamp" + " INTEGER DEFAULT 0, "
                + "keyPairString" + " TEXT "
                + ") ");
    }

    @Override
    public void upgradeSignPreKey(SQLiteDatabase db) {
        // Keyed by address rather than key_id, so each address keeps one signed prekey row, and
        // signature must be supplied on every insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "signed_prekeys" + "("
                + "key_id" + " INTEGER, "
                + "address" + " VARCHAR PRIMARY KEY NOT NULL, "
                + "public_key" + " TEXT, "
                + "private_key" + " TEXT, "
                + "signature" + " TEXT NOT NULL, "
                + "timestamp" + " INTEGER DEFAULT 0, "
                + "keyPairString" + " TEXT "
                + ") ");
    }

    @Override
    public void upgradeOneTimePreKey(SQLiteDatabase db) {
        // Also one row per address; key_id is neither unique nor required.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "one_time_prekeys" + "("
                + "address" + " VARCHAR PRIMARY KEY NOT NULL, "
                + "key_id" + " INTEGER, "
                + "public_key" + " TEXT, "
                + "private_key" + " TEXT, "
                + "keyPairString" + " TEXT "
                + ") ");
    }

    @Override
    public void upgradeRecallCmd(SQLiteDatabase db) {
        // Keyed by the recall command's own msgId, with recall_msg_id required; no constraint
        // links it to a message table.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "recall_cmd" + "(" +
                "version VARCHAR," +
                "minVersion" + " VARCHAR," +
                "deviceId" + " VARCHAR," +
                "msgId" + " VARCHAR PRIMARY KEY NOT NULL," +
                "recall_msg_id" + " VARCHAR NOT NULL," +
                "clientSendTimestamp" + " TIMESTAMP," +
                "receivedTimestamp" + " TIMESTAMP" +
                ") ");
    }

    @Override
    public void upgradeLockScreenPsw(SQLiteDatabase db) {
        // One row per userid, and psw must be present.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "lock_screen_psw" + "(" +
                "userid" + " INT PRIMARY KEY NOT NULL," +
                "psw" + " VARCHAR  NOT NULL" +
                ") ");
    }

    @Override
    public void upgradeDraft(SQLiteDatabase db) {
        // One draft per session_id, so saving a new draft for the same session has to replace or
        // update the row rather than insert a second one.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "conversation_draft" + "(" +
                "session_id" + " VARCHAR PRIMARY KEY NOT NULL," +
                "content" + " VARCHAR," +
                "mention_json" + " VARCHAR," +
                "emoji_count" + " INT," +
                "msgType" + " INT," +
                "msgId" + " VARCHAR," +
                "quote_content_json" + " VARCHAR," +
                "createTime" + " TIMESTAMP" +
                ") ");
    }

    @Override
    public void upgradeBreakpointDownload(SQLiteDatabase db) {
        // Keyed by url, so each download address has one progress row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "breakpoint_download" + "(" +
                "url" + " VARCHAR PRIMARY KEY NOT NULL," +
                "totalSize" + " BIGINT," +
                "currentSize" + " BIGINT" +
                ") ");
    }

    @Override
    public void upgradeWaitSendMsg(SQLiteDatabase db) {
        // version is INT here; each msg_id appears once, and message holds its content as one
        // value.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "wait_send_msg" + "(" +
                "version" + " INT," +
                "msg_id" + " VARCHAR PRIMARY KEY NOT NULL," +
                "message" + " VARCHAR" +
                ") ");
    }

    @Override
    public void upgradeSendingMsg(SQLiteDatabase db) {
        // Only the id and version are kept, one row per msg_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "sending_msg" + "(" +
                "version" + " INT," +
                "msg_id" + " VARCHAR PRIMARY KEY NOT NULL" +
                ") ");
    }

    /**
     * Left empty because this strategy creates tables rather than altering them.
     */
    @Override
    void onTableUpgrade(SQLiteDatabase db, String table, int oldVersion) {

    }
}
