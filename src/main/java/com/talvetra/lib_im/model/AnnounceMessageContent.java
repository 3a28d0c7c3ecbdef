/*
 * Carries an announcement text as a parcelable message content. Its preview line prefixes the text
 * with a fixed tag, unless the message is a burn message shown to someone other than the current
 * user.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.lib_im.utils.UserInfoUtil;

public class AnnounceMessageContent extends MessageContent implements Parcelable {
    public String text;

    @Override
    public String digest(String loginId) {
        if (snapChat == SnapChatStatus.Burn.getValue()  && !UserInfoUtil.getUserId().equals(loginId)){
            return "[你有一条新消息]";
        }
        return "#群公告 " + text;
    }

    public AnnounceMessageContent() {
    }

    public AnnounceMessageContent(String text) {
        this.text = text;
    }

    protected AnnounceMessageContent(Parcel in) {
        // Reads text after super(in) has consumed the MessageContent data, which is the same order
        // writeToParcel uses.
        super(in);
        text = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AnnounceMessageContent> CREATOR = new Creator<AnnounceMessageContent>() {
        @Override
        public AnnounceMessageContent createFromParcel(Parcel source) {
            return new AnnounceMessageContent(source);
        }

        @Override
        public AnnounceMessageContent[] newArray(int size) {
            return new AnnounceMessageContent[size];
        }
    };
}
