/*
 * Gson target wrapping a list of SessionListResponse under "messageListVoList", plus the string
 * "syn".
 */
package com.talvetra.net.http.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SessionResponse {
    @SerializedName("messageListVoList")
    public List<SessionListResponse> messageListVoList;
    @SerializedName("syn")
    public String syn;
}
