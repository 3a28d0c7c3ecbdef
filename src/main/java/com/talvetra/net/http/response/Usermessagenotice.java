/*
 * Notification settings as Gson maps them to camelCase keys, and as a Parcelable passed between
 * Android components. Each flag starts at 1 in its initializer, so a key missing from the JSON
 * leaves that setting on.
 */
package com.talvetra.net.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The user's notification settings (notice/info, notice/modify); 1 is on, 0 is off.
 */
public class Usermessagenotice implements Parcelable {
    @SerializedName("singleTalk")
    public int singletalk = 1;
    @SerializedName("groupTalk")
    public int grouptalk = 1;
    @SerializedName("noticeVoice")
    public int noticevoice = 1;
    @SerializedName("noticeShake")
    public int noticeshake = 1;
    @SerializedName("messagePreview")
    public int messagepreview = 1;
    @SerializedName("friendApply")
    public int friendapply = 1;
    @SerializedName("systemNotice")
    public int systemnotice = 1;
    @SerializedName("allNotice")
    public int allnotice = 1;
    @SerializedName("talkInviteNotice")
    public int talkinvitenotice = 1;
    @SerializedName("talkInviteVoice")
    public int talkinvitevoice = 1;

    public Usermessagenotice() {
    }

    /**
     * Parcels carry no field names, so this must read in exactly the order writeToParcel writes.
     * For example, swapping the first two reads would put groupTalk's value into singletalk
     * without any error.
     */
    protected Usermessagenotice(Parcel in) {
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
    public void writeToParcel(Parcel dest, int flags) {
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

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android finds this field by name to rebuild instances from a Parcel, so it must stay public
     * static final and be named CREATOR.
     */
    public static final Creator<Usermessagenotice> CREATOR = new Creator<Usermessagenotice>() {
        @Override
        public Usermessagenotice createFromParcel(Parcel source) {
            return new Usermessagenotice(source);
        }

        @Override
        public Usermessagenotice[] newArray(int size) {
            // Used when a Parcel holds an array of these; the returned slots start null.
            return new Usermessagenotice[size];
        }
    };
}
