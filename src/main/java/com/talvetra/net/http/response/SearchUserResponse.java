/*
 * Holds one search hit: a friendFlag boolean paired with the found user's UserInfoResponse. Gson
 * parses it, and it can be parcelled to pass between components.
 */
package com.talvetra.net.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchUserResponse implements Parcelable {
    @SerializedName("friendFlag")
    public boolean friendFlag;
    @SerializedName("userInfoVO")
    public UserInfoResponse userInfoVO;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as byte 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte(this.friendFlag ? (byte) 1 : (byte) 0);
        // writeParcelable records the class name with the data, or a null marker when userInfoVO
        // is null. The read below loads that class through UserInfoResponse's class loader.
        dest.writeParcelable(this.userInfoVO, flags);
    }

    protected SearchUserResponse(Parcel in) {
        this.friendFlag = in.readByte() != 0;
        this.userInfoVO = in.readParcelable(UserInfoResponse.class.getClassLoader());
    }

    public static final Creator<SearchUserResponse> CREATOR = new Creator<SearchUserResponse>() {
        @Override
        public SearchUserResponse createFromParcel(Parcel source) {
            return new SearchUserResponse(source);
        }

        @Override
        public SearchUserResponse[] newArray(int size) {
            return new SearchUserResponse[size];
        }
    };
}
