/*
 * Pairs a user id with a group management role code. Equality and hashing use only the user id, so
 * two entries with different roles count as the same member.
 */
package com.talvetra.net.http.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/*   / 群管理角色:0:普通成员，1:群管理，2:群主
 */
public class GroupManagerResponse {

    public GroupManagerResponse(String userid, int type) {
        this.userid = userid;
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        // TextUtils.equals treats two null ids as equal. The role in type plays no part in the
        // comparison.
        GroupManagerResponse managerResponse = (GroupManagerResponse) obj;
        return TextUtils.equals(this.userid, managerResponse.userid);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal entries land in the same
        // hash bucket.
        return userid.hashCode();
    }

    /**
     * userId : 123706589
     * type : 1
     */
    @SerializedName("userId")
    public String userid;
    @SerializedName("type")
    public int type; // 群管理角色:0:普通成员，1:群管理，2:群主
}
