/*
 * Exposes one lock_screen_psw table through a content provider whose authority and URIs are built
 * from the app's package name in onCreate. Every operation starts with matchUri, which rejects
 * unknown URIs, takes the database from IMDBHelper and asks it to create the table, so the
 * database field is only set after a first successful match. For a lock_screen/# URI, query,
 * delete and update narrow the caller's selection to that userid. insert goes through replace and
 * answers with a URI ending in the new row id, while bulkInsert adds every row inside one
 * transaction.
 */
package com.talvetra.lib_im.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvetra.lib_im.db.IMDBHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

public class LockScreenPswProvider extends ContentProvider {

    private static final String TAG = LockScreenPswProvider.class.getSimpleName();

    /**
     * Static, so authority, uriMatcher and LOCK_SCREEN_URI are shared by all instances and stay
     * null until onCreate has run setupUris.
     */
    private static String authority;

    private static UriMatcher uriMatcher;

    public static Uri LOCK_SCREEN_URI;

    /**
     * Reassigned by matchUri on every call, so it holds whatever ensureDb returned most recently.
     */
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        // 页可以做些初始化的数据的工作 而且初始化工作要轻!
        setupUris();
        return false;
    }

    private void setupUris() {
        authority = getContext().getApplicationInfo().packageName
                + ".lockscreenpswprovider";
        LOCK_SCREEN_URI = Uri.parse("content://"
                + authority + "/lock_screen");
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Code 100 addresses the whole table and 101 one user; since # matches digits only,
        // getUserId is reached with a numeric segment.
        uriMatcher.addURI(authority,
                "lock_screen", 100);
        uriMatcher.addURI(authority,
                "lock_screen/#", 101);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // 1 对uri进行匹配
        int code = matchUri(uri);
        switch (code) {
            case 100:
                break;
            case 101:

                // Throws IllegalArgumentException for "lock_screen/0", so a zero id never reaches
                // the selection.
                int userid = getUserId(uri);
                // For a lock_screen/# uri the path id is ANDed onto the caller's selection, e.g.
                // "lock_screen/7" with selection "a=1" becomes "(a=1) AND userid=7".
                selection = selection == null ? "userid=" + userid : "(" + selection + ") AND " + "userid=" + userid;
                break;
            default:
                return null;
        }
        // 2.sqlitedatabase;
        Cursor cursor = database.query("lock_screen_psw",
                projection, selection, selectionArgs,
                null, null, sortOrder);

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // 1 匹配uri
        int code = matchUri(uri);
        switch (code) {
            case 100:
                break;
            case 101:
                break;
            default:
                return null;
        }
        // replace是增加的一行
        long newRowId = database.replace("lock_screen_psw",
                null, values);
        if (newRowId == -1) {
            return null;
        }
        Uri resultUri = Uri.parse("content://"
                + authority + "/lock_screen/"
                + newRowId);
        return resultUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // A null array returns -1 before matchUri, so the URI is neither checked nor is the table
        // created.
        if (values == null) {
            return -1;
        }
        // 1 匹配uri
        matchUri(uri);
        try {
            // 批量操作
            database.beginTransaction();

            for (ContentValues value : values) {
                long newRowId = database.insert("lock_screen_psw",
                        null, value);
                // Returning here skips setTransactionSuccessful, so the finally block ends the
                // transaction as a rollback and none of the rows are kept.
                if (newRowId == -1) {
                    return -1;
                }
            }
            database.setTransactionSuccessful();// 和endTransaction结合 true提交 false回滚
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();// true就是commit()  false ==》rollback()
            }
        }

        // Reports the array length, e.g. 3 for three rows, since any failed insert has already
        // returned -1.
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // 1 对uri进行匹配
        int code = matchUri(uri);
        switch (code) {
            case 100:
                break;
            case 101:

                int userid = getUserId(uri);
                selection = selection == null ? "userid=" + userid : "(" + selection + ") AND " + "userid=" + userid;
                break;
            default:
                return 0;

        }

        // 2.sqldatabase
        return database.delete("lock_screen_psw",
                selection, selectionArgs);

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // 1 判断uri是否匹配
        int code = matchUri(uri);
        // 2 判断values是否为空
        if (values == null) {
            // The check comes after matchUri, so the table is already created when this exception
            // is thrown.
            throw new NullPointerException("values 不可以为null");
        }
        switch (code) {
            case 100:
                break;
            case 101:
                int userid = getUserId(uri);
                selection = selection == null ? "userid=" + userid :
                        "(" + selection + ") AND " + "userid=" + userid;
                break;
            default:
                return 0;

        }
        return database.update("lock_screen_psw",
                values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, so no MIME type is reported.
        return null;
    }

    /**
     * Parses the last path segment; a digit string beyond int range makes Integer.valueOf throw
     * NumberFormatException, and any value of 0 or below throws IllegalArgumentException.
     */
    private int getUserId(Uri uri) {
        String lastPathSegment = uri.getLastPathSegment();
        int userId = 0;
        if (lastPathSegment != null) {
            userId = Integer.valueOf(lastPathSegment);
        }
        if (userId <= 0) {
            throw new IllegalArgumentException("user_id不是一个有效值");
        }
        return userId;
    }

    private int matchUri(Uri uri) {
        int code = uriMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("uri 匹配错误");
        }
        // Both helper calls run on every matched request, before any SQL in the calling method.
        database = IMDBHelper.getInstance(getContext()).ensureDb();
        IMDBHelper.getInstance(getContext()).createLockScreenPsw();
        return code;
    }
}
