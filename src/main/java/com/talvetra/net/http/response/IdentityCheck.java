/*
 * Carries two security strings from a login-time key check: one for the querying user and one for
 * the queried user. It implements Parcelable so the pair can be passed between Android components.
 */
package com.talvetra.net.http.response;

import android.os.Parcel;
import android.os.Parcelable;

/*** 登录时获取到的用户公钥和服务器存储的公钥的验证结果
 */
public class IdentityCheck implements Parcelable {
    public String queryUserSecurity;
    public String queriedUserSecurity;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the strings back in this same order, query first and
        // queried second. Reversing the order on only one side would swap the two values.
        dest.writeString(this.queryUserSecurity);
        dest.writeString(this.queriedUserSecurity);
    }

    public IdentityCheck() {
    }

    protected IdentityCheck(Parcel in) {
        this.queryUserSecurity = in.readString();
        this.queriedUserSecurity = in.readString();
    }

    /**
     * Android finds this static field by name. createFromParcel delegates to the protected
     * constructor, and newArray only allocates an array of the requested size.
     */
    public static final Creator<IdentityCheck> CREATOR = new Creator<IdentityCheck>() {
        @Override
        public IdentityCheck createFromParcel(Parcel source) {
            return new IdentityCheck(source);
        }

        @Override
        public IdentityCheck[] newArray(int size) {
            return new IdentityCheck[size];
        }
    };
}
