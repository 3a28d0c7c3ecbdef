/*
 * Push payload holding a flag, a type code and a related id. After the base content block they are
 * parceled as a byte, an int and a string, in that order.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgPushMessageContent extends MessageContent implements Parcelable {
    public boolean messageFlag;
    public int messageType;
    public String relationId;

    public MsgPushMessageContent() {
    }

    protected MsgPushMessageContent(Parcel in) {
        super(in);
        // Reads byte, int, string in the writer's order; a non-zero byte means true.
        messageFlag = in.readByte() != 0;
        messageType = in.readInt();
        relationId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (messageFlag ? 1 : 0));
        dest.writeInt(messageType);
        dest.writeString(relationId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgPushMessageContent> CREATOR = new Creator<MsgPushMessageContent>() {
        @Override
        public MsgPushMessageContent createFromParcel(Parcel in) {
            return new MsgPushMessageContent(in);
        }

        @Override
        public MsgPushMessageContent[] newArray(int size) {
            return new MsgPushMessageContent[size];
        }
    };

    @Override
    public String digest(String senderId) {
        // Returns null, so Message.digest gives no preview for this type.
        return null;
    }
}
