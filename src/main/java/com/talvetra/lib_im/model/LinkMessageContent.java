/*
 * Carries a link's url, preview url, title and content as four strings after the MessageContent
 * data. digest returns null, so a link message yields no preview line.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkMessageContent extends MessageContent implements Parcelable {
    public String url;
    public String previewUrl;
    public String title;
    public String content;

    public LinkMessageContent() {
    }

    /**
     * All four fields are strings, so a wrong read order would not fail; it would move values into
     * the wrong fields. Keep this order equal to writeToParcel.
     */
    protected LinkMessageContent(Parcel in) {
        super(in);
        url = in.readString();
        previewUrl = in.readString();
        title = in.readString();
        content = in.readString();
    }


    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeString(previewUrl);
        dest.writeString(title);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String digest(String loginId) {
        return null;
    }

    public static final Creator<LinkMessageContent> CREATOR = new Creator<LinkMessageContent>() {
        @Override
        public LinkMessageContent createFromParcel(Parcel source) {
            return new LinkMessageContent(source);
        }

        @Override
        public LinkMessageContent[] newArray(int size) {
            return new LinkMessageContent[size];
        }
    };
}
