/*
 * Quote-reply payload. It has the text fields of TextMessageContent plus the quoted message's
 * type, id and content JSON, and its digest hides the text from recipients of burn-after-reading
 * messages.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.lib_im.utils.UserInfoUtil;

/**
 * 引用消息的类型
 */
public class QuoteMessageContent extends TextMessageContent implements Parcelable {

    public int quoteMsgType;//引用消息的类型
    public String contentJson; //引用的内容
    public String msgid; //引用消息的msgid

    @Override
    public String digest(String senderId) {
        // The text is hidden only when the burn flag equals SnapChatStatus.Burn and the current
        // user differs from the given sender; senders still see their own text.
        if (snapChat == SnapChatStatus.Burn.getValue() && !UserInfoUtil.getUserId().equals(senderId)) {
            return "[你有一条新消息]";
        }
        return text;
    }

    public QuoteMessageContent() {
    }

    protected QuoteMessageContent(Parcel in) {
        super(in);
        // TextMessageContent's fields come first through super(in). Then msgid, quoteMsgType and
        // contentJson are read in the writer's order, which differs from the declaration order.
        msgid = in.readString();
        quoteMsgType = in.readInt();
        contentJson = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(msgid);
        dest.writeInt(quoteMsgType);
        dest.writeString(contentJson);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QuoteMessageContent> CREATOR = new Creator<QuoteMessageContent>() {
        @Override
        public QuoteMessageContent createFromParcel(Parcel in) {
            return new QuoteMessageContent(in);
        }

        @Override
        public QuoteMessageContent[] newArray(int size) {
            return new QuoteMessageContent[size];
        }
    };
}
