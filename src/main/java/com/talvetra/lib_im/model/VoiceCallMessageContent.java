/*
 * Voice call message content with no fields of its own. Parcelling goes entirely through
 * CallMessageContent, and CREATOR rebuilds instances via the protected parcel constructor.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

/*
   voice call message content
 */
public class VoiceCallMessageContent extends  CallMessageContent  implements Parcelable {

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
    }
    public static final Creator<VoiceCallMessageContent> CREATOR = new Creator<VoiceCallMessageContent>() {

        @Override
        public VoiceCallMessageContent createFromParcel(Parcel source) {
            return new VoiceCallMessageContent(source);
        }

        @Override
        public VoiceCallMessageContent[] newArray(int size) {
            return new VoiceCallMessageContent[size];
        }
    };

    public VoiceCallMessageContent() {
    }

    protected VoiceCallMessageContent(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the fixed voice-call label for every userId, with none of the burn check used by the
     * voice and video message types.
     */
    @Override
    public String digest(String userId) {
        return "[语音通话]";
    }
}
