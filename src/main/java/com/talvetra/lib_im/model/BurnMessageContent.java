package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Empty content written over a burn-after-reading message once its timer has run out, so the
 * stored row keeps nothing of what was said. Only the common fields remain.
 */
public class BurnMessageContent extends MessageContent implements Parcelable {

    public BurnMessageContent() {
    }

    protected BurnMessageContent(Parcel in) {
        super(in);
    }

    public static final Creator<BurnMessageContent> CREATOR = new Creator<BurnMessageContent>() {
        @Override
        public BurnMessageContent createFromParcel(Parcel source) {
            return new BurnMessageContent(source);
        }

        @Override
        public BurnMessageContent[] newArray(int size) {
            return new BurnMessageContent[size];
        }
    };

    @Override
    public String digest(String senderId) {
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
