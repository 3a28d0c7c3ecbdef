package com.talvetra.lib_im.crypto;

import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import org.whispersystems.libsignal.ecc.ECPrivateKey;
import org.whispersystems.libsignal.ecc.ECPublicKey;

import java.util.Arrays;

/**
 * Curve25519 through libsignal's Curve, with missing keys reported as InvalidKeyException
 * instead of NullPointerException, and key pairs derived from a secret.
 */
public class HTCurve {

    private static final ECPublicKey BASE_POINT;

    static {
        byte[] base = new byte[33];
        base[0] = (byte) Curve.DJB_TYPE;
        base[1] = 9;
        try {
            BASE_POINT = Curve.decodePoint(base, 0);
        } catch (InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A public key as libsignal serializes it: type byte at offset, then 32 bytes.
     */
    public static ECPublicKey decodePoint(byte[] bytes, int offset) throws InvalidKeyException {
        if (bytes == null || bytes.length <= offset) {
            throw new InvalidKeyException("missing public key");
        }
        return Curve.decodePoint(bytes, offset);
    }

    public static ECPublicKey decodePointOrNull(byte[] bytes) {
        try {
            return decodePoint(bytes, 0);
        } catch (InvalidKeyException | RuntimeException e) {
            return null;
        }
    }

    /**
     * A 32-byte private key; anything else gives null.
     */
    public static ECPrivateKey decodePrivatePoint(byte[] bytes) {
        if (bytes == null || bytes.length != 32) {
            return null;
        }
        return Curve.decodePrivatePoint(bytes);
    }

    public static byte[] calculateAgreement(ECPublicKey publicKey, ECPrivateKey privateKey) throws InvalidKeyException {
        if (publicKey == null || privateKey == null) {
            throw new InvalidKeyException("missing key for agreement");
        }
        return Curve.calculateAgreement(publicKey, privateKey);
    }

    /**
     * The key pair whose private key is the first 32 bytes of secret, clamped; the public key is
     * that scalar times the base point. The same secret always gives the same pair.
     */
    public static ECKeyPair keyPairFromSecret(byte[] secret) {
        byte[] priv = Arrays.copyOf(secret, 32);
        priv[0] &= (byte) 248;
        priv[31] &= (byte) 127;
        priv[31] |= (byte) 64;
        ECPrivateKey privateKey = Curve.decodePrivatePoint(priv);
        try {
            byte[] pub = Curve.calculateAgreement(BASE_POINT, privateKey);
            byte[] serialized = new byte[33];
            serialized[0] = (byte) Curve.DJB_TYPE;
            System.arraycopy(pub, 0, serialized, 1, 32);
            return new ECKeyPair(Curve.decodePoint(serialized, 0), privateKey);
        } catch (InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }
}
