/*
 * Gson target for a registration reply, holding the "loginName" and "userName" strings.
 */
package com.talvetra.net.http.response;

import com.google.gson.annotations.SerializedName;

public class RegisterResponse {
    @SerializedName("loginName")
    public String loginName;
    @SerializedName("userName")
    public String userName;
}
