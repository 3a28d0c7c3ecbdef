/*
 * Static helpers around the IM manager, all of which take the current user from UserInfoUtil.
 * Clock correction is shared state: sendKeepAliveMessage stamps the local send time, the server's
 * time arrives in IMConstant.KEEP_ALIVE_SERVICETIME, and serverOffset lazily turns the pair into
 * an offset that every corrected timestamp uses. Server message lists become Message objects
 * either from Base64 protobuf or from JSON, and in both paths the content goes through contentOf
 * into ProtoConvertUtil. Outgoing share, keep-alive and cloud-clear messages are built here and
 * handed to IMManager.sendMessage on their topic.
 */
package com.talvetra.lib_im.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.talvetra.lib_im.R;
import com.talvetra.lib_im.constants.IMConstant;
import com.talvetra.lib_im.crypto.HTCryptoUtil;
import com.talvetra.lib_im.crypto.SignalProtocol;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.message.CommonMessage;
import com.talvetra.lib_im.message.MessageBuilder;
import com.talvetra.lib_im.model.AbsFileMessageContent;
import com.talvetra.lib_im.model.CallMessageContent;
import com.talvetra.lib_im.model.ClearCloudExtraContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageContent;
import com.talvetra.lib_im.model.MessageDirection;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.ObjectKeyExtraContent;
import com.talvetra.lib_im.model.QuoteMessageContent;
import com.talvetra.lib_im.model.SnapChatStatus;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.lib_im.model.UnknownMessageContent;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.IdentityCheck;
import com.talvetra.net.http.response.MessageResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.utils.LogUtils;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import protobuf.IMMessage;

/**
 * Rules of the IM layer: topics and session ids, time correction against the server, keep-alive,
 * message-kind checks, list conversions and sorting, security codes, share and quote helpers.
 * <p>
 * Topics: "im/single/a_b" (a, b = the two user ids in ascending order, so both sides compute the
 * same topic), "group/msg/gid", "server/relation/uid" (server-made messages),
 * "user/all/device/uid" (the user's own devices), "im/keepalive/uid". A session id is the
 * session's topic.
 */
public class IMUtils {
    /**
     * Peer id of the cloud session: type-5 sessions send to it, file keys for cloud messages
     * derive from it, and its topic and session id are built from it like any other peer's.
     */
    public static final String CLOUD_ID = "999999";
    private static final String SINGLE_PREFIX = "im/single/";
    private static final String GROUP_PREFIX = "group/msg/";
    private static final String KEEP_ALIVE_PREFIX = "im/keepalive/";
    /**
     * Start of the security-code QR text; getUserIdFromQrCode strips it when present and also
     * accepts text without it.
     */
    private static final String SAFE_CODE_QR_PREFIX = "ht/sc/";

    /**
     * Message types shown in a chat and stored with it.
     */
    private static final Set<Integer> CONVERSATION_TYPES = new HashSet<>(Arrays.asList(
            1001, 1002, 1003, 1004, 1005, 1007, 1009, 1010, 1011, 1014, 1015, 1103, 1105, 3008));

    /**
     * Local time of the latest keep-alive send, 0 before the first one, in which case serverOffset
     * measures against the current time instead.
     */
    private static volatile long keepAliveSentAt;
    /**
     * The server time last turned into an offset, so the same reply is applied only once and is
     * not measured again against a newer send time.
     */
    private static long seenServerTime;
    /**
     * Server clock minus local clock in milliseconds; it stays 0 until the first keep-alive reply,
     * so corrected times equal local times until then.
     */
    private static long serverOffset;

    // ============ topics and sessions ============

    public static String getSingleMsgTopic(String peerId) {
        // Ordering the two ids makes both users build the same topic: with user "10" and peer "9",
        // numeric comparison puts "9" first and gives "im/single/9_10".
        String me = UserInfoUtil.getUserId();
        String a = me;
        String b = peerId;
        if (compareIds(a, b) > 0) {
            a = peerId;
            b = me;
        }
        return SINGLE_PREFIX + a + "_" + b;
    }

    public static String getGroupMsgTopic(String groupId) {
        return GROUP_PREFIX + groupId;
    }

    public static String getKeepAliveTopic(String userId) {
        return KEEP_ALIVE_PREFIX + userId;
    }

