/*
 * Holds one group member as Gson parses it from JSON: id, nickname, portrait, sex, role type,
 * last-active time, alias and mute flag. It is Parcelable, and its eight fields are written and
 * read in one shared order. getDisplayName decides which of the two names to show.
 */
package com.talvetra.net.http.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/*     *  群管理角色:0:普通成员，1:群管理，2:群主"
 */
public class GroupMemberResponse implements Parcelable {

    /**
     * userId : 123706589
     * nickName : 群成员1
     * portrait : 头像地址
     * * type：0:普通成员，1:群管理，2:群主
     * lastAliveTime: 1522043083422
     * alias: 备注
     * shutUp:  0 关闭禁言   1 开启禁言
     */
    @SerializedName("userId")
    public String userid;
    @SerializedName("nickName")
    public String nickname;
    @SerializedName("portrait")
    public String portrait;
    @SerializedName("sex")
    public String sex;
    @SerializedName("type")
    public int type;
    @SerializedName("lastAliveTime")
    public String lastAliveTime;
    @SerializedName("alias")
    public String alias;
    @SerializedName("shutUp")
    public int shutUp;

    /**
     * Sets only the nickname. Every other field keeps its default: null for strings, 0 for type
     * and shutUp.
     */
    public GroupMemberResponse(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is fixed: userid, nickname, portrait, sex, type, lastAliveTime, alias, shutUp.
        // GroupMemberResponse(Parcel) must read the fields in this same sequence.
        dest.writeString(this.userid);
        dest.writeString(this.nickname);
        dest.writeString(this.portrait);
        dest.writeString(this.sex);
        dest.writeInt(this.type);
        dest.writeString(this.lastAliveTime);
        dest.writeString(this.alias);
        dest.writeInt(this.shutUp);
    }

    protected GroupMemberResponse(Parcel in) {
        this.userid = in.readString();
        this.nickname = in.readString();
        this.portrait = in.readString();
        this.sex = in.readString();
        this.type = in.readInt();
        this.lastAliveTime = in.readString();
        this.alias = in.readString();
        this.shutUp = in.readInt();
    }

    /**
     * Prefers the alias, and TextUtils.isEmpty treats null and "" alike. Alias "" with nickname
     * "A" returns "A", while alias "B" returns "B". The nickname may itself be null.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(alias)) {
            return alias;
        }
        return nickname;
    }

    /**
     * Android looks up this static field by name to rebuild members from a Parcel.
     */
    public static final Creator<GroupMemberResponse> CREATOR = new Creator<GroupMemberResponse>() {
        @Override
        public GroupMemberResponse createFromParcel(Parcel source) {
            return new GroupMemberResponse(source);
        }

        @Override
        public GroupMemberResponse[] newArray(int size) {
            return new GroupMemberResponse[size];
        }
    };
}
