package com.talvetra.lib_im.crypto;

import android.content.Context;

import com.talvetra.lib_im.bean.SignalOneTimePreKey;
import com.talvetra.lib_im.bean.SignalSignPreKey;
import com.talvetra.lib_im.dbhelper.SignalOneTimePreKeyHelper;
import com.talvetra.lib_im.dbhelper.SignalSignPreKeyHelper;
import com.talvetra.lib_im.utils.UserInfoUtil;

import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Signed and one-time prekeys: derived from a pin and a seed (the keys the server keeps the seeds
 * of), or random ones stored straight into the tables.
 */
public class PreKeyUtil {

    /**
     * The signed prekey for pin and seed, signed with the identity key. Its id comes from the
     * public key, so it is the same on every device. Null without a seed or identity.
     */
    public static SignedPreKeyRecord generateSignedPreKeyRecord(String pin, String keyString, IdentityKeyPair identityKeyPair) {
        if (keyString == null || identityKeyPair == null) {
            return null;
        }
        ECKeyPair keyPair = HTCryptoUtil.deriveKeyPair(pin, keyString, "DorraTiaSignedPreKey");
        return sign(idOf(keyPair), keyPair, identityKeyPair);
    }

    /**
     * The user's own one-time prekey for the friend at address, from a seed alone (the seed is
     * kept encrypted under the user's pin). Null without a seed.
     */
    public static SignalOneTimePreKey generateOneTimePreKey(String address, String keyString) {
        if (keyString == null) {
            return null;
        }
        ECKeyPair keyPair = HTCryptoUtil.deriveKeyPair("", keyString, "DorraTiaOneTimePreKey");
        SignalOneTimePreKey preKey = new SignalOneTimePreKey();
        preKey.setAddress(address);
        preKey.setKeyId(idOf(keyPair));
        preKey.setPublicKey(keyPair.getPublicKey().serialize());
        preKey.setPrivateKey(keyPair.getPrivateKey().serialize());
        preKey.setKeyPairString(keyString);
        return preKey;
    }

    /**
     * A random signed prekey, stored as the user's signed prekey.
     */
    public static SignedPreKeyRecord generateSignedPreKey(Context context, IdentityKeyPair identityKeyPair, boolean active) {
        SignedPreKeyRecord record = sign(SecurePreference.nextKeyId("signed_prekey"), Curve.generateKeyPair(), identityKeyPair);
        SignalSignPreKey signPreKey = new SignalSignPreKey();
        signPreKey.setKeyId(record.getId());
        signPreKey.setAddress(UserInfoUtil.getUserId());
        signPreKey.setPublicKey(record.getKeyPair().getPublicKey().serialize());
        signPreKey.setPrivateKey(record.getKeyPair().getPrivateKey().serialize());
        signPreKey.setSignature(record.getSignature());
        signPreKey.setTimestamp(record.getTimestamp());
        SignalSignPreKeyHelper.getInstance().insertSignedPreKey(context.getContentResolver(), signPreKey);
        if (active) {
            setActiveSignedPreKeyId(context, record.getId());
        }
        return record;
    }

    public static void setActiveSignedPreKeyId(Context context, int id) {
        SecurePreference.setActiveSignedPreKeyId(id);
    }

    /**
     * A random one-time prekey, stored under the user's own address (the table keeps one per
     * address).
     */
    public static List<PreKeyRecord> generatePreKeys(Context context) {
        PreKeyRecord record = new PreKeyRecord(SecurePreference.nextKeyId("prekey"), Curve.generateKeyPair());
        SignalOneTimePreKey preKey = new SignalOneTimePreKey();
        preKey.setAddress(UserInfoUtil.getUserId());
        preKey.setKeyId(record.getId());
        preKey.setPublicKey(record.getKeyPair().getPublicKey().serialize());
        preKey.setPrivateKey(record.getKeyPair().getPrivateKey().serialize());
        SignalOneTimePreKeyHelper.getInstance().insertPreKey(context.getContentResolver(), preKey);
        List<PreKeyRecord> records = new ArrayList<>();
        records.add(record);
        return records;
    }

    private static SignedPreKeyRecord sign(int id, ECKeyPair keyPair, IdentityKeyPair identityKeyPair) {
        try {
            byte[] signature = Curve.calculateSignature(identityKeyPair.getPrivateKey(), keyPair.getPublicKey().serialize());
            return new SignedPreKeyRecord(id, System.currentTimeMillis(), keyPair, signature);
        } catch (InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A key id in 1..0xFFFFFF from the public key bytes.
     */
    private static int idOf(ECKeyPair keyPair) {
        byte[] pub = keyPair.getPublicKey().serialize();
        int id = ((pub[1] & 0xff) << 16) | ((pub[2] & 0xff) << 8) | (pub[3] & 0xff);
        return id == 0 ? 1 : id;
    }
}
