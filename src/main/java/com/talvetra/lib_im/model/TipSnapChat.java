/*
 * Parcelable holder for a single long time value, written and read as one long with no base-class
 * data.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TipSnapChat implements Parcelable {
    public long time;


    /**
     * The only declared constructor reads the value from a Parcel, and CREATOR uses it to rebuild
     * instances.
     */
    protected TipSnapChat(Parcel in) {
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
    }

    public static final Creator<TipSnapChat> CREATOR = new Creator<TipSnapChat>() {
        @Override
        public TipSnapChat createFromParcel(Parcel source) {
            return new TipSnapChat(source);
        }

        @Override
        public TipSnapChat[] newArray(int size) {
            return new TipSnapChat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
