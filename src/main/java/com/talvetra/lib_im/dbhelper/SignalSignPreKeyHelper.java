/*
 * Reads and writes signed prekey rows through a content provider, storing both keys and the
 * signature as Base64 text and the timestamp as a number. One lazily created instance serves all
 * callers. Lookups go by address through a path-extended URI, by key id, or by the presence of a
 * private key, and all of them share one cursor mapper. Unlike the one-time prekey helper, the
 * lookup and delete by key id do not filter on the private key.
 */
package com.talvetra.lib_im.dbhelper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.talvetra.lib_im.bean.SignalSignPreKey;
import com.talvetra.lib_im.crypto.HTCryptoUtil;
import com.talvetra.lib_im.provider.SignPreKeyProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Signed prekey rows, one per address. Key bytes and the signature are kept as Base64 text.
 */
public class SignalSignPreKeyHelper {
    /**
     * Declared volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile SignalSignPreKeyHelper instance;

    private SignalSignPreKeyHelper() {
    }

    public static SignalSignPreKeyHelper getInstance() {
        if (instance == null) {
            synchronized (SignalSignPreKeyHelper.class) {
                if (instance == null) {
                    instance = new SignalSignPreKeyHelper();
                }
            }
        }
        return instance;
    }

    public void insertSignedPreKey(ContentResolver contentResolver, SignalSignPreKey signPreKey) {
        // Only a null argument is rejected. The address is not checked, and a public-only key is
        // inserted even when a row with a private key exists for that address.
        if (signPreKey == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("key_id", signPreKey.getKeyId());
        values.put("address", signPreKey.getAddress());
        if (signPreKey.getPublicKey() != null) {
            values.put("public_key", HTCryptoUtil.Base64Encode(signPreKey.getPublicKey()));
        }
        if (signPreKey.getPrivateKey() != null) {
            values.put("private_key", HTCryptoUtil.Base64Encode(signPreKey.getPrivateKey()));
        }
        // The column is NOT NULL; a friend's public-only row has no signature.
        values.put("signature", HTCryptoUtil.Base64Encode(signPreKey.getSignature()));
        values.put("timestamp", signPreKey.getTimestamp());
        if (!TextUtils.isEmpty(signPreKey.getKeyPairString())) {
            values.put("keyPairString", signPreKey.getKeyPairString());
        }
        contentResolver.insert(SignPreKeyProvider.SIGNPREKEY_URI, values);
    }

    public SignalSignPreKey getSignalSignedPreKey(Context context, String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        // The address becomes a path segment for the provider to resolve, and only the first
        // returned row is used.
        List<SignalSignPreKey> list = query(context, Uri.parse(SignPreKeyProvider.SIGNPREKEY_URI + "/" + address), null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public SignalSignPreKey getSignedPreKeyById(Context context, int keyId) {
        // Any row with this key id matches, with or without a private key. When several rows
        // match, the first one wins.
        List<SignalSignPreKey> list = query(context, SignPreKeyProvider.SIGNPREKEY_URI, "key_id=?", new String[]{String.valueOf(keyId)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Every row that holds a private key: the user's own and the groups'.
     */
    public List<SignalSignPreKey> getOwnSignedPreKeys(Context context) {
        return query(context, SignPreKeyProvider.SIGNPREKEY_URI, "private_key IS NOT NULL", null);
    }

    public void deleteSignedPreKeyById(ContentResolver contentResolver, int keyId) {
        // Removes every row with this key id, whatever its address and whether or not it holds a
        // private key.
        contentResolver.delete(SignPreKeyProvider.SIGNPREKEY_URI, "key_id=?", new String[]{String.valueOf(keyId)});
    }

    private List<SignalSignPreKey> query(Context context, Uri uri, String selection, String[] args) {
        List<SignalSignPreKey> list = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(uri, null, selection, args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                SignalSignPreKey preKey = new SignalSignPreKey();
                preKey.setKeyId(cursor.getInt(cursor.getColumnIndexOrThrow("key_id")));
                preKey.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
                preKey.setPublicKey(HTCryptoUtil.Base64Decode(cursor.getString(cursor.getColumnIndexOrThrow("public_key"))));
                preKey.setPrivateKey(HTCryptoUtil.Base64Decode(cursor.getString(cursor.getColumnIndexOrThrow("private_key"))));
                // The signature is decoded from Base64 just like the keys.
                preKey.setSignature(HTCryptoUtil.Base64Decode(cursor.getString(cursor.getColumnIndexOrThrow("signature"))));
                // Read as a long, the same type that insertSignedPreKey puts.
                preKey.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
                String keyPairString = cursor.getString(cursor.getColumnIndexOrThrow("keyPairString"));
                // A null keyPairString becomes an empty string, so callers need no null check.
                preKey.setKeyPairString(keyPairString == null ? "" : keyPairString);
                list.add(preKey);
            }
        }
        return list;
    }
}
