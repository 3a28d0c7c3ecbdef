/*
 * Describes a shared card that refers to either a user or a group, depending on cardType, and
 * serializes all ten fields after the MessageContent data. The same object carries both the user
 * fields and the group fields, and nothing here checks which set is filled. digest turns cardType
 * into a short bracketed label, or returns a placeholder for a burn message shown to another user.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.lib_im.utils.UserInfoUtil;

public class CardMessageContent extends MessageContent implements Parcelable {

    /**
     * Selects the digest label: 1 and 2 each have their own label, and any other value, including
     * the default 0, falls back to the general card label.
     */
    public int cardType;
    public String userid;
    public String userAccount;
    public String nickName;
    public String portrait;
    public String groupid;
    public String groupName;
    public String groupRemark;
    public int groupMemberCount;
    public String fromUserId;

    public CardMessageContent() {
    }


    @Override
    public String digest(String loginId) {
        if (snapChat == SnapChatStatus.Burn.getValue()  && !UserInfoUtil.getUserId().equals(loginId)){
            return "[你有一条新消息]";
        }
        switch (cardType) {
            case 1:
                return "[个人名片]";
            case 2:
                return "[群组名片]";
            default:
                return "[名片]";
        }
    }


    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.cardType);
        dest.writeString(this.userid);
        dest.writeString(this.userAccount);
        dest.writeString(this.nickName);
        dest.writeString(this.portrait);
        dest.writeString(this.groupid);
        dest.writeString(this.groupName);
        dest.writeString(this.groupRemark);
        dest.writeInt(this.groupMemberCount);
        dest.writeString(this.fromUserId);
    }

    /**
     * Reads in exactly the writeToParcel order: an int, seven strings, an int, then a string.
     * Swapping any two reads would shift every later field.
     */
    protected CardMessageContent(Parcel in) {
        super(in);
        this.cardType = in.readInt();
        this.userid = in.readString();
        this.userAccount = in.readString();
        this.nickName = in.readString();
        this.portrait = in.readString();
        this.groupid = in.readString();
        this.groupName = in.readString();
        this.groupRemark = in.readString();
        this.groupMemberCount = in.readInt();
        this.fromUserId = in.readString();
    }

    public static final Creator<CardMessageContent> CREATOR = new Creator<CardMessageContent>() {
        @Override
        public CardMessageContent createFromParcel(Parcel source) {
            return new CardMessageContent(source);
        }

        @Override
        public CardMessageContent[] newArray(int size) {
            return new CardMessageContent[size];
        }
    };
}
