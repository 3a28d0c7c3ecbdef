/*
 * Turns key records fetched from the server into locally stored Signal key material: identities,
 * signed pre-keys and one-time pre-keys, for the user, groups and friends. Private keys from the
 * server arrive encrypted. Personal ones are decrypted with the user PIN held by UserInfoUtil, and
 * group ones through HTCryptoUtil.decryptGroupKeyString. Each record is rebuilt as a libsignal key
 * pair, serialized into a SignalIdentity, SignalSignPreKey or SignalOneTimePreKey, and written
 * through the matching helper's content-resolver insert. A signed pre-key is always signed with an
 * identity key pair for the same address, so that identity must be stored, or for personal keys
 * cached in UserInfoUtil, before the pre-key is handled.
 */
package com.talvetra.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talvetra.lib_im.bean.SignalIdentity;
import com.talvetra.lib_im.bean.SignalOneTimePreKey;
import com.talvetra.lib_im.bean.SignalSignPreKey;
import com.talvetra.lib_im.crypto.HTCryptoUtil;
import com.talvetra.lib_im.crypto.IdentityKeyUtil;
import com.talvetra.lib_im.crypto.PreKeyUtil;
import com.talvetra.lib_im.dbhelper.SignalIdentityHelper;
import com.talvetra.lib_im.dbhelper.SignalOneTimePreKeyHelper;
import com.talvetra.lib_im.dbhelper.SignalSignPreKeyHelper;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.EncryptionResponse;
import com.talvetra.net.http.response.FriendUserInfoResponse;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.KeyPairResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.talvetra.net.http.utils.MD5Util;

import java.util.List;

import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;

/**
 * Stateless holder of static save methods; all shared state lives in UserInfoUtil and the three
 * database helpers.
 */
