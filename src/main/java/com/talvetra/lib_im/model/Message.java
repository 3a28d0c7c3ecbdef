/*
 * Holds one chat message's routing, timing, status and encryption fields, a polymorphic
 * MessageContent payload and an optional ExtraContent, and passes the whole thing between Android
 * components as a Parcelable. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, and that order is not the declaration order (for example, deviceId
 * follows msgType). Enum fields travel as ordinals, with -1 standing for null. The content and
 * extra objects travel with their class names, so the concrete subclass is rebuilt on the other
 * side. clone deep-copies only the content, and digest hands preview text to the content object.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 消息实体
 */
public class Message implements Parcelable, Cloneable {

    public String version;//版本号
    public String topic; //topic
    public String minVersion;//最小的版本号
    public String msgId;//接口返回的本地生成的msgId
    public int msgType;//消息类型
    public String sessionId;//会话ID
    public int sessionType;//会话的类型
    public String senderId = "";//发送人ID
    public String receiverId;//接收人Id
    public String deviceId;//设备ID
    public int role = 0;//发送人的角色ID
    public int notifyType; //服务器推送的提醒类型
    public List<String> notifyUsers;//服务器推送的被提醒消息的人的id列表
    public long clientSendTimestamp;//客户端发送消息的时间戳
    public long receivedTimestamp;//收到消息时的时间戳
    public long readTimestamp;//阅读时间
    public long msgCancelTime;//消息撤回删除发起的时间
    public long msgDeleteTime;//消息删除的时间
    public MessageStatus msgStatus;//消息状态
    public int displayType;//消息的展示类型
    public MessageContent content;//消息的内容
    public MessageDirection direction;//消息的接收或者是发送方向
    public String msgEphemeralKey;//对方的签名公钥，用于验证消息是否为对方发送
    public String msgIdentityKey;//消息加密的身份key
    public String encryptContent;//加密后的消息的内容
    public String encryptKey;//加密后的加密消息的key
    public SnapChatStatus snapChatStatus;//阅后即焚状态
    public int msgTag;//消息的tag标示，主要是标示是不是系统消息
    public int unReadNum;//未读的消息条数
    public long counter;//消息客户端counter
    public long msgCounter;//消息云端counter
    public ExtraContent extraContent;//关于系统消息的一些特殊字段保存处
    public String platform;//平台
    public int containUrl;//是否含有链接
    public Message() {
    }

    /**
     * Reads values in the same sequence that writeToParcel emitted them. Adding, removing or
     * moving a read on one side without the other shifts every later value, so for example a
     * string could be read where a long was written.
     */
    protected Message(Parcel in) {
        version = in.readString();
        topic = in.readString();
        minVersion = in.readString();
        msgId = in.readString();
        msgType = in.readInt();
        deviceId = in.readString();
        sessionId = in.readString();
        sessionType = in.readInt();
        senderId = in.readString();
        receiverId = in.readString();
        notifyType = in.readInt();
        notifyUsers = in.createStringArrayList();
        role = in.readInt();
        clientSendTimestamp = in.readLong();
        receivedTimestamp = in.readLong();
        msgCancelTime = in.readLong();
        msgDeleteTime = in.readLong();
        int tmpMsgStatus = in.readInt();
        // -1 marks a null status; any other value is an index into values(). The constant order
        // must therefore match between writer and reader: 4 means SENDING, the fifth constant, not
        // its getValue() code of 10.
        msgStatus = tmpMsgStatus == -1 ? null : MessageStatus.values()[tmpMsgStatus];
        // The MessageContent class loader is used to find the concrete subclass named in the
        // parcel, such as QuoteMessageContent, and its CREATOR.
        content = in.readParcelable(MessageContent.class.getClassLoader());
        int tmpDirection = in.readInt();
        direction = tmpDirection == -1 ? null : MessageDirection.values()[tmpDirection];
        msgTag = in.readInt();
        unReadNum = in.readInt();
        displayType = in.readInt();
        msgEphemeralKey = in.readString();
        msgIdentityKey = in.readString();
        encryptContent = in.readString();
        encryptKey = in.readString();
        int tmpSnapChat = in.readInt();
        snapChatStatus = tmpSnapChat == -1 ? null : SnapChatStatus.values()[tmpSnapChat];
        extraContent = in.readParcelable(ExtraContent.class.getClassLoader());
        platform = in.readString();
        containUrl = in.readInt();
        counter = in.readLong();
        msgCounter = in.readLong();
    }

    @Override
    public Message clone() throws CloneNotSupportedException {
        // super.clone copies every field reference, so notifyUsers and extraContent stay shared
        // with the original. Only content is swapped for its own clone, so reassigning fields of
        // the copy's payload leaves the original's payload as it was.
        Message message = (Message) super.clone();
        message.content = content.clone();
        return message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
        dest.writeString(topic);
        dest.writeString(minVersion);
        dest.writeString(msgId);
        dest.writeInt(msgType);
        dest.writeString(deviceId);
        dest.writeString(sessionId);
        dest.writeInt(sessionType);
        dest.writeString(senderId);
        dest.writeString(receiverId);
        dest.writeInt(notifyType);
        dest.writeStringList(notifyUsers);
        dest.writeInt(role);
        dest.writeLong(clientSendTimestamp);
        dest.writeLong(receivedTimestamp);
        dest.writeLong(msgCancelTime);
        dest.writeLong(msgDeleteTime);
        // Writes ordinal() rather than getValue(), and -1 for null, to match the reader's
        // values()[index] lookup.
        dest.writeInt(msgStatus == null ? -1 : msgStatus.ordinal());
        // writeParcelable also records the runtime class name of the content, which is what lets
        // the reader rebuild the right subclass.
        dest.writeParcelable(content, flags);
        dest.writeInt(direction == null ? -1 : direction.ordinal());
        dest.writeInt(msgTag);
        dest.writeInt(unReadNum);
        dest.writeInt(displayType);
        dest.writeString(msgEphemeralKey);
        dest.writeString(msgIdentityKey);
        dest.writeString(encryptContent);
        dest.writeString(encryptKey);
        dest.writeInt(snapChatStatus == null ? -1 : snapChatStatus.ordinal());
        dest.writeParcelable(extraContent, flags);
        dest.writeString(platform);
        dest.writeInt(containUrl);
        dest.writeLong(counter);
        dest.writeLong(msgCounter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };


    /**
     * Delegates to the content's own digest, so the preview depends on the subclass. Several
     * subclasses here return null, while QuoteMessageContent returns its text or a placeholder.
     */
    public String digest(String selfId) {
        return content.digest(selfId);
    }
}