    /**
     * The group of a group topic, the peer of a one-to-one topic (the user's own id when both
     * ids are the user's), otherwise the last path segment. "" for an empty topic.
     */
    public static String getIdFromTopic(String topic) {
        if (TextUtils.isEmpty(topic)) {
            return "";
        }
        if (topic.startsWith(GROUP_PREFIX)) {
            return topic.substring(GROUP_PREFIX.length());
        }
        if (topic.startsWith(SINGLE_PREFIX)) {
            String pair = topic.substring(SINGLE_PREFIX.length());
            // The pair is split at the first underscore; when there is none, or the pair starts
            // with one, the whole pair is returned.
            int split = pair.indexOf('_');
            if (split > 0) {
                String a = pair.substring(0, split);
                String b = pair.substring(split + 1);
                // The peer is whichever id is not the user's: for "im/single/9_10" user "10" gets
                // "9" and user "9" gets "10"; when the user is neither id, the first one is
                // returned.
                return a.equals(UserInfoUtil.getUserId()) ? b : a;
            }
            return pair;
        }
        // For "server/relation/uid", "user/all/device/uid" and "im/keepalive/uid" this gives the
        // uid; a topic without any "/" comes back whole.
        return topic.substring(topic.lastIndexOf('/') + 1);
    }

    /**
     * One-to-one session ids are the same sorted-pair topic, so both sides map a peer to the same
     * session.
     */
    public static String getSessionId(String userId) {
        return getSingleMsgTopic(userId);
    }

    public static String getGroupMsgSessionId(String groupId) {
        return getGroupMsgTopic(groupId);
    }

