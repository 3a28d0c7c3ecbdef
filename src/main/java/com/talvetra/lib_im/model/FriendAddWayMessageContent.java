/*
 * Carries four int values, wayId, wayGroup, wayQrCode and wayCard, parcelled in that order after
 * the MessageContent data. It has no preview text, so digest returns null.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendAddWayMessageContent extends MessageContent implements Parcelable {

    public int wayId;
    public int wayGroup;
    public int wayQrCode;
    public int wayCard;


    public FriendAddWayMessageContent() {
    }

    @Override
    public String digest(String loginId) {
        return null;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.wayId);
        dest.writeInt(this.wayGroup);
        dest.writeInt(this.wayQrCode);
        dest.writeInt(this.wayCard);
    }


    /**
     * All four fields are ints, so a reordered read would not fail. It would silently swap values
     * between fields, which is why the order must stay equal to writeToParcel.
     */
    protected FriendAddWayMessageContent(Parcel in) {
        super(in);
        this.wayId = in.readInt();
        this.wayGroup = in.readInt();
        this.wayQrCode = in.readInt();
        this.wayCard = in.readInt();
    }

    public static final Creator<FriendAddWayMessageContent> CREATOR = new Creator<FriendAddWayMessageContent>() {
        @Override
        public FriendAddWayMessageContent createFromParcel(Parcel in) {
            return new FriendAddWayMessageContent(in);
        }

        @Override
        public FriendAddWayMessageContent[] newArray(int size) {
            return new FriendAddWayMessageContent[size];
        }
    };
}
