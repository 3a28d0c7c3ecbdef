package com.talvetra.net.http.response;

import com.google.gson.annotations.SerializedName;

/*
    将好友拉入 退出 黑名单
 */
public class BlackedListResponse {

    /**
     * id : 13
     * uid : 12
     * alias : 别名
     * remark : 描述
     * friendUid : 14
     * createTime : 1522139604251
     * updateTime : 1522139604251
     * isBlock : 0
     * state: 0 false 非删除  1 true 已删除
     * blacked
     */

    @SerializedName("id")
    public int id;
    @SerializedName("uid")
    public String uid;
    @SerializedName("alias")
    public String alias;
    /**
     * Typed as Object, so Gson keeps whatever JSON shape arrives. Check the runtime type before
     * treating it as text.
     */
    @SerializedName("remark")
    public Object remark;
    @SerializedName("friendUid")
    public String friendUid;
    @SerializedName("createTime")
    public long createTime;
    @SerializedName("updateTime")
    public long updateTime;
    @SerializedName("isBlock")
    public int isBlock;
    @SerializedName("state")
    public int state;
    @SerializedName("blacked")
    public int blacked;
}