    /**
     * Numeric ids compare by value, others as strings.
     */
    private static int compareIds(String a, String b) {
        if (a == null || b == null) {
            // Null sorts before any id, and two nulls compare equal.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        // BigInteger handles digit strings of any length, so "9" sorts before "10" where string
        // order would put "10" first; a pair with any non-digit id falls back to string order.
        if (a.matches("\\d+") && b.matches("\\d+")) {
            return new BigInteger(a).compareTo(new BigInteger(b));
        }
        return a.compareTo(b);
    }

    // ============ time ============

    /**
     * The offset of the server clock, learnt from the latest keep-alive reply: its server time
     * against the local time the keep-alive was sent.
     */
    private static synchronized long serverOffset() {
        long serverTime = IMConstant.KEEP_ALIVE_SERVICETIME;
        // Only a new, non-zero server time is applied; 0 means no reply has arrived yet.
        if (serverTime != 0 && serverTime != seenServerTime) {
            seenServerTime = serverTime;
            long sentAt = keepAliveSentAt != 0 ? keepAliveSentAt : System.currentTimeMillis();
            // Example: a keep-alive sent at local 1,000,000 and a reply carrying server time
            // 1,000,500 give an offset of 500, so a later local 2,000,000 reads as 2,000,500.
            serverOffset = serverTime - sentAt;
        }
        return serverOffset;
    }

    /**
     * Now, on the server's clock.
     */
    public static long correctMessageSendTime() {
        // Both send stamps and the "now" of correctMessageReceiveTime come from here, so they
        // share one corrected clock.
        return System.currentTimeMillis() + serverOffset();
    }

    /**
     * The time a message is ordered by: its send time, unless that is missing or lies in the
     * future of the server clock, then now.
     */
    public static long correctMessageReceiveTime(long clientSendTimestamp) {
        long now = correctMessageSendTime();
        // With a server now of 5000, a send time of 4000 stays 4000, while 6000 or 0 becomes 5000,
        // so no message is ordered later than the present.
        return clientSendTimestamp > 0 && clientSendTimestamp <= now ? clientSendTimestamp : now;
    }

    // ============ keep-alive ============

    /**
     * Publishes a keep-alive (session type 4) to "im/keepalive/uid"; the broker answers on the
     * user's system topic with its time. Skipped while not connected, so none pile up in the
     * wait table.
     */
    public static void sendKeepAliveMessage() {
        String me = UserInfoUtil.getUserId();
        // Returning before the send time is stamped keeps keepAliveSentAt tied to a keep-alive
        // that actually went out.
        if (TextUtils.isEmpty(me) || !IMManager.getInstance().isConnected()) {
            return;
        }
        String topic = getKeepAliveTopic(me);
        Message message = new MessageBuilder.Builder()
                .setDeviceId(AndroidUtils.getDeviceId(Utils.getApp()))
                .setMsgId(MessageIdUtils.getMsgId())
                .setSenderId(me)
                .setReceiverId(me)
                .setSessionId(topic)
                .setSessionType(4)
                .setTopic(topic)
                .setMsgStatus(MessageStatus.NORMAL)
                .build()
                .createKeepAliveMessage();
        synchronized (IMUtils.class) {
            // serverOffset runs before the new send time is stored, so a server time already
            // waiting is measured against the keep-alive sent before this one; both steps hold the
            // same lock as serverOffset.
            serverOffset();
            keepAliveSentAt = System.currentTimeMillis();
        }
        IMManager.getInstance().sendMessage(topic, message);
    }

    public static boolean isKeepAliveMsg(Message message) {
        // Session type 4 is the type sendKeepAliveMessage builds with.
        return message != null && message.sessionType == 4;
    }

    // ============ message kinds ============

    public static boolean isCallMessage(Message message) {
        // Either the type number or the decoded content class marks a call, so CallMessageContent
        // counts under any type.
        return message != null && (message.msgType == 1101 || message.msgType == 1102
                || message.content instanceof CallMessageContent);
    }

    public static boolean isConversationMessage(Message message) {
        // Content that failed to decode (UnknownMessageContent) is excluded even when its type is
        // in the list.
        return message != null && message.content != null && !(message.content instanceof UnknownMessageContent)
                && CONVERSATION_TYPES.contains(message.msgType);
    }

    /**
     * False only for a burn-after-reading message whose time after reading has run out.
     */
    public static boolean isBurnMessageAndShow(Message message) {
        if (message == null || message.content == null) {
            return true;
        }
        MessageContent content = message.content;
        // Normal messages, burn messages without a time and unread ones (readTimestamp 0) are
        // shown; the countdown starts only on reading.
        if (content.snapChat != SnapChatStatus.Burn.getValue() || content.snapChatTime <= 0 || message.readTimestamp == 0) {
            return true;
        }
        // snapChatTime is in seconds: read at 10,000 ms with 5 s, the message stays visible until
        // 15,000 ms.
        return message.readTimestamp + content.snapChatTime * 1000 > System.currentTimeMillis();
    }

    public static boolean isMqttAndMessageListSuccess() {
        // Both the broker connection and the message-list load must have succeeded.
        return IMManager.sMqttStatus == IMManager.MqttStatus.CONNECT_SUCCESS && IMManager.isMessageListSuccess;
    }

    /**
     * "1" one-to-one (and cloud), "2" group, "3" system, as the session types of the server.
     */
    public static String getTriggerType(SessionListResponse session) {
        if (session == null) {
            return "1";
        }
        if (session.sessionType == 3) {
            return "2";
        }
        // Server type 3 maps to "2", types 2 and 5 map to "1", and any other type, 4 included,
        // maps to "3".
        return session.sessionType == 2 || session.sessionType == 5 ? "1" : "3";
    }

    // ============ conversions ============

    /**
     * Messages from the server's message lists. type 0: each data is a Base64 protobuf message;
     * otherwise a JSON message. Entries that cannot be read are left out.
     */
    public static List<Message> getMessageListByMessageResponseList(List<MessageResponse> responses, int type) {
        List<Message> messages = new ArrayList<>();
        if (responses == null) {
            return messages;
        }
        for (MessageResponse response : responses) {
            if (response == null) {
                continue;
            }
            Message message = null;
            try {
                // data wins over content; an entry with neither stays null and is skipped below.
                if (!TextUtils.isEmpty(response.data)) {
                    if (type == 0) {
                        message = ProtoConvertUtil.convertProtoToMessage(
                                IMMessage.Message.parseFrom(Base64.decode(response.data, Base64.DEFAULT)));
                    } else {
                        message = getMessageFromJSONObject(new JSONObject(response.data));
                    }
                } else if (!TextUtils.isEmpty(response.content)) {
                    message = messageFromResponseFields(response);
                }
            } catch (Exception e) {
                // Any parse or decode failure, such as bad Base64 or JSON, drops only this entry
                // after logging it.
                LogUtils.e("IMUtils", "unreadable message " + response.msgId + ": " + e);
            }
            if (message == null) {
                continue;
            }
            // A known status from the list entry overrides the payload's; otherwise the payload's
            // stays, with NORMAL when it has none.
            MessageStatus status = MessageStatus.status(response.msgStatus);
            if (status != null && status != MessageStatus.UNKNOWN) {
                message.msgStatus = status;
            } else if (message.msgStatus == null) {
                message.msgStatus = MessageStatus.NORMAL;
            }
            // Missing payload fields are filled from the list entry, but a non-empty topic on the
            // entry always replaces the payload's.
            if (message.clientSendTimestamp == 0) {
                message.clientSendTimestamp = response.createTime;
            }
            if (TextUtils.isEmpty(message.sessionId)) {
                message.sessionId = response.dbSessionId;
            }
            if (!TextUtils.isEmpty(response.topic)) {
                message.topic = response.topic;
            }
            // Computed after the send-time fallback, so an entry without any stamp gets the
            // corrected current time.
            message.receivedTimestamp = correctMessageReceiveTime(message.clientSendTimestamp);
            // The counters always come from the list entry, replacing any the payload carried.
            message.counter = response.counter;
            message.msgCounter = response.msgCounter;
            messages.add(message);
        }
        return messages;
    }

    private static Message messageFromResponseFields(MessageResponse response) {
        Message message = new Message();
        message.version = response.version;
        message.minVersion = response.minVersion;
        message.msgId = response.msgId;
        message.msgType = response.msgType;
        // Defaulting to "" lets the direction check below run without a null sender.
        message.senderId = response.senderId == null ? "" : response.senderId;
        message.receiverId = response.receiverId;
        message.sessionType = response.sessionType;
        message.sessionId = response.dbSessionId;
        message.role = response.role;
        message.displayType = response.displayType;
        message.clientSendTimestamp = response.createTime;
        message.direction = message.senderId.equals(UserInfoUtil.getUserId()) ? MessageDirection.Send : MessageDirection.Receive;
        // These fields bring no ephemeral or identity key, so content is decoded without them.
        message.content = contentOf(message.msgType, response.content, null, null, message.sessionType,
                message.msgId, message.senderId, message.receiverId);
        return message;
    }

    /**
     * A message written as JSON with Message's field names; content is a JSON object, a JSON
     * string, or Base64 ciphertext.
     */
    public static Message getMessageFromJSONObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        Message message = new Message();
        message.version = json.optString("version");
        message.minVersion = json.optString("minVersion");
        message.msgId = json.optString("msgId");
        // The opt getters return "" or 0 for absent fields instead of throwing, so a sparse object
        // still yields a Message and senderId is never null.
        message.msgType = json.optInt("msgType");
        message.sessionId = json.optString("sessionId");
        message.sessionType = json.optInt("sessionType");
        message.senderId = json.optString("senderId");
        message.receiverId = json.optString("receiverId");
        message.deviceId = json.optString("deviceId");
        message.topic = json.optString("topic");
        message.role = json.optInt("role");
        message.notifyType = json.optInt("notifyType");
        message.clientSendTimestamp = json.optLong("clientSendTimestamp");
        message.readTimestamp = json.optLong("readTimestamp");
        message.displayType = json.optInt("displayType");
        message.msgEphemeralKey = json.optString("msgEphemeralKey");
        message.msgIdentityKey = json.optString("msgIdentityKey");
        message.platform = json.optString("platform");
        message.counter = json.optLong("counter");
        message.msgCounter = json.optLong("msgCounter");
        message.msgStatus = MessageStatus.status(json.optInt("msgStatus", MessageStatus.NORMAL.getValue()));
        int snapChat = json.optInt("snapChatStatus", SnapChatStatus.Normal.getValue());
        // A value outside 0..2 becomes Normal rather than going to SnapChatStatus.value.
        message.snapChatStatus = snapChat >= 0 && snapChat <= 2 ? SnapChatStatus.value(snapChat) : SnapChatStatus.Normal;
        message.direction = message.senderId.equals(UserInfoUtil.getUserId()) ? MessageDirection.Send : MessageDirection.Receive;
        Object content = json.opt("content");
        // A nested JSON object turns back into its JSON text and a string is used as is; contentOf
        // tells the two apart.
        message.content = contentOf(message.msgType, content == null ? null : content.toString(),
                message.msgEphemeralKey, message.msgIdentityKey, message.sessionType, message.msgId,
                message.senderId, message.receiverId);
        return message;
    }

