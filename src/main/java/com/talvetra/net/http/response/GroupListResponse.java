/*
 * Wraps one entry of a group list reply: the group summary (GroupInfoBean), the caller's member
 * type, message and save flags, pin state, and a list of EmqAclListBean entries giving access and
 * qos for each topic id. All three classes are Parcelable. The outer writeToParcel nests the
 * summary with writeParcelable and the access list with writeList. Each protected Parcel
 * constructor reads the values back in the same order they were written. Gson fills the fields
 * from the keys named in @SerializedName, so gid lands in groupId and name in groupName.
 */
package com.talvetra.net.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GroupListResponse implements Parcelable {

    /**
     * groupInfo :
     * type :  群成员类型   0：普通成员  1：群管理  2：群主
     * top    为true 置顶
     */
    @SerializedName("groupInfo")
    public GroupInfoBean groupInfo;
    @SerializedName("type")
    public int type;
    /**
     * Topic access entries for this group. After unparceling, this is always a fresh ArrayList
     * built by the Parcel constructor.
     */
    @SerializedName("emqAclList")
    public List<EmqAclListBean> emqAclList;
    @SerializedName("messageFlag")
    public int messageFlag;
    @SerializedName("top")
    public boolean top;
    @SerializedName("saveFlag")
    public int saveFlag;

    /**
     * A smaller group summary than GroupInfoResponse: id, name, portrait, member count, status,
     * two KeyPairResponse keys, snapchatSecond, beginMsgId and shutUp.
     */
    public static class GroupInfoBean implements Parcelable {
        /**
         * groupId : 1538952966181257216
         * "status":0 ////群解散状态  0正常 1不在群聊 2群主解散
         * groupName : 北京特种部队
         * portrait : http://xxx.com
         */
        @SerializedName("gid")
        public String groupId;
        @SerializedName("name")
        public String groupName;
        @SerializedName("portrait")
        public String portrait;
        @SerializedName("memberCount")
        public int membercount;
        @SerializedName("status")
        public int status;
        @SerializedName("identityKey")
        public KeyPairResponse identityKey;
        @SerializedName("preKey")
        public KeyPairResponse preKey;
        @SerializedName("snapchatSecond")
        public long snapchatSecond;
        @SerializedName("beginMsgId")
        public String beginMsgId;
        @SerializedName("shutUp")
        public int shutUp;


        public GroupInfoBean() {
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Ten values go out in a fixed order, and GroupInfoBean(Parcel) must read them back in
            // exactly this sequence.
            dest.writeString(this.groupId);
            dest.writeString(this.groupName);
            dest.writeString(this.portrait);
            dest.writeInt(this.membercount);
            dest.writeInt(this.status);
            dest.writeParcelable(this.identityKey, flags);
            dest.writeParcelable(this.preKey, flags);
            dest.writeLong(this.snapchatSecond);
            dest.writeString(this.beginMsgId);
            dest.writeInt(this.shutUp);
        }

        protected GroupInfoBean(Parcel in) {
            this.groupId = in.readString();
            this.groupName = in.readString();
            this.portrait = in.readString();
            this.membercount = in.readInt();
            this.status = in.readInt();
            // Because writeParcelable stored each key's class name, the reader must supply
            // KeyPairResponse's class loader.
            this.identityKey = in.readParcelable(KeyPairResponse.class.getClassLoader());
            this.preKey = in.readParcelable(KeyPairResponse.class.getClassLoader());
            this.snapchatSecond = in.readLong();
            this.beginMsgId = in.readString();
            this.shutUp = in.readInt();
        }

        public static final Creator<GroupInfoBean> CREATOR = new Creator<GroupInfoBean>() {
            @Override
            public GroupInfoBean createFromParcel(Parcel source) {
                return new GroupInfoBean(source);
            }

            @Override
            public GroupInfoBean[] newArray(int size) {
                return new GroupInfoBean[size];
            }
        };
    }

    /**
     * One access entry for a topic, parcelled as int access, string topicId, then int qos.
     */
    public static class EmqAclListBean implements Parcelable {
        /**
         * access : 1
         * topicId : 8b94326b6efa4c2a8dc6c3c1bbff3c4b
         * qos : 0
         */
        @SerializedName("access")
        public int access;
        @SerializedName("topicId")
        public String topicId;
        @SerializedName("qos")
        public int qos;

        public EmqAclListBean() {
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The reading constructor takes access, topicId and qos in this same order. Swapping
            // the two ints on only one side would silently swap their values.
            dest.writeInt(this.access);
            dest.writeString(this.topicId);
            dest.writeInt(this.qos);
        }

        protected EmqAclListBean(Parcel in) {
            this.access = in.readInt();
            this.topicId = in.readString();
            this.qos = in.readInt();
        }

        public static final Creator<EmqAclListBean> CREATOR = new Creator<EmqAclListBean>() {
            @Override
            public EmqAclListBean createFromParcel(Parcel source) {
                return new EmqAclListBean(source);
            }

            @Override
            public EmqAclListBean[] newArray(int size) {
                return new EmqAclListBean[size];
            }
        };
    }

    public GroupListResponse() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes GroupInfoBean's class name first, so the reader passes
        // GroupInfoBean's class loader.
        dest.writeParcelable(this.groupInfo, flags);
        dest.writeInt(this.type);
        // writeList writes each element together with its type. The EmqAclListBean items therefore
        // go in as Parcelables, and readList needs that class's loader to rebuild them.
        dest.writeList(this.emqAclList);
        dest.writeInt(this.messageFlag);
        dest.writeByte(this.top ? (byte) 1 : (byte) 0);
        dest.writeInt(this.saveFlag);
    }

    protected GroupListResponse(Parcel in) {
        this.groupInfo = in.readParcelable(GroupInfoBean.class.getClassLoader());
        this.type = in.readInt();
        // A new ArrayList is assigned before readList fills it in place. The unparceled object
        // therefore never shares its list with the one that was written.
        this.emqAclList = new ArrayList<>();
        in.readList(this.emqAclList, EmqAclListBean.class.getClassLoader());
        this.messageFlag = in.readInt();
        // Any non-zero byte means true, matching the 1 or 0 written for top.
        this.top = in.readByte() != 0;
        this.saveFlag = in.readInt();
    }

    /**
     * Android locates this static field by name. createFromParcel hands the Parcel to the
     * protected constructor.
     */
    public static final Creator<GroupListResponse> CREATOR = new Creator<GroupListResponse>() {
        @Override
        public GroupListResponse createFromParcel(Parcel source) {
            return new GroupListResponse(source);
        }

        @Override
        public GroupListResponse[] newArray(int size) {
            return new GroupListResponse[size];
        }
    };

}
