/*
 * Holds a signed-in account's identity, profile fields and login time, and lets Android pass it
 * between components as a Parcel.
 */
package com.talvetra.lib_im.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountBean implements Parcelable {

    public String userId;
    public String userName;
    public String userAccount;
    public String sessionId;
    public String nickName;
    public String portrait;
    public String sex;
    public long loginTimestamp;

    public AccountBean() {}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly; reordering or adding a field on
     * one side only makes every later read return the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.userAccount);
        dest.writeString(this.sessionId);
        dest.writeString(this.nickName);
        dest.writeString(this.portrait);
        dest.writeString(this.sex);
        dest.writeLong(this.loginTimestamp);
    }

    /**
     * Used only by CREATOR; string fields come back null when they were written as null.
     */
    protected AccountBean(Parcel in) {
        this.userId = in.readString();
        this.userName = in.readString();
        this.userAccount = in.readString();
        this.sessionId = in.readString();
        this.nickName = in.readString();
        this.portrait = in.readString();
        this.sex = in.readString();
        this.loginTimestamp = in.readLong();
    }

    /**
     * Android looks up this exact static field name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<AccountBean> CREATOR = new Parcelable.Creator<AccountBean>() {
        @Override
        public AccountBean createFromParcel(Parcel source) {
            return new AccountBean(source);
        }

        @Override
        public AccountBean[] newArray(int size) {
            return new AccountBean[size];
        }
    };
}
