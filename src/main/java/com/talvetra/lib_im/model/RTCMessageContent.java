/*
 * Call-record payload with a related message id, a call type and a status, parceled after the base
 * fields as a string, an int and an int.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RTCMessageContent extends MessageContent implements Parcelable {

    public String msgid;  //音视频的对应消息的msgid
    public int type;//类型，0表示语音，1表示视频
    public int status;//状态

    public RTCMessageContent() {
    }

    /**
     * Writes msgid, type and status in the same order the Parcel constructor reads them.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.msgid);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
    }

    protected RTCMessageContent(Parcel in) {
        super(in);
        this.msgid = in.readString();
        this.type = in.readInt();
        this.status = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RTCMessageContent> CREATOR = new Creator<RTCMessageContent>() {
        @Override
        public RTCMessageContent createFromParcel(Parcel in) {
            return new RTCMessageContent(in);
        }

        @Override
        public RTCMessageContent[] newArray(int size) {
            return new RTCMessageContent[size];
        }
    };

    @Override
    public String digest(String senderId) {
        // Returns null, so Message.digest gives no preview for call records.
        return null;
    }
}
