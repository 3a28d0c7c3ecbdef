/*
 * Turns a received protobuf IMMessage.Message into the app's Message model, decrypting the payload
 * when needed and mapping it to a typed MessageContent. convertProtoToMessage copies the header
 * fields and hands the content bytes to contentOfType, except for keep-alive packets, which it
 * decrypts and parses itself. contentOfType picks a decryption path from the payload shape,
 * session type, sender and key fields. It then picks the content class from the message type,
 * falling back to UnknownMessageContent when the result is not a JSON object. Both methods rely on
 * UserInfoUtil.getUserId() for the current user and on the SignalProtocol singleton for key and
 * payload decryption.
 */
package com.talvetra.lib_im.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.talvetra.lib_im.crypto.SignalProtocol;
import com.talvetra.lib_im.model.AnnounceMessageContent;
import com.talvetra.lib_im.model.CardMessageContent;
import com.talvetra.lib_im.model.ClearCloudMessageContent;
import com.talvetra.lib_im.model.FaceMessageContent;
import com.talvetra.lib_im.model.FileMessageContent;
import com.talvetra.lib_im.model.FriendAddContent;
import com.talvetra.lib_im.model.FriendAddWayMessageContent;
import com.talvetra.lib_im.model.GroupAddContent;
import com.talvetra.lib_im.model.GroupSaveMessageContent;
import com.talvetra.lib_im.model.ImageMessageContent;
import com.talvetra.lib_im.model.KeepAliveMessageContent;
import com.talvetra.lib_im.model.LinkMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageContent;
import com.talvetra.lib_im.model.MessageDirection;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.MoreDeviceMessageContent;
import com.talvetra.lib_im.model.MsgNoticeContent;
import com.talvetra.lib_im.model.MsgPushMessageContent;
import com.talvetra.lib_im.model.MsgReadBackContent;
import com.talvetra.lib_im.model.OnlineStatusMessageContent;
import com.talvetra.lib_im.model.QuoteMessageContent;
import com.talvetra.lib_im.model.RTCMessageContent;
import com.talvetra.lib_im.model.ReadMessageContent;
import com.talvetra.lib_im.model.RecallMessageContent;
import com.talvetra.lib_im.model.SafeCodeShowMessageContent;
import com.talvetra.lib_im.model.SessionTopMessageContent;
import com.talvetra.lib_im.model.SnapChatStatus;
import com.talvetra.lib_im.model.SystemMessageContent;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.lib_im.model.TipMessageContent;
import com.talvetra.lib_im.model.UnknownMessageContent;
import com.talvetra.lib_im.model.UserInfoMessageContent;
import com.talvetra.lib_im.model.VideoCallMessageContent;
import com.talvetra.lib_im.model.VideoMessageContent;
import com.talvetra.lib_im.model.VoiceCallMessageContent;
import com.talvetra.lib_im.model.VoiceMessageContent;
import com.talvetra.net.http.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import protobuf.IMMessage;

public class ProtoConvertUtil {

