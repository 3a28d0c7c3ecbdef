/*
 * Holds three key strings for a user, parsed by Gson from "idKey", "preKey" and "sessionKey", and
 * can be parcelled to pass between components. Gson uses the public no-arg constructor, and
 * CREATOR uses the Parcel constructor. writeToParcel and the Parcel constructor agree on the order
 * idKey, preKey, sessionKey, so any new field must go at the same position in both.
 */
package com.talvetra.net.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserPublicKeyVoResponse implements Parcelable {
    @SerializedName("idKey")
    public String idKey;
    @SerializedName("preKey")
    public String preKey;
    @SerializedName("sessionKey")
    public String sessionKey;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.idKey);
        dest.writeString(this.preKey);
        dest.writeString(this.sessionKey);
    }

    public UserPublicKeyVoResponse() {
    }

    protected UserPublicKeyVoResponse(Parcel in) {
        this.idKey = in.readString();
        this.preKey = in.readString();
        this.sessionKey = in.readString();
    }

    public static final Parcelable.Creator<UserPublicKeyVoResponse> CREATOR = new Parcelable.Creator<UserPublicKeyVoResponse>() {
        @Override
        public UserPublicKeyVoResponse createFromParcel(Parcel source) {
            return new UserPublicKeyVoResponse(source);
        }

        @Override
        public UserPublicKeyVoResponse[] newArray(int size) {
            return new UserPublicKeyVoResponse[size];
        }
    };
}
