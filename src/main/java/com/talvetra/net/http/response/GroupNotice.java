/*
 * Gson maps one group notice entry into this class: the poster's portrait and nickname, the notice
 * text, and a numeric time value.
 */
package com.talvetra.net.http.response;

import com.google.gson.annotations.SerializedName;

/*
    "portrait": "http://portrait",
    "nickName": "窗外的风景",
    "groupNotice": "群公告内容",
    "time": 1549006089109
 */
public class GroupNotice {
    @SerializedName("portrait")
    public String portrait;
    @SerializedName("nickName")
    public String nickName;
    @SerializedName("groupNotice")
    public String groupNotice;
    @SerializedName("time")
    public long time;
}
