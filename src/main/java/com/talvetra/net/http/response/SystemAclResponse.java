/*
 * Holds one topic permission entry: an id string plus int access and qos values. UserInfoResponse
 * keeps a list of these in sysAclList and parcels it as a typed list using this CREATOR. The only
 * constructor takes a Parcel.
 */
package com.talvetra.net.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SystemAclResponse implements Parcelable {
    @SerializedName("topicId")
    public String topicId;//群系统号
    @SerializedName("access")
    public int access;// 访问权限
    @SerializedName("qos")
    public int qos;// MQTT协议 QOS服务质量

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes topicId, access and qos in that order, and the Parcel constructor reads them in the
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.topicId);
        dest.writeInt(this.access);
        dest.writeInt(this.qos);
    }

    protected SystemAclResponse(Parcel in) {
        this.topicId = in.readString();
        this.access = in.readInt();
        this.qos = in.readInt();
    }

    public static final Creator<SystemAclResponse> CREATOR = new Creator<SystemAclResponse>() {
        @Override
        public SystemAclResponse createFromParcel(Parcel source) {
            return new SystemAclResponse(source);
        }

        @Override
        public SystemAclResponse[] newArray(int size) {
            return new SystemAclResponse[size];
        }
    };
}
