/*
 * Voice message content extending AbsFileMessageContent with a remote URL, duration, size and
 * local file path. These are parcelled after the base fields in the order oriUrl, duration, size,
 * localVoicePath.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.lib_im.utils.UserInfoUtil;

/**
 * 语音类型消息
 *
 */
public class VoiceMessageContent extends AbsFileMessageContent  implements Parcelable {
    public String oriUrl;
    public long duration;
    public long size;
    public String localVoicePath;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeString(oriUrl);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeString(localVoicePath);
    }

    public static final Creator<VoiceMessageContent> CREATOR = new Creator<VoiceMessageContent>() {

        @Override
        public VoiceMessageContent createFromParcel(Parcel source) {
            return new VoiceMessageContent(source);
        }

        @Override
        public VoiceMessageContent[] newArray(int size) {
            return new VoiceMessageContent[size];
        }
    };

    public VoiceMessageContent() {
    }

    /**
     * Must read in the same order that writeToParcel writes. Both long fields sit between the two
     * strings, so skipping one would shift localVoicePath.
     */
    protected VoiceMessageContent(Parcel in) {
        super(in);
        oriUrl = in.readString();
        duration = in.readLong();
        size = in.readLong();
        localVoicePath = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * When snapChat equals Burn's value 2 and userId differs from UserInfoUtil's current id, a
     * generic placeholder replaces the voice label. Normal or Unknown messages always get the
     * voice label.
     */
    @Override
    public String digest(String userId) {
        if(snapChat == SnapChatStatus.Burn.getValue() && !UserInfoUtil.getUserId().equals(userId)){
            return "[你有一条新消息]";
        }
        return "[语音]";
    }
}
