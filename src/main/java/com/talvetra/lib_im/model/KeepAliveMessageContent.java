/*
 * Carries a single server time, written as a long after the MessageContent data, and produces no
 * preview text.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class KeepAliveMessageContent extends MessageContent implements Parcelable {

    public long serverTime;

    public KeepAliveMessageContent() {
    }

    public static final Creator<KeepAliveMessageContent> CREATOR = new Creator<KeepAliveMessageContent>() {
        @Override
        public KeepAliveMessageContent createFromParcel(Parcel source) {
            return new KeepAliveMessageContent(source);
        }

        @Override
        public KeepAliveMessageContent[] newArray(int size) {
            return new KeepAliveMessageContent[size];
        }
    };

    protected KeepAliveMessageContent(Parcel in) {
        super(in);
        // Read after super(in) so the parent's data is consumed first.
        serverTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(serverTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null for every loginId.
     */
    @Override
    public String digest(String loginId) {
        return null;
    }
}
