/*
 * Wraps libsignal identity, prekey and session handling behind a lazily created singleton, and
 * offers string, byte and file encryption through a per-peer HTSessionCipher. initSignal must run
 * first: it stores the application context in a static field and rebuilds the protocol store that
 * every cipher uses. generateIdentityKeys and then generateKeys create and persist the local keys
 * once. processSession builds a session from a peer's prekey bundle. Each encrypt or decrypt call
 * creates a fresh cipher for a (user id, device id) address and picks its key from LibEncrypt,
 * HTCryptoUtil, the caller, or concatenated curve agreements. Failures mostly come back as "",
 * null or false rather than exceptions.
 */
package com.talvetra.lib_im.crypto;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.talvetra.lib_im.bean.SignalIdentity;
import com.talvetra.lib_im.bean.SignalOneTimePreKey;
import com.talvetra.lib_im.bean.SignalSignPreKey;
import com.talvetra.lib_im.crypto.storage.HTSessionStore;
import com.talvetra.lib_im.crypto.storage.HTSignalProtocolImpl;
import com.talvetra.lib_im.dbhelper.SignalIdentityHelper;
import com.talvetra.lib_im.dbhelper.SignalOneTimePreKeyHelper;
import com.talvetra.lib_im.dbhelper.SignalSignPreKeyHelper;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.encrypt.LibEncrypt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.InvalidMessageException;
import org.whispersystems.libsignal.SessionBuilder;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.UntrustedIdentityException;
import org.whispersystems.libsignal.ecc.ECPrivateKey;
import org.whispersystems.libsignal.state.PreKeyBundle;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.util.KeyHelper;

