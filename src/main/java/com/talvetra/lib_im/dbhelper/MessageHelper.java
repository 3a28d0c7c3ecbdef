/*
 * Stores, updates and reads chat messages through a content provider, and addresses each
 * conversation's rows with a URI made by appending a user or group id to
 * MessageProvider.MESSAGE_URI. Incoming messages go addMessageList → addOneMessage → saveMessage →
 * replaceMessage → fillContentValues, which turns a Message, or a raw MessageResponse, into
 * ContentValues. Reads come back through readMessageFromCursor, which decodes the stored content
 * with ProtoConvertUtil. Recall (1011) and read-receipt (1014) messages also rewrite earlier rows
 * through updateMessageByMsgId. A recall whose target is not stored yet is kept in
 * pendingRecallMsgIds and RecallCmdHelper, so the target is marked recalled when it is saved
 * later.
 */
package com.talvetra.lib_im.dbhelper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.talvetra.lib_im.model.CardMessageContent;
import com.talvetra.lib_im.model.ClearCloudMessageContent;
import com.talvetra.lib_im.model.ImageMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageDirection;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.QuoteMessageContent;
import com.talvetra.lib_im.model.ReadMessageContent;
import com.talvetra.lib_im.model.RecallMessageContent;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.lib_im.model.TipMessageContent;
import com.talvetra.lib_im.model.VideoMessageContent;
import com.talvetra.lib_im.model.VoiceMessageContent;
import com.talvetra.lib_im.provider.MessageProvider;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.ProtoConvertUtil;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.MessageResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lqr.emoji.MoonUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.json.JSONException;
import org.json.JSONObject;

import protobuf.IMMessage;

/**
 * Process-wide singleton. Its only mutable state is pendingRecallMsgIds, a concurrent set, so
 * recall bookkeeping can be shared across threads.
 */
public class MessageHelper {

    // 撤回指令到达时本地尚无原消息，先记下被撤回的消息 id
    private Set<String> pendingRecallMsgIds = new ConcurrentSkipListSet<>();

    /**
     * Direction values for getObservableMessageListByUserId. "ahead" selects rows received
     * strictly before the given timestamp and "behind" selects rows at or after it. Any other
     * string is treated like "ahead".
     */
    public static final String MESSAGE_AHEAD = "ahead";
    public static final String MESSAGE_BEHIND = "behind";

    /**
     * Volatile so that a thread taking the unlocked fast path in getInstance sees a fully
     * constructed instance.
     */
    private static volatile MessageHelper instance;

    /**
     * Private so that getInstance is the only way to obtain the shared instance and its
     * pending-recall set.
     */
    private MessageHelper() {

    }

    /**
     * Double-checked locking. The second null check inside the lock stops two threads that both
     * passed the first check from each creating an instance and splitting pendingRecallMsgIds
     * between them.
     */
    public static MessageHelper getInstance() {
        if (instance == null) {
            synchronized (MessageHelper.class) {
                if (instance == null) {
                    instance = new MessageHelper();
                }
            }
        }
        return instance;
    }

    /**
     * A null projection asks the provider for every column, so every field readMessageFromCursor
     * knows about is filled.
     */
    public Message getMessageByMsgId(Context context, String userId, String msgId) {
        return getMessageAssignColumnByMsgId(context, userId, msgId, null);
    }

    /**
     * Returns the first row whose msgId matches, or null. An empty msgId returns null without
     * querying, and a null cursor also gives null. Only fields whose columns the cursor carries
     * are copied, so a narrow projection leaves the other fields at their Message defaults.
     */
    public Message getMessageAssignColumnByMsgId(Context context, String userId, String msgId, String[] projection) {
        if (TextUtils.isEmpty(msgId)) return null;
        Uri messageUri = Uri.parse(MessageProvider.MESSAGE_URI + "/" + userId);
        String selection = "msgId=?";
        String[] selectionArgs = {msgId};
        // try-with-resources closes the cursor even when decoding the row throws.
        try (Cursor cursor = context.getContentResolver().query(messageUri, projection, selection, selectionArgs, null)) {
            if (cursor == null) return null;
            // The body returns on its first pass, so only the first matching row is read. With no
            // rows, moveToFirst is false and control falls through to return null.
            while (cursor.moveToFirst()) {
                Message message = new Message();
                readMessageFromCursor(message, cursor);
                return message;
            }
        }
        return null;
    }


    /**
     * Returns true only when the provider reports exactly one updated row. An empty userId, or an
     * existing row whose status is DELETE or BURN, gives false without writing. The passed
     * ContentValues is changed here (readTimestamp and possibly content are added), which is why
     * callers that update several ids give each call its own copy.
     */
    public boolean updateMessageByMsgId(Context context, String userId, String msgId, ContentValues contentValues) {
        if (TextUtils.isEmpty(userId)) return false;
        Message oldMessage = getMessageByMsgId(context, userId, msgId);
        if (oldMessage != null && (oldMessage.msgStatus == (MessageStatus.DELETE) || oldMessage.msgStatus == (MessageStatus.BURN))) {
            LogUtils.i("zjz", "需要修改的消息的状态已经是删除/焚烧状态,无法再进行修改");
            return false;
        }
        // Stamps readTimestamp with the current time when no row was found, or when the row is
        // still unread and not UPLOADING. A row that already has a nonzero readTimestamp keeps it,
        // because the key is not added. When no row was found, the update below matches nothing
        // and the method returns false.
        if (oldMessage == null || (oldMessage.readTimestamp == 0 && oldMessage.msgStatus != MessageStatus.UPLOADING))
            contentValues.put("readTimestamp", System.currentTimeMillis());
        // Turning a row into a recall (1011) replaces its content with a RecallMessageContent that
        // records the original sender id and nickname. This happens only when the stored row is
        // not already 1011; otherwise its content is left as it is. The int cast expects msgType
        // to have been put as an Integer, as updateRecallMsgType does.
        if (contentValues.get("msgType") != null && (int) contentValues.get("msgType") == 1011) {
            RecallMessageContent recallMessageContent = new RecallMessageContent();
            if (oldMessage != null) {
                if (oldMessage.msgType != 1011) {
                    LogUtils.i("zjz", "修改本地的消息为撤回消息=" + GsonUtils.toJson(oldMessage));
                    recallMessageContent.recallMsgSenderId = oldMessage.senderId;
                    recallMessageContent.recallMsgSenderName = oldMessage.content.fromNickName;
                    recallMessageContent.fromNickName = oldMessage.content.fromNickName;
                    contentValues.put("content", GsonUtils.toJson(recallMessageContent));
                }
            }
        }
        Uri messageUri = Uri.parse(MessageProvider.MESSAGE_URI + "/" + userId);
        String where = "msgId=?";
        String[] whereArgs = {String.valueOf(msgId)};
        // The same msgId-bound where clause targets only the row read above. Other columns in
        // contentValues are written as given.
        int resultNum = context.getContentResolver().update(messageUri, contentValues, where, whereArgs);
        return resultNum == 1;
    }

