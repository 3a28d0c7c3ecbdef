/*
 * Reads and writes one-time prekey rows through a content provider, turning key bytes into Base64
 * text on the way in and back into bytes on the way out. One lazily created instance serves all
 * callers. Writes go through insertPreKey, which guards stored private keys. Reads go by address
 * through a path-extended URI or by key id through a selection, and both share the private query
 * mapper.
 */
package com.talvetra.lib_im.dbhelper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.talvetra.lib_im.bean.SignalOneTimePreKey;
import com.talvetra.lib_im.crypto.HTCryptoUtil;
import com.talvetra.lib_im.provider.OneTimePreKeyProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * One-time prekey rows, one per address (the friend a key was made for). Key bytes are kept as
 * Base64 text.
 */
public class SignalOneTimePreKeyHelper {
    /**
     * Declared volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile SignalOneTimePreKeyHelper instance;

    private SignalOneTimePreKeyHelper() {
    }

    public static SignalOneTimePreKeyHelper getInstance() {
        if (instance == null) {
            synchronized (SignalOneTimePreKeyHelper.class) {
                if (instance == null) {
                    instance = new SignalOneTimePreKeyHelper();
                }
            }
        }
        return instance;
    }

    /**
     * A key without private key (a friend's public one) never replaces a stored key of the
     * user's own, which the user needs to read that friend's messages.
     */
    public void insertPreKey(ContentResolver contentResolver, SignalOneTimePreKey preKey) {
        // A null key or an empty address writes nothing.
        if (preKey == null || TextUtils.isEmpty(preKey.getAddress())) {
            return;
        }
        if (preKey.getPrivateKey() == null) {
            // Only the first stored row for the address is checked. If it holds a private key, the
            // incoming public-only key is dropped, so the stored own key survives a friend's key
            // being fetched again.
            List<SignalOneTimePreKey> stored = query(contentResolver, OneTimePreKeyProvider.ONETIMEPREKEY_URI,
                    "address=?", new String[]{preKey.getAddress()});
            if (!stored.isEmpty() && stored.get(0).getPrivateKey() != null) {
                return;
            }
        }
        ContentValues values = new ContentValues();
        values.put("address", preKey.getAddress());
        values.put("key_id", preKey.getKeyId());
        // A missing half is left out of the values rather than written as null text.
        if (preKey.getPublicKey() != null) {
            values.put("public_key", HTCryptoUtil.Base64Encode(preKey.getPublicKey()));
        }
        if (preKey.getPrivateKey() != null) {
            values.put("private_key", HTCryptoUtil.Base64Encode(preKey.getPrivateKey()));
        }
        if (!TextUtils.isEmpty(preKey.getKeyPairString())) {
            values.put("keyPairString", preKey.getKeyPairString());
        }
        contentResolver.insert(OneTimePreKeyProvider.ONETIMEPREKEY_URI, values);
    }

    public SignalOneTimePreKey getOnePreKey(Context context, String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        List<SignalOneTimePreKey> list = query(context.getContentResolver(),
                Uri.parse(OneTimePreKeyProvider.ONETIMEPREKEY_URI + "/" + address), null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public SignalOneTimePreKey getPreKey(Context context, String address) {
        return getOnePreKey(context, address);
    }

    public SignalOneTimePreKey getPreKeyById(Context context, int keyId) {
        // The private_key filter keeps a public-only row with the same key id from matching. When
        // several rows match, the first one is used.
        List<SignalOneTimePreKey> list = query(context.getContentResolver(), OneTimePreKeyProvider.ONETIMEPREKEY_URI,
                "key_id=? AND private_key IS NOT NULL", new String[]{String.valueOf(keyId)});
        return list.isEmpty() ? null : list.get(0);
    }

    public void deletePreKeyById(ContentResolver contentResolver, int keyId) {
        // Uses the same filter as getPreKeyById, so public-only rows with this key id are kept.
        contentResolver.delete(OneTimePreKeyProvider.ONETIMEPREKEY_URI, "key_id=? AND private_key IS NOT NULL", new String[]{String.valueOf(keyId)});
    }

    private List<SignalOneTimePreKey> query(ContentResolver resolver, Uri uri, String selection, String[] args) {
        List<SignalOneTimePreKey> list = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                SignalOneTimePreKey preKey = new SignalOneTimePreKey();
                // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a
                // column. Every column read here must therefore be present in what the provider
                // returns.
                preKey.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
                preKey.setKeyId(cursor.getInt(cursor.getColumnIndexOrThrow("key_id")));
                preKey.setPublicKey(HTCryptoUtil.Base64Decode(cursor.getString(cursor.getColumnIndexOrThrow("public_key"))));
                preKey.setPrivateKey(HTCryptoUtil.Base64Decode(cursor.getString(cursor.getColumnIndexOrThrow("private_key"))));
                String keyPairString = cursor.getString(cursor.getColumnIndexOrThrow("keyPairString"));
                // A null keyPairString becomes an empty string, so callers need no null check.
                preKey.setKeyPairString(keyPairString == null ? "" : keyPairString);
                list.add(preKey);
            }
        }
        return list;
    }
}
