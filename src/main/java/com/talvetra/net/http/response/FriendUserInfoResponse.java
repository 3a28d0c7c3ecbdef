package com.talvetra.net.http.response;

import com.google.gson.annotations.SerializedName;

public class FriendUserInfoResponse {
    /**
     * friendUserInfo : {"userId":"4597585","userName":"...",
     * "portrait":"http://xxx.com/zzzzz.jpg","nickName":"小明","sex":"0",
     * "userPublicKeyVo": {...}}
     * "beginMsgId" : 313 //会话消息起始 ID
     * "topic":"f887cd4f9a814970a8536786ab96dfbe"  会话唯一 ID
     * "top": false                           //是否置顶会话
     * "messageFlag":2                   	  //消息免打扰   0 非免打扰 2 免打扰
     * 通讯录使用   当状态为0拉黑好友   1取消拉黑
     * "blacked":0  0  黑名单拉入 1 黑名单放出
     * "alias":""  备注 别名 可为空的
     * "qos": 2;   双方设置加密
     * "access":2  1=接收权限 2=发送权限 3发送接收权限
     */

    @SerializedName("friendUserInfo")
    public FriendUserInfoEntity friendUserInfo;
    /**
     * The sample sends a number, but Gson stores it as the String "313".
     */
    @SerializedName("beginMsgId")
    public String beginMsgId;
    @SerializedName("topic")
    public String topic;
    @SerializedName("top")
    public boolean top;
    @SerializedName("messageFlag")
    public int messageFlag;
    /**
     * 0 is a normal friend and 1 a deleted one. This differs from blacked below, where 0 means
     * blocked.
     */
    @SerializedName("state")
    public int state; //  0非删除正常好友   1  删除好友
    @SerializedName("blacked")
    public int blacked; //0 :黑名单拉入  1:  解除黑名单
    @SerializedName("alias")
    public String alias; // 备注
    @SerializedName("qos")
    public int qos;
    @SerializedName("access")
    public int access;
    @SerializedName("accountType")
    public int accountType;// 0自己  // 1 好友  2朋友   3家人

    public static class FriendUserInfoEntity {


        /**
         * userId : 4597585
         * userName : 本地登录
         * portrait : http://xxxxxx.com/zzzzz.jpg
         * nickName : 小明
         * sex : 0
         * userPublicKeyVo : {......} 公钥
         *  loginName : //账号  手机号码
         *  snapchatSecond: 30 //阅后即焚时间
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
        @SerializedName("loginName")
        public String loginName;
        @SerializedName("sex")
        public String sex;
        @SerializedName("userPublicKeyVo")
        public UserPublicKeyVoResponse userPublicKeyVo;

        /**
         * Burn-after-reading time in seconds; the sample uses 30.
         */
        @SerializedName("snapchatSecond")
        public long snapchatSecond;
        /**
         * Has no annotation, so Gson fills it only from a JSON key spelled exactly "remarkName".
         * Otherwise it stays null.
         */
        public String remarkName;//备注名
    }
}
