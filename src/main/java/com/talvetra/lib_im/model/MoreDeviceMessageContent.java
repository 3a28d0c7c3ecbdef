/*
 * Payload that carries a single multi-device flag on top of the base message content fields,
 * parceled after the base block.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MoreDeviceMessageContent extends MessageContent implements Parcelable {
    public boolean moreDeviceFlag;//多设备的标识

    public MoreDeviceMessageContent() {
    }

    protected MoreDeviceMessageContent(Parcel in) {
        super(in);
        // The boolean travels as one byte: 1 for true and 0 for false. Any non-zero byte reads
        // back as true.
        moreDeviceFlag = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (moreDeviceFlag ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MoreDeviceMessageContent> CREATOR = new Creator<MoreDeviceMessageContent>() {
        @Override
        public MoreDeviceMessageContent createFromParcel(Parcel in) {
            return new MoreDeviceMessageContent(in);
        }

        @Override
        public MoreDeviceMessageContent[] newArray(int size) {
            return new MoreDeviceMessageContent[size];
        }
    };

    @Override
    public String digest(String senderId) {
        // Returns null, so a Message holding this content gets no preview text from
        // Message.digest.
        return null;
    }
}
