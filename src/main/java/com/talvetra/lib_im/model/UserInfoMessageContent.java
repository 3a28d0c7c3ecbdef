/*
 * Message content carrying a user's profile fields, all as strings, on top of MessageContent. The
 * parcel constructor and writeToParcel move the seven fields in declaration order after the base
 * fields, and CREATOR rebuilds instances through that constructor.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfoMessageContent extends MessageContent  implements Parcelable {
    public String birth;
    public String nickName;
    public String portrait;
    public String sex;
    public String userId;
    public String address;
    public String signature;



    /**
     * No public constructor is declared, so code outside this package and its subclasses obtains
     * instances through CREATOR. Each read here must stay in step with the matching write below.
     */
    protected UserInfoMessageContent(Parcel in) {
        super(in);
        birth = in.readString();
        nickName = in.readString();
        portrait = in.readString();
        sex = in.readString();
        userId = in.readString();
        address = in.readString();
        signature = in.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeString(birth);
        dest.writeString(nickName);
        dest.writeString(portrait);
        dest.writeString(sex);
        dest.writeString(userId);
        dest.writeString(address);
        dest.writeString(signature);

    }

    public static final Creator<UserInfoMessageContent> CREATOR = new Creator<UserInfoMessageContent>() {

        @Override
        public UserInfoMessageContent createFromParcel(Parcel source) {
            return new UserInfoMessageContent(source);
        }

        @Override
        public UserInfoMessageContent[] newArray(int size) {
            return new UserInfoMessageContent[size];
        }
    };

    /**
     * Returns null for any userId, so this type yields no summary text through this method.
     */
    @Override
    public String digest(String userId) {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
