/*
 * Read-receipt payload whose only field is a comma-separated msgId string, parceled after the base
 * content fields.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReadMessageContent extends MessageContent implements Parcelable {
    public String msgids;  //如果是已读回执，该字段用来保存已读回执的msgid列表,多个msgId用逗号分隔

    public ReadMessageContent() {
    }

    protected ReadMessageContent(Parcel in) {
        super(in);
        // The whole list travels as one string; nothing in this class splits it.
        msgids = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(msgids);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReadMessageContent> CREATOR = new Creator<ReadMessageContent>() {
        @Override
        public ReadMessageContent createFromParcel(Parcel in) {
            return new ReadMessageContent(in);
        }

        @Override
        public ReadMessageContent[] newArray(int size) {
            return new ReadMessageContent[size];
        }
    };

    @Override
    public String digest(String senderId) {
        // Returns null, so this content gives no preview text.
        return null;
    }
}