    private static MessageContent contentOf(int msgType, String content, String ephemeralKey, String identityKey,
                                            int sessionType, String msgId, String senderId, String receiverId) {
        IMMessage.MsgType type = IMMessage.MsgType.forNumber(msgType);
        // Types unknown to the protobuf enum and empty content both give UnknownMessageContent,
        // which isConversationMessage filters out.
        if (type == null || TextUtils.isEmpty(content)) {
            return new UnknownMessageContent();
        }
        // Text starting with "{" is taken as JSON bytes; anything else is tried as Base64, and a
        // null result falls back to the raw text bytes.
        byte[] bytes = content.trim().startsWith("{") ? content.getBytes(StandardCharsets.UTF_8) : HTCryptoUtil.Base64Decode(content);
        if (bytes == null) {
            bytes = content.getBytes(StandardCharsets.UTF_8);
        }
        return ProtoConvertUtil.contentOfType(type, bytes, ephemeralKey, identityKey, sessionType, msgId,
                senderId, receiverId, 1);
    }

    /**
     * A quoted message rebuilt from the snapshot a quote carries. Null for an unknown type.
     */
    public static Message formatMessageByQuoteContent(int quoteMsgType, String msgId, String contentJson) {
        if (IMMessage.MsgType.forNumber(quoteMsgType) == null || TextUtils.isEmpty(contentJson)) {
            return null;
        }
        Message message = new Message();
        message.msgId = msgId;
        message.msgType = quoteMsgType;
        message.msgStatus = MessageStatus.NORMAL;
        // The quote snapshot carries no keys, sender or session, so content is decoded with empty
        // ones and session type 0.
        message.content = contentOf(quoteMsgType, contentJson, null, null, 0, msgId, "", "");
        return message;
    }

