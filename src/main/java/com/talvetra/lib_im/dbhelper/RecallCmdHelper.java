/*
 * Keeps pending recall commands in a content-provider table so a recall can be matched to the
 * message it targets. Each row holds the recall message's own id in msgId and the target's id in
 * recall_msg_id. checkRecallCmd looks up a row by target through queryRecallCmd and then deletes
 * it by its msgId, so each stored command is consumed once.
 */
package com.talvetra.lib_im.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.RecallMessageContent;
import com.talvetra.lib_im.provider.RecallCmdProvider;

public class RecallCmdHelper {
    private static volatile RecallCmdHelper instance;

    private RecallCmdHelper() {

    }

    public static RecallCmdHelper getInstance() {
        if (null == instance) {
            synchronized (RecallCmdHelper.class) {
                if (null == instance) {
                    instance = new RecallCmdHelper();
                }
            }
        }
        return instance;
    }

    public Uri insertRecallCmd(Context context, Message message) {
        ContentValues values = new ContentValues();

        values.put("version", message.version);
        values.put("minVersion", message.minVersion);
        values.put("clientSendTimestamp", message.clientSendTimestamp);
        values.put("receivedTimestamp", message.receivedTimestamp);

        // msgId is left out of the values when the message has none.
        if (!TextUtils.isEmpty(message.msgId)) {
            values.put("msgId", message.msgId);
        }
        // recall_msg_id is set only for a RecallMessageContent with a non-null target id; other
        // content types store no target.
        if (null != message.content && message.content instanceof RecallMessageContent) {
            RecallMessageContent content = (RecallMessageContent) message.content;
            if (null != content.msgid) {
                values.put("recall_msg_id", content.msgid);
            }
        }
        values.put("deviceId", message.deviceId);

        Uri uri = Uri.parse(RecallCmdProvider.RECALL_CMD_URI.toString());
        return context.getContentResolver().insert(uri, values);
    }

    public int deleteRecallCmdByMsgid(Context context, String msgid) {
        Uri uri = Uri.parse(RecallCmdProvider.RECALL_CMD_URI.toString());
        String where = "msgId= ?";
        return context.getContentResolver().delete(uri, where, new String[]{msgid});
    }

    public int deleteRecallCmdByRecallMsgid(Context context, String msgid) {
        Uri uri = Uri.parse(RecallCmdProvider.RECALL_CMD_URI.toString());
        String where = "recall_msg_id= ?";
        return context.getContentResolver().delete(uri, where, new String[]{msgid});
    }

    /**
     * Example: a stored row with msgId A and recall_msg_id B makes checkRecallCmd(context, "B")
     * return true and delete that row, so a second call for B returns false.
     */
    public boolean checkRecallCmd(Context context, String targetId) {
        String recallMsgId = queryRecallCmd(context, targetId);
        if (!TextUtils.isEmpty(recallMsgId)) {
            // a stored recall command targets this message: consume it
            deleteRecallCmdByMsgid(context, recallMsgId);
            return true;
        }

        return false;
    }

    public String queryRecallCmd(Context context, String targetId) {
        Uri uri = Uri.parse(RecallCmdProvider.RECALL_CMD_URI.toString());
        String[] projection = new String[]{
                "msgId",
        };
        // The limit clause is carried inside the selection text; only the first row is read either
        // way.
        String where = "recall_msg_id= ? limit 1";
        Cursor cursor = context.getContentResolver().query(uri, projection, where, new String[]{targetId}, null);
        try {
            if (null == cursor) {
                return "";
            }
            // moveToNext on a fresh cursor moves to the first row; with no match the method falls
            // through to return an empty string.
            if (cursor.moveToNext()) {
                String msgId = cursor.getString(cursor.getColumnIndex("msgId"));
                return msgId;
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return "";
    }
}
