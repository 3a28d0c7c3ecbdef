/*
 * Applies a message-flag change for one contact or group to the local database, then forwards the
 * message to IMManager as a system message. The database write happens only when the message came
 * from a different device. The forward happens for every MsgPushMessageContent message.
 */
package com.talvetra.lib_im.message.dispatch;

import android.content.ContentValues;

import com.blankj.utilcode.util.Utils;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MsgPushMessageContent;
import com.talvetra.lib_im.utils.AndroidUtils;

public class MessagePushStatusDispatcher implements IMsgDispatcher {
    private IMManager imManager;

    public MessagePushStatusDispatcher() {
        imManager = (IMManager) IMManager.getInstance();
    }

    @Override
    public boolean dispatchMsg(Message message) {
        boolean isDispatched = false;
        if (message.content instanceof MsgPushMessageContent) {
            isDispatched = true;
            // Compares the sender's deviceId with this device's id. Messages from this same device
            // skip the write but still reach postSystemMessage below.
            if (!message.deviceId.equals(AndroidUtils.getDeviceId(Utils.getApp()))) {
                MsgPushMessageContent content = (MsgPushMessageContent) message.content;
                // A messageType of 0 updates the user row keyed by relationId, and 1 updates the
                // group row. Any other value writes nothing. A true messageFlag stores 1 and false
                // stores 2.
                if (content.messageType == 0) {
                    ContentValues values = new ContentValues();
                    values.put("messageFlag", content.messageFlag ? 1 : 2);
                    UserInfoHelper.getInstance().updateUser(Utils.getApp().getContentResolver(), content.relationId, values);
                } else if (content.messageType == 1) {
                    ContentValues values = new ContentValues();
                    values.put("messageFlag", content.messageFlag ? 1 : 2);
                    GroupHelper.getInstance().updateGroupByGid(Utils.getApp().getContentResolver(),values, content.relationId);
                }
            }
            imManager.postSystemMessage(message);
        }
        return isDispatched;
    }
}