    /**
     * The conversation a message opens (used for the tip that starts a new friend's chat).
     */
    public static SessionListResponse messageCovertToSessionListResponse(Message message) {
        SessionListResponse session = new SessionListResponse();
        if (message == null) {
            return session;
        }
        session.sessionKey = message.sessionId;
        session.sessionType = message.sessionType;
        String targetId = getIdFromTopic(message.sessionId);
        if (TextUtils.isEmpty(targetId)) {
            // When the session id yields no id, a message the user sent or a group message (type
            // 3) targets its receiver, any other its sender.
            targetId = message.senderId.equals(UserInfoUtil.getUserId()) || message.sessionType == 3
                    ? message.receiverId : message.senderId;
        }
        session.receiveId = targetId;
        // The message's own topic wins; otherwise a group or sorted-pair topic is built from the
        // target id.
        if (!TextUtils.isEmpty(message.topic)) {
            session.topic = message.topic;
        } else if (message.sessionType == 3) {
            session.topic = getGroupMsgTopic(targetId);
        } else {
            session.topic = getSingleMsgTopic(targetId);
        }
        // The session takes the same time the message is ordered by in orderTime.
        session.topTimestamp = message.receivedTimestamp != 0 ? message.receivedTimestamp : message.clientSendTimestamp;

        List<MessageResponse> list = new ArrayList<>();
        list.add(messageResponseOf(message, session.topic));
        // Type 3 fills groupMessageList and any other type userMessageList, the list sessionTime
        // reads first for that type.
        if (message.sessionType == 3) {
            session.groupMessageList = list;
        } else {
            session.userMessageList = list;
        }
        return session;
    }

    /**
     * A message in the form a session's preview list holds it (content as JSON).
     */
    public static MessageResponse messageResponseOf(Message message, String topic) {
        MessageResponse model = new MessageResponse();
        model.minVersion = message.minVersion;
        model.version = message.version;
        model.msgId = message.msgId;
        model.msgType = message.msgType;
        model.senderId = message.senderId;
        model.sessionType = message.sessionType;
        model.role = message.role;
        model.receiverId = message.receiverId;
        model.createTime = message.clientSendTimestamp;
        model.dbSessionId = message.sessionId;
        model.topic = topic;
        model.displayType = message.displayType;
        if (message.msgStatus != null) {
            model.msgStatus = message.msgStatus.getValue();
        }
        if (message.content != null) {
            // Gson writes the content object as JSON text beginning with "{", which contentOf
            // reads back along its JSON branch.
            model.content = GsonUtils.toJson(message.content);
        }
        return model;
    }

    /**
     * Oldest first, by the time messages are ordered by, then by send time.
     */
    public static void sortASCMessageList(List<Message> messages) {
        if (messages == null || messages.size() < 2) {
            return;
        }
        Collections.sort(messages, (m1, m2) -> {
            int c = Long.compare(orderTime(m1), orderTime(m2));
            // Example: two messages received at 100 and sent at 90 and 80 tie on order time, so
            // the one sent at 80 comes first; Collections.sort is stable, so full ties keep their
            // order.
            return c != 0 ? c : Long.compare(m1.clientSendTimestamp, m2.clientSendTimestamp);
        });
    }

