/*
 * Carries a friend-add event: a nested FriendUserInfoContent, plus state, alias, blacked, topic,
 * access and qos values and the two user ids. The nested object is written with writeParcelable,
 * so its class name and fields sit inline after the MessageContent data and before the remaining
 * fields. digest returns null, so there is no preview text.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendAddContent extends MessageContent implements Parcelable {


    public FriendUserInfoContent friendUserInfo;
    public int state;
    public String alias;
    public int blacked;
    public String topic;
    public int access;
    public int qos;
    public String fromUid;
    public String toUid;

    public FriendAddContent() {
    }

    @Override
    public String digest(String loginId) {
        return null;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.friendUserInfo, flags);
        dest.writeInt(this.state);
        dest.writeString(this.alias);
        dest.writeInt(this.blacked);
        dest.writeString(this.topic);
        dest.writeInt(this.access);
        dest.writeInt(this.qos);
        dest.writeString(this.fromUid);
        dest.writeString(this.toUid);
    }


    /**
     * readParcelable uses FriendUserInfoContent's class loader to find its CREATOR. A null
     * friendUserInfo is written as a null marker and comes back as null.
     */
    protected FriendAddContent(Parcel in) {
        super(in);
        this.friendUserInfo = in.readParcelable(FriendUserInfoContent.class.getClassLoader());
        this.state = in.readInt();
        this.alias = in.readString();
        this.blacked = in.readInt();
        this.topic = in.readString();
        this.access = in.readInt();
        this.qos = in.readInt();
        this.fromUid = in.readString();
        this.toUid = in.readString();
    }

    public static final Creator<FriendAddContent> CREATOR = new Creator<FriendAddContent>() {
        @Override
        public FriendAddContent createFromParcel(Parcel in) {
            return new FriendAddContent(in);
        }

        @Override
        public FriendAddContent[] newArray(int size) {
            return new FriendAddContent[size];
        }
    };
}
