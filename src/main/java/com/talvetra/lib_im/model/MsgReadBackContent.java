/*
 * Read-receipt payload that holds one boolean, parceled as a byte after the base content fields.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgReadBackContent extends MessageContent implements Parcelable {

    //消息已读回执 true-已读，false-未读
    public boolean messageReadBack;

    public MsgReadBackContent() {
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes 1 for true and 0 for false; the reader treats any non-zero byte as true.
        dest.writeByte(this.messageReadBack ? (byte) 1 : (byte) 0);
    }

    protected MsgReadBackContent(Parcel in) {
        super(in);
        this.messageReadBack = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgReadBackContent> CREATOR = new Creator<MsgReadBackContent>() {
        @Override
        public MsgReadBackContent createFromParcel(Parcel in) {
            return new MsgReadBackContent(in);
        }

        @Override
        public MsgReadBackContent[] newArray(int size) {
            return new MsgReadBackContent[size];
        }
    };

    @Override
    public String digest(String senderId) {
        // Returns null, so there is no preview text for this type.
        return null;
    }
}
