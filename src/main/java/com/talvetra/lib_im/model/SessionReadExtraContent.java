/*
 * Carries four string fields describing a session read update as extra content that can cross
 * Android component boundaries through a Parcel. The parcel constructor and writeToParcel first
 * hand the stream to the ExtraContent base, then read or write the four strings in the same order.
 * CREATOR rebuilds instances through that constructor.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SessionReadExtraContent extends ExtraContent implements Parcelable {
    /**
     * All four fields are package-private and kept as strings, including the two count values, so
     * no numeric parsing or range checking happens here.
     */
    String methodName;
    String msgid;
    String unreadCount;
    String unCommandReadNum;

    public SessionReadExtraContent() {

    }

    public SessionReadExtraContent(String methodName, String msgid, String unreadCount, String unCommandReadNum) {
        this.methodName = methodName;
        this.msgid = msgid;
        this.unreadCount = unreadCount;
        this.unCommandReadNum = unCommandReadNum;
    }
    protected SessionReadExtraContent(Parcel in) {
        super(in);
        methodName  = in.readString();
        msgid  = in.readString();
        unreadCount  = in.readString();
        unCommandReadNum  = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeString(methodName);
        dest.writeString(msgid);
        dest.writeString(unreadCount);
        dest.writeString(unCommandReadNum);
    }

    public static final Creator<SessionReadExtraContent> CREATOR = new Creator<SessionReadExtraContent>() {

        @Override
        public SessionReadExtraContent createFromParcel(Parcel source) {
            return new SessionReadExtraContent(source);
        }

        @Override
        public SessionReadExtraContent[] newArray(int size) {
            return new SessionReadExtraContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


}