    private static long orderTime(Message message) {
        // A message without a received time is ordered by its send time.
        return message.receivedTimestamp != 0 ? message.receivedTimestamp : message.clientSendTimestamp;
    }

    /**
     * Pinned sessions first (latest pinned first), then the others by their latest activity
     * (last message, draft), newest first.
     */
    public static void sortDescSessionList(List<SessionListResponse> sessions) {
        if (sessions == null || sessions.size() < 2) {
            return;
        }
        Collections.sort(sessions, (s1, s2) -> {
            if (s1.isTop != s2.isTop) {
                // Pinned sessions precede unpinned ones whatever their times; inside each group,
                // s2 before s1 puts the newest first.
                return s1.isTop ? -1 : 1;
            }
            return Long.compare(sessionTime(s2), sessionTime(s1));
        });
    }

    private static long sessionTime(SessionListResponse session) {
        // topTimestamp counts here for pinned sessions only, apart from the final fallback.
        long time = session.isTop ? session.topTimestamp : 0;
        List<MessageResponse> list = session.sessionType == 3 ? session.groupMessageList : session.userMessageList;
        if (list == null) {
            // When the list for the session type is missing, whichever list exists is used.
            list = session.groupMessageList != null ? session.groupMessageList : session.userMessageList;
        }
        if (list != null) {
            for (MessageResponse response : list) {
                if (response != null) {
                    // Taking the maximum makes the result independent of the list's order.
                    time = Math.max(time, response.createTime);
                }
            }
        }
        if (session.isDraft) {
            time = Math.max(time, session.draftCreateTime);
        }
        // Example: a session pinned at 100 whose last message is at 300 sorts by 300; a session
        // with no messages, draft or pin falls back to its topTimestamp.
        return time != 0 ? time : session.topTimestamp;
    }

    /**
     * Index in the list of the message the session's history starts after, -1 when absent.
     */
    public static int BeginMsgIdIndex(List<Message> messages, UserInfoResponse userInfo) {
        // Null user info or an empty beginMsgId also gives -1.
        return indexOfMsgId(messages, userInfo == null ? null : userInfo.beginMsgId);
    }

    public static int BeginMsgIdIndexByGroup(List<Message> messages, GroupInfoResponse groupInfo) {
        return indexOfMsgId(messages, groupInfo == null ? null : groupInfo.beginMsgId);
    }

    private static int indexOfMsgId(List<Message> messages, String msgId) {
        if (messages == null || TextUtils.isEmpty(msgId)) {
            return -1;
        }
        for (int i = 0; i < messages.size(); i++) {
            // The first match wins, and null entries are skipped.
            if (messages.get(i) != null && msgId.equals(messages.get(i).msgId)) {
                return i;
            }
        }
        return -1;
    }

    // ============ security code ============

    /**
     * The code two users compare: 60 digits from SHA-256 over both users' security values
     * (ordered by user id, so both sides see the same code), in 12 groups of 5, four groups per
     * line, groups separated by four spaces. "" when a value is missing.
     */
    public static String getSecurityCode(String userId, IdentityCheck identityCheck) {
        if (identityCheck == null || TextUtils.isEmpty(identityCheck.queryUserSecurity)
                || TextUtils.isEmpty(identityCheck.queriedUserSecurity)) {
            return "";
        }
        String me = UserInfoUtil.getUserId();
        String mine = me + ":" + identityCheck.queryUserSecurity;
        String theirs = userId + ":" + identityCheck.queriedUserSecurity;
        // Ordering by compareIds puts the lower id's part first on both devices, so both hash the
        // same text.
        String source = compareIds(me, userId) <= 0 ? mine + "|" + theirs : theirs + "|" + mine;
        byte[] digest;
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            digest = sha.digest(source.getBytes(StandardCharsets.UTF_8));
            digest = Arrays.copyOf(digest, 64);
            // The first hash fills bytes 0-31; the array is padded to 64 and the hash of those 64
            // bytes, upper half still zero at that moment, fills bytes 32-63, enough for 12 groups
            // of 5.
            System.arraycopy(sha.digest(digest), 0, digest, 32, 32);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
        StringBuilder code = new StringBuilder();
        for (int group = 0; group < 12; group++) {
            long value = 0;
            for (int i = 0; i < 5; i++) {
                // Each group reads 5 bytes big-endian into a 40-bit value (group 0 bytes 0-4,
                // group 11 bytes 55-59, so bytes 60-63 go unused); & 0xff keeps negative bytes
                // from sign-extending.
                value = (value << 8) | (digest[group * 5 + i] & 0xff);
            }
            if (group > 0) {
                // Groups 4 and 8 start a new line, giving three lines of four groups.
                code.append(group % 4 == 0 ? "\n" : "    ");
            }
            // Reducing mod 100000 and zero-padding gives exactly five digits, so 42 is written
            // "00042".
            code.append(String.format("%05d", value % 100000));
        }
        return code.toString();
    }

