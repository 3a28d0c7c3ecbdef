/*
 * Holds one config entry. With no annotations, Gson binds each field through its naming policy.
 */
package com.talvetra.net.http.response;

public class SnapConfigResponse {

    public int id;
    public String name;
    public int time;//时长
    public int sort;//排序
    public long createTime;//创建时间
    public long updateTime;//更新时间
}
