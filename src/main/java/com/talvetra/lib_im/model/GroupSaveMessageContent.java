/*
 * Carries a group id and a boolean save flag after the MessageContent data; it has no preview
 * text.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupSaveMessageContent extends MessageContent implements Parcelable {

    public String groupId;
    public boolean saveFlag;

    public GroupSaveMessageContent() {
    }

    @Override
    public String digest(String loginId) {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.groupId);
        // The flag travels as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.saveFlag ? (byte) 1 : (byte) 0);
    }


    protected GroupSaveMessageContent(Parcel in) {
        super(in);
        this.groupId = in.readString();
        // Any nonzero byte reads as true, so only 0 gives false.
        this.saveFlag = in.readByte() != 0;
    }

    public static final Creator<GroupSaveMessageContent> CREATOR = new Creator<GroupSaveMessageContent>() {
        @Override
        public GroupSaveMessageContent createFromParcel(Parcel source) {
            return new GroupSaveMessageContent(source);
        }

        @Override
        public GroupSaveMessageContent[] newArray(int size) {
            return new GroupSaveMessageContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