public class EncryptionUtil {
    /**
     * Handles the list in order and dispatches on each entry's type, with typeId as the local
     * address. Types 1 and 4 are identities, 2 and 5 are signed pre-keys, and 3 is a one-time
     * pre-key; any other type is skipped. An identity entry placed before a signed pre-key entry
     * in the same list can supply the key pair that signs it.
     */
    public static void saveEncryption(Context context, List<EncryptionResponse> list) {
        for (int i = 0; i < list.size(); i++) {
            EncryptionResponse encryptionResponse = list.get(i);
            int type = encryptionResponse.type;
            // Reset to null for each entry, so a key pair never carries over from an earlier
            // entry.
            IdentityKeyPair myKeyPair = null;
            if (type == 1) {
                // The encrypted identity string is cached even when a local identity already
                // exists, so a later type 2 entry can still sign with it if no identity row is
                // found.
                UserInfoUtil.setIdentityKeyString(encryptionResponse.privateKey);
                SignalIdentity signalIdentity = SignalIdentityHelper.getInstance().getIdentity(context, encryptionResponse.typeId);
                // An existing identity row for this address is kept as it is and never replaced
                // from the server copy.
                if (signalIdentity == null) {
                    // The decrypted string is stored as keyPairString, alongside the serialized
                    // halves of the key pair rebuilt from it.
                    String ikeyString = HTCryptoUtil.decryptKeyString(UserInfoUtil.getUserPin(), encryptionResponse.privateKey);
                    myKeyPair = IdentityKeyUtil.generateIdentityKeyPair(UserInfoUtil.getUserPin(), ikeyString);
                    SignalIdentity identity = new SignalIdentity();
                    identity.setTimestamp(encryptionResponse.createTime);
                    identity.setKeyPairString(ikeyString);
                    identity.setAddress(encryptionResponse.typeId);
                    identity.setPrivateKey(myKeyPair.getPrivateKey().serialize());
                    identity.setPublicKey(myKeyPair.getPublicKey().serialize());
                    SignalIdentityHelper.getInstance().insertIdentity(context.getContentResolver(), identity);
                }
            } else if (type == 2) {
                // Cached before the local check in the same way as the identity string in the type
                // 1 branch.
                UserInfoUtil.setSignedPreKeyString(encryptionResponse.privateKey);
                SignalSignPreKey signalSignPreKey = SignalSignPreKeyHelper.getInstance().getSignalSignedPreKey(context, encryptionResponse.typeId);
                if (signalSignPreKey == null) {
                    // The signing identity comes from the database row when there is one, and
                    // otherwise from the encrypted identity string cached by a type 1 entry or an
                    // earlier call.
                    SignalIdentity signalIdentity = SignalIdentityHelper.getInstance().getIdentity(context, encryptionResponse.typeId);
                    if (signalIdentity == null) {
                        String identityKeyString = UserInfoUtil.getIdentityKeyString();
                        if (!TextUtils.isEmpty(identityKeyString)) {
                            String keyString = HTCryptoUtil.decryptKeyString(UserInfoUtil.getUserPin(), identityKeyString);
                            myKeyPair = IdentityKeyUtil.generateIdentityKeyPair(UserInfoUtil.getUserPin(), keyString);
                        }
                    } else {
                        myKeyPair = IdentityKeyUtil.generateIdentityKeyPairBySignalIdentity(signalIdentity);
                    }
                    // With no identity from either source, the signed pre-key is not saved at all,
                    // and no error is raised.
                    if (myKeyPair != null) {
                        String keyString = HTCryptoUtil.decryptKeyString(UserInfoUtil.getUserPin(), encryptionResponse.privateKey);
                        SignedPreKeyRecord signedPreKeyRecord = PreKeyUtil.generateSignedPreKeyRecord(UserInfoUtil.getUserPin(), keyString, myKeyPair);
                        SignalSignPreKey signPreKey = new SignalSignPreKey();
                        signPreKey.setSignature(signedPreKeyRecord.getSignature());
                        signPreKey.setTimestamp(encryptionResponse.createTime);
                        signPreKey.setKeyPairString(keyString);
                        signPreKey.setAddress(encryptionResponse.typeId);
                        signPreKey.setPrivateKey(signedPreKeyRecord.getKeyPair().getPrivateKey().serialize());
                        signPreKey.setPublicKey(signedPreKeyRecord.getKeyPair().getPublicKey().serialize());
                        SignalSignPreKeyHelper.getInstance().insertSignedPreKey(context.getContentResolver(), signPreKey);
                    }
                }
            } else if (type == 3) {
                SignalOneTimePreKey oneTimePreKey = SignalOneTimePreKeyHelper.getInstance().getOnePreKey(context, encryptionResponse.typeId);
                // Decrypted before the comparison because the check is against the plaintext
                // keyPairString, not the public key.
                String keyString = HTCryptoUtil.decryptKeyString(UserInfoUtil.getUserPin(), encryptionResponse.privateKey);
                //本地没有opk或与服务端的不一致时，重新生成并保存
                if (oneTimePreKey == null || !oneTimePreKey.getKeyPairString().equals(keyString)) {
                    LogUtils.i("zjz", "opk不一样,userid=" + encryptionResponse.typeId);

                    // The new record is built from the decrypted string and the address alone,
                    // with no identity key involved.
                    SignalOneTimePreKey signalOneTimePreKey = PreKeyUtil.generateOneTimePreKey(encryptionResponse.typeId, keyString);
                    SignalOneTimePreKeyHelper.getInstance().insertPreKey(context.getContentResolver(), signalOneTimePreKey);
                }
            } else if (type == 4) {
                // Group keys use the group decryption, which takes no user PIN.
                String groupKeyString = HTCryptoUtil.decryptGroupKeyString(encryptionResponse.privateKey);
                // The MD5 digest of the fixed text "GROUP" goes in the slot that takes the user
                // PIN for personal keys; types 5 and the group methods below pass the same value.
                IdentityKeyPair groupkeyPair = IdentityKeyUtil.generateIdentityKeyPair(MD5Util.encryptMD5ToString("GROUP"), groupKeyString);
                SignalIdentity signalIdentity = new SignalIdentity();
                signalIdentity.setTimestamp(encryptionResponse.createTime);
                signalIdentity.setKeyPairString(groupKeyString);
                signalIdentity.setAddress(encryptionResponse.typeId);
                signalIdentity.setPrivateKey(groupkeyPair.getPrivateKey().serialize());
                signalIdentity.setPublicKey(groupkeyPair.getPublicKey().serialize());
                // Unlike type 1, this inserts without first checking for an existing row at this
                // address.
                SignalIdentityHelper.getInstance().insertIdentity(context.getContentResolver(), signalIdentity);
            } else if (type == 5) {
                // Only a group identity already in the database can sign here. That can be one
                // written by a type 4 entry earlier in the same list, since that insert has
                // already run.
                SignalIdentity signalIdentity = SignalIdentityHelper.getInstance().getIdentity(context, encryptionResponse.typeId);
                if (signalIdentity != null) {
                    myKeyPair = IdentityKeyUtil.generateIdentityKeyPairBySignalIdentity(signalIdentity);
                }
                // Skipped with no error when no identity row exists for the group.
                if (myKeyPair != null) {
                    String keyString = HTCryptoUtil.decryptGroupKeyString(encryptionResponse.privateKey);
                    SignedPreKeyRecord signedPreKeyRecord = PreKeyUtil.generateSignedPreKeyRecord(MD5Util.encryptMD5ToString("GROUP"), keyString, myKeyPair);
                    SignalSignPreKey signPreKey = new SignalSignPreKey();
                    signPreKey.setSignature(signedPreKeyRecord.getSignature());
                    signPreKey.setTimestamp(encryptionResponse.createTime);
                    signPreKey.setKeyPairString(keyString);
                    signPreKey.setAddress(encryptionResponse.typeId);
                    signPreKey.setPrivateKey(signedPreKeyRecord.getKeyPair().getPrivateKey().serialize());
                    signPreKey.setPublicKey(signedPreKeyRecord.getKeyPair().getPublicKey().serialize());
                    SignalSignPreKeyHelper.getInstance().insertSignedPreKey(context.getContentResolver(), signPreKey);
                }

            }

        }
    }

