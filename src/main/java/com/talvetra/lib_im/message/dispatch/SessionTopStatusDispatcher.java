/*
 * Applies a "top" flag change for a contact or group session to the local database when the change
 * came from another device. Every SessionTopMessageContent message is then forwarded to IMManager
 * as a system message.
 */
package com.talvetra.lib_im.message.dispatch;

import android.content.ContentValues;

import com.blankj.utilcode.util.Utils;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.SessionTopMessageContent;
import com.talvetra.lib_im.utils.AndroidUtils;

public class SessionTopStatusDispatcher implements IMsgDispatcher {
    private IMManager imManager;

    public SessionTopStatusDispatcher() {
        imManager = (IMManager) IMManager.getInstance();
    }

    @Override
    public boolean dispatchMsg(Message message) {
        boolean isDispatched = false;
        if (message.content instanceof SessionTopMessageContent) {
            isDispatched = true;
            // A matching device id skips the database write, but the message still reaches
            // postSystemMessage below.
            if (!message.deviceId.equals(AndroidUtils.getDeviceId(Utils.getApp()))) {
                SessionTopMessageContent content = (SessionTopMessageContent) message.content;
                // A sessionType of 2 or 5 updates the user row keyed by receiveId, and 3 updates
                // the group row. Any other type writes nothing. A true top stores 1 and false
                // stores 0.
                if (content.sessionType == 2 || content.sessionType == 5) {
                    ContentValues values = new ContentValues();
                    values.put("top", content.top ? 1 : 0);
                    UserInfoHelper.getInstance().updateUser(Utils.getApp().getContentResolver(), content.receiveId, values);
                } else if (content.sessionType == 3) {
                    ContentValues values = new ContentValues();
                    values.put("top", content.top ? 1 : 0);
                    GroupHelper.getInstance().updateGroupByGid(Utils.getApp().getContentResolver(),values, content.receiveId);
                }
            }
            imManager.postSystemMessage(message);
        }
        return isDispatched;
    }
}
