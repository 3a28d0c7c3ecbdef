package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Content of a message whose type this build does not know, or whose payload could not be read.
 * It carries only the common fields and gives no summary text.
 */
public class UnknownMessageContent extends MessageContent implements Parcelable {

    public UnknownMessageContent() {
    }

    protected UnknownMessageContent(Parcel in) {
        super(in);
    }

    public static final Creator<UnknownMessageContent> CREATOR = new Creator<UnknownMessageContent>() {
        @Override
        public UnknownMessageContent createFromParcel(Parcel source) {
            return new UnknownMessageContent(source);
        }

        @Override
        public UnknownMessageContent[] newArray(int size) {
            return new UnknownMessageContent[size];
        }
    };

    @Override
    public String digest(String senderId) {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
