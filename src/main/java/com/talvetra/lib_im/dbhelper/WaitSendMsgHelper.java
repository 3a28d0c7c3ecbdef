package com.talvetra.lib_im.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;

import com.talvetra.lib_im.manager.SendMsgManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.provider.WaitSendMsgProvider;
import com.talvetra.net.http.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages that could not be published (not connected) wait here, by msg_id, until the next
 * successful connect replays them. Each row holds the whole parcelled Message (Base64) and the
 * send version current at insert time; rows of an earlier version belong to an earlier run,
 * whose messages the chat already shows as failed, and are not replayed.
 */
public class WaitSendMsgHelper {
    private static final String TAG = WaitSendMsgHelper.class.getSimpleName();
    private static volatile WaitSendMsgHelper instance;

    private WaitSendMsgHelper() {
    }

    public static WaitSendMsgHelper getInstance() {
        if (null == instance) {
            synchronized (WaitSendMsgHelper.class) {
                if (null == instance) {
                    instance = new WaitSendMsgHelper();
                }
            }
        }
        return instance;
    }

    public void insertWaitSendMsg(Context context, Message message) {
        if (message == null || TextUtils.isEmpty(message.msgId)) {
            return;
        }
        LogUtils.i(TAG, "insertWaitSendMsg: " + message.msgId);
        Parcel parcel = Parcel.obtain();
        try {
            message.writeToParcel(parcel, 0);
            ContentValues values = new ContentValues();
            values.put("version", SendMsgManager.getInstance().getCurSendMsgVersion());
            values.put("msg_id", message.msgId);
            values.put("message", Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
            context.getContentResolver().insert(WaitSendMsgProvider.WAIT_SEND_MSG_URI, values);
        } finally {
            parcel.recycle();
        }
    }

    public int deleteWaitSendMsg(Context context, String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return 0;
        }
        return context.getContentResolver().delete(WaitSendMsgProvider.WAIT_SEND_MSG_URI, "msg_id=?", new String[]{msgId});
    }

    /**
     * The waiting messages of the current send version, oldest row first. Rows of other versions
     * are removed.
     */
    public List<Message> queryAllWaitSendMsg(Context context) {
        List<Message> messages = new ArrayList<>();
        String version = String.valueOf(SendMsgManager.getInstance().getCurSendMsgVersion());
        context.getContentResolver().delete(WaitSendMsgProvider.WAIT_SEND_MSG_URI, "version!=?", new String[]{version});
        try (Cursor cursor = context.getContentResolver().query(WaitSendMsgProvider.WAIT_SEND_MSG_URI, null,
                "version=?", new String[]{version}, "rowid ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                Message message = unparcel(cursor.getString(cursor.getColumnIndexOrThrow("message")));
                if (message != null) {
                    messages.add(message);
                }
            }
        }
        return messages;
    }

    private static Message unparcel(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return Message.CREATOR.createFromParcel(parcel);
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "unreadable waiting message: " + e);
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
