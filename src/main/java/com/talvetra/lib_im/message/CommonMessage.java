/*
 * Builds an outgoing chat Message through setters that write straight into the shared message
 * field. getMessage then stamps client metadata and, when the message has an id, adds encrypted
 * key material. getMessage reads msgId, msgType, sessionType and receiverId, so those must be set
 * before it is called. Each call recomputes the timestamp and keys, so calling it twice replaces
 * the first values.
 */
package com.talvetra.lib_im.message;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.talvetra.lib_im.bean.SignalIdentity;
import com.talvetra.lib_im.crypto.HTCryptoUtil;
import com.talvetra.lib_im.crypto.SignalProtocol;
import com.talvetra.lib_im.dbhelper.SignalIdentityHelper;
import com.talvetra.lib_im.model.ExtraContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.SnapChatStatus;
import com.talvetra.lib_im.utils.AndroidUtils;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.utils.LogUtils;

import java.util.List;

public class CommonMessage {

    public Message message = new Message();

    public Message getMessage() {
        // A null field yields a fresh Message that is neither stamped nor stored back, so later
        // setters still operate on the null field.
        if (message == null) {
            return new Message();
        }

        message.minVersion = "1.0.0";
        message.platform = "android";
        message.version = AndroidUtils.getVersionName(Utils.getApp());
        // Overwritten on every call, so the timestamp reflects the time of the last getMessage
        // call rather than when the message was built.
        message.clientSendTimestamp = IMUtils.correctMessageSendTime();

        // Keys are attached only when msgId is non-empty and msgType is not 1103, the same type
        // code GroupTalkStatusDispatcher handles; otherwise the message goes out with just the
        // metadata.
        if (!TextUtils.isEmpty(message.msgId) && message.msgType != 1103) {
            SignalIdentity selfIdentity = SignalIdentityHelper.getInstance().getIdentity(Utils.getApp(), UserInfoUtil.getUserId());
            String[] keyArr = null;

            // sessionType picks the key generator: 2 and 3 derive from receiverId, 5 uses the
            // fixed id "999999" instead. Any other value leaves keyArr null, so the block below is
            // skipped and no key fields are set.
            if (message.sessionType == 2) {
                keyArr = HTCryptoUtil.generateEncryptKey(message.receiverId, message.msgId);
            } else if (message.sessionType == 3) {
                keyArr = HTCryptoUtil.generateGroupEncryptKey(message.receiverId, message.msgId);
            }else if(message.sessionType == 5){
                keyArr = HTCryptoUtil.generateCloudEncryptKey("999999",message.msgId);
            }

            // All three key fields are set together or not at all. This needs the local identity
            // and at least two elements: keyArr[0] becomes encryptKey and keyArr[1] is the
            // ephemeral key.
            if (selfIdentity != null && keyArr != null && keyArr.length > 1) {
                LogUtils.i("zjz", "加在message中的身份公钥=" + HTCryptoUtil.Base64Encode(selfIdentity.getPublicKey()));
                // The identity public key is Base64-encoded and then encrypted with the same msgId
                // and receiverId used to derive keyArr.
                message.msgIdentityKey = SignalProtocol.getInstance().encryptKey(HTCryptoUtil.Base64Encode(selfIdentity.getPublicKey()), message.msgId, message.receiverId, 1);
                message.encryptKey = keyArr[0];
                LogUtils.i("zjz", "加在message中的一次性公钥=" + keyArr[1]);
                message.msgEphemeralKey = SignalProtocol.getInstance().encryptKey(keyArr[1], message.msgId, message.receiverId, 1);
            }

        }
        return message;
    }

    public void setMsgId(String msgId) {
        message.msgId = msgId;
    }

    public void setSessionId(String sessionId) {
        message.sessionId = sessionId;
    }

    public void setSessionType(int sessionType) {
        message.sessionType = sessionType;
    }

    public void setReceiverId(String receiverId) {
        message.receiverId = receiverId;
    }


    public void setSenderId(String senderId) {
        message.senderId = senderId;
    }

    public void setNotifyType(int notifyType) {
        message.notifyType = notifyType;
    }

    public void setNotifyUsers(List<String> notifyUsers) {
        message.notifyUsers = notifyUsers;
    }

    public void setRoleType(int role) {
        message.role = role;
    }

    public void setMsgStatus(MessageStatus msgStatus) {
        message.msgStatus = msgStatus;
    }

    public void setDeviceId(String deviceId) {
        message.deviceId = deviceId;
    }

    public void setDisplayType(int displayType) {
        message.displayType = displayType;
    }

    public void setTopic(String topic) {
        message.topic = topic;
    }

    public void setSnapChatStatus(SnapChatStatus snapChatStatus) {
        message.snapChatStatus = snapChatStatus;
    }


    public void setExtraContent(ExtraContent extraContent) {
        message.extraContent = extraContent;
    }

    /**
     * Writes into message.content, so content must already be non-null or this throws a
     * NullPointerException.
     */
    public void setMessageContentSnapChatStatus(int snapChat) {
        message.content.snapChat = snapChat;
    }

    public void setMessageContentSnapTime(long snapChatTime) {
        message.content.snapChatTime = snapChatTime;
    }

    public void setReadTimeStamp(long readTimestamp) {
        message.readTimestamp = readTimestamp;
    }
}
