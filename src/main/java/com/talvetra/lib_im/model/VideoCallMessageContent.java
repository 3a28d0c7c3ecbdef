/*
 * Video call message content that adds no fields of its own. Parcelling is entirely delegated to
 * CallMessageContent, and CREATOR rebuilds instances through the parcel constructor.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

/*
  Video call message
 */
public class VideoCallMessageContent extends  CallMessageContent  implements Parcelable {

    public VideoCallMessageContent() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
    }

    public static final Creator<VideoCallMessageContent> CREATOR = new Creator<VideoCallMessageContent>() {

        @Override
        public VideoCallMessageContent createFromParcel(Parcel source) {
            return new VideoCallMessageContent(source);
        }

        @Override
        public VideoCallMessageContent[] newArray(int size) {
            return new VideoCallMessageContent[size];
        }
    };


    protected VideoCallMessageContent(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always returns the fixed video-call label and ignores userId. Unlike the video and voice
     * message types, it has no burn check.
     */
    @Override
    public String digest(String userId) {
        return "[视频通话]";
    }
}
