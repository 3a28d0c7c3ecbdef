/*
 * Describes one chat message that Gson parses and that CREATOR rebuilds from a Parcel.
 * SessionListResponse keeps two lists of these and parcels them as typed lists. Fields with
 * @SerializedName come from JSON keys of the same spelling. content and displayType carry no
 * annotation, so Gson binds them through its field naming policy. The Parcel layout is fixed by
 * the order of writes in writeToParcel, which starts with id and does not follow declaration
 * order.
 */
package com.talvetra.net.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MessageResponse implements Parcelable {
    @SerializedName("role")
    public int role;
    @SerializedName("topic")
    public String topic;
    @SerializedName("version")
    public String version;
    @SerializedName("minVersion")
    public String minVersion;
    @SerializedName("createTime")
    public long createTime;
    @SerializedName("counter")
    public long counter;
    @SerializedName("msgType")
    public int msgType;
    @SerializedName("senderId")
    public String senderId;
    @SerializedName("receiverId")
    public String receiverId;
    @SerializedName("msgId")
    public String msgId;
    @SerializedName("msgStatus")
    public int msgStatus;
    @SerializedName("data")
    public String data;
    @SerializedName("sessionType")
    public int sessionType;
    @SerializedName("msgCounter")
    public long msgCounter;
    @SerializedName("dbSessionId")
    public String dbSessionId;
    //主键
    @SerializedName("id")
    public int id;
    //消息内容
    public String content;
    public int displayType;//显示类型

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all eighteen fields, id first and counter and msgCounter last. The Parcel constructor
     * reads them back in exactly this order, so adding a field means putting a matching write and
     * read at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.dbSessionId);
        dest.writeString(this.version);
        dest.writeString(this.minVersion);
        dest.writeString(this.msgId);
        dest.writeInt(this.msgType);
        dest.writeInt(this.sessionType);
        dest.writeString(this.senderId);
        dest.writeString(this.receiverId);
        dest.writeInt(this.role);
        dest.writeString(this.topic);
        dest.writeInt(this.msgStatus);
        dest.writeLong(this.createTime);
        dest.writeString(this.data);
        dest.writeString(this.content);
        dest.writeInt(this.displayType);
        dest.writeLong(this.counter);
        dest.writeLong(this.msgCounter);
    }

    public MessageResponse() {
    }

    /**
     * Reads in write order. A read of the wrong type, such as readInt where a long was written,
     * shifts every value that follows.
     */
    protected MessageResponse(Parcel in) {
        this.id = in.readInt();
        this.dbSessionId = in.readString();
        this.version = in.readString();
        this.minVersion = in.readString();
        this.msgId = in.readString();
        this.msgType = in.readInt();
        this.sessionType = in.readInt();
        this.senderId = in.readString();
        this.receiverId = in.readString();
        this.role = in.readInt();
        this.topic = in.readString();
        this.msgStatus = in.readInt();
        this.createTime = in.readLong();
        this.data = in.readString();
        this.content = in.readString();
        this.displayType = in.readInt();
        this.counter = in.readLong();
        this.msgCounter = in.readLong();
    }

    /**
     * CREATOR is the static field Android looks up to unparcel this type. SessionListResponse
     * passes it to createTypedArrayList to rebuild its message lists.
     */
    public static final Parcelable.Creator<MessageResponse> CREATOR = new Parcelable.Creator<MessageResponse>() {
        @Override
        public MessageResponse createFromParcel(Parcel source) {
            return new MessageResponse(source);
        }

        @Override
        public MessageResponse[] newArray(int size) {
            return new MessageResponse[size];
        }
    };
}