    /**
     * Returns null for a null input; otherwise builds a new Message with the header fields copied
     * and content taken from the decrypted payload.
     */
    public static Message convertProtoToMessage(IMMessage.Message protoMsg) {
        if (protoMsg == null) return null;
        Message message = new Message();
        message.version = protoMsg.getVersion();
        message.minVersion = protoMsg.getMinVersion();
        message.msgId = protoMsg.getMsgId();
        // Each enum is checked against UNRECOGNIZED before getNumber(), because protobuf throws
        // IllegalArgumentException for that value, so unknown wire values map to 0. The same guard
        // repeats for session type, notify type, role and display type.
        message.msgType = protoMsg.getMsgType() != IMMessage.MsgType.UNRECOGNIZED ? protoMsg.getMsgType().getNumber() : 0;

        if (protoMsg.getSessionType() == IMMessage.SessionType.SESSION_KEEPALIVE) {  //保活包
            // Payload bytes are decoded with the platform default charset; text that is not
            // wrapped in braces is taken as ciphertext.
            String keepAliveMessageContentStr = new String(protoMsg.getContent().toByteArray());
            if (!keepAliveMessageContentStr.startsWith("{") || !keepAliveMessageContentStr.endsWith("}")) {//代表被加密了
                // Both key fields are needed to recover the keys that decrypt the payload; these
                // calls always pass the receiver id and platform 1.
                if (!TextUtils.isEmpty(protoMsg.getMsgEphemeralKey()) && !TextUtils.isEmpty(protoMsg.getMsgIdentityKey())) {
                    String ephemeralPlk = SignalProtocol.getInstance().decryptKey(protoMsg.getMsgEphemeralKey(), protoMsg.getMsgId(), protoMsg.getReceiverId(), 1);
                    String identityPlk = SignalProtocol.getInstance().decryptKey(protoMsg.getMsgIdentityKey(), protoMsg.getMsgId(), protoMsg.getReceiverId(), 1);
                    keepAliveMessageContentStr = SignalProtocol.getInstance().decrypt(protoMsg.getContent().toByteArray(), ephemeralPlk, identityPlk, protoMsg.getReceiverId(), 1);
                } else {
                    // Without keys the text is cleared, so the brace check below fails and
                    // message.content stays unset.
                    keepAliveMessageContentStr = "";
                }
            }
            // Parsed only when the final text looks like a JSON object; any other result leaves
            // content null rather than UnknownMessageContent.
            if (keepAliveMessageContentStr.startsWith("{") && keepAliveMessageContentStr.endsWith("}")) {
                message.content = GsonUtils.fromJson(keepAliveMessageContentStr, KeepAliveMessageContent.class);
            }
        } else {  //非保活包
            String ephemeralKey = protoMsg.getMsgEphemeralKey();
            String identityKey = protoMsg.getMsgIdentityKey();
            // The session type is passed as a number (0 when unrecognized) because contentOfType
            // branches on the raw values 2, 3 and 5; platform is fixed at 1.
            message.content = contentOfType(protoMsg.getMsgType(), protoMsg.getContent().toByteArray(), ephemeralKey, identityKey, protoMsg.getSessionType() != IMMessage.SessionType.UNRECOGNIZED ? protoMsg.getSessionType().getNumber() : 0, protoMsg.getMsgId(), protoMsg.getSenderId(), protoMsg.getReceiverId(), 1);
        }

        message.deviceId = protoMsg.getDeviceId();
        message.sessionId = protoMsg.getSessionId();
        message.sessionType = protoMsg.getSessionType() != IMMessage.SessionType.UNRECOGNIZED ? protoMsg.getSessionType().getNumber() : 0;
        message.senderId = protoMsg.getSenderId();
        message.receiverId = protoMsg.getReceiverId();
        message.notifyType = protoMsg.getNotifyType() != IMMessage.NotifyType.UNRECOGNIZED ? protoMsg.getNotifyType().getNumber() : 0;
        message.notifyUsers = protoMsg.getNotifyUsersList();
        message.role = protoMsg.getRole() != IMMessage.RoleType.UNRECOGNIZED ? protoMsg.getRole().getNumber() : 0;
        message.clientSendTimestamp = protoMsg.getClientSendTimestamp();
        // Any message whose sender id equals the logged-in user id is marked Send; every other
        // message is marked Receive.
        message.direction = protoMsg.getSenderId().equals(UserInfoUtil.getUserId()) ? MessageDirection.Send : MessageDirection.Receive;

        // msgStatus is assigned only for a recognized status; otherwise the field keeps the value
        // Message gives it.
        if (protoMsg.getMsgStatus() != null && !"UNRECOGNIZED".equals(protoMsg.getMsgStatus().name())) {
            message.msgStatus = MessageStatus.status(protoMsg.getMsgStatus().getNumber());
        }
        message.displayType = protoMsg.getDisplayType() != IMMessage.DisplayType.UNRECOGNIZED ? protoMsg.getDisplayType().getNumber() : 0;
        message.msgEphemeralKey = protoMsg.getMsgEphemeralKey();
        message.msgIdentityKey = protoMsg.getMsgIdentityKey();

        // An unrecognized snap-chat status maps to null, not to a default value.
        message.snapChatStatus = protoMsg.getSnapChatStatus() != null && !"UNRECOGNIZED".equals(protoMsg.getSnapChatStatus().name()) ? SnapChatStatus.value(protoMsg.getSnapChatStatus().getNumber()) : null;
        message.platform = protoMsg.getPlatform();
        return message;
    }

