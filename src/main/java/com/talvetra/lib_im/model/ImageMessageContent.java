/*
 * Describes an image attachment: original url, preview key, dimensions, byte size and local path,
 * stacked on the shared file fields of AbsFileMessageContent. Parcel data runs in this order:
 * MessageContent, then the four shared fields, then these six. Its digest replaces the image label
 * with a placeholder when a burn message is shown to a user other than loginId.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.lib_im.utils.UserInfoUtil;

public class ImageMessageContent extends AbsFileMessageContent implements Parcelable {
    public String oriUrl;
    public String previewKey;
    public int width;
    public int height;
    public long size;
    public String localPath;

    public ImageMessageContent() {
    }


    /**
     * For example, with snapChat set to the burn value and a current user id that differs from
     * loginId, the placeholder is returned. With matching ids or a non-burn status, the image
     * label is returned.
     */
    @Override
    public String digest(String loginId) {
        if (snapChat == SnapChatStatus.Burn.getValue()  && !UserInfoUtil.getUserId().equals(loginId)){
            return "[你有一条新消息]";
        }
        return "[图片]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.oriUrl);
        dest.writeString(this.previewKey);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeLong(this.size);
        dest.writeString(this.localPath);
    }

    /**
     * size is read with readLong to match writeLong; reading it as an int would misalign
     * localPath.
     */
    protected ImageMessageContent(Parcel in) {
        super(in);
        this.oriUrl = in.readString();
        this.previewKey = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.size = in.readLong();
        this.localPath = in.readString();
    }

    public static final Creator<ImageMessageContent> CREATOR = new Creator<ImageMessageContent>() {
        @Override
        public ImageMessageContent createFromParcel(Parcel source) {
            return new ImageMessageContent(source);
        }

        @Override
        public ImageMessageContent[] newArray(int size) {
            return new ImageMessageContent[size];
        }
    };
}
