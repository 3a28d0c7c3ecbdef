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
    String encryptKey(String oriKey, String oriSecretKey, String sender, int publishTo);
    String decryptKey(String encodeKey, String oriSecretKey, String sender, int senderDeviceId);
    String encrypt(Message message, String sender, int recipientDeviceId);
    String decrypt(byte[] ciptherKey, String pubKey, String prerekey, String sender, int senderDeviceId);
    String decryptSelf(byte[] ciptherKey, String oriSecretKey, String sender, int senderDeviceId);
    String decryptGroup(byte[] ciptherKey, String groupPUbKey, String en_derive_key, String sender, int senderDeviceId);
    String decryptGroupSelf(byte[] ciptherKey, String oriSecretKey, String sender, int senderDeviceId);
    String encryptKeypairString(String keypairHashString, String oriPlainText, String sender, int publishTo);
    String decryptKeypairString(String keypairHashString, String ciptherTxt, String sender, int senderDeviceId);
    boolean encryptFile(String paramString1, String paramString2, String paramString3, String sender, int recipientDeviceId);
    boolean decryptFile(String paramString1, String paramString2, String paramString3, String paramString4, String sender, int senderDeviceId);
    boolean decryptFile(String paramString1, String paramString2, String encryptKey, String sender, int senderDeviceId);
    boolean decryptFileSelf(String paramString1, String paramString2, String encryptKey, String sender, int recipientDeviceId);
    boolean decryptGroupFile(String paramString1, String paramString2, String groupPUbKey, String en_derive_key, String sender, int senderDeviceId);
    byte[] encryptPortrait(byte[] oriByte, String sender, int recipientDeviceId);
    byte[] decryptPortrait(byte[] ciptherTxt, String sender, int senderDeviceId);
    String getDecryptKey(String identityPubKey, String prekey, String sender);
    String getGroupDecryptKey(String identityPubKey, String prekey, String sender);
    String decryptCloud(byte[] ciptherKey, String oriSecretKey, String sender, int senderDeviceId);
    boolean decryptCloudFile(String paramString1, String paramString2, String encryptKey, String sender, int recipientDeviceId);
}
