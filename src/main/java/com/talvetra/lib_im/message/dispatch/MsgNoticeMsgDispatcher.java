/*
 * Copies notification settings sent from another device into a new Usermessagenotice and stores it
 * through UserInfoUtil. Every MsgNoticeContent message is claimed, even one from this device where
 * nothing is stored.
 */
package com.talvetra.lib_im.message.dispatch;

import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MsgNoticeContent;
import com.talvetra.lib_im.utils.AndroidUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.Usermessagenotice;

public class MsgNoticeMsgDispatcher implements IMsgDispatcher {

    @Override
    public boolean dispatchMsg(Message message) {
        boolean isDispatched = false;
        if (message.content instanceof MsgNoticeContent) {
            isDispatched = true;
            // This device's id comes from IMManager.mContext. A matching deviceId skips the whole
            // update, so settings sent from this device are not applied again.
            if (!message.deviceId.equals(AndroidUtils.getDeviceId(IMManager.mContext))) {
                MsgNoticeContent content = (MsgNoticeContent) message.content;
                // Each stored field is taken from the content field of the same name, so a field
                // added to one class has to be copied here as well.
                Usermessagenotice messagenotice = new Usermessagenotice();

                messagenotice.allnotice = content.allnotice;
                messagenotice.singletalk = content.singletalk;
                messagenotice.grouptalk = content.grouptalk;
                messagenotice.noticevoice = content.noticevoice;
                messagenotice.noticeshake = content.noticeshake;
                messagenotice.friendapply = content.friendapply;
                messagenotice.systemnotice = content.systemnotice;
                messagenotice.messagepreview = content.messagepreview;
                messagenotice.talkinvitevoice = content.talkinvitevoice;
                messagenotice.talkinvitenotice = content.talkinvitenotice;
                UserInfoUtil.setUsermessagenotice(messagenotice);
            }
        }
        return isDispatched;
    }
}
