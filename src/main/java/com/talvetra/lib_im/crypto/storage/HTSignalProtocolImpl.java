/*
 * Implements libsignal's whole protocol store over the app's identity, one-time prekey and signed
 * prekey tables, reached through their singleton helpers. All six session calls are forwarded to
 * one HTSessionStore built with the same Context. The logged-in user's id from UserInfoUtil is
 * read on each call and is the address under which the own identity is looked up and new prekeys
 * are written. Prekeys are found by key id alone: the one-time prekey helper limits matches to
 * rows holding a private key, while for signed prekeys toRecord drops rows without one. A missing
 * prekey surfaces as InvalidKeyIdException, a missing identity as null.
 */
package com.talvetra.lib_im.crypto.storage;

import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.talvetra.lib_im.bean.SignalIdentity;
import com.talvetra.lib_im.bean.SignalOneTimePreKey;
import com.talvetra.lib_im.bean.SignalSignPreKey;
import com.talvetra.lib_im.crypto.HTCurve;
import com.talvetra.lib_im.crypto.IdentityKeyUtil;
import com.talvetra.lib_im.crypto.SecurePreference;
import com.talvetra.lib_im.dbhelper.SignalIdentityHelper;
import com.talvetra.lib_im.dbhelper.SignalOneTimePreKeyHelper;
import com.talvetra.lib_im.dbhelper.SignalSignPreKeyHelper;
import com.talvetra.lib_im.utils.UserInfoUtil;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.InvalidKeyIdException;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.state.SessionRecord;
import org.whispersystems.libsignal.state.SignalProtocolStore;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * libsignal's store over the app's own tables: identities (by address), signed_prekeys and
 * one_time_prekeys (the user's own rows are found by key id), and sessions (HTSessionStore). The
 * local identity is the identities row at the logged-in user's id. The context may be given
 * later than construction; until then the application context is used.
 */
public class HTSignalProtocolImpl implements SignalProtocolStore {
    private final Context context;
    /**
     * Owned by this store and used by every session method below. Its synchronized methods
     * therefore serialize the session access made through this instance.
     */
    private final HTSessionStore sessionStore;

    public HTSignalProtocolImpl(Context context) {
        this.context = context;
        this.sessionStore = new HTSessionStore(context);
    }

    private Context context() {
        return context != null ? context : Utils.getApp();
    }

    @Override
    public IdentityKeyPair getIdentityKeyPair() {
        // Rebuilt from the identities row on each call rather than cached, so the key pair follows
        // whichever user id UserInfoUtil returns at that moment.
        return IdentityKeyUtil.generateIdentityKeyPairBySignalIdentity(
                SignalIdentityHelper.getInstance().getIdentity(context(), UserInfoUtil.getUserId()));
    }

    @Override
    public int getLocalRegistrationId() {
        SignalIdentity identity = SignalIdentityHelper.getInstance().getIdentity(context(), UserInfoUtil.getUserId());
        // The identities row wins when it holds a non-zero registration id. A missing row, or an
        // id of 0, falls back to the value kept in SecurePreference.
        return identity != null && identity.getRegistrationId() != 0 ? identity.getRegistrationId() : SecurePreference.getRegistrationId();
    }

    /**
     * Stores a peer's identity key. A row holding a private key (own or group) is never
     * replaced. True when a different key was stored before.
     */
    @Override
    public boolean saveIdentity(SignalProtocolAddress address, IdentityKey identityKey) {
        SignalIdentity stored = SignalIdentityHelper.getInstance().getIdentity(context(), address.getName());
        // Worked case: the stored row has public key A and no private key, and the incoming key is
        // B. The bytes differ, so a new row is inserted and true is returned. With incoming key A
        // the method returns false without writing.
        if (stored != null && (stored.getPrivateKey() != null || Arrays.equals(stored.getPublicKey(), identityKey.serialize()))) {
            return false;
        }
        SignalIdentity identity = new SignalIdentity();
        identity.setAddress(address.getName());
        identity.setPublicKey(identityKey.serialize());
        identity.setTimestamp(System.currentTimeMillis());
        SignalIdentityHelper.getInstance().insertIdentity(context().getContentResolver(), identity);
        // A first sighting of the address, with no stored row, inserts the key and returns false,
        // since no earlier key was there.
        return stored != null;
    }

    /**
     * Trust on first use: unknown addresses are trusted, known ones only with the stored key.
     */
    @Override
    public boolean isTrustedIdentity(SignalProtocolAddress address, IdentityKey identityKey, Direction direction) {
        SignalIdentity stored = SignalIdentityHelper.getInstance().getIdentity(context(), address.getName());
        // The direction argument is ignored, so sending and receiving follow one rule. A row with
        // no public key counts as unknown and is trusted.
        return stored == null || stored.getPublicKey() == null || Arrays.equals(stored.getPublicKey(), identityKey.serialize());
    }

    @Override
    public IdentityKey getIdentity(SignalProtocolAddress address) {
        SignalIdentity stored = SignalIdentityHelper.getInstance().getIdentity(context(), address.getName());
        if (stored == null || stored.getPublicKey() == null) {
            return null;
        }
        try {
            // Offset 0 parses the stored array from its first byte. Bytes that do not form a valid
            // key give null, the same result as an unknown address.
            return new IdentityKey(stored.getPublicKey(), 0);
        } catch (InvalidKeyException e) {
            return null;
        }
    }

    @Override
    public PreKeyRecord loadPreKey(int preKeyId) throws InvalidKeyIdException {
        // getPreKeyById matches only rows that hold a private key, so a public-only row with the
        // same id is never returned here.
        SignalOneTimePreKey preKey = SignalOneTimePreKeyHelper.getInstance().getPreKeyById(context(), preKeyId);
        ECKeyPair keyPair = preKey == null ? null : preKey.getKeyPair();
        if (keyPair == null || keyPair.getPublicKey() == null || keyPair.getPrivateKey() == null) {
            // An unknown id is reported with this exception, and so is a row whose key pair lacks
            // either half.
            throw new InvalidKeyIdException("No such prekey: " + preKeyId);
        }
        return new PreKeyRecord(preKeyId, keyPair);
    }

    @Override
    public void storePreKey(int preKeyId, PreKeyRecord record) {
        SignalOneTimePreKey preKey = new SignalOneTimePreKey();
        // New one-time prekeys are written under the logged-in user's id with both halves of the
        // pair. The private half is what lets getPreKeyById and removePreKey find them later.
        preKey.setAddress(UserInfoUtil.getUserId());
        preKey.setKeyId(preKeyId);
        preKey.setPublicKey(record.getKeyPair().getPublicKey().serialize());
        preKey.setPrivateKey(record.getKeyPair().getPrivateKey().serialize());
        SignalOneTimePreKeyHelper.getInstance().insertPreKey(context().getContentResolver(), preKey);
    }

    @Override
    public boolean containsPreKey(int preKeyId) {
        // True only for rows that also hold a private key, which matches what loadPreKey will
        // accept.
        return SignalOneTimePreKeyHelper.getInstance().getPreKeyById(context(), preKeyId) != null;
    }

    @Override
    public void removePreKey(int preKeyId) {
        // Removes every row with this key id that holds a private key, whatever its address.
        // Public-only rows are kept.
        SignalOneTimePreKeyHelper.getInstance().deletePreKeyById(context().getContentResolver(), preKeyId);
    }

    @Override
    public SessionRecord loadSession(SignalProtocolAddress address) {
        return sessionStore.loadSession(address);
    }

    @Override
    public List<Integer> getSubDeviceSessions(String name) {
        return sessionStore.getSubDeviceSessions(name);
    }

    @Override
    public void storeSession(SignalProtocolAddress address, SessionRecord record) {
        sessionStore.storeSession(address, record);
    }

    @Override
    public boolean containsSession(SignalProtocolAddress address) {
        return sessionStore.containsSession(address);
    }

    @Override
    public void deleteSession(SignalProtocolAddress address) {
        sessionStore.deleteSession(address);
    }

    @Override
    public void deleteAllSessions(String name) {
        sessionStore.deleteAllSessions(name);
    }

    @Override
    public SignedPreKeyRecord loadSignedPreKey(int signedPreKeyId) throws InvalidKeyIdException {
        // toRecord returns null when no row has this id, when the row lacks a private key, or when
        // a half fails to decode. Each of these cases becomes the exception below.
        SignedPreKeyRecord record = toRecord(SignalSignPreKeyHelper.getInstance().getSignedPreKeyById(context(), signedPreKeyId));
        if (record == null) {
            throw new InvalidKeyIdException("No such signed prekey: " + signedPreKeyId);
        }
        return record;
    }

    @Override
    public List<SignedPreKeyRecord> loadSignedPreKeys() {
        List<SignedPreKeyRecord> records = new ArrayList<>();
        // A row whose key pair cannot be rebuilt is skipped rather than failing the whole list.
        // The result may therefore be shorter than the number of private-key rows.
        for (SignalSignPreKey preKey : SignalSignPreKeyHelper.getInstance().getOwnSignedPreKeys(context())) {
            SignedPreKeyRecord record = toRecord(preKey);
            if (record != null) {
                records.add(record);
            }
        }
        return records;
    }

    @Override
    public void storeSignedPreKey(int signedPreKeyId, SignedPreKeyRecord record) {
        SignalSignPreKey preKey = new SignalSignPreKey();
        preKey.setKeyId(signedPreKeyId);
        // The signature and timestamp are copied from the record so that toRecord can later
        // rebuild an equivalent SignedPreKeyRecord.
        preKey.setAddress(UserInfoUtil.getUserId());
        preKey.setPublicKey(record.getKeyPair().getPublicKey().serialize());
        preKey.setPrivateKey(record.getKeyPair().getPrivateKey().serialize());
        preKey.setSignature(record.getSignature());
        preKey.setTimestamp(record.getTimestamp());
        SignalSignPreKeyHelper.getInstance().insertSignedPreKey(context().getContentResolver(), preKey);
    }

    @Override
    public boolean containsSignedPreKey(int signedPreKeyId) {
        // Unlike loadSignedPreKey, this counts any row with the id, including one without a
        // private key.
        return SignalSignPreKeyHelper.getInstance().getSignedPreKeyById(context(), signedPreKeyId) != null;
    }

    @Override
    public void removeSignedPreKey(int signedPreKeyId) {
        // Deletes every row with this key id, whatever its address.
        SignalSignPreKeyHelper.getInstance().deleteSignedPreKeyById(context().getContentResolver(), signedPreKeyId);
    }

    private static SignedPreKeyRecord toRecord(SignalSignPreKey preKey) {
        if (preKey == null || preKey.getPrivateKey() == null) {
            return null;
        }
        // Both halves are decoded through HTCurve. The null checks that follow reject a pair in
        // which either half came back null.
        ECKeyPair keyPair = new ECKeyPair(HTCurve.decodePointOrNull(preKey.getPublicKey()), HTCurve.decodePrivatePoint(preKey.getPrivateKey()));
        if (keyPair.getPublicKey() == null || keyPair.getPrivateKey() == null) {
            return null;
        }
        // A missing signature becomes an empty byte array, so the record can still be built.
        return new SignedPreKeyRecord(preKey.getKeyId(), preKey.getTimestamp(), keyPair,
                preKey.getSignature() == null ? new byte[0] : preKey.getSignature());
    }
}
