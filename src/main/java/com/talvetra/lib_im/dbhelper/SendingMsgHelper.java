/*
 * Records which message ids are still being sent, each stamped with the send-message version that
 * SendMsgManager reports at insert time. querySendingMsg returns that stored version, and
 * deleteSendingMsg drops the entry by id. Each operation logs the id and ignores an empty one.
 */
package com.talvetra.lib_im.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.talvetra.lib_im.manager.SendMsgManager;
import com.talvetra.lib_im.provider.SendingMsgProvider;
import com.talvetra.net.http.utils.LogUtils;

public class SendingMsgHelper {
    private static final String TAG = SendingMsgHelper.class.getSimpleName();
    private static volatile SendingMsgHelper instance;

    private SendingMsgHelper() {

    }

    public static SendingMsgHelper getInstance() {
        if (null == instance) {
            synchronized (SendingMsgHelper.class) {
                if (null == instance) {
                    instance = new SendingMsgHelper();
                }
            }
        }
        return instance;
    }

    public void insertSendingMsg(Context context, String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }

        LogUtils.i(TAG, "insertSendingMsg: " + msgId);

        ContentValues values = new ContentValues();
        // The version is read at insert time, so the row keeps that value even if SendMsgManager's
        // version changes later.
        values.put("version", SendMsgManager.getInstance().getCurSendMsgVersion());
        values.put("msg_id", msgId);

        Uri uri = SendingMsgProvider.SENDING_MSG_URI;
        context.getContentResolver().insert(uri, values);
    }

    public int deleteSendingMsg(Context context, String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return 0;
        }

        LogUtils.i(TAG, "deleteSendingMsg: " + msgId);
        Uri uri = SendingMsgProvider.SENDING_MSG_URI;
        String selection = "msg_id= ?";

        // Returns the number of rows removed; an empty id returns 0 without touching the provider.
        return context.getContentResolver().delete(uri, selection, new String[]{msgId});
    }

    /**
     * @return 返回 -1 表示取不到
     */
    public int querySendingMsg(Context context, String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            // An empty id returns 0 here, before any query, whereas a missing row returns -1
            // below.
            return 0;
        }

        LogUtils.i(TAG, "querySendingMsg: " + msgId);

        Uri uri = SendingMsgProvider.SENDING_MSG_URI;
        String selection = "msg_id=?";
        String[] selectionArgs = new String[]{msgId};

        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        try {
            // Only the first matching row's version is returned; the finally block closes the
            // cursor on every path.
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int version = cursor.getInt(cursor.getColumnIndex("version"));
                return version;
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return -1;
    }
}
