package com.talvetra.lib_im.bean;

import com.talvetra.lib_im.crypto.HTCurve;

import org.whispersystems.libsignal.ecc.ECKeyPair;

/**
 * One row of the one_time_prekeys table. The address is the friend the key was made for: the
 * user's own pair (with private key and seed) made when a friend request is sent or passed.
 */
public class SignalOneTimePreKey {
    private String address;
    private int keyId;
    private byte[] publicKey;
    private byte[] privateKey;
    private String keyPairString;

    /**
     * The stored keys as a libsignal pair; either half is null when it is not stored or not a
     * valid key.
     */
    public ECKeyPair getKeyPair() {
        return new ECKeyPair(HTCurve.decodePointOrNull(publicKey), HTCurve.decodePrivatePoint(privateKey));
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getKeyId() {
        return keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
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

    public String getKeyPairString() {
        return keyPairString;
    }

    public void setKeyPairString(String keyPairString) {
        this.keyPairString = keyPairString;
    }
}
