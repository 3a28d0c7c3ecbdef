package com.talvetra.lib_im.bean;

import com.talvetra.lib_im.crypto.HTCurve;

import org.whispersystems.libsignal.ecc.ECKeyPair;

/**
 * One row of the signed_prekeys table: the signed prekey of an address. Own and group rows hold
 * the private key; a friend's row holds only the public key. keyPairString is the seed of the
 * pair, when known.
 */
public class SignalSignPreKey {
    private int keyId;
    private String address;
    private byte[] publicKey;
    private byte[] privateKey;
    private byte[] signature;
    private long timestamp;
    private String keyPairString;

    /**
     * The stored keys as a libsignal pair; either half is null when it is not stored or not a
     * valid key.
     */
    public ECKeyPair getKeyPair() {
        return new ECKeyPair(HTCurve.decodePointOrNull(publicKey), HTCurve.decodePrivatePoint(privateKey));
    }

    public int getKeyId() {
        return keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(byte[] privateKey) {
        this.privateKey = privateKey;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getKeyPairString() {
        return keyPairString;
    }

    public void setKeyPairString(String keyPairString) {
        this.keyPairString = keyPairString;
    }
}
