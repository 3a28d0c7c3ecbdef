/*
 * Message content recording whether a session is pinned, which receiver it targets and the session
 * type, made parcelable on top of MessageContent's own fields.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SessionTopMessageContent extends MessageContent  implements Parcelable {
    public boolean top;
    public String receiveId;
    public int sessionType;

    public SessionTopMessageContent() {
    }

    protected SessionTopMessageContent(Parcel in) {
        super(in);
        receiveId = in.readString();
        sessionType = in.readInt();
        // The boolean travels as one byte: writeToParcel stores 1 for true and 0 for false, and
        // any nonzero byte reads back as true. This read must stay third to match the write order.
        top  = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeString(receiveId);
        dest.writeInt(sessionType);
        dest.writeByte((byte) (top ? 1 : 0));
    }

    public static final Creator<SessionTopMessageContent> CREATOR = new Creator<SessionTopMessageContent>() {

        @Override
        public SessionTopMessageContent createFromParcel(Parcel source) {
            return new SessionTopMessageContent(source);
        }

        @Override
        public SessionTopMessageContent[] newArray(int size) {
            return new SessionTopMessageContent[size];
        }
    };

    @Override
    public String digest(String userId) {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
