/*
 * Generic paged result parsed by Gson: page size, page number, two flags, a query time, a list of
 * strings under "deleteList", and items of type T. Gson can fill list with T only when it is given
 * the full parameterized type.
 */
package com.talvetra.net.http.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PageResponse<T> {
    @SerializedName("pageSize")
    public int pageSize;
    @SerializedName("page")
    public int page;
    @SerializedName("pageFlag")
    public boolean pageFlag;


    @SerializedName("endFlag")
    public boolean endFlag;
    @SerializedName("queryTime")
    public long queryTime;
    @SerializedName("deleteList")
    public List<String> deleteList;
    @SerializedName("list")
    public List<T> list;
}