public class SignalProtocol implements SignalProtocolProvider {
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * object to other threads.
     */
    private static volatile SignalProtocolProvider instance = null;
    /**
     * Static and shared by every instance; it is set only by initSignal and is read by the store
     * constructor, the LibEncrypt key lookups and the database helpers in the key-derivation
     * methods.
     */
    private static Context appContext;
    /**
     * Built from whatever appContext holds when the singleton is constructed, which is null until
     * initSignal has run; initSignal replaces this store with one built on the real context.
     */
    private HTSignalProtocolImpl protocolImpl = new HTSignalProtocolImpl(appContext);

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two racing threads from each creating an instance.
     */
    public static SignalProtocolProvider getInstance() {
        if (instance == null) {
            synchronized (SignalProtocol.class) {
                if (instance == null) {
                    instance = new SignalProtocol();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any other method: it sets the static context and swaps in a protocol store
     * built on it, replacing the store made by the field initializer.
     */
    @Override
    public void initSignal(Application application) {
        appContext = application.getApplicationContext();
        protocolImpl = new HTSignalProtocolImpl(appContext);
    }

    /**
     * Does nothing if an identity row already exists for the current user, so repeated calls keep
     * the first key pair. Otherwise it stores the pair twice: as Base64 in SecurePreference and as
     * raw bytes in the identity table.
     */
    public void generateIdentityKeys(Context mContext) {
        SignalIdentity signalIdentity = SignalIdentityHelper.getInstance().getIdentity(mContext, UserInfoUtil.getUserId());
        if (signalIdentity != null) {
            return;
        }

        IdentityKeyPair identityKeyPair = KeyHelper.generateIdentityKeyPair();

        // With extendedRange false, libsignal picks the registration id from its small range, 1 to
        // 16380.
        int registrationId = KeyHelper.generateRegistrationId(false);

        LogUtils.i("signalKeys", "generateKeyPair_registrationId=" + registrationId);
        LogUtils.i("signalKeys", "generateKeyPair_identityKeyPair_publicKey=" + HTCryptoUtil.Base64Encode(identityKeyPair.getPublicKey().serialize()));

        SecurePreference.setRegistrationId(registrationId);
        SecurePreference.setIdentityPublicKey(HTCryptoUtil.Base64Encode(identityKeyPair.getPublicKey().serialize()));
        SecurePreference.setIdentityPrivateKey(HTCryptoUtil.Base64Encode(identityKeyPair.getPrivateKey().serialize()));

        SignalIdentity identity = new SignalIdentity();
        // The next prekey counter starts at zero for a new identity.
        identity.setNextPrekeyId(0L);
        identity.setPublicKey(identityKeyPair.getPublicKey().serialize());
        identity.setPrivateKey(identityKeyPair.getPrivateKey().serialize());
        identity.setTimestamp(System.currentTimeMillis());
        identity.setRegistrationId(registrationId);
        identity.setAddress(UserInfoUtil.getUserId());
        //存入数据库
        SignalIdentityHelper.getInstance().insertIdentity(mContext.getContentResolver(), identity);
    }

    /**
     * Runs its body once. The refresh time written at the end makes every later call return at the
     * guard, even if the signed prekey step was skipped or threw.
     */
    public void generateKeys(Context mContext) {
        LogUtils.i("signalKeys", "generateKeys");
        long lastPrekeyRefreshTime = SecurePreference.getLastPrekeyRefreshTime();
        if (lastPrekeyRefreshTime > 0) {
            return;
        }

        SignalIdentity identity = SignalIdentityHelper.getInstance().getIdentity(mContext, UserInfoUtil.getUserId());
        // With no stored identity, the signed prekey step is skipped, but one-time prekeys are
        // still created and the refresh time is still set.
        if (identity != null) {
            try {
                // Rebuilds the identity pair from the stored bytes. The public key is read from
                // offset 0 of its serialized form, and the private key is decoded by HTCurve.
                IdentityKey identityKey = new IdentityKey(identity.getPublicKey(), 0);
                ECPrivateKey privateKey = HTCurve.decodePrivatePoint(identity.getPrivateKey());
                IdentityKeyPair identityKeyPair = new IdentityKeyPair(identityKey, privateKey);
                SignedPreKeyRecord signedPreKeyRecord = PreKeyUtil.generateSignedPreKey(mContext, identityKeyPair, false);
                LogUtils.i("signalKeys", "generate_signedPreKeyRecord_id=" + signedPreKeyRecord.getId());
                LogUtils.i("signalKeys", "generate_signedPreKeyRecord_publicKey=" + HTCryptoUtil.Base64Encode(signedPreKeyRecord.getKeyPair().getPublicKey().serialize()));
                LogUtils.i("signalKeys", "generate_signedPreKeyRecord_signature=" + HTCryptoUtil.Base64Encode(signedPreKeyRecord.getSignature()));
                // Records which signed prekey id is now active, so later lookups use the record
                // just made.
                PreKeyUtil.setActiveSignedPreKeyId(mContext, signedPreKeyRecord.getId());
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
        }
        SignalOneTimePreKey signalOneTimePreKey = SignalOneTimePreKeyHelper.getInstance().getPreKey(mContext, UserInfoUtil.getUserId());
        // One-time prekeys are generated only when none is stored for the current user; the
        // logging below reads element 0, so the generated list must not be empty.
        if (signalOneTimePreKey == null) {
            List<PreKeyRecord> oneTimePreKeys = PreKeyUtil.generatePreKeys(mContext);
            LogUtils.i("signalKeys", "generateKeys_oneTimePreKeys_id=" + oneTimePreKeys.get(0).getId());
            LogUtils.i("signalKeys", "generateKeys_oneTimePreKeys_publicKey=" + HTCryptoUtil.Base64Encode(oneTimePreKeys.get(0).getKeyPair().getPublicKey().serialize()));
        }

        // Written after both steps whatever their outcome, and this is what the guard at the top
        // checks.
        SecurePreference.setLastPrekeyRefreshTime(System.currentTimeMillis());
    }

    /**
     * The session address combines the peer's user id with the device id carried in the bundle, so
     * each of a peer's devices gets its own session.
     */
    public void processSession(Context mContext, String userId, PreKeyBundle bundle) {
        try {
            HTSessionStore sessionStore = new HTSessionStore(mContext);
            SignalProtocolAddress signalProtocolAddress = new SignalProtocolAddress(userId, bundle.getDeviceId());
            // A bundle is processed only when no session exists for this address, so an existing
            // session is never replaced. A second bundle for the same device is just logged and
            // ignored.
            if (!sessionStore.containsSession(signalProtocolAddress)) {
                LogUtils.i("signalKeys", "processSession_publicKey=" + HTCryptoUtil.Base64Encode(protocolImpl.getIdentityKeyPair().getPublicKey().serialize()));
                LogUtils.i("signalKeys", "processSession_getLocalRegistrationId=" + protocolImpl.getLocalRegistrationId());
                LogUtils.i("signalKeys", "processSession_userId_getSubDeviceSessions=" + protocolImpl.getSubDeviceSessions(UserInfoUtil.getUserId()));
                SessionBuilder sessionBuilder = new SessionBuilder(protocolImpl, signalProtocolAddress);
                sessionBuilder.process(bundle);
            } else {
                LogUtils.i("signalKeys", "sessionStore有无需创建了");
            }
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UntrustedIdentityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String encryptKey(String oriKey, String msgId, String sender, int publishTo) {
        if (TextUtils.isEmpty(oriKey)) {
            return "";
        }
        SignalProtocolAddress recipientId = new SignalProtocolAddress(sender, publishTo);
        HTSessionCipher cipher = new HTSessionCipher(protocolImpl, recipientId);
        // The secret depends only on the context and msgId, so decryptKey must be given the same
        // msgId to get the same secret.
        String secretKey = LibEncrypt.getCryptoKeyEncryptKey(appContext, msgId);
        LogUtils.i("signalProtocol", "encrypt public key");
        // The secret string is turned into bytes with the default charset, which is UTF-8 on
        // Android. The last argument is a fixed label string, shared with decryptKey.
        byte[] en_key = cipher.encrypt(HTCryptoUtil.Base64Decode(oriKey), secretKey.getBytes(), "DorraTiaSecrets");
        return HTCryptoUtil.Base64Encode(en_key);
    }

    @Override
    public String decryptKey(String encodeKey, String msgId, String sender, int senderDeviceId) {
        try {
            if (TextUtils.isEmpty(encodeKey)) {
                return "";
            }
            SignalProtocolAddress signalProtocolAddress = new SignalProtocolAddress(sender, senderDeviceId);
            HTSessionCipher cipher = new HTSessionCipher(protocolImpl, signalProtocolAddress);
            String secretKey = LibEncrypt.getCryptoKeyEncryptKey(appContext, msgId);
            byte[] de_cryptoKey = cipher.decrypt(HTCryptoUtil.Base64Decode(encodeKey), secretKey.getBytes(), "DorraTiaSecrets");
            return HTCryptoUtil.Base64Encode(de_cryptoKey);
        } catch (InvalidMessageException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String encrypt(Message message, String sender, int recipientDeviceId) {
        //新建对方的address
        SignalProtocolAddress recipientId = new SignalProtocolAddress(sender, recipientDeviceId);
        HTSessionCipher cipher = new HTSessionCipher(protocolImpl, recipientId);
        byte[] encrptedKey = cipher.encrypt(message.content.toJson().getBytes(), HTCryptoUtil.Base64Decode(message.encryptKey), "DorraTiaMessageKeys");
        return HTCryptoUtil.Base64Encode(encrptedKey);
    }

    @Override
    public String decrypt(byte[] ciphertext, String ephemeralKey, String senderIdentityKey, String sender, int senderDeviceId) {
        String plaintext;
        try {
            if (!TextUtils.isEmpty(ephemeralKey) && !TextUtils.isEmpty(senderIdentityKey)) {
                SignalProtocolAddress me = new SignalProtocolAddress(sender, senderDeviceId);
                HTSessionCipher decipher = new HTSessionCipher(protocolImpl, me);
                String derive_key = getDecryptKey(ephemeralKey, senderIdentityKey, sender);
                if (!TextUtils.isEmpty(derive_key)) {
                    // Decrypted bytes become a String with the default charset, matching the
                    // getBytes call in encrypt.
                    plaintext = new String(decipher.decrypt(ciphertext, HTCryptoUtil.Base64Decode(derive_key), "DorraTiaMessageKeys"));
                    return plaintext;
                }
            }
        } catch (InvalidMessageException e) {
            LogUtils.e("signalProtocol", "Decrypt FAILED InvalidMessageException=" + e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String decryptSelf(byte[] ciphertext, String msgId, String sender, int senderDeviceId) {
        String plaintext;
        try {
            //新建对方的address
            SignalProtocolAddress me = new SignalProtocolAddress(sender, senderDeviceId);
            HTSessionCipher decipher = new HTSessionCipher(protocolImpl, me);
            String[] encryptInfo = HTCryptoUtil.generateEncryptKey(sender, msgId);
            if (encryptInfo != null && encryptInfo.length>1) {
                String ephDeriveKey = encryptInfo[0];
                plaintext = new String(decipher.decrypt(ciphertext, HTCryptoUtil.Base64Decode(ephDeriveKey), "DorraTiaMessageKeys"));
                return plaintext;
            }
        } catch (InvalidMessageException e) {
            LogUtils.e("signalProtocol", "Decrypt FAILED InvalidMessageException=" + e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String decryptGroup(byte[] ciphertext, String ephemeralKey, String senderIdentityKey, String sender, int senderDeviceId) {
        String plaintext;
        try {
            if (!TextUtils.isEmpty(ephemeralKey) && !TextUtils.isEmpty(senderIdentityKey)) {
                SignalProtocolAddress me = new SignalProtocolAddress(sender, senderDeviceId);
                HTSessionCipher decipher = new HTSessionCipher(protocolImpl, me);
                String derive_key = getGroupDecryptKey(ephemeralKey, senderIdentityKey, sender);
                if (!TextUtils.isEmpty(derive_key)) {
                    plaintext = new String(decipher.decrypt(ciphertext, HTCryptoUtil.Base64Decode(derive_key), "DorraTiaMessageKeys"));
                    return plaintext;
                }
            }
        } catch (InvalidMessageException e) {
            LogUtils.e("signalProtocol", "Decrypt FAILED InvalidMessageException=" + e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String decryptGroupSelf(byte[] ciphertext, String msgId, String sender, int senderDeviceId) {
        String plaintext;
        try {
            //新建对方的address
            SignalProtocolAddress me = new SignalProtocolAddress(sender, senderDeviceId);
            HTSessionCipher decipher = new HTSessionCipher(protocolImpl, me);
            String[] encryptInfo = HTCryptoUtil.generateGroupEncryptKey(sender, msgId);
            if (encryptInfo != null && encryptInfo.length>1) {
                String ephDeriveKey = encryptInfo[0];
                plaintext = new String(decipher.decrypt(ciphertext, HTCryptoUtil.Base64Decode(ephDeriveKey), "DorraTiaMessageKeys"));
                return plaintext;
            }
        } catch (InvalidMessageException e) {
            LogUtils.e("signalProtocol", "Decrypt Group Self FAILED InvalidMessageException=" + e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String encryptKeypairString(String keypairHashString, String oriPlainText, String sender, int publishTo) {
        SignalProtocolAddress recipientId = new SignalProtocolAddress(sender, publishTo);
        HTSessionCipher cipher = new HTSessionCipher(protocolImpl, recipientId);
        String encryptKey = LibEncrypt.getKeypairEncryptKey(appContext, keypairHashString);
        byte[] en_key = cipher.encrypt(oriPlainText.getBytes(), encryptKey.getBytes(), "DorraTiaSecrets");
        return HTCryptoUtil.Base64Encode(en_key);
    }

    @Override
    public String decryptKeypairString(String keypairHashString, String ciptherTxt, String sender, int senderDeviceId) {
        try {
            SignalProtocolAddress signalProtocolAddress = new SignalProtocolAddress(sender, senderDeviceId);
            HTSessionCipher cipher = new HTSessionCipher(protocolImpl, signalProtocolAddress);
            String decryptKey = LibEncrypt.getKeypairEncryptKey(appContext, keypairHashString);
            byte[] de_cryptoKey = cipher.decrypt(HTCryptoUtil.Base64Decode(ciptherTxt), decryptKey.getBytes(), "DorraTiaSecrets");
            return new String(de_cryptoKey);
        } catch (InvalidMessageException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public boolean encryptFile(String srcPath, String destPath, String encryptKey, String sender, int recipientDeviceId) {
        //新建对方的address
        SignalProtocolAddress recipientId = new SignalProtocolAddress(sender, recipientDeviceId);
        HTSessionCipher cipher = new HTSessionCipher(protocolImpl, recipientId);
        byte[] plainkey = HTCryptoUtil.Base64Decode(encryptKey);
        return cipher.encryptFile(srcPath, destPath, plainkey, "DorraTiaMessageKeys");
    }

    @Override
    public boolean decryptFile(String srcPath, String destPath, String ephemeralKey, String senderIdentityKey, String sender, int senderDeviceId) {
        if (TextUtils.isEmpty(ephemeralKey) || TextUtils.isEmpty(senderIdentityKey)) {
            return false;
        }
        SignalProtocolAddress signalProtocolAddress = new SignalProtocolAddress(sender, senderDeviceId);
        HTSessionCipher cipher = new HTSessionCipher(protocolImpl, signalProtocolAddress);
        String derive_key = getDecryptKey(ephemeralKey, senderIdentityKey, sender);
        if (!TextUtils.isEmpty(derive_key)) {
            byte[] plainkey = HTCryptoUtil.Base64Decode(derive_key);
            return cipher.decryptFile(srcPath, destPath, plainkey, "DorraTiaMessageKeys");
        }
        return false;
    }

    @Override
    public boolean decryptFile(String srcPath, String destPath, String encryptKey, String sender, int senderDeviceId) {
        if (TextUtils.isEmpty(encryptKey)) {
            return false;
        }
        SignalProtocolAddress signalProtocolAddress = new SignalProtocolAddress(sender, senderDeviceId);
        HTSessionCipher cipher = new HTSessionCipher(protocolImpl, signalProtocolAddress);
        byte[] plainkey = HTCryptoUtil.Base64Decode(encryptKey);
        return cipher.decryptFile(srcPath, destPath, plainkey, "DorraTiaMessageKeys");
    }

    @Override
    public boolean decryptFileSelf(String srcPath, String destPath, String msgId, String sender, int recipientDeviceId) {
        //新建对方的address
        SignalProtocolAddress recipientId = new SignalProtocolAddress(sender, recipientDeviceId);
        HTSessionCipher cipher = new HTSessionCipher(protocolImpl, recipientId);

        String[] encryptInfo = HTCryptoUtil.generateEncryptKey(sender, msgId);
        if (encryptInfo != null && encryptInfo.length > 1) {
            String ephDeriveKey = encryptInfo[0];
            return cipher.decryptFile(srcPath, destPath, HTCryptoUtil.Base64Decode(ephDeriveKey), "DorraTiaMessageKeys");
        }
        return false;
    }

    @Override
    public boolean decryptGroupFile(String srcPath, String destPath, String ephemeralKey, String senderIdentityKey, String sender, int senderDeviceId) {
        if (TextUtils.isEmpty(ephemeralKey) || TextUtils.isEmpty(senderIdentityKey)) {
            return false;
        }
        SignalProtocolAddress signalProtocolAddress = new SignalProtocolAddress(sender, senderDeviceId);
        HTSessionCipher cipher = new HTSessionCipher(protocolImpl, signalProtocolAddress);
        String derive_key = getGroupDecryptKey(ephemeralKey, senderIdentityKey, sender);
        if (!TextUtils.isEmpty(derive_key)) {
            byte[] plainkey = HTCryptoUtil.Base64Decode(derive_key);
            return cipher.decryptFile(srcPath, destPath, plainkey, "DorraTiaMessageKeys");
        }
        return false;
    }

    @Override
    public byte[] encryptPortrait(byte[] oriByte, String sender, int recipientDeviceId) {
        SignalProtocolAddress recipientId = new SignalProtocolAddress(sender, recipientDeviceId);
        HTSessionCipher cipher = new HTSessionCipher(protocolImpl, recipientId);
        String key = LibEncrypt.getPortraitEncryptKey(appContext, sender);
        return cipher.encrypt(oriByte, key.getBytes(), "DorraTiaCommon");
    }

    @Override
    public byte[] decryptPortrait(byte[] ciptherTxt, String sender, int senderDeviceId) {
        try {
            SignalProtocolAddress signalProtocolAddress = new SignalProtocolAddress(sender, senderDeviceId);
            HTSessionCipher cipher = new HTSessionCipher(protocolImpl, signalProtocolAddress);
            String decryptKey = LibEncrypt.getPortraitEncryptKey(appContext, sender);
            return cipher.decrypt(ciptherTxt, decryptKey.getBytes(), "DorraTiaCommon");
        } catch (InvalidMessageException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getDecryptKey(String ephemeralKey, String senderIdentityKey, String sender) {
        try {
            ByteArrayOutputStream secrets = new ByteArrayOutputStream();
            SignalSignPreKey preKeyRecord = SignalSignPreKeyHelper.getInstance().getSignalSignedPreKey(appContext, UserInfoUtil.getUserId());
            SignalIdentity signalIdentity = SignalIdentityHelper.getInstance().getIdentity(appContext, UserInfoUtil.getUserId());
            // The signed prekey and identity are looked up by the current user id, but the
            // one-time prekey is looked up by the sender id.
            SignalOneTimePreKey oneTimePreKey = SignalOneTimePreKeyHelper.getInstance().getOnePreKey(appContext, sender);
            // Any missing record returns null; callers treat null and "" alike through
            // TextUtils.isEmpty.
            if(preKeyRecord==null || signalIdentity==null || oneTimePreKey==null){
                return null;
            }
            // Both public keys arrive as Base64 and are decoded from offset 0 before the
            // agreement.
            secrets.write(HTCurve.calculateAgreement(HTCurve.decodePoint(HTCryptoUtil.Base64Decode(senderIdentityKey), 0), preKeyRecord.getKeyPair().getPrivateKey()));
            secrets.write(HTCurve.calculateAgreement(HTCurve.decodePoint(HTCryptoUtil.Base64Decode(ephemeralKey), 0), HTCurve.decodePrivatePoint(signalIdentity.getPrivateKey())));
            secrets.write(HTCurve.calculateAgreement(HTCurve.decodePoint(HTCryptoUtil.Base64Decode(ephemeralKey), 0), preKeyRecord.getKeyPair().getPrivateKey()));
            secrets.write(HTCurve.calculateAgreement(HTCurve.decodePoint(HTCryptoUtil.Base64Decode(ephemeralKey), 0), oneTimePreKey.getKeyPair().getPrivateKey()));

            return HTCryptoUtil.Base64Encode(secrets.toByteArray());
        } catch (InvalidKeyException e) {
            LogUtils.e("signalProtocol", "Decrypt Key FAILED InvalidKeyException=" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            LogUtils.e("signalProtocol", "Decrypt Key FAILED IOException=" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getGroupDecryptKey(String ephemeralKey, String senderIdentityKey, String sender) {
        try {
            ByteArrayOutputStream secrets = new ByteArrayOutputStream();
            SignalSignPreKey preKeyRecord = SignalSignPreKeyHelper.getInstance().getSignalSignedPreKey(appContext, sender);
            SignalIdentity signalIdentity = SignalIdentityHelper.getInstance().getIdentity(appContext, sender);
            if(preKeyRecord==null || signalIdentity==null){
                return "";
            }

            // These agreements run in the same order as the first three in getDecryptKey, so the
            // two derivations differ only by the one-time prekey term and by whose records are
            // used.
            secrets.write(HTCurve.calculateAgreement(HTCurve.decodePoint(HTCryptoUtil.Base64Decode(senderIdentityKey), 0), preKeyRecord.getKeyPair().getPrivateKey()));
            secrets.write(HTCurve.calculateAgreement(HTCurve.decodePoint(HTCryptoUtil.Base64Decode(ephemeralKey), 0), HTCurve.decodePrivatePoint(signalIdentity.getPrivateKey())));
            secrets.write(HTCurve.calculateAgreement(HTCurve.decodePoint(HTCryptoUtil.Base64Decode(ephemeralKey), 0), preKeyRecord.getKeyPair().getPrivateKey()));

            return HTCryptoUtil.Base64Encode(secrets.toByteArray());
        } catch (InvalidKeyException e) {
            LogUtils.e("signalProtocol", "Decrypt Group Key FAILED InvalidKeyException=" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            LogUtils.e("signalProtocol", "Decrypt Group Key FAILED IOException=" + e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String decryptCloud(byte[] ciphertext, String msgId, String sender, int senderDeviceId) {
        String plaintext;
        try {
            //新建对方的address
            SignalProtocolAddress me = new SignalProtocolAddress(sender, senderDeviceId);
            HTSessionCipher decipher = new HTSessionCipher(protocolImpl, me);
            String[] encryptInfo = HTCryptoUtil.generateCloudEncryptKey(sender, msgId);
            if (encryptInfo != null && encryptInfo.length > 1) {
                String ephDeriveKey = encryptInfo[0];
                plaintext = new String(decipher.decrypt(ciphertext, HTCryptoUtil.Base64Decode(ephDeriveKey), "DorraTiaMessageKeys"));
                return plaintext;
            }
        } catch (InvalidMessageException e) {
            LogUtils.e("signalProtocol", "Decrypt Group Self FAILED InvalidMessageException=" + e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public boolean decryptCloudFile(String srcPath, String destPath, String msgId, String sender, int recipientDeviceId) {
        //新建对方的address
        SignalProtocolAddress recipientId = new SignalProtocolAddress(sender, recipientDeviceId);
        HTSessionCipher cipher = new HTSessionCipher(protocolImpl, recipientId);

        String[] encryptInfo = HTCryptoUtil.generateCloudEncryptKey(sender, msgId);
        if (encryptInfo != null && encryptInfo.length > 1) {
            String ephDeriveKey = encryptInfo[0];
            return cipher.decryptFile(srcPath, destPath, HTCryptoUtil.Base64Decode(ephDeriveKey), "DorraTiaMessageKeys");
        }
        return false;
    }

}
