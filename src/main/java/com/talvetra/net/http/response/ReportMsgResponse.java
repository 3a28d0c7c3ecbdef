/*
 * Gson target holding msgId, counter and msgCounter, using the same JSON keys and types as
 * MessageResponse.
 */
package com.talvetra.net.http.response;

import com.google.gson.annotations.SerializedName;

public class ReportMsgResponse {
    @SerializedName("counter")
    public long counter;
    @SerializedName("msgId")
    public String msgId;
    @SerializedName("msgCounter")
    public long msgCounter;
}
