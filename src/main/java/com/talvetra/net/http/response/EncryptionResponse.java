/*
 * Gson maps one stored key entry into this class: user id, type id, an integer type code, the key
 * string and a creation time.
 */
package com.talvetra.net.http.response;

import com.google.gson.annotations.SerializedName;

/*
    type： 1=用户签名公钥  2=用户SignedPreKey公钥 3=好友一次性公钥
            4=群组私钥用户公钥 5=群组私钥用户SignedPreKey公钥
 */

public class EncryptionResponse {

    @SerializedName("userId")
    public String userId;
    @SerializedName("typeId")
    public String typeId;
    /**
     * Compare this against the EncryptionType constants, which run from 1 to 5.
     */
    @SerializedName("type")
    public int type;
    @SerializedName("privateKey")
    public String privateKey;
    @SerializedName("createTime")
    public long createTime;

    public interface EncryptionType {
        //用户签名公钥
        int USER_IPK = 1;
        //用户SignedPreKey公开
        int USER_SPK = 2;
        //好友一次性公钥
        int FRIEND_OPK = 3;
        //群组私钥用户公钥
        int GROUP_IPK = 4;
        //群组私钥用户SignedPreKey公钥
        int GROUP_SPK = 5;
    }
}
