/*
 * Holds a url with width, height and size, parcelled as one string and three ints after the
 * MessageContent data. Its digest is a fixed label.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceMessageContent extends MessageContent implements Parcelable {

    public String url;
    public int width;
    public int height;
    public int size;

    public FaceMessageContent() {
    }

    /**
     * Field reads follow the writeToParcel order: url, width, height, size.
     */
    protected FaceMessageContent(Parcel in) {
        super(in);
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
        size = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FaceMessageContent> CREATOR = new Creator<FaceMessageContent>() {
        @Override
        public FaceMessageContent createFromParcel(Parcel source) {
            return new FaceMessageContent(source);
        }

        @Override
        public FaceMessageContent[] newArray(int size) {
            return new FaceMessageContent[size];
        }
    };

    /**
     * Ignores loginID and the snapChat state, so unlike the image or card digests it never returns
     * the burn placeholder.
     */
    @Override
    public String digest(String loginID) {
        return "[表情]";
    }
}
