/*
 * Carries a contact's user info together with the topic, alias and short flag fields for that
 * contact, parcelable for passing between Android components.
 */
package com.talvetra.lib_im.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.net.http.response.UserInfoResponse;

public class Contacts implements Parcelable {
    public UserInfoResponse userInfo;
    public String topic;
    public short blacked;
    public short access;
    public String alias;
    public short state;
    public short qos;

    public Contacts() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested user info is written as a parcelable, so it may be null, and it is rebuilt
        // with its own class loader on read.
        dest.writeParcelable(this.userInfo, flags);
        dest.writeString(this.topic);
        // Parcel has no short writer, so each short goes out as an int; the casts on read restore
        // the same value because it started in short range.
        dest.writeInt(this.blacked);
        dest.writeInt(this.access);
        dest.writeString(this.alias);
        dest.writeInt(this.state);
        dest.writeInt(this.qos);
    }

    protected Contacts(Parcel in) {
        this.userInfo = in.readParcelable(UserInfoResponse.class.getClassLoader());
        this.topic = in.readString();
        this.blacked = (short) in.readInt();
        this.access = (short) in.readInt();
        this.alias = in.readString();
        this.state = (short) in.readInt();
        this.qos = (short) in.readInt();
    }

    public static final Parcelable.Creator<Contacts> CREATOR = new Parcelable.Creator<Contacts>() {
        @Override
        public Contacts createFromParcel(Parcel source) {
            return new Contacts(source);
        }

        @Override
        public Contacts[] newArray(int size) {
            return new Contacts[size];
        }
    };
}
