/*
 * Video message content extending AbsFileMessageContent with a remote URL, preview key,
 * dimensions, size, duration and a local file path. writeToParcel and the parcel constructor move
 * these seven fields after the base fields in one shared order: oriUrl, previewKey, width, height,
 * size, duration, localVideoPath.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.lib_im.utils.UserInfoUtil;

/**
 *
 * 视频类型消息
 *
 * 视频宽度,参数类型：int
 *
 * 视频高度,参数类型：int
 *
 */
public class VideoMessageContent extends AbsFileMessageContent  implements Parcelable {

    public String oriUrl;
    public String previewKey;
    public int width;
    public int height;
    public long size;
    public long duration;
    public String localVideoPath;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeString(oriUrl);
        dest.writeString(previewKey);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeString(localVideoPath);
    }

    public static final Creator<VideoMessageContent> CREATOR = new Creator<VideoMessageContent>() {

        @Override
        public VideoMessageContent createFromParcel(Parcel source) {
            return new VideoMessageContent(source);
        }

        @Override
        public VideoMessageContent[] newArray(int size) {
            return new VideoMessageContent[size];
        }
    };

    public VideoMessageContent() {
    }

    /**
     * Reads must mirror writeToParcel exactly. Reordering the int and long reads would misalign
     * every later field rather than simply swap two values.
     */
    protected VideoMessageContent(Parcel in) {
        super(in);
        oriUrl = in.readString();
        previewKey = in.readString();
        width = in.readInt();
        height = in.readInt();
        size = in.readLong();
        duration = in.readLong();
        localVideoPath = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Burn message (snapChat 2) seen with a userId other than the current user's gets the
     * generic placeholder. Every other case gets the fixed video label.
     */
    @Override
    public String digest(String userId) {
        if(snapChat == SnapChatStatus.Burn.getValue() && !UserInfoUtil.getUserId().equals(userId)){
            return "[你有一条新消息]";
        }
        return "[视频]";
    }
}
