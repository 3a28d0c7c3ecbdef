/*
 * Notification-settings payload made of a user id and ten int switches. Gson maps camelCase JSON
 * keys such as "singleTalk" onto the lower-case fields, both in toJson and when parsing. The
 * Parcel constructor reads the eleven ints after the base block, in the same order writeToParcel
 * writes them.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MsgNoticeContent extends MessageContent implements Parcelable {
    /**
     * Without this annotation Gson would use the field name userid; with it, the JSON key is
     * userId.
     */
    @SerializedName("userId")
    public int userid;
    @SerializedName("singleTalk")
    public int singletalk;
    @SerializedName("groupTalk")
    public int grouptalk;
    @SerializedName("noticeVoice")
    public int noticevoice;
    @SerializedName("noticeShake")
    public int noticeshake;
    @SerializedName("messagePreview")
    public int messagepreview;
    @SerializedName("friendApply")
    public int friendapply;
    @SerializedName("systemNotice")
    public int systemnotice;
    @SerializedName("allNotice")
    public int allnotice;
    @SerializedName("talkInviteNotice")
    public int talkinvitenotice;
    @SerializedName("talkInviteVoice")
    public int talkinvitevoice;

    public MsgNoticeContent() {
    }

    /**
     * This order must mirror the Parcel constructor exactly. Because every field is an int,
     * swapping two writes silently swaps two settings without any error.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.userid);
        dest.writeInt(this.singletalk);
        dest.writeInt(this.grouptalk);
        dest.writeInt(this.noticevoice);
        dest.writeInt(this.noticeshake);
        dest.writeInt(this.messagepreview);
        dest.writeInt(this.friendapply);
        dest.writeInt(this.systemnotice);
        dest.writeInt(this.allnotice);
        dest.writeInt(this.talkinvitenotice);
        dest.writeInt(this.talkinvitevoice);
    }

    /**
     * super(in) consumes the base content block first; the reads then follow userid through
     * talkinvitevoice, as written above.
     */
    protected MsgNoticeContent(Parcel in) {
        super(in);
        this.userid = in.readInt();
        this.singletalk = in.readInt();
        this.grouptalk = in.readInt();
        this.noticevoice = in.readInt();
        this.noticeshake = in.readInt();
        this.messagepreview = in.readInt();
        this.friendapply = in.readInt();
        this.systemnotice = in.readInt();
        this.allnotice = in.readInt();
        this.talkinvitenotice = in.readInt();
        this.talkinvitevoice = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgNoticeContent> CREATOR = new Creator<MsgNoticeContent>() {
        @Override
        public MsgNoticeContent createFromParcel(Parcel in) {
            return new MsgNoticeContent(in);
        }

        @Override
        public MsgNoticeContent[] newArray(int size) {
            return new MsgNoticeContent[size];
        }
    };

    @Override
    public String digest(String senderId) {
        // Returns null, so this settings payload produces no preview text.
        return null;
    }
}
