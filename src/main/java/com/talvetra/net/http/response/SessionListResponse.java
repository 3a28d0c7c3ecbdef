/*
 * Represents one conversation in the session list. Some fields are bound by Gson from JSON keys;
 * others, such as isTop, the draft fields and beginMsgIdIndex, have no annotation. The group and
 * user message lists hold MessageResponse objects. The class can be parcelled whole, and clone
 * gives a copy whose lists can be changed without touching the original's lists. SessionResponse
 * carries a list of these under "messageListVoList".
 */
package com.talvetra.net.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SessionListResponse implements Parcelable, Cloneable {
    @SerializedName("groupMessageList")
    public List<MessageResponse> groupMessageList;
    @SerializedName("userMessageList")
    public List<MessageResponse> userMessageList;
    @SerializedName("sessionKey")
    public String sessionKey;//会话id
    @SerializedName("sessionType")
    public int sessionType;//使用消息类型，1，好友聊天 2，多人群聊天 3，系统通知
    @SerializedName("unReadNum")
    public int unReadNum;
    @SerializedName("unCommandReadNum")
    public int unCommandReadNum;
    public String sessionName;//会话名称
    public String topic;
    @SerializedName("mention")
    public boolean mention;//是否有人@我
    public boolean isTop;
    public long topTimestamp;//置顶时间
    public String portrait;//头像
    public String receiveId;
    public boolean isDraft;//是否存在草稿
    public long draftCreateTime;//草稿箱创建时间
    public String draftContent;//草稿箱内容
    public int messageFlag;//是否免打扰
    /**
     * Starts at -1. When Gson builds the object through the public no-arg constructor and the JSON
     * lacks this field, the -1 stays. The Parcel constructor overwrites it with the written value.
     */
    public int beginMsgIdIndex = -1;//会话记录起始下标
    @SerializedName("groupNotify")
    public boolean groupNotify;//群消息是否通知

    /**
     * super.clone copies every field, then each non-null message list is replaced by a new
     * ArrayList holding the same MessageResponse references. For example, removing an item from
     * the clone's userMessageList leaves the original's list at its old size, but editing a
     * message's content through either list shows in both. A null list stays null in the copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        SessionListResponse sessionListResponse = (SessionListResponse) super.clone();
        if (groupMessageList != null) {
            sessionListResponse.groupMessageList = new ArrayList<>(groupMessageList);
        }
        if (userMessageList != null) {
            sessionListResponse.userMessageList = new ArrayList<>(userMessageList);
        }

        return sessionListResponse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all nineteen fields in this fixed order, with booleans as byte 1 or 0. Both message
     * lists go through writeTypedList, which writes -1 for a null list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sessionName);
        dest.writeString(this.topic);
        dest.writeByte(this.isTop ? (byte) 1 : (byte) 0);
        dest.writeLong(this.topTimestamp);
        dest.writeString(this.portrait);
        dest.writeString(this.receiveId);
        dest.writeByte(this.isDraft ? (byte) 1 : (byte) 0);
        dest.writeLong(this.draftCreateTime);
        dest.writeString(this.draftContent);
        dest.writeInt(this.messageFlag);
        dest.writeString(this.sessionKey);
        dest.writeInt(this.sessionType);
        dest.writeInt(this.unReadNum);
        dest.writeInt(this.unCommandReadNum);
        dest.writeByte(this.mention ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.groupMessageList);
        dest.writeTypedList(this.userMessageList);
        dest.writeInt(this.beginMsgIdIndex);
        dest.writeByte(this.groupNotify ? (byte) 1 : (byte) 0);
    }

    public SessionListResponse() {
    }

    /**
     * Must read in the order writeToParcel wrote. createTypedArrayList with
     * MessageResponse.CREATOR rebuilds each message and gives null for a list written as null.
     */
    protected SessionListResponse(Parcel in) {
        this.sessionName = in.readString();
        this.topic = in.readString();
        this.isTop = in.readByte() != 0;
        this.topTimestamp = in.readLong();
        this.portrait = in.readString();
        this.receiveId = in.readString();
        this.isDraft = in.readByte() != 0;
        this.draftCreateTime = in.readLong();
        this.draftContent = in.readString();
        this.messageFlag = in.readInt();
        this.sessionKey = in.readString();
        this.sessionType = in.readInt();
        this.unReadNum = in.readInt();
        this.unCommandReadNum = in.readInt();
        this.mention = in.readByte() != 0;
        this.groupMessageList = in.createTypedArrayList(MessageResponse.CREATOR);
        this.userMessageList = in.createTypedArrayList(MessageResponse.CREATOR);
        this.beginMsgIdIndex = in.readInt();
        // Same test as the other booleans: a zero byte gives false, any other byte gives true.
        this.groupNotify = in.readByte() == 0 ? false : true;
    }

    public static final Creator<SessionListResponse> CREATOR = new Creator<SessionListResponse>() {
        @Override
        public SessionListResponse createFromParcel(Parcel source) {
            return new SessionListResponse(source);
        }

        @Override
        public SessionListResponse[] newArray(int size) {
            return new SessionListResponse[size];
        }
    };

    /**
     * Prints only scalar fields; both message lists are left out.
     */
    @Override
    public String toString() {
        return "SessionListResponse{" +
                "sessionName='" + sessionName + '\'' +
                ", topic='" + topic + '\'' +
                ", isTop=" + isTop +
                ", topTimestamp=" + topTimestamp +
                ", portrait='" + portrait + '\'' +
                ", receiveId='" + receiveId + '\'' +
                ", isDraft=" + isDraft +
                ", draftCreateTime=" + draftCreateTime +
                ", draftContent='" + draftContent + '\'' +
                ", messageFlag=" + messageFlag +
                ", beginMsgIdIndex=" + beginMsgIdIndex +
                ", sessionKey='" + sessionKey + '\'' +
                ", groupNotify=" + groupNotify +
                ", sessionType=" + sessionType +
                ", unReadNum=" + unReadNum +
                ", unCommandReadNum=" + unCommandReadNum +
                ", mention=" + mention +
                '}';
    }
}
