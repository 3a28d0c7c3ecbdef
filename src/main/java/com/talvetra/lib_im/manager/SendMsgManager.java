/*
 * Handles messages waiting to be sent in two ways: it keeps a counter in the "SendMsgManager"
 * preferences file, and it runs a background task that resends every queued message through
 * IMManager.
 */
package com.talvetra.lib_im.manager;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.talvetra.lib_im.dbhelper.WaitSendMsgHelper;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.utils.AppExecutors;
import com.talvetra.lib_im.utils.IMUtils;

import java.util.List;

public class SendMsgManager {
    private volatile static SendMsgManager instance;

    private SendMsgManager() {

    }

    public static SendMsgManager getInstance() {
        if (instance == null) {
            synchronized (SendMsgManager.class) {
                if (instance == null) {
                    instance = new SendMsgManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取当前的发送队列版本
     *
     * @return
     */
    public int getCurSendMsgVersion() {
        // SPUtils.getInt without a default returns -1 when the key is missing, so the first
        // updateCurSendMsgVersion stores 0.
        return SPUtils.getInstance("SendMsgManager").getInt("sendMsgVersion");
    }

    /**
     * 更新发送队列版本
     *
     * @return
     */
    public int updateCurSendMsgVersion() {
        int averageCodeVersion = getCurSendMsgVersion();
        averageCodeVersion++;
        SPUtils.getInstance("SendMsgManager").put("sendMsgVersion", averageCodeVersion);
        return averageCodeVersion;
    }

    /**
     * 发送全部待发送消息
     *
     * @param
     */
    public void sendAllWaitSendMsg(Context context) {
        // The database query and the sends run on the network executor, not on the caller's
        // thread, so this method returns at once.
        AppExecutors.getInstance().networkIO().execute(() -> sendQueuedMessages(context));
    }

    private static void sendQueuedMessages(Context context) {
        List<Message> waitSendMsgs = WaitSendMsgHelper.getInstance().queryAllWaitSendMsg(context);
        LogUtils.i("SendMsgManager", "发送全部待发送的消息，数量：" + waitSendMsgs.size());
        for (Message waitMsg : waitSendMsgs) {
            // Each queued message gets a fresh send timestamp before it is sent on its stored
            // topic. The queue itself is not cleared here.
            waitMsg.clientSendTimestamp = IMUtils.correctMessageSendTime();
            IMManager.getInstance().sendMessage(waitMsg.topic, waitMsg);
        }
    }
}
