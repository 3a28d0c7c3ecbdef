/*
 * Applies a FriendAddWayMessageContent to the stored user settings by switching each of four
 * add-friend ways on or off, then claims the message.
 */
package com.talvetra.lib_im.message.dispatch;

import com.talvetra.lib_im.model.FriendAddWayMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.utils.UserInfoUtil;

public class FriendAddWayMsgDispatcher implements IMsgDispatcher {
    @Override
    public boolean dispatchMsg(Message message) {
        if (message.content instanceof FriendAddWayMessageContent) {
            FriendAddWayMessageContent content = (FriendAddWayMessageContent) message.content;
            // Each flag is true only when its value is exactly 1, so 0, 2 or any other number
            // turns that way off.
            UserInfoUtil.setAllowWayId(content.wayId == 1);
            UserInfoUtil.setAllowWayGroup(content.wayGroup == 1);
            UserInfoUtil.setAllowWayQrcode(content.wayQrCode == 1);
            UserInfoUtil.setAllowWayCard(content.wayCard == 1);
            return true;
        }
        return false;
    }
}
