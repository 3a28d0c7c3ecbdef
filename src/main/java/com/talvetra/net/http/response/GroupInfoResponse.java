/*
 * Holds one group's details as Gson parses them: name, owner, status, notice, member count, the
 * caller's role and flags, links, two KeyPairResponse keys, burn time, starting message id and two
 * counters. The class can be parcelled between Android components and also cloned. The Parcel path
 * writes and reads the 24 fields in one fixed sequence that both sides must share. Several Java
 * names differ in case from their JSON keys (groupNotice fills groupnotice, memberCount fills
 * membercount), so the @SerializedName values decide parsing. sensitiveWords has no annotation, so
 * Gson matches it by its field name.
 */
package com.talvetra.net.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GroupInfoResponse implements Parcelable,Cloneable {

    /**
     * Object.clone makes a shallow copy. Primitives and String references are copied, but the copy
     * shares the same identityKey and preKey objects as the original, so a change made to a key
     * through one instance shows in the other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * gid : 1538952966181257216
     * gname : 群聊测试
     * portrait : http://xxx.com
     * owner : 123706589
     * status : 0   // 0 正常  1不在群聊  2群主解散
     * groupnotice  群公告  可以为null
     * membercount : 2  群成员数量
     * status  // 0 正常  1不在群聊
     * createtime  //群创建时间
     * messageflag //消息免打扰
     * saveflag    //是否保存到通讯录
     * role  //   成员角色 0 普通成员 1 群管理 2 群主
     * memberflag  //群成员 true
     * top 是否置顶
     * grouplink  //群二维码
     * invitelink //群邀请链接
     * identityKey //群签名密钥
     * sensitiveWords //敏感词
     * preKey // 群SignedPreKey
     * snapchatSecond //阅后即焚
     * beginMsgId
     */
    @SerializedName("gid")
    public String gid;
    @SerializedName("name")
    public String name;
    @SerializedName("portrait")
    public String portrait;
    @SerializedName("owner")
    public String owner;
    @SerializedName("status")
    public int status;
    @SerializedName("protectionMode")
    public int protectionMode;
    @SerializedName("shutUp")
    public int shutUp;
    @SerializedName("groupNotice")
    public String groupnotice;
    @SerializedName("memberCount")
    public int membercount;
    @SerializedName("createTime")
    public long createtime;
    @SerializedName("messageFlag")
    public int messageflag;
    @SerializedName("saveFlag")
    public int saveflag;
    @SerializedName("role")
    public int role;
    @SerializedName("memberFlag")
    public boolean memberflag;
    @SerializedName("top")
    public boolean top;
    @SerializedName("groupLink")
    public String grouplink;
    @SerializedName("inviteLink")
    public String invitelink;
    /**
     * Both keys are written with writeParcelable, which requires KeyPairResponse to implement
     * Parcelable.
     */
    @SerializedName("identityKey")
    public KeyPairResponse identityKey;
    @SerializedName("preKey")
    public KeyPairResponse preKey;
    @SerializedName("snapchatSecond")
    public long snapchatSecond;
    @SerializedName("beginMsgId")
    public String beginMsgId;
    @SerializedName("counter")
    public long counter;
    @SerializedName("msgCounter")
    public long msgCounter;
    public String sensitiveWords;

    /**
     * Gson can use this no-argument constructor to create an instance before it fills the fields.
     * The Parcel constructor is used only through CREATOR.
     */
    public GroupInfoResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout of the parcel. Each write must be matched by a read at the same
        // position in GroupInfoResponse(Parcel), and a new field must be added at the same spot in
        // both methods.
        dest.writeString(this.gid);
        dest.writeString(this.name);
        dest.writeString(this.portrait);
        dest.writeString(this.owner);
        dest.writeInt(this.status);
        dest.writeInt(this.protectionMode);
        dest.writeInt(this.shutUp);
        dest.writeString(this.groupnotice);
        dest.writeInt(this.membercount);
        dest.writeLong(this.createtime);
        dest.writeInt(this.messageflag);
        dest.writeInt(this.saveflag);
        dest.writeInt(this.role);
        // Booleans travel as one byte each: 1 for true, 0 for false.
        dest.writeByte(this.memberflag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.top ? (byte) 1 : (byte) 0);
        dest.writeString(this.grouplink);
        dest.writeString(this.invitelink);
        // writeParcelable stores the class name ahead of each key. The reader therefore passes
        // KeyPairResponse's class loader to rebuild it.
        dest.writeParcelable(this.identityKey, flags);
        dest.writeParcelable(this.preKey, flags);
        dest.writeLong(this.snapchatSecond);
        dest.writeString(this.beginMsgId);
        dest.writeLong(this.counter);
        dest.writeLong(this.msgCounter);
        dest.writeString(this.sensitiveWords);
    }

    /**
     * Reads values in the writeToParcel sequence. The Parcel has no field tags, so a mismatch
     * moves later values into the wrong fields or breaks reading.
     */
    protected GroupInfoResponse(Parcel in) {
        this.gid = in.readString();
        this.name = in.readString();
        this.portrait = in.readString();
        this.owner = in.readString();
        this.status = in.readInt();
        this.protectionMode = in.readInt();
        this.shutUp = in.readInt();
        this.groupnotice = in.readString();
        this.membercount = in.readInt();
        this.createtime = in.readLong();
        this.messageflag = in.readInt();
        this.saveflag = in.readInt();
        this.role = in.readInt();
        // The reader treats any non-zero byte as true, matching the 1 or 0 that writeToParcel
        // writes.
        this.memberflag = in.readByte() != 0;
        this.top = in.readByte() != 0;
        this.grouplink = in.readString();
        this.invitelink = in.readString();
        this.identityKey = in.readParcelable(KeyPairResponse.class.getClassLoader());
        this.preKey = in.readParcelable(KeyPairResponse.class.getClassLoader());
        this.snapchatSecond = in.readLong();
        this.beginMsgId = in.readString();
        this.counter = in.readLong();
        this.msgCounter = in.readLong();
        this.sensitiveWords = in.readString();
    }

    /**
     * Builds a debug string from most of the fields. The key objects appear through their own
     * toString.
     */
    @Override
    public String toString() {
        return "GroupInfoResponse{" +
                "gid='" + gid + '\'' +
                ", name='" + name + '\'' +
                ", portrait='" + portrait + '\'' +
                ", owner='" + owner + '\'' +
                ", status=" + status +
                ", groupnotice='" + groupnotice + '\'' +
                ", membercount=" + membercount +
                ", createtime=" + createtime +
                ", messageflag=" + messageflag +
                ", saveflag=" + saveflag +
                ", role=" + role +
                ", memberflag=" + memberflag +
                ", top=" + top +
                ", grouplink='" + grouplink + '\'' +
                ", invitelink='" + invitelink + '\'' +
                ", identityKey=" + identityKey +
                ", preKey=" + preKey +
                ", snapchatSecond=" + snapchatSecond +
                ", beginMsgId=" + beginMsgId +
                ", shutUp=" + shutUp +
                ", sensitiveWords=" + sensitiveWords +
                '}';
    }

    /**
     * Android finds this static field by name to unparcel instances. createFromParcel delegates to
     * the protected constructor.
     */
    public static final Creator<GroupInfoResponse> CREATOR = new Creator<GroupInfoResponse>() {
        @Override
        public GroupInfoResponse createFromParcel(Parcel source) {
            return new GroupInfoResponse(source);
        }

        @Override
        public GroupInfoResponse[] newArray(int size) {
            return new GroupInfoResponse[size];
        }
    };
}
