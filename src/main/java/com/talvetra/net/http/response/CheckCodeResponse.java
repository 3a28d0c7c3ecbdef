package com.talvetra.net.http.response;

import com.google.gson.annotations.SerializedName;

/**
 * code  0  找回密码
 * code  1 注册验证码
 */
public class CheckCodeResponse {

    /**
     * code : 0
     * msg : 修改成功
     * data : 0
     */

    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
    /**
     * Stays a String even when the server sends a number; 0 arrives as "0".
     */
    @SerializedName("data")
    public String data;
}
