package com.talvetra.lib_im.crypto;

import com.talvetra.lib_im.bean.SignalIdentity;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import org.whispersystems.libsignal.ecc.ECPrivateKey;

/**
 * Identity key pairs: derived from a pin and a seed, or rebuilt from a stored identity row.
 */
public class IdentityKeyUtil {

    /**
     * The same pin and seed give the same pair on every device. Null without a seed.
     */
    public static IdentityKeyPair generateIdentityKeyPair(String pin, String keyString) {
        if (keyString == null) {
            return null;
        }
        ECKeyPair keyPair = HTCryptoUtil.deriveKeyPair(pin, keyString, "DorraTiaIdentityKey");
        return new IdentityKeyPair(new IdentityKey(keyPair.getPublicKey()), keyPair.getPrivateKey());
    }

    /**
     * Null when the row lacks either key (a friend's row has no private key).
     */
    public static IdentityKeyPair generateIdentityKeyPairBySignalIdentity(SignalIdentity signalIdentity) {
        if (signalIdentity == null) {
            return null;
        }
        ECPrivateKey privateKey = HTCurve.decodePrivatePoint(signalIdentity.getPrivateKey());
        if (privateKey == null || signalIdentity.getPublicKey() == null) {
            return null;
        }
        try {
            return new IdentityKeyPair(new IdentityKey(signalIdentity.getPublicKey(), 0), privateKey);
        } catch (InvalidKeyException e) {
            return null;
        }
    }
}
