/*
 * Carries a GroupInfoBean, an int type and a list of EmqAclListBean entries from
 * GroupListResponse, written after the MessageContent data. It has only a protected Parcel
 * constructor, so instances come from CREATOR or from code in this package or in subclasses.
 */
package com.talvetra.lib_im.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.net.http.response.GroupListResponse;

import java.util.List;

public class GroupAddContent extends MessageContent implements Parcelable {

    public GroupListResponse.GroupInfoBean groupInfo;
    public int type;
    public List<GroupListResponse.EmqAclListBean> emqAclList;

    protected GroupAddContent(Parcel in) {
        super(in);
        groupInfo = in.readParcelable(GroupListResponse.GroupInfoBean.class.getClassLoader());
        type = in.readInt();
        // createTypedArrayList relies on EmqAclListBean.CREATOR. A null list written by
        // writeTypedList comes back as null, not as an empty list.
        emqAclList = in.createTypedArrayList(GroupListResponse.EmqAclListBean.CREATOR);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.groupInfo, flags);
        dest.writeInt(this.type);
        dest.writeTypedList(this.emqAclList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupAddContent> CREATOR = new Creator<GroupAddContent>() {
        @Override
        public GroupAddContent createFromParcel(Parcel in) {
            return new GroupAddContent(in);
        }

        @Override
        public GroupAddContent[] newArray(int size) {
            return new GroupAddContent[size];
        }
    };


    /**
     * Always null, because this content has no preview text.
     */
    @Override
    public String digest(String loginId) {
        return null;
    }
}
