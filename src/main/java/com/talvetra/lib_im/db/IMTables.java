/*
 * Holds, as string constants, the table and column names of the per-account IM database. Each
 * nested interface covers one table. Its constants are implicitly public, static and final, so
 * they can be referenced as IMTables.IUsers.USER_ID. Each TABLE_NAME is also the preferences key
 * under which IMDBHelper records that table's version. IMessage is the exception, because its
 * value is only a prefix that gets a suffix added first.
 */
package com.talvetra.lib_im.db;

public interface IMTables {
    /**
     * This is the table set up by createFriends. Its userid string is the same one used by IUsers
     * and ILockScreenPsw.
     */
    interface IFriends{
        String VERSION = "version";
        /**
         * These strings name tables and columns inside existing per-user files. Changing one stops
         * it matching those files unless the upgrade step migrates it. Changing a TABLE_NAME also
         * restarts that table's stored version at 0, because the name is the preferences key.
         */
        String TABLE_NAME = "friends";
        String USER_ID = "userid";
        String TOPIC = "topic";
        String QOS = "qos";
        String STATE = "state";
        String BLACKED = "blacked";
        String ROLE = "role";
        String ACCESS = "access";
    }

    /**
     * This is the table set up by createSession. UNREAD_COUNT has the same string as
     * IMessage.MSG_UNREAD_NUM, although the two belong to different tables.
     */
    interface IConversations{
        String VERSION = "version";
        String TABLE_NAME = "conversations";
        String SESSION_TYPE = "sessionType";
        String SESSION_ID = "sessionid";
        String TOP_TIMESTAMP = "topTimestamp";
        String SESSION_NAME = "sessionName";
        String UNREAD_COUNT = "unReadNum";
        String IS_TOP = "isTop";
        String MENTION = "mention";
        String RECEIVEID = "receiveid";
        String RCVSTATE = "rcvState";
        String SESSION_PORTRAIT = "portrait";
        String MESSAGE_LIST = "messageList";
        String GROUP_NOTICE = "groupNotice";
    }

    interface IMessage{
        String VERSION = "version";
        /**
         * This is a prefix, not a full name. IMDBHelper.createMessage appends a suffix, which
         * gives one message table per suffix, such as message_abc, each with its own tracked
         * version.
         */
        String TABLE_NAME = "message_";
        String SENDER_ID = "senderId";
        String RECEIVER_ID = "receiverId";
        String SESSION_ID = "sessionId";
        String SESSION_TYPE = "sessionType";
        String MSG_ID = "msgId";
        String DISPLAY_TYPE = "displayType";
        String CONTENT = "content";
        String MSG_TYPE = "msgType";
        String MSG_STATUS = "msgStatus";
        String IS_SHOWTIME = "isShowTime";
        String SERVER_INDEX = "serverIndex";
        String SERVER_SHOW_INDEX = "serverShowIndex";
        String RECEIVEDTIMESTAMP = "receivedTimestamp";
        String CLIENTSENDTIMESTAMP = "clientSendTimestamp";
        String MINVERSION = "minVersion";
        String DEVICE_ID = "deviceId";
        String MSG_TEXT = "text";
        String MSG_EPHEMERALKEY = "msgEphemeralKey";
        String MSG_IDENTITYKEY = "msgIdentityKey";
        String ROLE = "role";
        String MSGCANCELTIME = "msgCancelTime";
        String MSGDELETETIME = "msgDeleteTime";
        String READTIMESTAMP = "readTimestamp";
        String NOTIFY_TYPE = "notifyType";
        String NOTIFY_USERS = "notifyUsers";
        String MSG_TAGS = "msgTags";
        String MSG_UNREAD_NUM = "unReadNum";
        String CONTAIN_URL = "containUrl";
    }

    interface IGroup{
        String TABLE_NAME = "groups";
        String GROUPID = "groupId";
        String GROUPNAME = "groupName";
        String PORTRAIT = "portrait";
        String STATE = "state";
        String SAVEFLAG = "saveFlag";
        String MEMBERFLAG = "memberFlag";
        String TOP = "top";
        String MEMBERCOUNT = "memberCount";
        String TYPE = "type";
        String SHUT_UP = "shutUp";
        String MESSAGEFLAG = "messageFlag";
        String SNAPCHATTIME = "snapChatTime";
        String LOCAL_GROUP_AVATAR = "localGroupAvatar";
        String BEGIN_MSG_ID = "beginMsgId";
        String EMQACL_LIST = "emqAclList";
        String SENSITIVE_WORDS = "sensitiveWords";
    }

