/*
 * Exposes the accounts table through a ContentProvider under the authority
 * "<package>.accountprovider". onCreate builds the authority, the public ACCOUNT_INFO_URI and a
 * UriMatcher that tells a whole-table path apart from one ending in a numeric user id. Each query,
 * insert, bulkInsert, delete and update first calls matchUri, which rejects unknown URIs, reloads
 * the database field from CommonDBHelper and calls createAccount before the table is touched. For
 * single-id URIs, the id from the last path segment is added to the caller's selection as a userid
 * condition.
 */
package com.talvetra.lib_im.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvetra.lib_im.db.account.CommonDBHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 账号信息
 */
public class AccountProvider extends ContentProvider {

    private static final String TAG = AccountProvider.class.getSimpleName();

    /**
     * Set in initialize and shared by all instances; it is null until onCreate has run, and so is
     * ACCOUNT_INFO_URI.
     */
    private static String authority;
    /**
     * Reassigned by matchUri at the start of each operation, so a method must call matchUri before
     * it uses this field.
     */
    private SQLiteDatabase database;

    private static UriMatcher uriMatcher;  // 路由管理，负责解析Uri

    private static final int URI_ALL_TABLE = 100;   // uri中不包含#号
    private static final int URI_SINGLE_TABLE = 101;   // uri中包含#号

    public static Uri ACCOUNT_INFO_URI;

    @Override
    public boolean onCreate() {
        initialize();
        return false;
    }

    private void initialize() {
        authority = this.getContext().getApplicationInfo().packageName + ".accountprovider";
        ACCOUNT_INFO_URI = Uri.parse("content://" + authority + "/account_info");
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "account_info", URI_ALL_TABLE);
        // "#" matches one numeric segment, so account_info/42 yields URI_SINGLE_TABLE while
        // account_info/abc yields NO_MATCH.
        uriMatcher.addURI(authority, "account_info/#", URI_SINGLE_TABLE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int uriType = matchUri(uri);
        switch (uriType) {
            case URI_ALL_TABLE:
                return database.query("accounts", projection, selection, selectionArgs, null, null, sortOrder);
            case URI_SINGLE_TABLE:
                int userId = parseUserId(uri);
                // The caller's selection is wrapped in parentheses before the id is appended, so
                // an OR inside it cannot widen the match; for .../account_info/42 with "state=1"
                // the result is "(state=1) AND userid=42". selectionArgs pass through unchanged,
                // so placeholders may appear only in the caller's part.
                selection = (selection == null) ? ("userid=" + userId) : ("(" + selection + ") AND " + "userid=" + userId);
                return database.query("accounts", projection, selection, selectionArgs, null, null, sortOrder);
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = matchUri(uri);
        switch (uriType) {
            case URI_ALL_TABLE:
            case URI_SINGLE_TABLE:
                // replace inserts the row or replaces a conflicting one, returning its row id or
                // -1; both URI forms take this path and any id in the URI is ignored.
                long id = database.replace("accounts", null, values);
                if (id == -1) {
                    return null;
                }
                // The returned URI carries the row id from replace, not a value read from the
                // userid column.
                return Uri.parse("content://" + authority + "/account_info/" + id);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (values == null) {
            return -1;
        }

        // Called only to reject an unknown URI and load the database; the match type is not used.
        matchUri(uri);

        try {
            database.beginTransaction();

            int len = values.length;
            for (int i = 0; i < len; i++) {
                ContentValues value = values[i];
                if (database.insert("accounts", null, value) == -1) {
                    // Returning here skips setTransactionSuccessful, so the finally block ends the
                    // transaction unmarked and every row already inserted in this call is rolled
                    // back.
                    return -1;
                }
            }
            database.setTransactionSuccessful();
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = matchUri(uri);
        switch (uriType) {
            case URI_ALL_TABLE:
                return database.delete("accounts", selection, selectionArgs);

            case URI_SINGLE_TABLE:
                int userId = parseUserId(uri);
                String newSelection = (selection == null) ? ("userid=" + userId) : ("(" + selection + ") AND " + "userid=" + userId);
                return database.delete("accounts", newSelection, selectionArgs);
        }

        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = matchUri(uri);
        if (values == null) {
            // This check runs only after matchUri, so an unknown URI is reported before null
            // values.
            throw new NullPointerException("values 不可以为null");
        }
        switch (uriType) {
            case URI_ALL_TABLE:
                return database.update("accounts", values, selection, selectionArgs);
            case URI_SINGLE_TABLE:
                int userId = parseUserId(uri);
                String newSelection = (selection == null) ? ("userid=" + userId) : ("(" + selection + ") AND " + "userid=" + userId);
                return database.update("accounts", values, newSelection, selectionArgs);
        }
        return 0;
    }

    private int parseUserId(Uri uri) {
        String userIdStr = uri.getLastPathSegment();
        int id = 0;
        if (userIdStr != null) {
            // Digits beyond int range make Integer.valueOf throw NumberFormatException; a null
            // segment leaves id at 0 and fails the check below.
            id = Integer.valueOf(userIdStr);
        }
        if (id <= 0) {
            throw new IllegalArgumentException("user_id不是一个有效值");
        }
        return id;
    }

    private int matchUri(Uri uri) {
        int uriType = uriMatcher.match(uri);
        if (uriType == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("uri 匹配错误");
        }

        database = CommonDBHelper.getInstance(getContext()).ensureDb();
        // Runs on every call after ensureDb, so createAccount has run before the returned database
        // is used.
        CommonDBHelper.getInstance(getContext()).createAccount();
        return uriType;
    }
}
