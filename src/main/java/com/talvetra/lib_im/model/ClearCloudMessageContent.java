/*
 * Message content that carries only a user id through a parcel, placed after the MessageContent
 * data; it offers no preview text.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ClearCloudMessageContent extends MessageContent implements Parcelable {
    public String userId;

    public ClearCloudMessageContent() {
    }

    public static final Creator<ClearCloudMessageContent> CREATOR = new Creator<ClearCloudMessageContent>() {
        @Override
        public ClearCloudMessageContent createFromParcel(Parcel source) {
            return new ClearCloudMessageContent(source);
        }

        @Override
        public ClearCloudMessageContent[] newArray(int size) {
            return new ClearCloudMessageContent[size];
        }
    };

    /**
     * Reads userId after super(in), so the parent data is consumed first.
     */
    protected ClearCloudMessageContent(Parcel in) {
        super(in);
        userId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(userId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null for every loginId, so any caller that shows digests must tolerate a missing
     * preview.
     */
    @Override
    public String digest(String loginId) {
        return null;
    }
}
