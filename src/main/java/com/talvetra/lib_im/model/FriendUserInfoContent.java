/*
 * Holds a user's id, nickname, portrait, sex and public-key response, and is nested inside
 * FriendAddContent. Unlike the message contents it has no parent class, so its parcel holds only
 * these five values, the last written as a nested Parcelable.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.net.http.response.UserPublicKeyVoResponse;

public class FriendUserInfoContent implements Parcelable {
    public String userId;
    public String nickName;
    public String portrait;
    public String sex;
    public UserPublicKeyVoResponse userPublicKeyVo;


    public FriendUserInfoContent() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.nickName);
        dest.writeString(this.portrait);
        dest.writeString(this.sex);
        dest.writeParcelable(this.userPublicKeyVo, flags);
    }

    /**
     * Reads the values in write order. The public-key object is rebuilt through
     * UserPublicKeyVoResponse's class loader, and comes back null if it was null when written.
     */
    protected FriendUserInfoContent(Parcel in) {
        this.userId = in.readString();
        this.nickName = in.readString();
        this.portrait = in.readString();
        this.sex = in.readString();
        this.userPublicKeyVo = in.readParcelable(UserPublicKeyVoResponse.class.getClassLoader());
    }

    public static final Parcelable.Creator<FriendUserInfoContent> CREATOR = new Parcelable.Creator<FriendUserInfoContent>() {
        @Override
        public FriendUserInfoContent createFromParcel(Parcel source) {
            return new FriendUserInfoContent(source);
        }

        @Override
        public FriendUserInfoContent[] newArray(int size) {
            return new FriendUserInfoContent[size];
        }
    };
}
