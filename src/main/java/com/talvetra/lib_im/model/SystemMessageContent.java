/*
 * Message content with a title and body text, written to a Parcel after the MessageContent base
 * fields, title first and then content.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SystemMessageContent extends MessageContent  implements Parcelable {
    public String title;
    public String content;

    public SystemMessageContent() {
    }

    /**
     * Reads must follow the write order in writeToParcel. Swapping them would swap title and
     * content on the receiving side.
     */
    protected SystemMessageContent(Parcel in) {
        super(in);
        title = in.readString();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeString(title);
        dest.writeString(content);
    }

    public static final Creator<SystemMessageContent> CREATOR = new Creator<SystemMessageContent>() {

        @Override
        public SystemMessageContent createFromParcel(Parcel source) {
            return new SystemMessageContent(source);
        }

        @Override
        public SystemMessageContent[] newArray(int size) {
            return new SystemMessageContent[size];
        }
    };

    /**
     * Returns null for every userId, so this type supplies no summary text through this method.
     */
    @Override
    public String digest(String userId) {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
