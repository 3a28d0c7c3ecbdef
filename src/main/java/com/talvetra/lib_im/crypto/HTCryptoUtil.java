package com.talvetra.lib_im.crypto;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.blankj.utilcode.util.Utils;
import com.talvetra.lib_im.bean.SignalIdentity;
import com.talvetra.lib_im.bean.SignalOneTimePreKey;
import com.talvetra.lib_im.bean.SignalSignPreKey;
import com.talvetra.lib_im.dbhelper.SignalIdentityHelper;
import com.talvetra.lib_im.dbhelper.SignalOneTimePreKeyHelper;
import com.talvetra.lib_im.dbhelper.SignalSignPreKeyHelper;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.utils.MD5Util;

import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import org.whispersystems.libsignal.ecc.ECPrivateKey;
import org.whispersystems.libsignal.ecc.ECPublicKey;
import org.whispersystems.libsignal.kdf.HKDF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key material of the app's messages.
 * <p>
 * Seeds: a key pair is derived from a random seed string and a pin (HKDF, then Curve25519), so
 * the server only keeps the seed, AES-GCM-encrypted under a key derived from the pin (the user's
 * pin, or MD5("GROUP") for group keys), and every device of the user re-derives the same pairs.
 * <p>
 * Per message: the sender derives an ephemeral pair from its identity private key, the msgId and
 * the target, so it can derive it again to read its own message, and returns
 * {Base64(agreement), Base64(ephemeral public key)}. The agreement mirrors the receiver's
 * SignalProtocol.getDecryptKey / getGroupDecryptKey.
 */
public class HTCryptoUtil {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String GROUP_PIN_SOURCE = "GROUP";

