/*
 * Payload carrying one int online status, written after the base content fields.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OnlineStatusMessageContent extends MessageContent implements Parcelable {
    public int onlineStatus;

    public OnlineStatusMessageContent() {
    }

    protected OnlineStatusMessageContent(Parcel in) {
        super(in);
        // This read must stay right after super(in), to match the single writeInt that follows
        // super.writeToParcel.
        onlineStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(onlineStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OnlineStatusMessageContent> CREATOR = new Creator<OnlineStatusMessageContent>() {
        @Override
        public OnlineStatusMessageContent createFromParcel(Parcel in) {
            return new OnlineStatusMessageContent(in);
        }

        @Override
        public OnlineStatusMessageContent[] newArray(int size) {
            return new OnlineStatusMessageContent[size];
        }
    };

    @Override
    public String digest(String senderId) {
        // Returns null, so no preview text is produced for a status update.
        return null;
    }
}
