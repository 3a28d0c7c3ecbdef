/*
 * Carries a user's profile, account flags, privacy switches and key material as parsed by Gson. It
 * can be parcelled whole, including the nested SystemAclResponse list, the KeyPairResponse members
 * and the other Parcelable members. getDisplayName and getDisplayAccount choose a string to show
 * by falling back from one field to another. SearchUserResponse wraps one of these. The Parcel
 * layout is fixed by the write order in writeToParcel, which does not follow declaration order.
 */
package com.talvetra.net.http.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserInfoResponse implements Parcelable {
    @SerializedName("birth")
    public String birth;
    @SerializedName("nickName")
    public String nickName;
    @SerializedName("portrait")
    public String portrait;
    @SerializedName("sessionId")
    public String sessionId;//消息系统的会话id
    @SerializedName("sex")
    public String sex;
    @SerializedName("token")
    public String token;
    @SerializedName("userId")
    public String userId;
    @SerializedName("userName")
    public String userName;
    @SerializedName("loginName")
    public String loginName;
    @SerializedName("email")
    public String email;//邮箱
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("address")
    public String address;
    @SerializedName("signature")
    public String signature;
    @SerializedName("sysAclList")
    public List<SystemAclResponse> sysAclList;//系统通知
    @SerializedName("onlineFlag")
    public boolean onlineFlag;//是否在线
    @SerializedName("relationStatus")
    public int relationStatus;//好友关系  0: 默认状态 1 朋友请求 2 已经是朋友
    @SerializedName("requestId")
    public String requestId;//申请添加的request_id
    @SerializedName("moreDeviceFlag")
    public int moreDeviceFlag;//是否有其他设备在线 0:无，1:有

    @SerializedName("messageFlag")
    public int messageFlag;//是否免打扰 0：不免打扰 1免打扰
    @SerializedName("top")
    public boolean top;//是否置顶 false:否 true:是
    @SerializedName("userMessageNotice")
    public Usermessagenotice usermessagenotice;


    /**
     * The JSON key "alias" binds to remarkname, so the code and the JSON use different names for
     * this field.
     */
    @SerializedName("alias")
    public String remarkname;//朋友信息备注信息之前仅对朋友列表数据使用，现在修改群聊天设置的备注也改为修改朋友信息备注。
    @SerializedName("lastLiveTime")
    public String lastLiveTime;//最后在线时间，离线时是数据库中存储的空闲时间，在线为-1
    @SerializedName("qrCode")
    public String qrCode;//用户二维码地址
    @SerializedName("blacked")
    public int blacked;//是否被拉黑，0：未拉黑  1：被拉黑
    @SerializedName("state")
    public int state;//用户 状态。  1 正常, 0 注销

    @SerializedName("accountType")
    public int accountType;//账户类型: 0 普通账户    1 企业账户

    @SerializedName("messageReadBack")
    public int messageReadBack;//是否已读回执  1：是，0：否

    @SerializedName("pin")
    public String pin;


    // 好友公钥
    @SerializedName("friendPk")
    public KeyPairResponse friendPk;

    /**
     * identityKey and preKey are each a KeyPairResponse holding two key strings. They are
     * parcelled right after friendPk, in the order friendPk, identityKey, preKey.
     */
    @SerializedName("identityKey")
    public KeyPairResponse identityKey;

    @SerializedName("preKey")
    public KeyPairResponse preKey;
    @SerializedName("onlineShowFlag")
    public int onlineShowFlag;
    @SerializedName("applyByIdFlag")
    public int applyByIdFlag;
    @SerializedName("applyByGroupFlag")
    public int applyByGroupFlag;
    @SerializedName("applyByQrFlag")
    public int applyByQrFlag;
    @SerializedName("applyByCardFlag")
    public int applyByCardFlag;
    @SerializedName("snapchatSecond")
    public long snapchatSecond;
    @SerializedName("applyDestroyPwd")
    public int applyDestroyPwd;//是否启用销毁密码
    @SerializedName("applyLockPwd")
    public int applyLockPwd;//是否启用锁屏密码
    @SerializedName("status")
    public int status;//用户状态 0：运行中 1：重置中
    @SerializedName("safeCodeFlag")
    public int safeCodeFlag;//是否启用消息加密  0 关闭 1开启

    @SerializedName("identityCheck")
    public IdentityCheck identityCheck;


    public boolean isModifyAlias;

    /**
     * Like isModifyAlias, this field is bound by field name and parcelled, here right after
     * identityCheck.
     */
    public boolean verifySafeCode;//安全码验证

    @SerializedName("encryptionList")
    public List<EncryptionResponse> encryptionList;

    //消息起始编号
    @SerializedName("beginMsgId")
    public String beginMsgId;

    /**
     * Returns remarkname when it is neither null nor empty, otherwise nickName, which may itself
     * be null. Example: remarkname "" and nickName "Ann" gives "Ann"; remarkname "Boss" gives
     * "Boss" whatever nickName holds.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(remarkname)) {
            return remarkname;
        }
        return nickName;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one returns userName, and a non-empty
     * loginName always wins. Example: loginName null and userName "u1" gives "u1".
     */
    public String getDisplayAccount() {
        if (TextUtils.isEmpty(loginName)) return userName;
        return loginName;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 47 fields in an order that departs from declaration order. remarkname,
     * lastLiveTime, qrCode, blacked and state come before requestId, and identityCheck sits
     * between isModifyAlias and verifySafeCode. The Parcel constructor must read the same
     * sequence, so a new field goes at the same position in both methods, for instance after
     * beginMsgId.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.birth);
        dest.writeString(this.nickName);
        dest.writeString(this.portrait);
        dest.writeString(this.sessionId);
        dest.writeString(this.sex);
        dest.writeString(this.token);
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.loginName);
        dest.writeString(this.email);
        dest.writeString(this.mobile);
        dest.writeString(this.address);
        dest.writeString(this.signature);
        // sysAclList is written as a typed list, with -1 for null, and is rebuilt with
        // SystemAclResponse.CREATOR on read.
        dest.writeTypedList(this.sysAclList);
        dest.writeByte(this.onlineFlag ? (byte) 1 : (byte) 0);
        dest.writeInt(this.relationStatus);
        dest.writeString(this.remarkname);
        dest.writeString(this.lastLiveTime);
        dest.writeString(this.qrCode);
        dest.writeInt(this.blacked);
        dest.writeInt(this.state);
        dest.writeString(this.requestId);
        dest.writeInt(this.moreDeviceFlag);
        dest.writeInt(this.messageFlag);
        dest.writeByte(this.top ? (byte) 1 : (byte) 0);
        // Each nested object written with writeParcelable carries its class name, or a null
        // marker. It is read back with readParcelable using that type's class loader.
        dest.writeParcelable(this.usermessagenotice, flags);
        dest.writeInt(this.accountType);
        dest.writeInt(this.messageReadBack);
        dest.writeString(this.pin);
        dest.writeParcelable(this.friendPk, flags);
        dest.writeParcelable(this.identityKey, flags);
        dest.writeParcelable(this.preKey, flags);
        dest.writeInt(this.onlineShowFlag);
        dest.writeInt(this.applyByIdFlag);
        dest.writeInt(this.applyByGroupFlag);
        dest.writeInt(this.applyByQrFlag);
        dest.writeInt(this.applyByCardFlag);
        dest.writeLong(this.snapchatSecond);
        dest.writeInt(this.applyDestroyPwd);
        dest.writeInt(this.applyLockPwd);
        dest.writeInt(this.status);
        dest.writeInt(this.safeCodeFlag);
        dest.writeByte(this.isModifyAlias ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.identityCheck, flags);
        dest.writeByte(this.verifySafeCode ? (byte) 1 : (byte) 0);
        // Unlike sysAclList, this list uses writeList, which tags each element with its value
        // type. readArrayList then needs EncryptionResponse's class loader to rebuild those
        // elements.
        dest.writeList(this.encryptionList);
        dest.writeString(this.beginMsgId);

    }

    public UserInfoResponse() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote. Booleans written as byte 1 or 0 come back
     * true for any non-zero byte.
     */
    protected UserInfoResponse(Parcel in) {
        this.birth = in.readString();
        this.nickName = in.readString();
        this.portrait = in.readString();
        this.sessionId = in.readString();
        this.sex = in.readString();
        this.token = in.readString();
        this.userId = in.readString();
        this.userName = in.readString();
        this.loginName = in.readString();
        this.email = in.readString();
        this.mobile = in.readString();
        this.address = in.readString();
        this.signature = in.readString();
        this.sysAclList = in.createTypedArrayList(SystemAclResponse.CREATOR);
        this.onlineFlag = in.readByte() != 0;
        this.relationStatus = in.readInt();
        this.remarkname = in.readString();
        this.lastLiveTime = in.readString();
        this.qrCode = in.readString();
        this.blacked = in.readInt();
        this.state = in.readInt();
        this.requestId = in.readString();
        this.moreDeviceFlag = in.readInt();
        this.messageFlag = in.readInt();
        this.top = in.readByte() != 0;
        this.usermessagenotice = in.readParcelable(Usermessagenotice.class.getClassLoader());
        this.accountType = in.readInt();
        this.messageReadBack = in.readInt();
        this.pin = in.readString();
        // These three KeyPairResponse reads share one class loader and must stay in the order
        // friendPk, identityKey, preKey to match the writes.
        this.friendPk = in.readParcelable(KeyPairResponse.class.getClassLoader());
        this.identityKey = in.readParcelable(KeyPairResponse.class.getClassLoader());
        this.preKey = in.readParcelable(KeyPairResponse.class.getClassLoader());
        this.onlineShowFlag = in.readInt();
        this.applyByIdFlag = in.readInt();
        this.applyByGroupFlag = in.readInt();
        this.applyByQrFlag = in.readInt();
        this.applyByCardFlag = in.readInt();
        this.snapchatSecond = in.readLong();
        this.applyDestroyPwd = in.readInt();
        this.applyLockPwd = in.readInt();
        this.status = in.readInt();
        this.safeCodeFlag = in.readInt();
        this.isModifyAlias = in.readByte() != 0;
        this.identityCheck = in.readParcelable(IdentityCheck.class.getClassLoader());
        this.verifySafeCode = in.readByte() != 0;
        // readArrayList yields null for a list written as null, so the field is never read into a null target
        this.encryptionList = in.readArrayList(EncryptionResponse.class.getClassLoader());
        this.beginMsgId = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to unparcel this type, for instance when
     * SearchUserResponse calls readParcelable.
     */
    public static final Creator<UserInfoResponse> CREATOR = new Creator<UserInfoResponse>() {
        @Override
        public UserInfoResponse createFromParcel(Parcel source) {
            return new UserInfoResponse(source);
        }

        @Override
        public UserInfoResponse[] newArray(int size) {
            return new UserInfoResponse[size];
        }
    };

}
