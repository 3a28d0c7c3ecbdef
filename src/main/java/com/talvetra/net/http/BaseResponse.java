/*
 * Gson fills the three fields from their JSON keys. T is whatever payload type the deserializing
 * call names. msg has no setter, so only parsing sets it.
 */
package com.talvetra.net.http;

import com.google.gson.annotations.SerializedName;

/**
 * The server's reply envelope {code, msg, data}; code 1 is success.
 */
public class BaseResponse<T> {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
