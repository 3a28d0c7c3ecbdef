/*
 * Saves, loads and deletes a SignalIdentity per address through a content provider. Key bytes are
 * turned into strings with HTCryptoUtil.Base64Encode on insert and back with Base64Decode on load.
 * getIdentity and deleteIdentity address a row by appending the address to the provider URI as a
 * path.
 */
package com.talvetra.lib_im.dbhelper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.talvetra.lib_im.bean.SignalIdentity;
import com.talvetra.lib_im.crypto.HTCryptoUtil;
import com.talvetra.lib_im.provider.IdentityProvider;

public class SignalIdentityHelper {
    private static volatile SignalIdentityHelper instance;

    private SignalIdentityHelper() {
    }

    public static SignalIdentityHelper getInstance() {
        if (instance == null) {
            synchronized (SignalIdentityHelper.class) {
                if (instance == null) {
                    instance = new SignalIdentityHelper();
                }
            }
        }
        return instance;
    }

    public void insertIdentity(ContentResolver contentResolver, SignalIdentity signalIdentity) {
        ContentValues values = new ContentValues();
        values.put("address", signalIdentity.getAddress());
        values.put("registration_id", signalIdentity.getRegistrationId());
        // Null keys and an empty key-pair string are left out of the values rather than written.
        if (signalIdentity.getPublicKey() != null) {
            values.put("public_key", HTCryptoUtil.Base64Encode(signalIdentity.getPublicKey()));
        }
        if (signalIdentity.getPrivateKey() != null) {
            values.put("private_key", HTCryptoUtil.Base64Encode(signalIdentity.getPrivateKey()));
        }
        if (!TextUtils.isEmpty(signalIdentity.getKeyPairString())) {
            values.put("keyPairString", signalIdentity.getKeyPairString());
        }
        values.put("next_prekey_id", signalIdentity.getNextPrekeyId());
        values.put("timestamp", signalIdentity.getTimestamp());
        contentResolver.insert(IdentityProvider.IDENTITY_URI, values);
    }

    public SignalIdentity getIdentity(Context context, String address) {
        // The address is joined as a path segment and the provider picks the row from the URI, so
        // no selection is passed.
        Uri uri = Uri.parse(IdentityProvider.IDENTITY_URI + "/" + address);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                SignalIdentity signalIdentity = new SignalIdentity();
                // The address is taken from the argument rather than read from the row.
                signalIdentity.setAddress(address);
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
                // so the table must have all six columns read here.
                signalIdentity.setNextPrekeyId(cursor.getLong(cursor.getColumnIndexOrThrow("next_prekey_id")));
                signalIdentity.setPublicKey(HTCryptoUtil.Base64Decode(cursor.getString(cursor.getColumnIndexOrThrow("public_key"))));
                signalIdentity.setPrivateKey(HTCryptoUtil.Base64Decode(cursor.getString(cursor.getColumnIndexOrThrow("private_key"))));
                signalIdentity.setRegistrationId(cursor.getInt(cursor.getColumnIndexOrThrow("registration_id")));
                signalIdentity.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
                signalIdentity.setKeyPairString(cursor.getString(cursor.getColumnIndexOrThrow("keyPairString")));
                // The cursor is closed on both the found and the empty branch; a null cursor
                // returns null without closing anything.
                cursor.close();
                return signalIdentity;
            } else {
                cursor.close();
                return null;
            }
        } else {
            return null;
        }
    }

    public void deleteIdentity(ContentResolver contentResolver, String recipient) {
        // Removal goes only by the recipient path segment, and the deleted row count is not
        // returned.
        contentResolver.delete(Uri.parse(IdentityProvider.IDENTITY_URI + "/" + recipient), null, null);
    }

}
