/*
 * Adds a call duration and status to MessageContent and serializes them, long then int, after the
 * parent's parcel data; being abstract, it has no CREATOR of its own.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class CallMessageContent extends MessageContent implements Parcelable {
    public long duration;
    public int status;

    public CallMessageContent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.duration);
        dest.writeInt(this.status);
    }


    /**
     * Must read duration before status, mirroring writeToParcel.
     */
    protected CallMessageContent(Parcel in) {
        super(in);
        this.duration = in.readLong();
        this.status = in.readInt();
    }

}
