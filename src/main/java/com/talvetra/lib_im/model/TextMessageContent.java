/*
 * Plain text message content whose only own field is the text, parcelled after the MessageContent
 * base fields.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.lib_im.utils.UserInfoUtil;

/*
   文本消息
 */
public class TextMessageContent extends MessageContent  implements Parcelable {
    public String text;


    public TextMessageContent() {
    }


    public TextMessageContent(String text) {
        this.text = text;
    }

    protected TextMessageContent(Parcel in) {
        super(in);
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeString(text);
    }

    public static final Creator<TextMessageContent> CREATOR = new Creator<TextMessageContent>() {

        @Override
        public TextMessageContent createFromParcel(Parcel source) {
            return new TextMessageContent(source);
        }

        @Override
        public TextMessageContent[] newArray(int size) {
            return new TextMessageContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * When the message is marked Burn (snapChat equal to 2) and userId differs from the current
     * user id from UserInfoUtil, a fixed placeholder replaces the text. Otherwise the raw text is
     * returned, which is null if it was never set. Example: snapChat 2 with another user's id
     * yields the placeholder, while snapChat 1 yields text.
     */
    @Override
    public String digest(String userId) {
        if(snapChat == SnapChatStatus.Burn.getValue() && !UserInfoUtil.getUserId().equals(userId)){
            return "[你有一条新消息]";
        }
        return text;
    }
}