    interface IUsers{
        String TABLE_NAME = "users";
        String USER_ID = "userid";
        String ADDRESS = "address";
        String USERNAME = "username";
        String NICKNAME = "nickname";
        String REMARK_NAME = "remarkname";
        String PORTRAIT = "portrait";
        String STATE = "state";
        String SAFETYCODE = "safetyCode";
        String VERIFYSAFETYCODE = "verifySafetyCode";
        String IDENTITYKEY = "identityKey";
        String SIGNPREKEY = "signPreKey";
        String ONETIMEPREKEY = "oneTimePreKey";
        String SIGNATURE = "signature";
        String SEX = "sex";
        String RELATION_STATE = "relationState";
        String BIRTH = "birth";
        String TOP = "top";
        String BLACKED = "blacked";
        String SNAPCHATTIME = "snapChatTime";
        String MESSAGE_FLAG = "messageFlag";
        String LOGIN_NAME = "loginName";
        String MOBILE = "mobile";
        String EMAIL = "email";
        String BEGIN_MSG_ID = "beginMsgId";
        String ACCOUNT_TYPE = "accountType";
    }

    /**
     * ISession, IIdentity, ISignPreKey and IOneTimePreKey are the tables set up by
     * createSignalSession, createSignalIdentity, createSignalSignPreKey and
     * createSignalOneTimePreKey, in that order.
     */
    interface ISession{
        String TABLE_NAME = "sessions";
        String ID = "_id";
        String ADDRESS = "address";
        String DEVICE = "device";
        String RECORD = "record";
    }

    interface IIdentity {
        String TABLE_NAME = "identities";
        String ID = "_id";
        String ADDRESS = "address";
        String REGISTRATION_ID = "registration_id";
        String PRIVATE_KEY = "private_key";
        String PUBLIC_KEY = "public_key";
        String NEXT_PREKEY_ID = "next_prekey_id";
        String TIMESTAMP = "timestamp";
        String KEYPAIRSTRING = "keyPairString";

    }

    interface ISignPreKey {
        String TABLE_NAME = "signed_prekeys";
        String ID = "_id";
        String ADDRESS = "address";
        String KEY_ID = "key_id";
        String PRIVATE_KEY = "private_key";
        String PUBLIC_KEY = "public_key";
        String SIGNATURE = "signature";
        String TIMESTAMP = "timestamp";
        String KEYPAIRSTRING = "keyPairString";
    }

    interface IOneTimePreKey {
        String TABLE_NAME = "one_time_prekeys";
        String ID = "_id";
        String ADDRESS = "address";
        String KEY_ID = "key_id";
        String PRIVATE_KEY = "private_key";
        String PUBLIC_KEY = "public_key";
        String KEYPAIRSTRING = "keyPairString";
    }

    /**
     * This is the table set up by createRecallCmd. Its msgId, minVersion, deviceId,
     * clientSendTimestamp and receivedTimestamp strings are the same as the matching IMessage
     * columns.
     */
    interface IRecallCmd {
        String TABLE_NAME = "recall_cmd";
        String VERSION = "version";
        String RECALL_MSG_ID = "recall_msg_id";
        String MSG_ID = "msgId";
        String MINVERSION = "minVersion";
        String DEVICE_ID = "deviceId";
        String CLIENTSENDTIMESTAMP = "clientSendTimestamp";
        String RECEIVEDTIMESTAMP = "receivedTimestamp";
    }

    interface ILockScreenPsw {
        String TABLE_NAME = "lock_screen_psw";
        String USER_ID = "userid";
        String PSW = "psw";
    }

    /**
     * No create method of IMDBHelper names this table, so no table version is recorded for it
     * there.
     */
    interface IAccount{
        String TABLE_NAME = "accounts";
        String VERSION = "version";
        String USER_ID = "userid";
        String USER_ACCOUNT = "userAccount";
        String USER_NAME = "userName";
        String SEX = "sex";
        String NICKNAME = "nickName";
        String PORTRAIT = "portrait";
        String LOGIN_TIMESTAMP = "loginTimestamp";
        String SESSION_ID = "sessionId";
        String TEST = "test";
    }

    /**
     * This is the table set up by createDraft. QUOTE_MSG_ID and QUOTE_MSG_TYPE reuse the msgId and
     * msgType strings of IMessage, while its other columns use snake_case names.
     */
    interface IDraft{
        String TABLE_NAME = "conversation_draft";
        String SESSION_ID = "session_id";
        String CONTENT = "content";
        String MENTION_JSON = "mention_json";
        String EMOJI_COUNT = "emoji_count";
        String QUOTE_MSG_ID = "msgId";
        String QUOTE_MSG_TYPE = "msgType";
        String CREATE_TIME = "createTime";
        String QUOTE_CONTENT_JSON = "quote_content_json";
    }

    interface IBreakpointDownload{
        String TABLE_NAME = "breakpoint_download";
        String URL = "url";
        String CURRENTSIZE = "currentSize";
        String TOTALSIZE = "totalSize";
    }

    /**
     * IWaitSendMsg and ISendingMsg are set up by createWaitSendMsg and createSendingMsg. Both
     * carry msg_id and version, and only IWaitSendMsg also has a message column.
     */
    interface IWaitSendMsg{
        String TABLE_NAME = "wait_send_msg";
        String MESSAGE = "message";
        String MSG_ID = "msg_id";
        String VERSION = "version";
    }

    interface ISendingMsg{
        String TABLE_NAME = "sending_msg";
        String MSG_ID = "msg_id";
        String VERSION = "version";
    }
}
