/*
 * Holds the fields shared by file-backed message contents and appends them to a parcel after the
 * MessageContent data. Subclasses such as FileMessageContent and ImageMessageContent call the
 * parent writer and Parcel constructor first, then handle their own fields, so the order is
 * parent-first on both the write and the read side.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbsFileMessageContent  extends MessageContent implements Parcelable {
    public String objectKey;
    public String decryptionKey;
    public int uploadProgress;
    public long encryptFileSize;

    public AbsFileMessageContent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.objectKey);
        dest.writeString(this.decryptionKey);
        dest.writeInt(this.uploadProgress);
        dest.writeLong(this.encryptFileSize);

    }

    /**
     * Reads the four fields in the same order writeToParcel writes them. It reads no
     * MessageContent data, so the parcel must already be positioned just past that data.
     */
    public void readFromParcel(Parcel parcel) {
        this.objectKey = parcel.readString();
        this.decryptionKey = parcel.readString();
        this.uploadProgress = parcel.readInt();
        this.encryptFileSize = parcel.readLong();
    }

    protected AbsFileMessageContent(Parcel in) {
        super(in);
        this.objectKey = in.readString();
        this.decryptionKey = in.readString();
        this.uploadProgress = in.readInt();
        this.encryptFileSize = in.readLong();
    }

}
