/*
 * Stores the safeCodeShowFlag from SafeCodeShowMessageContent through UserInfoUtil. It returns
 * false whether or not the content matched, so it never reports a message as claimed.
 */
package com.talvetra.lib_im.message.dispatch;

import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.SafeCodeShowMessageContent;
import com.talvetra.lib_im.utils.UserInfoUtil;

public class SafeCodeShowDispatcher implements IMsgDispatcher {
    @Override
    public boolean dispatchMsg(Message message) {
        if (message.content instanceof SafeCodeShowMessageContent) {
            UserInfoUtil.setUserSafeCodeShow(((SafeCodeShowMessageContent) message.content).safeCodeShowFlag);
        }
        return false;
    }
}
