/*
 * Gson maps the JSON key sensitiveWord into this class's single string field.
 */
package com.talvetra.net.http.response;

import com.google.gson.annotations.SerializedName;

public class GroupSensitiveWordsResponse {

    /**
     * sensitiveWord
     */

    @SerializedName("sensitiveWord")
    public String sensitiveWord;
}