    /**
     * content类型转换
     *
     * @param sessionType 会话类型
     * @param msgId       消息id
     * @param senderId    发送者id
     * @param receiverId  接收者id
     */
    public static MessageContent contentOfType(IMMessage.MsgType type, byte[] content, String ephemeralKey, String identityKey, int sessionType, String msgId, String senderId, String receiverId, int platform) {
        // The first matching rule chooses the decryption. Braces-wrapped JSON is used as is.
        // Session type 5 uses decryptCloud. A message sent by the current user uses decryptSelf
        // for type 2 or decryptGroupSelf for type 3. Otherwise, when both key fields are present,
        // the keys are decrypted and the payload goes to decrypt or decryptGroup. Any path that
        // matches no rule leaves this empty string.
        String decryptContent = "";
        String contentStr = new String(content);
        // Example: the bytes of {"text":"hi"} start with "{" and end with "}", so they skip
        // decryption whatever the session type, even for cloud or self-sent messages.
        if (contentStr.startsWith("{") && contentStr.endsWith("}")) {
            decryptContent = contentStr;
            LogUtils.i("PBConvert", "未加密信息 length=" + decryptContent.length());
        } else if (sessionType == 5) {//云盘为加密信息
            decryptContent = SignalProtocol.getInstance().decryptCloud(content, msgId, receiverId, 1);
            LogUtils.i("PBConvert", "加密云盘信息 length=" + (decryptContent == null ? 0 : decryptContent.length()));
        } else if (UserInfoUtil.getUserId().equals(senderId)) {  //自己发送的信息解密
            if (sessionType == 2) {
                decryptContent = SignalProtocol.getInstance().decryptSelf(content, msgId, receiverId, 1);
            } else if (sessionType == 3) {
                decryptContent = SignalProtocol.getInstance().decryptGroupSelf(content, msgId, receiverId, 1);
            }
            LogUtils.i("PBConvert", "自己发送的信息解密 length=" + (decryptContent == null ? 0 : decryptContent.length()));
        } else if (!TextUtils.isEmpty(ephemeralKey) && !TextUtils.isEmpty(identityKey)) {
            // The platform argument affects only key decryption; the payload calls below always
            // pass 1. Single chat (2) decrypts using the sender id, while group chat (3) uses the
            // receiver id.
            String ephemeralPlk = SignalProtocol.getInstance().decryptKey(ephemeralKey, msgId, receiverId, platform);
            String identityPlk = SignalProtocol.getInstance().decryptKey(identityKey, msgId, receiverId, platform);
            if (sessionType == 2) { //单聊
                decryptContent = SignalProtocol.getInstance().decrypt(content, ephemeralPlk, identityPlk, senderId, 1);
            } else if (sessionType == 3) { //群聊
                decryptContent = SignalProtocol.getInstance().decryptGroup(content, ephemeralPlk, identityPlk, receiverId, 1);
            }
            LogUtils.i("PBConvert", "别人发送的信息解密 length=" + (decryptContent == null ? 0 : decryptContent.length()));
        }

        // This starting value is returned by every branch that assigns nothing, such as a
        // non-object payload or the MSG_ADD_FRIEND, MSG_CIRCLE, MSG_REDENVELOPE and MSG_LOCATION
        // cases.
        MessageContent messageContent = new UnknownMessageContent();
        Object json = null;
        // nextValue() is used only to learn the JSON kind. A payload like [1,2] yields a
        // JSONArray, which fails the instanceof JSONObject checks below. A syntax error is printed
        // and leaves json null, as does an empty or null decrypted text.
        try {
            if (!TextUtils.isEmpty(decryptContent)) {
                json = new JSONTokener(decryptContent).nextValue();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each payload-carrying type is deserialized with Gson into its own class only when json
        // is a JSONObject; otherwise UnknownMessageContent stays.
        switch (type) {
            case MSG_TEXT: // 文本消息
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, TextMessageContent.class);
                }
                break;
            case MSG_IMG: // 图片消息
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, ImageMessageContent.class);
                }
                break;
            case MSG_FACE: // 表情消息
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, FaceMessageContent.class);
                }
                break;
            case MSG_VIDEO: // 视频消息
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, VideoMessageContent.class);
                }
                break;
            case MSG_CARD: // 名片消息
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, CardMessageContent.class);
                }
                break;
            case MSG_FILE: // 文件消息
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, FileMessageContent.class);
                }
                break;
            case MSG_VOICE: // 语音消息
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, VoiceMessageContent.class);
                }
                break;
            case MSG_LINKS: // 链接消息
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, LinkMessageContent.class);
                }
                break;
            case MSG_TIP: // 提示类消息
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, TipMessageContent.class);
                }
                break;
            case MSG_ADD_FRIEND_SUCCESS: // 加好友成功
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, FriendAddContent.class);
                }
                break;
            case MSG_ADD_FRIEND_REQ:  // 好友申请
            case MSG_SYSTEM_FRIEND_REQ_SESSION_READ:  // 阅读好友申请
            case MSG_SYSTEM_GROUP_KICKED:  // 被踢系统提醒
            case MSG_RECORD_DEL:  //清空会话记录
            case MSG_SESSION_DEL:   //删除会话
                // These notification types always become a freshly constructed
                // SystemMessageContent, and their payload is ignored even when it parsed.
                messageContent = new SystemMessageContent();
                break;
            case MSG_ADD_FRIEND: // 加好友
            case MSG_BLACK_FRIEND:  // 加黑
            case MSG_FREE_BLACK_FIEND:  // 解除黑名单
                // These types assign nothing, so the initial UnknownMessageContent is returned.
                break;
            case MSG_CIRCLE:  // 朋友圈
                break;
            case MSG_REDENVELOPE:  // 红包消息
                break;
            case MSG_LOCATION:
                break;
            case MSG_DEL_FRIEND:
                // MSG_GROUP_KICKED, MSG_SESSION_READ and MSG_DEL_FRIEND_SELF below likewise ignore
                // the payload and always yield SystemMessageContent.
                messageContent = new SystemMessageContent();
                break;
            case MSG_GROUP_ADD: // 群聊添加用户
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, GroupAddContent.class);
                }
                break;
            case MSG_SYSTEM: // 系统消息
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, SystemMessageContent.class);
                }
                break;
            case MSG_GROUP_SAVE:
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, GroupSaveMessageContent.class);
                }
                break;
            case MSG_RECYCLE:  // 撤回消息
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, RecallMessageContent.class);
                }
                break;
            case MSG_AUDIO_CALL:  // 语音通话
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, VoiceCallMessageContent.class);
                }
                break;
            case MSG_VIDEO_CALL:  // 视频通话
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, VideoCallMessageContent.class);
                }
                break;
            case MSG_GROUP_KICKED: //被踢的系统提醒
                messageContent = new SystemMessageContent();
                break;
            case MSG_SESSION_READ: //阅读会话
                messageContent = new SystemMessageContent();
                break;
            case MSG_MORE_DEVICE:  // 多点登录
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, MoreDeviceMessageContent.class);
                }
                break;
            case MSG_MESSAGE_PUSH:  //推送
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, MsgPushMessageContent.class);
                }
                break;
            case MSG_READED: //已读回执
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, ReadMessageContent.class);
                }
                break;
            case MSG_MESSAGE_NOTICE: //活动通知
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, MsgNoticeContent.class);
                }
                break;
            case MSG_RTC:  // RTC消息
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, RTCMessageContent.class);
                }
                break;
            case MSG_MESSAGE_READ_BACK:  // 已读回执
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, MsgReadBackContent.class);
                }
                break;
            case MSG_QUOTE:  // 引用消息
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, QuoteMessageContent.class);
                }
                break;
            case MSG_DEL_FRIEND_SELF:
                messageContent = new SystemMessageContent();
                break;
            case MSG_MESSAGE_ONLINE:
                // 对端是否在线
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, OnlineStatusMessageContent.class);
                }
                break;
            case MSG_MESSAGE_FRIEND_ADD_WAY:  // 好友添加方式
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, FriendAddWayMessageContent.class);
                }
                break;
            case MSG_MODIFY_USER_INFO:
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, UserInfoMessageContent.class);
                }
                break;

            case MSG_MESSAGE_SESSION_TOP:
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, SessionTopMessageContent.class);
                }
                break;
            case MSG_SAFETY_CODE:
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, SafeCodeShowMessageContent.class);
                }
                break;
            case MSG_CLOUD_CLEAR:
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, ClearCloudMessageContent.class);
                }
                break;
            case MSG_GROUP_NOTIFY:
                if (json instanceof JSONObject) {
                    messageContent = GsonUtils.fromJson(decryptContent, AnnounceMessageContent.class);
                }
                break;
            // Any type not listed, including UNRECOGNIZED, yields UnknownMessageContent.
            default:
                messageContent = new UnknownMessageContent();
                break;
        }
        return messageContent;
    }
}