    /**
     * 保存群身份密钥对
     */
    public static void saveGroupIdentityKey(Context context, String gid, KeyPairResponse keyPairResponse) {
        // A null response is ignored, and so is one with an empty private key.
        if (keyPairResponse == null) return;
        if (!TextUtils.isEmpty(keyPairResponse.privateKey)) {
            // Freshness is judged by comparing the Base64 form of the stored public key with the
            // server's publicKey string; an equal value leaves the row untouched.
            SignalIdentity signalIdentity = SignalIdentityHelper.getInstance().getIdentity(context, gid);
            //本地没有群身份密钥或公钥与服务端不一致时，解密服务端的私钥并保存
            if (signalIdentity == null || !(HTCryptoUtil.Base64Encode(signalIdentity.getPublicKey()).equals(keyPairResponse.publicKey))) {
                String groupKeyString = HTCryptoUtil.decryptGroupKeyString(keyPairResponse.privateKey);
                IdentityKeyPair groupkeyPair = IdentityKeyUtil.generateIdentityKeyPair(MD5Util.encryptMD5ToString("GROUP"), groupKeyString);
                SignalIdentity identity = new SignalIdentity();
                // Stamped with the local clock, because KeyPairResponse supplies no creation time
                // here.
                identity.setTimestamp(System.currentTimeMillis());
                identity.setKeyPairString(groupKeyString);
                identity.setAddress(gid);
                identity.setPrivateKey(groupkeyPair.getPrivateKey().serialize());
                identity.setPublicKey(groupkeyPair.getPublicKey().serialize());
                SignalIdentityHelper.getInstance().insertIdentity(context.getContentResolver(), identity);
            }
        }
    }

    /**
     * 保存群的签名的公私钥对
     */
    public static void saveGroupPreKey(Context context, String gid, KeyPairResponse keyPairResponse) {
        // Same guards as saveGroupIdentityKey: a null response or an empty private key saves
        // nothing.
        if (keyPairResponse == null) return;
        if (!TextUtils.isEmpty(keyPairResponse.privateKey)) {
            SignalSignPreKey signalSignPreKey = SignalSignPreKeyHelper.getInstance().getSignalSignedPreKey(context, gid);
            // Rebuilt only when no signed pre-key is stored or its Base64 public key differs from
            // the server value.
            if (signalSignPreKey == null || !(HTCryptoUtil.Base64Encode(signalSignPreKey.getPublicKey()).equals(keyPairResponse.publicKey))) {
                // The group identity must already be stored to sign the pre-key; without it
                // nothing is saved.
                SignalIdentity keyPair = SignalIdentityHelper.getInstance().getIdentity(context, gid);
                IdentityKeyPair groupIdentity = null;
                if (keyPair != null) {
                    groupIdentity = IdentityKeyUtil.generateIdentityKeyPairBySignalIdentity(keyPair);
                }
                if (groupIdentity != null) {
                    String groupKeyString = HTCryptoUtil.decryptGroupKeyString(keyPairResponse.privateKey);
                    // Signed with the stored group identity pair and the same "GROUP" digest used
                    // for group identities.
                    SignedPreKeyRecord signedPreKeyRecord = PreKeyUtil.generateSignedPreKeyRecord(MD5Util.encryptMD5ToString("GROUP"), groupKeyString, groupIdentity);
                    SignalSignPreKey signPreKey = new SignalSignPreKey();
                    signPreKey.setSignature(signedPreKeyRecord.getSignature());
                    signPreKey.setTimestamp(System.currentTimeMillis());
                    signPreKey.setKeyPairString(groupKeyString);
                    signPreKey.setAddress(gid);
                    signPreKey.setPrivateKey(signedPreKeyRecord.getKeyPair().getPrivateKey().serialize());
                    signPreKey.setPublicKey(signedPreKeyRecord.getKeyPair().getPublicKey().serialize());
                    SignalSignPreKeyHelper.getInstance().insertSignedPreKey(context.getContentResolver(), signPreKey);
                }
            }
        }
    }

