package com.talvetra.net.http.response;

import com.google.gson.annotations.SerializedName;

public class FriendPassResponse {


    /**
     * userId : 1538952966181257216
     * userName : qwer
     * portrait : http://xxx.com
     * nickName : 小明
     * status : // 0 好友申请未同意  1 同意好友申请  2删除好友
     * blacked: // 0 黑名单已拉入  // 1黑名单已放出
     * sex: 0 // 0女   1男
     * userPublicKeyVo :
     * beginMsgId: 313 //会话消息起始 ID
     *
     */
    @SerializedName("userId")
    public String userId;
    @SerializedName("userName")
    public String userName;
    @SerializedName("portrait")
    public String portrait;
    @SerializedName("nickName")
    public String nickName;
    @SerializedName("status")
    public int status;
    @SerializedName("blacked")
    public int blacked;
    /**
     * sex is text, "0" or "1", so compare it as a string, not as an int.
     */
    @SerializedName("sex")
    public String sex;
    @SerializedName("userPublicKeyVo")
    public UserPublicKeyVoResponse userPublicKeyVo;
    /**
     * Stays a String, so a numeric 313 from the server is read as "313".
     */
    @SerializedName("beginMsgId")
    public String beginMsgId;

}