    /**
     * What the security-code QR holds: the showing user's id and the peer's.
     */
    public static String getSafeCodeQrCodeContent(String userId) {
        // The showing user's id comes first, the peer's second.
        return SAFE_CODE_QR_PREFIX + UserInfoUtil.getUserId() + "/" + userId;
    }

    /**
     * From a scanned security-code QR: the id in it that is not the scanning user's.
     */
    public static String getUserIdFromQrCode(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // Text without the prefix is still split on "/", so a bare id list is accepted.
        String body = content.startsWith(SAFE_CODE_QR_PREFIX) ? content.substring(SAFE_CODE_QR_PREFIX.length()) : content;
        String[] ids = body.split("/");
        String me = UserInfoUtil.getUserId();
        for (String id : ids) {
            if (!TextUtils.isEmpty(id) && !id.equals(me)) {
                return id;
            }
        }
        // The first non-empty id other than the scanner's wins, so "ht/sc/10/9" scanned by user 9
        // gives "10"; when every id is the scanner's own, the first is returned.
        return ids.length > 0 ? ids[0] : "";
    }

    /**
     * The text of a manager set/unset tip, with the user's own name shown as "you".
     */
    public static String getGroupManagerContent(String tipText) {
        if (TextUtils.isEmpty(tipText)) {
            return "";
        }
        String nickName = UserInfoUtil.getNickName();
        if (!TextUtils.isEmpty(nickName) && tipText.contains(nickName)) {
            // String.replace changes every occurrence of the nickname in the tip.
            return tipText.replace(nickName, Utils.getApp().getString(R.string.you));
        }
        return tipText;
    }

    // ============ share, cloud ============

    /**
     * A copy of a message ready to forward: a file keeps its uploaded object and carries the key
     * to read it; a quote goes as its plain text.
     */
    public static Message convertToShareMessage(Message message) {
        if (message == null || message.content == null) {
            return message;
        }
        Message copy;
        try {
            copy = message.clone();
        } catch (CloneNotSupportedException e) {
            // When clone fails, the original message object is returned as it is.
            return message;
        }
        if (copy.content instanceof AbsFileMessageContent) {
            AbsFileMessageContent content = (AbsFileMessageContent) copy.content;
            // An existing decryptionKey is kept; only an empty one is derived.
            if (TextUtils.isEmpty(content.decryptionKey)) {
                content.decryptionKey = fileDecryptionKey(copy);
            }
            // extraContent carries the file's objectKey so the forwarded message points at the
            // object already uploaded.
            copy.extraContent = new ObjectKeyExtraContent(content.objectKey);
        } else if (copy.content instanceof QuoteMessageContent) {
            TextMessageContent content = new TextMessageContent();
            content.text = ((QuoteMessageContent) copy.content).text;
            copy.content = content;
            // Type 1001 matches the TextMessageContent now carried; the quoted snapshot is
            // dropped.
            copy.msgType = 1001;
        }
        return copy;
    }

