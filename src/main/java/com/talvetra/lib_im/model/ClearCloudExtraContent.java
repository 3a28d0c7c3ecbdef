/*
 * Extra content that carries a single user id. The id is written after the ExtraContent parcel
 * data and read back from that same position by the Parcel constructor that CREATOR calls.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ClearCloudExtraContent extends ExtraContent implements Parcelable {
    public String userId;

    public ClearCloudExtraContent() {
    }

    /**
     * Only sets userId; the ExtraContent fields keep their defaults.
     */
    public ClearCloudExtraContent(String userId) {
        this.userId = userId;
    }

    protected ClearCloudExtraContent(Parcel in) {
        super(in);
        userId = in.readString();
    }

    public static final Creator<ClearCloudExtraContent> CREATOR = new Creator<ClearCloudExtraContent>() {
        @Override
        public ClearCloudExtraContent createFromParcel(Parcel source) {
            return new ClearCloudExtraContent(source);
        }

        @Override
        public ClearCloudExtraContent[] newArray(int size) {
            return new ClearCloudExtraContent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(userId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
