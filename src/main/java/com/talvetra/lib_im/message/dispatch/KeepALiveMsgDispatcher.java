/*
 * Handles keep-alive messages by copying the server time they carry into the shared static
 * IMConstant.KEEP_ALIVE_SERVICETIME. Any message whose content is KeepAliveMessageContent is
 * claimed.
 */
package com.talvetra.lib_im.message.dispatch;

import com.talvetra.lib_im.constants.IMConstant;
import com.talvetra.lib_im.model.KeepAliveMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.net.http.utils.LogUtils;

public class KeepALiveMsgDispatcher implements IMsgDispatcher {
    public final static String TAG = KeepALiveMsgDispatcher.class.getSimpleName();

    public KeepALiveMsgDispatcher() {

    }

    @Override
    public boolean dispatchMsg(Message message) {
        boolean isDispatched = false;
        if (message.content instanceof KeepAliveMessageContent) {
            isDispatched = true;
            LogUtils.i(TAG, "keepAlive消息处理");
            KeepAliveMessageContent content = (KeepAliveMessageContent) message.content;
            // A zero serverTime leaves the previously stored value in place instead of overwriting
            // it.
            if (content.serverTime != 0) {
                IMConstant.KEEP_ALIVE_SERVICETIME = content.serverTime;
            }
        }
        return isDispatched;
    }
}
