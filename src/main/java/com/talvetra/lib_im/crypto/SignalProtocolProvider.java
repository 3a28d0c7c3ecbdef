/*
 * Declares the crypto operations the messaging layer calls, as encrypt and decrypt pairs for
 * message bodies, per-message keys, keypair strings, files, portraits and cloud copies. Decrypt
 * methods name their key in one of two ways: an ephemeralKey together with the sender's identity
 * key, or a msgId, as in the Self and Cloud variants. Group variants take the same inputs as their
 * one-to-one counterparts.
 */
package com.talvetra.lib_im.crypto;

import android.app.Application;

import com.talvetra.lib_im.model.Message;

/**
 * What the app asks of its message crypto (SignalProtocol.getInstance()). Keys travel as Base64
 * strings; a per-message key is the raw agreement output, which HTSessionCipher expands with
 * HKDF and the info string the call names.
 */
public interface SignalProtocolProvider {
    void initSignal(Application application);
    String encryptKey(String oriKey, String msgId, String sender, int publishTo);
    String decryptKey(String encodeKey, String msgId, String sender, int senderDeviceId);
    String encrypt(Message message, String sender, int recipientDeviceId);
    String decrypt(byte[] ciphertext, String ephemeralKey, String senderIdentityKey, String sender, int senderDeviceId);
    String decryptSelf(byte[] ciphertext, String msgId, String sender, int senderDeviceId);
    String decryptGroup(byte[] ciphertext, String ephemeralKey, String senderIdentityKey, String sender, int senderDeviceId);
    String decryptGroupSelf(byte[] ciphertext, String msgId, String sender, int senderDeviceId);
    String encryptKeypairString(String keypairHashString, String oriPlainText, String sender, int publishTo);
    String decryptKeypairString(String keypairHashString, String ciptherTxt, String sender, int senderDeviceId);
    boolean encryptFile(String srcPath, String destPath, String encryptKey, String sender, int recipientDeviceId);
    /**
     * The two decryptFile overloads differ by arity. The six-argument form takes an ephemeral key
     * and the sender's identity key, and the five-argument form takes an already known encryptKey.
     */
    boolean decryptFile(String srcPath, String destPath, String ephemeralKey, String senderIdentityKey, String sender, int senderDeviceId);
    boolean decryptFile(String srcPath, String destPath, String encryptKey, String sender, int senderDeviceId);
    boolean decryptFileSelf(String srcPath, String destPath, String msgId, String sender, int recipientDeviceId);
    boolean decryptGroupFile(String srcPath, String destPath, String ephemeralKey, String senderIdentityKey, String sender, int senderDeviceId);
    byte[] encryptPortrait(byte[] oriByte, String sender, int recipientDeviceId);
    byte[] decryptPortrait(byte[] ciptherTxt, String sender, int senderDeviceId);
    /**
     * Takes the same key inputs as decrypt but no ciphertext, and returns a String key instead of
     * plaintext.
     */
    String getDecryptKey(String ephemeralKey, String senderIdentityKey, String sender);
    String getGroupDecryptKey(String ephemeralKey, String senderIdentityKey, String sender);
    String decryptCloud(byte[] ciphertext, String msgId, String sender, int senderDeviceId);
    boolean decryptCloudFile(String srcPath, String destPath, String msgId, String sender, int recipientDeviceId);
}