    /**
     * The key a file message's file was encrypted with, as the reader of that message derives it.
     */
    private static String fileDecryptionKey(Message message) {
        String[] keys = null;
        if (message.sessionType == 5) {
            // Cloud messages (type 5) derive their key from CLOUD_ID and the msgId.
            keys = HTCryptoUtil.generateCloudEncryptKey(CLOUD_ID, message.msgId);
        } else if (message.sessionType == 2 && UserInfoUtil.getUserId().equals(message.senderId)) {
            // A one-to-one file the user sent derives its key from the receiver and the msgId.
            keys = HTCryptoUtil.generateEncryptKey(message.receiverId, message.msgId);
        } else if (message.sessionType == 2 || message.sessionType == 3) {
            String targetId = getIdFromTopic(message.sessionId);
            // Received one-to-one files and group files unwrap both keys with the target id taken
            // from the session id; a group then derives from the receiverId.
            String ephemeral = SignalProtocol.getInstance().decryptKey(message.msgEphemeralKey, message.msgId, targetId, 1);
            String identity = SignalProtocol.getInstance().decryptKey(message.msgIdentityKey, message.msgId, targetId, 1);
            return message.sessionType == 2
                    ? SignalProtocol.getInstance().getDecryptKey(ephemeral, identity, message.senderId)
                    : SignalProtocol.getInstance().getGroupDecryptKey(ephemeral, identity, message.receiverId);
        }
        // Other session types, or a key array with fewer than two entries, give null and leave
        // decryptionKey empty.
        return keys != null && keys.length > 1 ? keys[0] : null;
    }

    /**
     * Sends a copy of shareMessage (see convertToShareMessage) as a new message of the current
     * user into session, and returns it; its msgId is what the send callbacks report.
     */
    public static Message sendShareMessage(Context context, Message shareMessage, SessionListResponse session) {
        if (shareMessage == null || shareMessage.content == null || session == null) {
            return null;
        }
        MessageContent content;
        try {
            // Sender details and burn settings below are set on the clone returned here.
            content = shareMessage.content.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
        content.fromNickName = UserInfoUtil.getNickName();
        content.fromPortrait = UserInfoUtil.getPortrait();
        content.fromSex = UserInfoUtil.getSex();
        // Forwarded messages are never burn-after-reading, whatever the original was.
        content.snapChat = 0;
        content.snapChatTime = 0;
        String topic = !TextUtils.isEmpty(session.topic) ? session.topic : session.sessionKey;
        // The topic falls back to the session key; cloud sessions always send to CLOUD_ID, others
        // to receiveId or the id parsed from the topic.
        String receiverId = session.sessionType == 5 ? CLOUD_ID
                : !TextUtils.isEmpty(session.receiveId) ? session.receiveId : getIdFromTopic(topic);

        CommonMessage commonMessage = new CommonMessage();
        commonMessage.setMsgId(MessageIdUtils.getMsgId());
        commonMessage.setDeviceId(AndroidUtils.getDeviceId(context));
        commonMessage.setSenderId(UserInfoUtil.getUserId());
        commonMessage.setReceiverId(receiverId);
        commonMessage.setSessionId(!TextUtils.isEmpty(session.sessionKey) ? session.sessionKey : topic);
        commonMessage.setSessionType(session.sessionType);
        commonMessage.setTopic(topic);
        commonMessage.setRoleType(2);
        commonMessage.setMsgStatus(MessageStatus.NORMAL);
        commonMessage.setSnapChatStatus(SnapChatStatus.Normal);
        // Extras from convertToShareMessage, such as the object key, go along with the copy.
        commonMessage.setExtraContent(shareMessage.extraContent);
        // The type is kept from shareMessage, so a quote converted earlier goes out as type 1001.
        commonMessage.message.msgType = shareMessage.msgType;
        commonMessage.message.content = content;
        Message message = commonMessage.getMessage();
        // The message goes out on the same topic it records.
        IMManager.getInstance().sendMessage(topic, message);
        return message;
    }

    /**
     * Tells the user's devices (and the server) to empty the cloud session.
     */
    public static void sendClearCloudMessage(Context context) {
        String me = UserInfoUtil.getUserId();
        // The cloud session uses the sorted-pair topic of the user and CLOUD_ID, which equals
        // getSessionId(CLOUD_ID).
        String topic = getSingleMsgTopic(CLOUD_ID);
        Message message = new MessageBuilder.Builder()
                .setDeviceId(AndroidUtils.getDeviceId(context))
                .setMsgId(MessageIdUtils.getMsgId())
                .setSenderId(me)
                .setReceiverId(CLOUD_ID)
                .setSessionId(getSessionId(CLOUD_ID))
                .setSessionType(5)
                .setTopic(topic)
                .setMsgStatus(MessageStatus.NORMAL)
                .setExtraContent(new ClearCloudExtraContent(me))
                .build()
                .createClearCloudMessage(me);
        // The ClearCloudExtraContent set above carries the user's id along with the message.
        IMManager.getInstance().sendMessage(topic, message);
    }
}
