/*
 * Holds a pair of key strings that Gson parses from "privateKey" and "publicKey", and passes them
 * between Android components as a Parcelable. UserInfoResponse nests three of these: friendPk,
 * identityKey and preKey. writeToParcel and the Parcel constructor must handle the two strings in
 * the same order, privateKey then publicKey.
 */
package com.talvetra.net.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class KeyPairResponse implements Parcelable {
    @SerializedName("privateKey")
    public String privateKey;
    @SerializedName("publicKey")
    public String publicKey;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.privateKey);
        dest.writeString(this.publicKey);
    }

    /**
     * Public no-arg constructor, which Gson calls when it builds an instance from JSON.
     */
    public KeyPairResponse() {
    }

    protected KeyPairResponse(Parcel in) {
        this.privateKey = in.readString();
        this.publicKey = in.readString();
    }

    public static final Creator<KeyPairResponse> CREATOR = new Creator<KeyPairResponse>() {
        @Override
        public KeyPairResponse createFromParcel(Parcel source) {
            return new KeyPairResponse(source);
        }

        @Override
        public KeyPairResponse[] newArray(int size) {
            return new KeyPairResponse[size];
        }
    };
}