    /**
     * Cold Observable. All work happens in subscribeActual, on the subscribing thread, which emits
     * one newest-first list and then completes. An empty receivedTimestamp means no time bound,
     * and a size of "0" means no row limit.
     */
    public Observable<List<Message>> getObservableMessageListByUserId(Activity context, String userId, String receivedTimestamp, String direction, String size) {
        return new Observable<List<Message>>() {
            @Override
            public void subscribeActual(Observer<? super List<Message>> observer) {
                // An empty Disposable is handed out, so disposing the subscription does not
                // interrupt the query that follows.
                observer.onSubscribe(Disposables.empty());
                List<Message> messageList;
                Uri messageUri = Uri.parse(MessageProvider.MESSAGE_URI + "/" + userId);
                // SQL AND binds tighter than OR, so this reads as (not BURN and not DELETE and
                // displayType != 2) OR msgTags == 1. A row with msgTags 1 is returned even when
                // its status is DELETE.
                String selection = "(msgStatus!=" + MessageStatus.BURN.getValue() + " AND msgStatus!=" + MessageStatus.DELETE.getValue() + " AND displayType!=2 OR msgTags == 1)";
                if (!TextUtils.isEmpty(receivedTimestamp)) {
                    if (direction.equals(MESSAGE_AHEAD)) {
                        selection = selection + " AND receivedTimestamp < " + receivedTimestamp;
                    } else if (direction.equals(MESSAGE_BEHIND)) {
                        selection = selection + " AND receivedTimestamp >= " + receivedTimestamp;
                    } else {
                        selection = selection + " AND receivedTimestamp < " + receivedTimestamp;
                    }
                }
                // A size of "0" drops the limit entirely. For example, size "20" gives
                // "receivedTimestamp DESC limit 20", which is the 20 newest matching rows.
                boolean flag = size.equals("0");

                // The LIMIT clause is carried inside the sort-order argument rather than as a
                // separate parameter.
                String orderBy = flag ? "receivedTimestamp DESC" : "receivedTimestamp DESC limit " + size;
                try (Cursor cursor = context.getContentResolver().query(messageUri, null, selection, null, orderBy)) {
                    // A null cursor still yields an empty list followed by onComplete, so
                    // subscribers always get exactly one emission.
                    if (cursor == null) {
                        observer.onNext(new ArrayList<>(0));
                        observer.onComplete();
                        return;
                    }
                    messageList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Message message = new Message();
                        readMessageFromCursor(message, cursor);
                        messageList.add(message);
                    }
                }
                observer.onNext(messageList);
                observer.onComplete();
            }
        };
    }

    /**
     * Same filter as getObservableMessageListByUserId, but it returns every matching row received
     * strictly before timestamp, newest first, with no row limit. An empty timestamp returns the
     * whole visible history.
     */
    public Observable<List<Message>> getObservableAllMessageListByUserIdAndTimestamp(Activity context, String userId, String timestamp) {
        return new Observable<List<Message>>() {
            @Override
            public void subscribeActual(Observer<? super List<Message>> observer) {
                observer.onSubscribe(Disposables.empty());
                List<Message> messageList;
                Uri messageUri = Uri.parse(MessageProvider.MESSAGE_URI + "/" + userId);
                String selection = "(msgStatus!=" + MessageStatus.BURN.getValue() + " AND msgStatus!=" + MessageStatus.DELETE.getValue() + " AND displayType!=2 OR msgTags == 1)";
                if (!TextUtils.isEmpty(timestamp)) {
                    selection = selection + " AND receivedTimestamp < " + timestamp;
                }
                try (Cursor cursor = context.getContentResolver().query(messageUri, null, selection, null, "receivedTimestamp DESC")) {
                    if (cursor == null) {
                        observer.onNext(new ArrayList<>(0));
                        observer.onComplete();
                        return;
                    }
                    messageList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Message message = new Message();
                        readMessageFromCursor(message, cursor);
                        messageList.add(message);
                    }
                }
                observer.onNext(messageList);
                observer.onComplete();
            }
        };
    }


    /**
     * Reads the conversation stored under the fixed id "999999", the same id whose rows
     * addOneMessage drops for a clear message (3008). Here messageId is used as the row offset of
     * "limit offset,size". For example, "40" and "20" skip the 40 newest rows and return the next
     * 20. Only NORMAL rows that are not recalls (1011) and not displayType 2 are read, and
     * IMUtils.isBurnMessageAndShow can drop more, so the list may be shorter than size.
     */
    public List<Message> getCloudMessageListByUserId(Context context, String messageId, String size) {
        Uri messageUri = Uri.parse(MessageProvider.MESSAGE_URI + "/999999");
        String orderBy = "receivedTimestamp DESC limit " + messageId + "," + size;
        String selection = "msgStatus==" + MessageStatus.NORMAL.getValue() + " AND msgStatus!=" + MessageStatus.BURN.getValue() + " AND msgType!=1011 AND displayType!=2";
        try (Cursor cursor = context.getContentResolver().query(messageUri, null, selection, null, orderBy)) {
            if (cursor == null) return Collections.emptyList();
            List<Message> messageList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Message message = new Message();
                readMessageFromCursor(message, cursor);
                if (IMUtils.isBurnMessageAndShow(message)) messageList.add(message);
            }
            return messageList;
        }
    }

    /**
     * Offset paging over one conversation, newest first. For example, messageId "0" and size "30"
     * read the first page. Rows with status DELETE or BURN, or with displayType 2, are skipped.
     * The isBurnMessageAndShow filter can return fewer rows than size, and an empty userId returns
     * an empty list without querying.
     */
    public List<Message> getMessageListByUserId(Context context, String userId, String messageId, String size) {
        if (TextUtils.isEmpty(userId)) return Collections.emptyList();
        Uri messageUri = Uri.parse(MessageProvider.MESSAGE_URI + "/" + userId);
        String orderBy = "receivedTimestamp DESC limit " + messageId + "," + size;
        String selection = "msgStatus!=" + MessageStatus.DELETE.getValue() + " AND msgStatus!=" + MessageStatus.BURN.getValue() + " AND displayType!=2";
        try (Cursor cursor = context.getContentResolver().query(messageUri, null, selection, null, orderBy)) {
            if (cursor == null) return Collections.emptyList();
            List<Message> messageList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Message message = new Message();
                readMessageFromCursor(message, cursor);
                if (IMUtils.isBurnMessageAndShow(message)) messageList.add(message);
            }
            return messageList;
        }
    }

    /**
     * Loads up to limit rows received at or before currentMessage, excluding currentMessage
     * itself, newest first. With a null currentMessage it loads the newest limit rows. Afterwards
     * isBurnMessageAndShow may drop rows, so fewer than limit can come back.
     */
    public List<Message> getMessageListByUserIdBeforeMsgId(Context context, String userIdWithDomain, Message currentMessage, int limit) {
        Uri messageUri = Uri.parse(MessageProvider.MESSAGE_URI + "/" + userIdWithDomain);
        StringBuilder selection = new StringBuilder();
        selection.append("msgStatus!=" + MessageStatus.DELETE.getValue() + " AND msgStatus!=" + MessageStatus.BURN.getValue());
        String[] selectionArgs = null;
        if (currentMessage != null) {
            // Uses <= together with the msgId exclusion, so another message sharing the same
            // timestamp is still returned. For example, if the current message and another both
            // have timestamp 1000, the other is included and the current one is not.
            selection.append(" AND receivedTimestamp<='" + currentMessage.receivedTimestamp + "'");
            selection.append(" AND msgId!=?");
            selectionArgs = new String[]{String.valueOf(currentMessage.msgId)};
        }
        // ORDER BY and LIMIT are appended to the where clause itself, which is why the sort-order
        // argument of the query is null.
        selection.append(" ORDER BY receivedTimestamp DESC LIMIT " + limit);
        try (Cursor cursor = context.getContentResolver().query(messageUri, null, selection.toString(), selectionArgs, null)) {
            if (cursor == null) return Collections.emptyList();
            List<Message> messageList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Message message = new Message();
                readMessageFromCursor(message, cursor);
                if (IMUtils.isBurnMessageAndShow(message)) messageList.add(message);
            }
            return messageList;
        }
    }

    /**
     * No session response and chat type 0, so no begin index is looked up and every message in the
     * list is saved.
     */
    public void addMessageList(Context context, List<Message> messageList, String userId, boolean isProto) {
        addMessageList(context, messageList, userId, isProto, null, 0);
    }

    /**
     * chatType 1 looks up the begin index against the user's info and 2 against the group's info,
     * both through IMUtils. -1 means no begin index. Saving always goes through addOneMessage, so
     * duplicate, recall and read-receipt handling applies to every message.
     */
    public void addMessageList(Context context, List<Message> messageList, String userId, boolean isProto, SessionListResponse sessionInfoRsp, int chatType) {

        // A null list is ignored. An empty list saves nothing, and with a session response it can
        // still clear the conversation if a begin index is found.
        if (messageList == null) return;

        int beginIndex = -1;
        if (chatType == 1) {
            beginIndex = IMUtils.BeginMsgIdIndex(messageList, UserInfoHelper.getInstance().getUserInfoByUserId(context, userId));

        } else if (chatType == 2) {
            beginIndex = IMUtils.BeginMsgIdIndexByGroup(messageList, GroupHelper.getInstance().getGroupInfoByGid(context, userId));
        }

        // Without a session response, or without a begin index, every message is saved and nothing
        // is deleted.
        if (sessionInfoRsp == null || beginIndex == -1) {
            for (int j = 0; j < messageList.size(); j++) {
                addOneMessage(context, messageList.get(j), userId, isProto, false);
            }
        } else {
            // Clears all rows of this conversation first, then saves only the messages after
            // beginIndex. For example, with 10 messages and beginIndex 3, indices 4 to 9 are
            // stored (six messages) and 3 is written back into sessionInfoRsp.beginMsgIdIndex.
            dropMessageTable(context, userId);
            for (int j = beginIndex + 1; j < messageList.size(); j++) {
                addOneMessage(context, messageList.get(j), userId, isProto, false);
            }
            sessionInfoRsp.beginMsgIdIndex = beginIndex;
        }
    }


    /**
     * The order of steps matters: a clear message returns early, then recalls and read receipts
     * rewrite earlier rows, then recall records decide whether this message is stored as a recall,
     * and only then is it saved. Null messages and empty userIds are ignored.
     */
    public void addOneMessage(Context context, Message message, String userId, boolean isProto, boolean isNoCmd) {
        if (message == null) return;
        if (TextUtils.isEmpty(userId)) return;
        // A clear message (3008) is never stored. It drops the "999999" rows only when its userId
        // equals the current user's id.
        if (message.msgType == 3008) {
            ClearCloudMessageContent clearCloudMessageContent = (ClearCloudMessageContent) message.content;
            if (clearCloudMessageContent != null && clearCloudMessageContent.userId.equals(UserInfoUtil.getUserId())) {
                MessageHelper.getInstance().dropMessageTable(context, "999999");
            }
            return;
        }
        // A recall updates its target before the recall itself is saved. If the target is not
        // stored yet, the target id is remembered for later.
        if (message.msgType == 1011) updateRecallMsgType(context, message, userId);

        // A read receipt marks every id it lists as READED in this conversation. The receipt
        // message is then saved like any other.
        if (message.msgType == 1014)
            updateReadMsgType(message, userId, MessageStatus.READED.getValue());
        // Checks the in-memory pending set first. A match turns this message into a recall,
        // removes the id from the set and deletes the RecallCmdHelper record, so the recall is
        // applied only once.
        if (pendingRecallMsgIds.size() != 0 && pendingRecallMsgIds.contains(message.msgId)) {
            message.msgType = 1011;
            pendingRecallMsgIds.remove(message.msgId);
            RecallCmdHelper.getInstance().deleteRecallCmdByRecallMsgid(context, message.msgId);
        } else if (!isNoCmd && RecallCmdHelper.getInstance().checkRecallCmd(context, message.msgId)) {
            message.msgType = 1011;
        }
        saveMessage(context, message, userId, isProto);
    }

    /**
     * Builds values from message alone (no response) and inserts them into the conversation's URI.
     * An empty msgId returns without writing, so rows without an id are never inserted here.
     */
    public void replaceMessage(Context context, Message message, String userId, boolean isProto) {
        if (TextUtils.isEmpty(message.msgId)) return;
        ContentValues values = new ContentValues();
        fillContentValues(context, values, null, message, isProto);
        Uri messageUri = Uri.parse(MessageProvider.MESSAGE_URI + "/" + userId);
        context.getContentResolver().insert(messageUri, values);
    }

    /**
     * Writes only when no row with this msgId exists yet, or when IMUtils.isCallMessage is true,
     * in which case an existing row is written again. For example, an ordinary message delivered
     * twice is stored once and the second copy is ignored.
     */
    private void saveMessage(Context context, Message message, String userId, boolean isProto) {
        Message oldMessage = getMessageByMsgId(context, userId, message.msgId);
        if (!(IMUtils.isCallMessage(message) || oldMessage == null))
            return;
        replaceMessage(context, message, userId, isProto);
    }


    /**
     * msgids is a comma-separated list, for example "a,b,c", which gives three updates setting
     * msgStatus to status. Ids are not trimmed. Each update gets its own copy of values because
     * updateMessageByMsgId adds keys to what it is given. Content that is not a
     * ReadMessageContent, or an empty senderId, does nothing.
     */
    public void updateReadMsgType(Message message, String senderId, int status) {
        Context context = Utils.getApp();
        if ((message.content instanceof ReadMessageContent) && !TextUtils.isEmpty(senderId)) {
            ReadMessageContent readMessageContent = (ReadMessageContent) message.content;
            ContentValues values = new ContentValues();
            values.put("msgStatus", status);
            if (readMessageContent != null && !TextUtils.isEmpty(readMessageContent.msgids)) {
                String msgids_str = readMessageContent.msgids;
                String[] msgIds = msgids_str.split(",");
                for (int i = 0; i < msgIds.length; i++) {
                    updateMessageByMsgId(context, senderId, msgIds[i], new ContentValues(values));
                }
            }
        }
    }

    /**
     * Same per-id status update as updateReadMsgType, but taking the comma-separated ids directly.
     * An empty senderId or empty msgIds does nothing.
     */
    public void updateReadMsgTypeByMsgIds(String msgIds, String senderId, int status) {
        Context context = Utils.getApp();
        if (TextUtils.isEmpty(senderId)) return;
        ContentValues values = new ContentValues();
        values.put("msgStatus", status);
        if (!TextUtils.isEmpty(msgIds)) {
            String[] msgIdsArray = msgIds.split(",");
            for (int i = 0; i < msgIdsArray.length; i++) {
                updateMessageByMsgId(context, senderId, msgIdsArray[i], new ContentValues(values));
            }
        }
    }

    /**
     * Writes the server index pair into one message row. Because it goes through
     * updateMessageByMsgId, it is refused for DELETE or BURN rows and may also stamp
     * readTimestamp.
     */
    public void updateReportLastMsgByMsgIds(String msgId, String senderId, long serverIndex, long serverShowIndex) {
        Context context = Utils.getApp();
        if (!TextUtils.isEmpty(msgId) && !TextUtils.isEmpty(senderId)) {
            ContentValues values = new ContentValues();
            values.put("serverIndex", serverIndex);
            values.put("serverShowIndex", serverShowIndex);
            updateMessageByMsgId(context, senderId, msgId, values);
        }
    }

    /**
     * Marks the message named by the recall content as type 1011, and copies the recall's senderId
     * when that is non-empty. When the update does not change exactly one row (target absent,
     * DELETE or BURN, or empty senderId) and the target id is non-empty, the id is recorded in
     * both pendingRecallMsgIds and RecallCmdHelper so that addOneMessage can apply it later.
     */
    public void updateRecallMsgType(Context context, Message message, String senderId) {
        if (message == null) {
            return;
        }
        if (message.content instanceof RecallMessageContent) {
            RecallMessageContent recallMessageContent = (RecallMessageContent) message.content;
            ContentValues values = new ContentValues();
            values.put("msgType", 1011);
            if (!TextUtils.isEmpty(message.senderId)) {
                values.put("senderId", message.senderId);
            }
            // The update uses the application context. The context parameter is used only for the
            // RecallCmdHelper record.
            boolean isUpdate = updateMessageByMsgId(Utils.getApp(), senderId, recallMessageContent.msgid, values);
            if (!isUpdate && !TextUtils.isEmpty(recallMessageContent.msgid)) {
                pendingRecallMsgIds.add(recallMessageContent.msgid);
                RecallCmdHelper.getInstance().insertRecallCmd(context, message);
            }
        }
    }

    /**
     * Returns image (1002) and video (1010) rows, oldest first, with status DELETE or BURN
     * excluded. Only a reduced column set is read, and the row is decoded here instead of in
     * readMessageFromCursor. Rows that isBurnMessageAndShow rejects are dropped. A null or empty
     * cursor returns an empty list.
     */
    public List<Message> getVideoAndImageMessageByUserId(Context context, String userId) {
        List<Message> messageList;
        Uri messageUri = Uri.parse(MessageProvider.MESSAGE_URI + "/" + userId);
        String findRange = " and msgStatus != " + MessageStatus.DELETE.getValue();
        String findRange2 = " and msgStatus != " + MessageStatus.BURN.getValue();
        String[] columns = {"msgId", "msgType", "content", "msgIdentityKey", "msgEphemeralKey", "senderId", "sessionType", "sessionId"};
        Cursor cursor = context.getContentResolver().query(messageUri, columns, "(msgType=1002 or msgType=1010)" + findRange + findRange2, null, "receivedTimestamp");
        try {
            if (cursor == null || cursor.getCount() == 0) {
                List<Message> messageList2 = Collections.emptyList();
                if (cursor != null) {
                    cursor.close();
                }
                return messageList2;
            }
            messageList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Message message = new Message();
                message.msgId = cursor.getString(cursor.getColumnIndex("msgId"));
                message.msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
                message.msgIdentityKey = cursor.getString(cursor.getColumnIndex("msgIdentityKey"));
                message.msgEphemeralKey = cursor.getString(cursor.getColumnIndex("msgEphemeralKey"));
                message.senderId = cursor.getString(cursor.getColumnIndex("senderId"));
                message.sessionType = cursor.getInt(cursor.getColumnIndex("sessionType"));
                message.sessionId = cursor.getString(cursor.getColumnIndex("sessionId"));
                // forNumber returns null for a number the protobuf enum does not define, and
                // content is then left unset.
                IMMessage.MsgType type = IMMessage.MsgType.forNumber(message.msgType);
                String contentStr = cursor.getString(cursor.getColumnIndex("content"));
                if (!TextUtils.isEmpty(contentStr) && type != null) {
                    // userId is passed where readMessageFromCursor passes the row's receiverId,
                    // and the stored content string is handed over as bytes.
                    message.content = ProtoConvertUtil.contentOfType(type, contentStr.getBytes(), message.msgEphemeralKey, message.msgIdentityKey, message.sessionType, message.msgId, message.senderId, userId, 1);
                }
                if (IMUtils.isBurnMessageAndShow(message)) {
                    messageList.add(message);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageList;
    }


    /**
     * A null where clause deletes every row under this URI. addMessageList relies on this before
     * reloading, and addOneMessage relies on it for "999999".
     */
    public void dropMessageTable(Context context, String userIdWithDomain) {
        Uri messageUri = Uri.parse(MessageProvider.MESSAGE_URI + "/" + userIdWithDomain);
        context.getContentResolver().delete(messageUri, null, null);
    }


    /**
     * Marks a send as FAILED and resets clientSendTimestamp from IMUtils.correctMessageSendTime.
     * Whether the update succeeded is not reported.
     */
    public void updateMsgStatusFail(Context context, String userId, String msgId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("msgStatus", MessageStatus.FAILED.getValue());
        contentValues.put("clientSendTimestamp", IMUtils.correctMessageSendTime());
        updateMessageByMsgId(context, userId, msgId, contentValues);
    }

    /**
     * Sets status to NORMAL. Through updateMessageByMsgId this is refused for DELETE or BURN rows.
     */
    public void updateMsgStatusNormal(Context context, String userId, String msgId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("msgStatus", MessageStatus.NORMAL.getValue());
        updateMessageByMsgId(context, userId, msgId, contentValues);
    }

    /**
     * Walks tip messages (1103) newest first and stops at the first whose tipType is 3 or 4.
     * Returns true only when that newest such tip has the given msgId, for example tips of type 1
     * (x), 3 (y), 4 (z) with msgId "y" gives true and "z" gives false. No such tip gives false,
     * and a null cursor gives true.
     */
    public boolean groupDisableTalkButtonStatus(Context context, String userId, String msgId) {
        Uri messageUri = Uri.parse(MessageProvider.MESSAGE_URI + "/" + userId);
        String selection = "msgStatus != " + MessageStatus.DELETE.getValue() + " AND msgStatus != " + MessageStatus.BURN.getValue() + " AND msgType = 1103";
        Cursor cursor = context.getContentResolver().query(messageUri, null, selection, null, "receivedTimestamp DESC");
        if (cursor == null) {
            return true;
        }
        boolean isMute = false;
        try {
            while (true) {
                if (!cursor.moveToNext()) {
                    break;
                }
                Message message = new Message();
                readMessageFromCursor(message, cursor);
                if (message.msgType == 1103 && (message.content instanceof TipMessageContent) && (((TipMessageContent) message.content).tipType == 3 || ((TipMessageContent) message.content).tipType == 4)) {
                    isMute = message.msgId.equals(msgId);
                    break;
                }
            }
            return isMute;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes the row outright, unlike a status change to DELETE, which leaves a row behind that
     * fillContentValues keeps as DELETE.
     */
    public void deleteMessage(Context context, String userId, String msgId) {
        Uri messageUri = Uri.parse(MessageProvider.MESSAGE_URI + "/" + userId);
        String where = "msgId=?";
        String[] whereArgs = {String.valueOf(msgId)};
        context.getContentResolver().delete(messageUri, where, whereArgs);
    }

    /**
     * Fills values from a server response, from a Message, or from both. When both are given, the
     * message's fields are put later and override the same keys. With no message, one is decoded
     * from messageRsp.data, either Base64 protobuf or JSON. A parse failure is logged and leaves
     * message null, so only the response fields are written.
     */
    private void fillContentValues(Context context, ContentValues values, MessageResponse messageRsp, Message message, boolean isProto) {
        if (message == null) {
            if (isProto) {
                if (!TextUtils.isEmpty(messageRsp.data)) {
                    // The proto path takes its status from the response and its received time from
                    // the corrected client send time of the decoded protobuf.
                    byte[] dataBytes = Base64.decode(messageRsp.data, Base64.DEFAULT);
                    try {
                        IMMessage.Message encodeMessage = IMMessage.Message.parseFrom(dataBytes);
                        message = ProtoConvertUtil.convertProtoToMessage(encodeMessage);
                        message.msgStatus = MessageStatus.status(messageRsp.msgStatus);
                        message.receivedTimestamp = IMUtils.correctMessageReceiveTime(encodeMessage.getClientSendTimestamp());
                        LogUtils.i("zjz", "encoded message=" + GsonUtils.toJson(message));
                    } catch (InvalidProtocolBufferException e) {
                        LogUtils.i("zjz", "InvalidProtocolBufferException_e=" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            } else {
                if (!TextUtils.isEmpty(messageRsp.data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(messageRsp.data);
                        message = IMUtils.getMessageFromJSONObject(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Both clientSendTimestamp and receivedTimestamp come from createTime. counter and
        // msgCounter map to serverIndex and serverShowIndex, the same columns
        // readMessageFromCursor reads back.
        if (messageRsp != null) {
            values.put("version", messageRsp.version);
            values.put("minVersion", messageRsp.minVersion);
            values.put("receiverId", messageRsp.receiverId);
            values.put("sessionId", messageRsp.dbSessionId);
            values.put("sessionType", messageRsp.sessionType);
            values.put("msgId", messageRsp.msgId);
            values.put("msgType", messageRsp.msgType);
            values.put("role", messageRsp.role);
            values.put("senderId", messageRsp.senderId);
            values.put("version", messageRsp.version);
            values.put("minVersion", messageRsp.minVersion);
            values.put("clientSendTimestamp", messageRsp.createTime);
            values.put("receivedTimestamp", messageRsp.createTime);
            values.put("displayType", messageRsp.displayType);
            values.put("serverIndex", messageRsp.counter);
            values.put("serverShowIndex", messageRsp.msgCounter);
        }
        // isShowTime is always written as 1, whatever the source.
        values.put("isShowTime", 1);
        if (message != null) {
            // The existing row is looked up in the conversation derived from the message's own
            // sessionId through IMUtils.getIdFromTopic, which need not be the userId used for the
            // insert.
            Message oldMessage = getMessageByMsgId(context, IMUtils.getIdFromTopic(message.sessionId), message.msgId);
            // Deletion is kept: when the stored row is DELETE or BURN, or the incoming status is
            // null, the row is written as DELETE. For example, a burned message delivered again is
            // stored as DELETE rather than NORMAL.
            if ((oldMessage != null && (oldMessage.msgStatus == MessageStatus.DELETE || oldMessage.msgStatus == MessageStatus.BURN)) || message.msgStatus == null) {
                values.put("msgStatus", MessageStatus.DELETE.getValue());
            } else {
                values.put("msgStatus", message.msgStatus.getValue());
            }
            values.put("version", message.version);
            values.put("minVersion", message.minVersion);
            values.put("clientSendTimestamp", message.clientSendTimestamp);
            values.put("receivedTimestamp", message.receivedTimestamp);
            values.put("receiverId", message.receiverId);
            values.put("sessionId", message.sessionId);
            values.put("sessionType", message.sessionType);
            // msgId is put only when non-empty, so an id already taken from the response is not
            // replaced by an empty one.
            if (!TextUtils.isEmpty(message.msgId)) {
                values.put("msgId", message.msgId);
            }
            values.put("msgType", message.msgType);
            values.put("role", message.role);
            values.put("senderId", message.senderId);
            // Content is serialized to JSON only when its class fits the message type, as checked
            // by hasMatchingContent. Otherwise the content column is left out of values.
            if (message.content != null && hasMatchingContent(message)) {
                values.put("content", GsonUtils.toJson(message.content));
            }
            // 记录文本消息是否含链接及其正文，供链接与文本搜索查询使用
            if (message.msgType == 1001) {
                // The instanceof check keeps a 1001 row with some other content class from storing
                // text or containUrl.
                if (message.content instanceof TextMessageContent) {
                    TextMessageContent textMessageContent = (TextMessageContent) message.content;
                    if (textMessageContent != null) {
                        values.put("containUrl", MoonUtils.isContainsUrl(textMessageContent.text) ? 1 : 0);
                        values.put("text", textMessageContent.text);
                    }
                }
            } else if (message.msgType == 1015 && message.content instanceof QuoteMessageContent) {
                // Quote messages (1015) get the same text and containUrl columns, which lets the
                // text search match 1001 and 1015 rows and the link query find URLs in either.
                QuoteMessageContent textMessageContent = (QuoteMessageContent) message.content;
                if (textMessageContent != null) {
                    values.put("containUrl", MoonUtils.isContainsUrl(textMessageContent.text) ? 1 : 0);
                    values.put("text", textMessageContent.text);
                }
            }
            values.put("msgEphemeralKey", message.msgEphemeralKey);
            values.put("msgIdentityKey", message.msgIdentityKey);
            values.put("notifyType", message.notifyType);
            // Stored in Arrays.toString form, for example users u1 and u2 become "[u1, u2]".
            // readMessageFromCursor strips brackets and whitespace and splits on commas to get
            // back [u1, u2]. Whitespace inside an id is stripped as well. An empty or null list
            // leaves the column out.
            if (message.notifyUsers != null && message.notifyUsers.size() != 0) {
                String[] notifyUserArray = new String[message.notifyUsers.size()];
                message.notifyUsers.toArray(notifyUserArray);
                values.put("notifyUsers", Arrays.toString(message.notifyUsers.toArray(notifyUserArray)));
            }
            values.put("deviceId", message.deviceId);
            values.put("sessionId", message.sessionId);
            values.put("msgTags", message.msgTag);
            values.put("unReadNum", message.unReadNum);
            values.put("displayType", message.displayType);
            // Same index mapping as the response branch, so a message's values replace the
            // response's for these two columns.
            values.put("serverIndex", message.counter);
            values.put("serverShowIndex", message.msgCounter);
        }
    }

    /**
     * Only six types are checked against their content classes: 1001 text, 1005 card, 1002 image,
     * 1004 voice, 1010 video and 1015 quote. Every other type is accepted whatever its content.
     */
    private boolean hasMatchingContent(Message message) {
        switch (message.msgType) {
            case 1001:
                return message.content instanceof TextMessageContent;
            case 1005:
                return message.content instanceof CardMessageContent;
            case 1002:
                return message.content instanceof ImageMessageContent;
            case 1004:
                return message.content instanceof VoiceMessageContent;
            case 1010:
                return message.content instanceof VideoMessageContent;
            case 1015:
                return message.content instanceof QuoteMessageContent;
            default:
                return true;
        }
    }

    /**
     * Searches the text column written by fillContentValues for 1001 and 1015 rows, giving at most
     * the 50 newest matches strictly before timestamp. content is bound as "%content%", so a % or
     * _ inside it still acts as a LIKE wildcard. It runs on subscribe and uses the application
     * context.
     */
    public Observable<List<Message>> getObservableTextMessageListByUserId(String userId, String content, String timestamp) {
        return new Observable<List<Message>>() {
            @Override
            public void subscribeActual(Observer<? super List<Message>> observer) {
                observer.onSubscribe(Disposables.empty());
                List<Message> messageList;
                Uri messageUri = Uri.parse(MessageProvider.MESSAGE_URI + "/" + userId);
                String selection = "(msgStatus!=" + MessageStatus.BURN.getValue() + " AND msgStatus!=" + MessageStatus.DELETE.getValue() + " AND displayType!=2 AND (msgType = 1001 OR msgType = 1015) AND text LIKE ? )";
                String[] selectionArgs = {"%" + content + "%"};
                if (!TextUtils.isEmpty(timestamp)) {
                    selection = selection + " AND receivedTimestamp < " + timestamp;
                }
                try (Cursor cursor = Utils.getApp().getContentResolver().query(messageUri, null, selection, selectionArgs, "receivedTimestamp DESC limit 50")) {
                    if (cursor == null) {
                        observer.onNext(new ArrayList<>(0));
                        observer.onComplete();
                        return;
                    }
                    messageList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Message message = new Message();
                        readMessageFromCursor(message, cursor);
                        messageList.add(message);
                    }
                }
                observer.onNext(messageList);
                observer.onComplete();
            }
        };
    }

    /**
     * Returns every visible image (1002) and video (1010) row, newest first, fully decoded. Unlike
     * getVideoAndImageMessageByUserId, it does not apply isBurnMessageAndShow.
     */
    public Observable<List<Message>> getObservableMediaMessageListByUserId(String userId) {
        return new Observable<List<Message>>() {
            @Override
            public void subscribeActual(Observer<? super List<Message>> observer) {
                observer.onSubscribe(Disposables.empty());
                List<Message> messageList;
                Uri messageUri = Uri.parse(MessageProvider.MESSAGE_URI + "/" + userId);
                String selection = "(msgStatus!=" + MessageStatus.BURN.getValue() + " AND msgStatus!=" + MessageStatus.DELETE.getValue() + " AND displayType!=2 AND (msgType = 1002 OR msgType = 1010))";
                try (Cursor cursor = Utils.getApp().getContentResolver().query(messageUri, null, selection, null, "receivedTimestamp DESC")) {
                    if (cursor == null) {
                        observer.onNext(new ArrayList<>(0));
                        observer.onComplete();
                        return;
                    }
                    messageList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Message message = new Message();
                        readMessageFromCursor(message, cursor);
                        messageList.add(message);
                    }
                }
                observer.onNext(messageList);
                observer.onComplete();
            }
        };
    }

    /**
     * A row counts as a link when its type is 1009 or when fillContentValues set containUrl to 1,
     * which it does only for 1001 and 1015 text containing a URL.
     */
    public Observable<List<Message>> getObservableLinkMessageListByUserId(String userId) {
        return new Observable<List<Message>>() {
            @Override
            public void subscribeActual(Observer<? super List<Message>> observer) {
                observer.onSubscribe(Disposables.empty());
                List<Message> messageList;
                Uri messageUri = Uri.parse(MessageProvider.MESSAGE_URI + "/" + userId);
                String selection = "(msgStatus!=" + MessageStatus.BURN.getValue() + " AND msgStatus!=" + MessageStatus.DELETE.getValue() + " AND displayType!=2 AND (msgType = 1009 OR containUrl = 1))";
                try (Cursor cursor = Utils.getApp().getContentResolver().query(messageUri, null, selection, null, "receivedTimestamp DESC")) {
                    if (cursor == null) {
                        observer.onNext(new ArrayList<>(0));
                        observer.onComplete();
                        return;
                    }
                    messageList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Message message = new Message();
                        readMessageFromCursor(message, cursor);
                        messageList.add(message);
                    }
                }
                observer.onNext(messageList);
                observer.onComplete();
            }
        };
    }

    /**
     * Returns every visible type 1007 row, newest first, with no paging.
     */
    public Observable<List<Message>> getObservableFileMessageListByUserId(String userId) {
        return new Observable<List<Message>>() {
            @Override
            public void subscribeActual(Observer<? super List<Message>> observer) {
                observer.onSubscribe(Disposables.empty());
                List<Message> messageList;
                Uri messageUri = Uri.parse(MessageProvider.MESSAGE_URI + "/" + userId);
                String selection = "(msgStatus!=" + MessageStatus.BURN.getValue() + " AND msgStatus!=" + MessageStatus.DELETE.getValue() + " AND displayType!=2 AND msgType = 1007)";
                try (Cursor cursor = Utils.getApp().getContentResolver().query(messageUri, null, selection, null, "receivedTimestamp DESC")) {
                    if (cursor == null) {
                        observer.onNext(new ArrayList<>(0));
                        observer.onComplete();
                        return;
                    }
                    messageList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Message message = new Message();
                        readMessageFromCursor(message, cursor);
                        messageList.add(message);
                    }
                }
                observer.onNext(messageList);
                observer.onComplete();
            }
        };
    }

    /**
     * Deletes every row sent at or before the given message, the message itself included, and
     * returns the provider's deleted-row count. For example, a message at 5000 removes all rows
     * whose clientSendTimestamp is 5000 or less. A missing message or a zero send time returns -1
     * and deletes nothing.
     */
    public int deleteMessageListBySendTime(Context context, String userId, String msgId) {
        Uri messageUri = Uri.parse(MessageProvider.MESSAGE_URI + "/" + userId);
        Message message = getMessageByMsgId(context, userId, msgId);
        if (message == null || message.clientSendTimestamp == 0) return -1;
        String where = "clientSendTimestamp" + "<=" + " '" + message.clientSendTimestamp + "'";
        return context.getContentResolver().delete(messageUri, where, null);
    }

    /**
     * Returns a list with at most one row, the newest by receivedTimestamp. It applies no status
     * filter, so that row may be DELETE or BURN.
     */
    public List<Message> getLastMessageListByUserId(Context context, String userId) {
        if (TextUtils.isEmpty(userId)) return Collections.emptyList();
        Uri messageUri = Uri.parse(MessageProvider.MESSAGE_URI + "/" + userId);
        try (Cursor cursor = context.getContentResolver().query(messageUri, null, null, null, "receivedTimestamp DESC limit 0,1")) {
            if (cursor == null) return Collections.emptyList();
            List<Message> messageList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Message message = new Message();
                readMessageFromCursor(message, cursor);
                messageList.add(message);
            }
            return messageList;
        }
    }

    /**
     * Each field is copied only when its column is present, so the method works with any
     * projection. msgType, sessionType, msgId, senderId and receiverId are read before content
     * because the decoder needs them. Key columns missing from the cursor are passed as empty
     * strings.
     */
    private void readMessageFromCursor(Message message, Cursor cursor) {
        if (hasColumn(cursor, "version"))
            message.version = cursor.getString(cursor.getColumnIndex("version"));
        if (hasColumn(cursor, "minVersion"))
            message.minVersion = cursor.getString(cursor.getColumnIndex("minVersion"));
        if (hasColumn(cursor, "msgId"))
            message.msgId = cursor.getString(cursor.getColumnIndex("msgId"));
        if (hasColumn(cursor, "deviceId"))
            message.deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        if (hasColumn(cursor, "sessionId"))
            message.sessionId = cursor.getString(cursor.getColumnIndex("sessionId"));
        if (hasColumn(cursor, "sessionType"))
            message.sessionType = cursor.getInt(cursor.getColumnIndex("sessionType"));
        if (hasColumn(cursor, "sessionType"))
            message.sessionType = cursor.getInt(cursor.getColumnIndex("sessionType"));
        if (hasColumn(cursor, "senderId"))
            message.senderId = cursor.getString(cursor.getColumnIndex("senderId"));
        if (hasColumn(cursor, "receiverId"))
            message.receiverId = cursor.getString(cursor.getColumnIndex("receiverId"));
        if (hasColumn(cursor, "msgType"))
            message.msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
        // Computed after msgType is read. An undefined number gives null and leaves content unset.
        IMMessage.MsgType type = IMMessage.MsgType.forNumber(message.msgType);
        if (hasColumn(cursor, "content")) {
            String contentStr = cursor.getString(cursor.getColumnIndex("content"));
            String msgEphemeralKey = hasColumn(cursor, "msgEphemeralKey") ? cursor.getString(cursor.getColumnIndex("msgEphemeralKey")) : "";
            String msgIdentityKey = hasColumn(cursor, "msgIdentityKey") ? cursor.getString(cursor.getColumnIndex("msgIdentityKey")) : "";
            if (!TextUtils.isEmpty(contentStr) && type != null) {
                message.content = ProtoConvertUtil.contentOfType(type, contentStr.getBytes(), msgEphemeralKey, msgIdentityKey, message.sessionType, message.msgId, message.senderId, message.receiverId, 1);
            }
        }
        if (hasColumn(cursor, "notifyType"))
            message.notifyType = cursor.getInt(cursor.getColumnIndex("notifyType"));
        if (hasColumn(cursor, "notifyUsers")) {
            String notifyUserStr = cursor.getString(cursor.getColumnIndex("notifyUsers"));
            if (!TextUtils.isEmpty(notifyUserStr)) {
                // Reverses the Arrays.toString form written by fillContentValues. For example,
                // "[u1, u2]" becomes "u1,u2" and then the list [u1, u2].
                List<String> list = Arrays.asList((notifyUserStr.replaceAll("\\[|\\]|\\s+", "")).split(","));
                message.notifyUsers = list;
            }
        }
        if (hasColumn(cursor, "role")) message.role = cursor.getInt(cursor.getColumnIndex("role"));

        if (hasColumn(cursor, "clientSendTimestamp"))
            message.clientSendTimestamp = cursor.getLong(cursor.getColumnIndex("clientSendTimestamp"));
        if (hasColumn(cursor, "receivedTimestamp")) {
            message.receivedTimestamp = cursor.getLong(cursor.getColumnIndex("receivedTimestamp"));
            // A stored zero falls back to the corrected client send time. This depends on
            // clientSendTimestamp having been read just above.
            if (message.receivedTimestamp == 0)
                message.receivedTimestamp = IMUtils.correctMessageReceiveTime(message.clientSendTimestamp);
        }
        if (hasColumn(cursor, "readTimestamp")) message.readTimestamp = cursor.getLong(cursor.getColumnIndex("readTimestamp"));
        if (hasColumn(cursor, "msgTags"))
            message.msgTag = cursor.getInt(cursor.getColumnIndex("msgTags"));
        if (hasColumn(cursor, "unReadNum")) {
            message.unReadNum = cursor.getInt(cursor.getColumnIndex("unReadNum"));
        }
        if (hasColumn(cursor, "msgStatus"))
            message.msgStatus = MessageStatus.status(cursor.getInt(cursor.getColumnIndex("msgStatus")));
        if (hasColumn(cursor, "displayType"))
            message.displayType = cursor.getInt(cursor.getColumnIndex("displayType"));
        if (hasColumn(cursor, "msgEphemeralKey"))
            message.msgEphemeralKey = cursor.getString(cursor.getColumnIndex("msgEphemeralKey"));
        if (hasColumn(cursor, "msgIdentityKey"))
            message.msgIdentityKey = cursor.getString(cursor.getColumnIndex("msgIdentityKey"));
        // Direction is derived rather than stored: Send when the sender is the current user,
        // otherwise Receive.
        message.direction = message.senderId.equals(UserInfoUtil.getUserId()) ? MessageDirection.Send : MessageDirection.Receive;
        if (hasColumn(cursor, "containUrl"))
            message.containUrl = cursor.getInt(cursor.getColumnIndex("containUrl"));
        if (hasColumn(cursor, "serverIndex"))
            message.counter = cursor.getLong(cursor.getColumnIndex("serverIndex"));
        if (hasColumn(cursor, "serverShowIndex"))
            message.msgCounter = cursor.getLong(cursor.getColumnIndex("serverShowIndex"));
    }

    /**
     * getColumnIndex returns -1 for a column the cursor lacks. That is what lets every copy in
     * readMessageFromCursor be skipped safely for a projected cursor.
     */
    private boolean hasColumn(Cursor cursor, String column) {
        return cursor != null && !TextUtils.isEmpty(column) && (cursor.getColumnIndex(column) != -1);
    }

    /**
     * Type 1004 counts only in single chats, while 1101 and 1102 count in any chat.
     */
    public boolean hasVideoOrVoiceMessage(Message message, boolean isSingleChat) {
        return ((isSingleChat && message.msgType == 1004)
                || message.msgType == 1101
                || message.msgType == 1102);
    }
}
