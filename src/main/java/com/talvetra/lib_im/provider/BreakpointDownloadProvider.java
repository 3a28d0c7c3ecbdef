/*
 * Exposes the breakpoint_download table through a ContentProvider under
 * "<package>.breakpointdownloadprovider", with the public BREAKPOINT_DOWNLOAD_URI built in
 * onCreate. Each operation first calls matchUri, which throws on an unrecognised URI, reloads the
 * database field from IMDBHelper and calls createBreakpointDownload. query, delete and update act
 * only on the whole-table path: a path ending in a number matches but gives null or 0 there, while
 * insert treats both forms alike. bulkInsert writes all rows in one transaction.
 */
package com.talvetra.lib_im.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvetra.lib_im.db.IMDBHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 断点下载信息
 */
public class BreakpointDownloadProvider extends ContentProvider {

    private static final String TAG = BreakpointDownloadProvider.class.getSimpleName();

    private static String authority;
    /**
     * Reassigned in matchUri at the start of every operation, so it is only valid after that call.
     */
    private SQLiteDatabase database;

    private static UriMatcher uriMatcher;  // 路由管理，负责解析Uri

    private static final int URI_ALL_TABLE = 100;   // uri中不包含#号
    private static final int URI_SINGLE_TABLE = 101;   // uri中包含#号

    public static Uri BREAKPOINT_DOWNLOAD_URI;

    @Override
    public boolean onCreate() {
        initialize();
        return false;
    }

    private void initialize() {
        authority = this.getContext().getApplicationInfo().packageName + ".breakpointdownloadprovider";
        BREAKPOINT_DOWNLOAD_URI = Uri.parse("content://" + authority + "/breakpoint_download");
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "breakpoint_download", URI_ALL_TABLE);
        // Registered so breakpoint_download/5 passes matchUri instead of throwing, even though
        // most operations then do nothing with it.
        uriMatcher.addURI(authority, "breakpoint_download/#", URI_SINGLE_TABLE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int uriType = matchUri(uri);
        switch (uriType) {
            case URI_ALL_TABLE:
                return database.query("breakpoint_download"
                        , projection, selection, selectionArgs, null, null, sortOrder);
            case URI_SINGLE_TABLE:
                // Single-row queries fall through to the null return; rows must be filtered by
                // selection on the table URI instead.
                break;
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = matchUri(uri);
        switch (uriType) {
            case URI_ALL_TABLE:
            case URI_SINGLE_TABLE:
                // replace returns the row id of the inserted or replacing row, or -1 on failure;
                // any id in a single-row URI plays no part.
                long id = database.replace("breakpoint_download"
                        , null, values);
                if (id == -1) {
                    return null;
                }
                return Uri.parse("content://" + authority + "/breakpoint_download/" + id);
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

        // Used only to validate the URI and load the database; its result is ignored.
        matchUri(uri);

        try {
            database.beginTransaction();

            int len = values.length;
            for (int i = 0; i < len; i++) {
                ContentValues value = values[i];
                if (database.insert("breakpoint_download"
                        , null, value) == -1) {
                    // Leaving here skips setTransactionSuccessful, so the finally block rolls back
                    // every row this call already inserted and no partial batch remains.
                    return -1;
                }
            }
            database.setTransactionSuccessful();
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
        // With an empty array the transaction commits nothing and 0 is returned.
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = matchUri(uri);
        switch (uriType) {
            case URI_ALL_TABLE:
                return database.delete("breakpoint_download"
                        , selection, selectionArgs);

            case URI_SINGLE_TABLE:
                // A delete addressed to one row changes nothing and reports 0 rows.
                break;
        }

        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = matchUri(uri);
        if (values == null) {
            // Thrown after matchUri, so a bad URI is reported ahead of null values.
            throw new NullPointerException("values 不可以为null");
        }
        switch (uriType) {
            case URI_ALL_TABLE:
                return database.update("breakpoint_download"
                        , values, selection, selectionArgs);
            case URI_SINGLE_TABLE:
                break;
        }
        return 0;
    }

    private int matchUri(Uri uri) {
        int uriType = uriMatcher.match(uri);
        if (uriType == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("uri 匹配错误");
        }

        database = IMDBHelper.getInstance(getContext()).ensureDb();
        // Runs on every operation after ensureDb, before the caller uses the database field.
        IMDBHelper.getInstance(getContext()).createBreakpointDownload();
        return uriType;
    }
}
