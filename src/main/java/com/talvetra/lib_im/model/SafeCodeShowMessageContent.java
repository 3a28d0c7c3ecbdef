/*
 * Payload carrying one boolean flag, parceled as a single byte after the base content fields.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SafeCodeShowMessageContent extends MessageContent implements Parcelable {
    public boolean safeCodeShowFlag;//缺识别码标识位

    public SafeCodeShowMessageContent() {
    }

    protected SafeCodeShowMessageContent(Parcel in) {
        super(in);
        // Any non-zero byte reads as true; the writer uses 1 and 0.
        safeCodeShowFlag = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (safeCodeShowFlag ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SafeCodeShowMessageContent> CREATOR = new Creator<SafeCodeShowMessageContent>() {
        @Override
        public SafeCodeShowMessageContent createFromParcel(Parcel in) {
            return new SafeCodeShowMessageContent(in);
        }

        @Override
        public SafeCodeShowMessageContent[] newArray(int size) {
            return new SafeCodeShowMessageContent[size];
        }
    };

    @Override
    public String digest(String senderId) {
        // Returns null, so this content gives no preview text.
        return null;
    }
}
