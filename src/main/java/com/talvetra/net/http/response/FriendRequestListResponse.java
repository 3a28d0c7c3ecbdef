package com.talvetra.net.http.response;

import com.google.gson.annotations.SerializedName;

public class FriendRequestListResponse {

    /**
     * id : 123213
     * uid : 1234
     * friendUid : 3345
     * reason : 好友请求
     * status : 0  未处理 0  接受 1  拒绝 2
     * createTime : 1522139604251
     * updateTime : 1522139604251
     * userInfoVO :
     * fromReadStatus  //发送请求方已读状态   0 未读 1 已读
     * toReadStatus //发送请求方已读状态   0 未读 1 已读
     */

    @SerializedName("id")
    public String id;
    @SerializedName("uid")
    public String uid;
    @SerializedName("friendUid")
    public String friendUid;
    @SerializedName("reason")
    public String reason;
    /**
     * 0 is pending, 1 accepted and 2 rejected, as in the class comment.
     */
    @SerializedName("status")
    public int status;
    @SerializedName("createTime")
    public long createTime;
    @SerializedName("updateTime")
    public long updateTime;
    /**
     * The JSON key is userInfoVO. Renaming the field is harmless, but changing the annotation
     * breaks parsing.
     */
    @SerializedName("userInfoVO")
    public UserInfoResponse userInfoResponse;
    @SerializedName("fromReadStatus")
    public int fromReadStatus ;// 非删除  0 未读 1 已读
    @SerializedName("toReadStatus")
    public int toReadStatus ;// 非删除  0 未读  1 已读


}
