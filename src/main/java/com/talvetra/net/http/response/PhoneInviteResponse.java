/*
 * Holds invite text and a link; Gson binds desc by field name and shortlink from "shortLink".
 */
package com.talvetra.net.http.response;

import com.google.gson.annotations.SerializedName;

public class PhoneInviteResponse {
    public String desc;
    @SerializedName("shortLink")
    public String shortlink;
}
