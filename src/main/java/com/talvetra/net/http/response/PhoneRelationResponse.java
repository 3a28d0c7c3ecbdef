/*
 * Holds how one phone number relates to the user, as an int relation code plus nested user details
 * from "userInfo". The constants in IRelation are implicitly public static final, and their
 * comments describe codes 0 to 4. Nothing in this class checks relation against them.
 */
package com.talvetra.net.http.response;

import com.google.gson.annotations.SerializedName;

public class PhoneRelationResponse {
    @SerializedName("phone")
    public String phone;
    @SerializedName("relation")
    public int relation;
    @SerializedName("userInfo")
    public UserInfoBean userInfo;

    public interface IRelation {
        //已注册未好友，未申请
        int REGISTER_NOFRIEND_NOAPPLY = 1;
        //已注册未好友，但已申请
        int REGISTER_APPLY = 2;
        //已注册已好友
        int FRIEND = 3;
        //手机未注册未好友, 邀请好友添加(文字状态)
        int UNREGISTER = 0;
        //手机未注册未好友, 邀请好友添加(文字状态),邀请过的好友，按钮状态
        int INVITED = 4;
    }

    public class UserInfoBean {
        @SerializedName("userId")
        public String userId;
        @SerializedName("nickName")
        public String nickName;
        @SerializedName("portrait")
        public String portrait;
        @SerializedName("sex")
        public String sex;
    }
}
