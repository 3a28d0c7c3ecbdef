/*
 * Holds a user id and nickname pair. TipMessageContent.tipText builds one from tipJson with
 * GsonUtils and compares its userId with the current user.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TipGroupManager implements Parcelable {
    public String userId;
    public String nickName;



    /**
     * The only declared constructor reads from a Parcel in the same userId-then-nickName order
     * that writeToParcel writes. There is no base-class state to read first.
     */
    protected TipGroupManager(Parcel in) {
        userId = in.readString();
        nickName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(userId);
        dest.writeString(nickName);
    }

    public static final Creator<TipGroupManager> CREATOR = new Creator<TipGroupManager>() {

        @Override
        public TipGroupManager createFromParcel(Parcel source) {
            return new TipGroupManager(source);
        }

        @Override
        public TipGroupManager[] newArray(int size) {
            return new TipGroupManager[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
