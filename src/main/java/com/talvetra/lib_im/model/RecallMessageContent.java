/*
 * Recall payload naming the message to withdraw, the recall type code, and the original sender's
 * id and name. After the base fields these are parceled as four strings.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecallMessageContent extends MessageContent implements Parcelable {

    public String msgid;  //需要撤回的消息的id
    public String recallType; //（1.发起撤回 2.重新编辑 3.群主或管理员撤回）
    public String recallMsgSenderId; //撤回的消息的原发送人id
    public String recallMsgSenderName; //撤回消息的名称

    public RecallMessageContent() {
    }

    /**
     * Writes four strings in this order. Since all of them are strings, a mismatch with the reader
     * would swap values without raising any error.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.msgid);
        dest.writeString(this.recallType);
        dest.writeString(this.recallMsgSenderId);
        dest.writeString(this.recallMsgSenderName);
    }


    protected RecallMessageContent(Parcel in) {
        super(in);
        this.msgid = in.readString();
        this.recallType = in.readString();
        this.recallMsgSenderId = in.readString();
        this.recallMsgSenderName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecallMessageContent> CREATOR = new Creator<RecallMessageContent>() {
        @Override
        public RecallMessageContent createFromParcel(Parcel in) {
            return new RecallMessageContent(in);
        }

        @Override
        public RecallMessageContent[] newArray(int size) {
            return new RecallMessageContent[size];
        }
    };

    @Override
    public String digest(String senderId) {
        // Returns null, so a recall notice gets no preview text from Message.digest.
        return null;
    }
}
