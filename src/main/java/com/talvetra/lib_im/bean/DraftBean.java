/*
 * Stores an unsent draft for a session: text, mention and quote data kept as JSON strings, an
 * emoji count and a creation time, parcelable between Android components.
 */
package com.talvetra.lib_im.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DraftBean implements Parcelable {
    public String sessionId;
    public String content;
    /**
     * Mention and quote data stay raw JSON text; nothing here parses or checks them.
     */
    public String mentionJson;
    public int emojiCount;
    public String quoteContentJson;
    public int quoteMsgType;
    public String quoteMsgId;
    public long createTime;

    public DraftBean() {}

    /**
     * Reads in the same order writeToParcel writes, sessionId first and createTime last; both
     * lists must change together.
     */
    protected DraftBean(Parcel in) {
        sessionId = in.readString();
        content = in.readString();
        mentionJson = in.readString();
        emojiCount = in.readInt();
        quoteContentJson = in.readString();
        quoteMsgType = in.readInt();
        quoteMsgId = in.readString();
        createTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sessionId);
        dest.writeString(this.content);
        dest.writeString(this.mentionJson);
        dest.writeInt(this.emojiCount);
        dest.writeString(this.quoteContentJson);
        dest.writeInt(this.quoteMsgType);
        dest.writeString(this.quoteMsgId);
        dest.writeLong(this.createTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required static name through which Android recreates drafts and arrays of them.
     */
    public static final Creator<DraftBean> CREATOR = new Creator<DraftBean>() {
        @Override
        public DraftBean createFromParcel(Parcel source) {
            return new DraftBean(source);
        }

        @Override
        public DraftBean[] newArray(int size) {
            return new DraftBean[size];
        }
    };
}
