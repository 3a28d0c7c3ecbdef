/*
 * Exposes the signed_prekeys table of the IM database through a content provider, keyed per user
 * by an address column. onCreate derives the authority from the package name, publishes
 * SIGNPREKEY_URI and registers "signprekey" as 100 and "signprekey/<number>" as 101. Every
 * operation calls matchUri first, which throws on unknown URIs, loads db from IMDBHelper and runs
 * createSignalSignPreKey. With code 101, parseId turns the last path segment into the address that
 * the query, update and delete paths add to the caller's selection.
 */
package com.talvetra.lib_im.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvetra.lib_im.db.IMDBHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

public class SignPreKeyProvider extends ContentProvider {
    private static final String TAG = SignPreKeyProvider.class.getSimpleName();
    private SQLiteDatabase db;
    /**
     * Static fields set only by onCreate, so SIGNPREKEY_URI is null before the provider has
     * started and is shared by all instances.
     */
    private static String authority;
    private static UriMatcher uriMatcher;
    public static Uri SIGNPREKEY_URI;

    @Override
    public boolean onCreate() {
        initUris();
        return false;
    }

    private void initUris() {
        authority = getContext().getApplicationInfo().packageName + ".signprekeyprovider";
        SIGNPREKEY_URI = Uri.parse("content://" + authority + "/signprekey");
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "signprekey", 100);
        uriMatcher.addURI(authority, "signprekey/#", 101);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int matchResult = matchUri(uri);
        Cursor cursor = null;
        switch (matchResult) {
            // The collection URI applies the caller's selection as given.
            case 100:
                return db.query("signed_prekeys", projection, selection, selectionArgs, null, null, sortOrder);
            case 101:
                int user_id = parseId(uri);
                // The id is appended to the caller's filter: selection "id=?" with URI
                // signprekey/7 becomes "(id=?) AND address=7". With no selection the filter is just
                // "address=7".
                selection = selection == null ? "address=" + user_id : "(" + selection + ") AND " + "address=" + user_id;
                cursor = db.query("signed_prekeys", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                break;
        }
        return cursor;
    }


    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int matchResult = matchUri(uri);
        switch (matchResult) {
            case 100:
            case 101:
                // replace lets a row with a clashing unique or primary key be overwritten. Both
                // codes behave alike, and the number in a 101 URI plays no part in the stored row.
                long rowId = db.replace("signed_prekeys", null, values);
                if (rowId == -1) {
                    return null;//插入失败
                }
                // The returned URI holds the SQLite rowid, which need not equal the address that
                // the 101 paths filter on.
                return Uri.parse("content://" + SignPreKeyProvider.authority + "/signprekey/" + rowId);

            default:
                break;
        }
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        //批量添加
        if (values == null) {
            return -1;
        }
        // Only validates the URI and loads db; the match code is not used.
        matchUri(uri);
        try {
            db.beginTransaction();

            for (ContentValues value : values) {
                // On a failed row, returning -1 skips setTransactionSuccessful, so the finally
                // block rolls back every row already inserted in this batch. An empty array
                // returns 0 with nothing written.
                long rId = db.insert("signed_prekeys", null, value);
                if (rId == -1) {
                    return -1;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return values.length;

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int matchResult = matchUri(uri);
        switch (matchResult) {
            case 100:
                return db.delete("signed_prekeys", selection, selectionArgs);
            case 101:
                int user_id = parseId(uri);
                // The id is concatenated as a number after parseId has checked it, and the
                // caller's clause is wrapped so that its OR terms stay grouped.
                selection = selection == null ? "address=" + user_id : "(" + selection + ") AND " + "address=" + user_id;
                return db.delete("signed_prekeys", selection, selectionArgs);
            default:
                break;
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int matchResult = matchUri(uri);
        // Checked after matchUri, so a URI error takes precedence over null values.
        if (values == null) {
            throw new NullPointerException("values 不可以为null");
        }
        switch (matchResult) {
            case 100:
                return db.update("signed_prekeys", values, selection, selectionArgs);
            case 101:
                int user_id = parseId(uri);
                selection = selection == null ? "address=" + user_id : "(" + selection + ") AND " + "address=" + user_id;
                return db.update("signed_prekeys", values, selection, selectionArgs);
            default:
                break;
        }
        return 0;

    }

    /**
     * Accepts only a positive int from the last segment. "signprekey/0" fails the check with
     * IllegalArgumentException, and a digit string beyond int range, such as
     * "signprekey/3000000000", makes Integer.valueOf throw NumberFormatException.
     */
    private int parseId(Uri uri) {
        String lastPathSegment = uri.getLastPathSegment();
        int result = 0;
        if (lastPathSegment != null) {
            result = Integer.valueOf(lastPathSegment);
        }
        if (result <= 0) {
            throw new IllegalArgumentException("user_id不是一个有效值");
        }
        return result;
    }

    private int matchUri(Uri uri) {
        int matchResult = uriMatcher.match(uri);
        if (matchResult == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("uri 匹配错误");
        }
        // Fetched anew on each call, with createSignalSignPreKey invoked before the table is
        // touched.
        db = IMDBHelper.getInstance(getContext()).ensureDb();
        IMDBHelper.getInstance(getContext()).createSignalSignPreKey();
        return matchResult;
    }
}