    public static String Base64Encode(byte[] data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Null for empty or malformed input.
     */
    public static byte[] Base64Decode(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 32 random bytes as 64 hex digits.
     */
    public static String generateKeyString() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(64);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String generateMD5Pin() {
        return MD5Util.encryptMD5ToString(generateKeyString());
    }

    /**
     * AES-256-GCM of the seed under HKDF(pin); Base64(nonce || ciphertext).
     */
    public static String encryptKeyString(String pin, String keyString) {
        if (keyString == null) {
            return "";
        }
        try {
            byte[] nonce = new byte[12];
            RANDOM.nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, pinKey(pin), new GCMParameterSpec(128, nonce));
            byte[] ct = cipher.doFinal(keyString.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(nonce, nonce.length + ct.length);
            System.arraycopy(ct, 0, out, nonce.length, ct.length);
            return Base64Encode(out);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    /**
     * The seed back, or null when the text was not made with this pin.
     */
    public static String decryptKeyString(String pin, String encrypted) {
        byte[] data = Base64Decode(encrypted);
        if (data == null || data.length <= 12) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, pinKey(pin), new GCMParameterSpec(128, data, 0, 12));
            return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public static String encryptGroupKeyString(String keyString) {
        return encryptKeyString(MD5Util.encryptMD5ToString(GROUP_PIN_SOURCE), keyString);
    }

    public static String decryptGroupKeyString(String encrypted) {
        return decryptKeyString(MD5Util.encryptMD5ToString(GROUP_PIN_SOURCE), encrypted);
    }

    /**
     * The pair for seed and pin, the same on every device. label keeps the identity, signed
     * prekey and one-time prekey of one seed apart.
     */
    static ECKeyPair deriveKeyPair(String pin, String seed, String label) {
        byte[] salt = ("DorraTiaKeyPair|" + (pin == null ? "" : pin)).getBytes(StandardCharsets.UTF_8);
        byte[] secret = HKDF.createFor(3).deriveSecrets(seed.getBytes(StandardCharsets.UTF_8), salt,
                label.getBytes(StandardCharsets.UTF_8), 32);
        return HTCurve.keyPairFromSecret(secret);
    }

    private static SecretKeySpec pinKey(String pin) {
        byte[] key = HKDF.createFor(3).deriveSecrets((pin == null ? "" : pin).getBytes(StandardCharsets.UTF_8),
                "DorraTiaKeyString".getBytes(StandardCharsets.UTF_8), 32);
        return new SecretKeySpec(key, "AES");
    }

    /**
     * One-to-one: agreement with the receiver's identity, signed prekey and the one-time prekey
     * the receiver made for this user, all taken from the receiver's public keys the server
     * handed out (users table: identityKey, signPreKey, oneTimePreKey). Null when a key is
     * missing; the message then goes out without encryption.
     */
    public static String[] generateEncryptKey(String receiverId, String msgId) {
        Context context = Utils.getApp();
        ECPrivateKey myIdentity = myIdentityPrivateKey(context);
        if (myIdentity == null || TextUtils.isEmpty(receiverId) || TextUtils.isEmpty(msgId)) {
            return null;
        }
        UserInfoResponse peer = UserInfoHelper.getInstance().getUserInfoByUserId(context, receiverId);
        ECPublicKey peerIdentity = HTCurve.decodePointOrNull(Base64Decode(
                peer != null && peer.identityKey != null ? peer.identityKey.publicKey : null));
        ECPublicKey peerSignedPreKey = HTCurve.decodePointOrNull(Base64Decode(
                peer != null && peer.preKey != null ? peer.preKey.publicKey : null));
        ECPublicKey peerOneTimePreKey = HTCurve.decodePointOrNull(Base64Decode(
                peer != null && peer.friendPk != null ? peer.friendPk.publicKey : null));
        if (peerIdentity == null) {
            SignalIdentity identity = SignalIdentityHelper.getInstance().getIdentity(context, receiverId);
            peerIdentity = identity == null ? null : HTCurve.decodePointOrNull(identity.getPublicKey());
        }
        if (peerSignedPreKey == null) {
            SignalSignPreKey signPreKey = SignalSignPreKeyHelper.getInstance().getSignalSignedPreKey(context, receiverId);
            peerSignedPreKey = signPreKey == null ? null : HTCurve.decodePointOrNull(signPreKey.getPublicKey());
        }
        if (peerOneTimePreKey == null) {
            // A row without private key is the peer's own one-time prekey, not ours.
            SignalOneTimePreKey oneTimePreKey = SignalOneTimePreKeyHelper.getInstance().getOnePreKey(context, receiverId);
            if (oneTimePreKey != null && oneTimePreKey.getPrivateKey() == null) {
                peerOneTimePreKey = HTCurve.decodePointOrNull(oneTimePreKey.getPublicKey());
            }
        }
        if (peerOneTimePreKey == null) {
            return null;
        }
        return agree(myIdentity, msgId, "single:" + receiverId, peerSignedPreKey, peerIdentity, peerOneTimePreKey);
    }

    /**
     * Group: agreement with the group's identity and signed prekey (held by every member).
     */
    public static String[] generateGroupEncryptKey(String groupId, String msgId) {
        Context context = Utils.getApp();
        ECPrivateKey myIdentity = myIdentityPrivateKey(context);
        if (myIdentity == null || TextUtils.isEmpty(groupId) || TextUtils.isEmpty(msgId)) {
            return null;
        }
        SignalIdentity groupIdentity = SignalIdentityHelper.getInstance().getIdentity(context, groupId);
        SignalSignPreKey groupPreKey = SignalSignPreKeyHelper.getInstance().getSignalSignedPreKey(context, groupId);
        return agree(myIdentity, msgId, "group:" + groupId,
                groupPreKey == null ? null : HTCurve.decodePointOrNull(groupPreKey.getPublicKey()),
                groupIdentity == null ? null : HTCurve.decodePointOrNull(groupIdentity.getPublicKey()), null);
    }

    /**
     * Cloud ("999999"): agreement with the user's own identity and signed prekey, so only the
     * user (on any of its devices) can read it.
     */
    public static String[] generateCloudEncryptKey(String cloudId, String msgId) {
        Context context = Utils.getApp();
        ECPrivateKey myIdentity = myIdentityPrivateKey(context);
        if (myIdentity == null || TextUtils.isEmpty(msgId)) {
            return null;
        }
        String me = UserInfoUtil.getUserId();
        SignalIdentity identity = SignalIdentityHelper.getInstance().getIdentity(context, me);
        SignalSignPreKey preKey = SignalSignPreKeyHelper.getInstance().getSignalSignedPreKey(context, me);
        return agree(myIdentity, msgId, "cloud:" + cloudId,
                preKey == null ? null : HTCurve.decodePointOrNull(preKey.getPublicKey()),
                identity == null ? null : HTCurve.decodePointOrNull(identity.getPublicKey()), null);
    }

    private static ECPrivateKey myIdentityPrivateKey(Context context) {
        SignalIdentity identity = SignalIdentityHelper.getInstance().getIdentity(context, UserInfoUtil.getUserId());
        return identity == null ? null : HTCurve.decodePrivatePoint(identity.getPrivateKey());
    }

    /**
     * DH(signedPreKey, myIdentity) || DH(identity, e) || DH(signedPreKey, e) [|| DH(oneTimePreKey, e)],
     * e derived from my identity private key, the msgId and the target.
     */
    private static String[] agree(ECPrivateKey myIdentity, String msgId, String target,
                                  ECPublicKey signedPreKey, ECPublicKey identity, ECPublicKey oneTimePreKey) {
        if (signedPreKey == null || identity == null) {
            return null;
        }
        byte[] ephemeralSecret = HKDF.createFor(3).deriveSecrets(myIdentity.serialize(),
                msgId.getBytes(StandardCharsets.UTF_8),
                ("DorraTiaEphemeral|" + target).getBytes(StandardCharsets.UTF_8), 32);
        ECKeyPair ephemeral = HTCurve.keyPairFromSecret(ephemeralSecret);
        try {
            ByteArrayOutputStream secrets = new ByteArrayOutputStream();
            secrets.write(HTCurve.calculateAgreement(signedPreKey, myIdentity));
            secrets.write(HTCurve.calculateAgreement(identity, ephemeral.getPrivateKey()));
            secrets.write(HTCurve.calculateAgreement(signedPreKey, ephemeral.getPrivateKey()));
            if (oneTimePreKey != null) {
                secrets.write(HTCurve.calculateAgreement(oneTimePreKey, ephemeral.getPrivateKey()));
            }
            return new String[]{Base64Encode(secrets.toByteArray()), Base64Encode(ephemeral.getPublicKey().serialize())};
        } catch (InvalidKeyException | IOException e) {
            return null;
        }
    }
}