    /**
     * Saves the identity before the pre-key, so a group identity that is new in this response is
     * already in the database when saveGroupPreKey looks it up to sign with. groupInfoResponse
     * itself must not be null.
     */
    public static void saveGroupEncryption(Context context, GroupInfoResponse groupInfoResponse) {
        if (groupInfoResponse.identityKey != null) {
            saveGroupIdentityKey(context, groupInfoResponse.gid, groupInfoResponse.identityKey);
        }
        if (groupInfoResponse.preKey != null) {
            saveGroupPreKey(context, groupInfoResponse.gid, groupInfoResponse.preKey);
        }
    }

    /**
     * Stores only friends' public keys, keyed by friend userId. Entries without friendUserInfo or
     * userPublicKeyVo are skipped, and an empty key field skips only that key.
     */
    public static void saveFriendsEncryption(Context context, List<FriendUserInfoResponse> list) {
        for (int i = 0; i < list.size(); i++) {
            FriendUserInfoResponse friendUserInfoResponse = list.get(i);
            if (friendUserInfoResponse.friendUserInfo != null) {
                if (friendUserInfoResponse.friendUserInfo.userPublicKeyVo != null) {
                    LogUtils.e("zjz", "判断好友的密钥");
                    if (!TextUtils.isEmpty(friendUserInfoResponse.friendUserInfo.userPublicKeyVo.idKey)) {
                        // Identity and signed pre-key rows are inserted whenever the field is
                        // non-empty, with no comparison against what is already stored.
                        SignalIdentity signalIdentity = new SignalIdentity();
                        // A friend's record carries an empty keyPairString and a null private key,
                        // since only the Base64-decoded public key is known.
                        signalIdentity.setKeyPairString("");
                        signalIdentity.setAddress(friendUserInfoResponse.friendUserInfo.userId);
                        signalIdentity.setPrivateKey(null);
                        signalIdentity.setPublicKey(HTCryptoUtil.Base64Decode(friendUserInfoResponse.friendUserInfo.userPublicKeyVo.idKey));
                        SignalIdentityHelper.getInstance().insertIdentity(context.getContentResolver(), signalIdentity);
                    }
                    if (!TextUtils.isEmpty(friendUserInfoResponse.friendUserInfo.userPublicKeyVo.preKey)) {
                        SignalSignPreKey signalSignPreKey = new SignalSignPreKey();
                        signalSignPreKey.setKeyPairString("");
                        signalSignPreKey.setAddress(friendUserInfoResponse.friendUserInfo.userId);
                        signalSignPreKey.setPrivateKey(null);
                        signalSignPreKey.setPublicKey(HTCryptoUtil.Base64Decode(friendUserInfoResponse.friendUserInfo.userPublicKeyVo.preKey));
                        SignalSignPreKeyHelper.getInstance().insertSignedPreKey(context.getContentResolver(), signalSignPreKey);
                    }
                    if (!TextUtils.isEmpty(friendUserInfoResponse.friendUserInfo.userPublicKeyVo.sessionKey)) {
                        LogUtils.e("zjz", "看是否需要入库");
                        // Only the one-time key is compared with the stored copy before writing.
                        SignalOneTimePreKey preKey = SignalOneTimePreKeyHelper.getInstance().getOnePreKey(context, friendUserInfoResponse.friendUserInfo.userId);
                        // Written when no local one-time key exists for this friend or its Base64
                        // public key differs from sessionKey. For example, a stored key that
                        // encodes to "abc" against a sessionKey of "abd" is replaced.
                        if (preKey == null || !HTCryptoUtil.Base64Encode(preKey.getPublicKey()).equals(friendUserInfoResponse.friendUserInfo.userPublicKeyVo.sessionKey)) {
                            LogUtils.e("zjz", "保存好友一次性会话密钥对");
                            SignalOneTimePreKey signalOneTimePreKey = new SignalOneTimePreKey();
                            signalOneTimePreKey.setAddress(friendUserInfoResponse.friendUserInfo.userId);
                            signalOneTimePreKey.setPublicKey(HTCryptoUtil.Base64Decode(friendUserInfoResponse.friendUserInfo.userPublicKeyVo.sessionKey));
                            signalOneTimePreKey.setPrivateKey(null);
                            signalOneTimePreKey.setKeyPairString("");
                            SignalOneTimePreKeyHelper.getInstance().insertPreKey(context.getContentResolver(), signalOneTimePreKey);
                        }
                    }

                }
            }
        }
    }
}
