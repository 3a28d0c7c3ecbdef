/*
 * Stores, reads and removes a per-user lock-screen password through a content provider. Reads and
 * deletes address the row by appending the user id to the provider URI as a path segment.
 */
package com.talvetra.lib_im.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.talvetra.lib_im.provider.LockScreenPswProvider;

public class LockScreenPswHelper {
    private final static String TAG = LockScreenPswHelper.class.getSimpleName();
    private static volatile LockScreenPswHelper instance;

    private LockScreenPswHelper() {

    }

    public static LockScreenPswHelper getInstance() {
        if (null == instance) {
            synchronized (LockScreenPswHelper.class) {
                if (null == instance) {
                    instance = new LockScreenPswHelper();
                }
            }
        }
        return instance;
    }

    public void insertLockScreenPsw(Context context, String userId, String psw) {
        // Nothing is written when either the user id or the password is empty.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(psw)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("userid", userId);
        values.put("psw", psw);
        Uri uri = LockScreenPswProvider.LOCK_SCREEN_URI;
        context.getContentResolver().insert(uri, values);
    }

    public String queryLockScreenPsw(Context context, String userId) {
        Uri uri = LockScreenPswProvider.LOCK_SCREEN_URI;
        // The user id becomes the last path segment, so the provider selects the row from the URI
        // and no selection arguments are passed.
        uri = Uri.withAppendedPath(uri, userId);

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        try {
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String psw = cursor.getString(cursor.getColumnIndex("psw"));
                return psw;
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // An empty string means there is no stored password or the cursor was null.
        return "";
    }

    public int deleteLockScreenPsw(Context context, String userId) {
        Uri uri = LockScreenPswProvider.LOCK_SCREEN_URI;
        uri = Uri.withAppendedPath(uri, userId);

        // Returns the count of rows removed, which is 0 when the user had none.
        return context.getContentResolver().delete(uri, null, null);
    }
}
