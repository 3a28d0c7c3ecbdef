package com.talvetra.lib_im.bean;

/**
 * One row of the identities table: the identity key pair of an address (the user's own, a
 * group's) or only the public key (a friend's). Keys are raw bytes: the public key as serialized
 * by libsignal (type byte + 32), the private key as 32 bytes. keyPairString is the seed the pair
 * was derived from, when known.
 */
public class SignalIdentity {
    private String address;
    private int registrationId;
    private byte[] publicKey;
    private byte[] privateKey;
    private String keyPairString;
    private long nextPrekeyId;
    private long timestamp;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(int registrationId) {
        this.registrationId = registrationId;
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

    public long getNextPrekeyId() {
        return nextPrekeyId;
    }

    public void setNextPrekeyId(long nextPrekeyId) {
        this.nextPrekeyId = nextPrekeyId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
