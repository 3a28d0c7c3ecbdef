/*
 * Exposes the conversations table through a ContentProvider whose authority,
 * "<package>.conversationsprovider", and CONVERSATIONS_URI are public static fields set in
 * onCreate. Every operation passes through matchUri, which rejects unknown URIs, loads the
 * database from IMDBHelper and calls createSession. Only the whole-table URI is served:
 * numeric-suffix URIs match, but query and insert return null and delete and update return 0.
 * bulkInsert runs in one transaction and uses insert rather than replace, so a conflicting row
 * fails the whole batch.
 */
package com.talvetra.lib_im.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvetra.lib_im.db.IMDBHelper;
import com.talvetra.net.http.utils.LogUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

public class ConversationsProvider extends ContentProvider {

    /**
     * Public so callers can build URIs from it; null until onCreate has run.
     */
    public static String AUTHORITY;
    public static Uri CONVERSATIONS_URI;
    private SQLiteDatabase database;

    private static final int URI_ALL_TABLE = 100;   // uri中不包含#号
    private static final int URI_SINGLE_TABLE = 101;   // uri中包含#号
    private static UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        initialize();
        return false;
    }

    private void initialize() {
        AUTHORITY = this.getContext().getApplicationInfo().packageName + ".conversationsprovider";
        CONVERSATIONS_URI = Uri.parse("content://" + AUTHORITY + "/Conversations");
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "Conversations", URI_ALL_TABLE);
        // With "#", Conversations/7 matches but Conversations/x does not.
        uriMatcher.addURI(AUTHORITY, "Conversations/#", URI_SINGLE_TABLE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int uriType = matchUri(uri);
        switch (uriType) {
            case URI_ALL_TABLE:
                return database.query("conversations",
                        projection, selection, selectionArgs, null, null, sortOrder);
            case URI_SINGLE_TABLE:
                break;
        }

        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (values == null) {
            return -1;
        }

        matchUri(uri);

        try {
            database.beginTransaction();

            int len = values.length;
            for (int i = 0; i < len; i++) {
                ContentValues value = values[i];
                if (database.insert("conversations", null, value) == -1) {
                    // Returning before setTransactionSuccessful lets the finally block roll back
                    // every row already inserted in this call.
                    return -1;
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception e){
            LogUtils.e("ConversationsProvider", e + "");
            return -1;
        }finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
        return values.length;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = matchUri(uri);
        switch (uriType) {
            case URI_ALL_TABLE:
                // replace returns the row id or -1; on success the id is appended to the caller's
                // URI, so row id 12 turns .../Conversations into .../Conversations/12.
                long id = database.replace("conversations", null, values);
                if (id == -1) {
                    return null;
                }
                return ContentUris.withAppendedId(uri, id);
        }

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = matchUri(uri);
        switch (uriType) {
            case URI_ALL_TABLE:
                return database.delete("conversations",
                        selection, selectionArgs);
            case URI_SINGLE_TABLE:
                break;
        }

        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values == null) {
            // Checked before matchUri here, so null values fail even for an unknown URI.
            throw new NullPointerException("values 不能为空");
        }
        int uriType = matchUri(uri);
        switch (uriType) {
            case URI_ALL_TABLE:
                return database.update("conversations",
                        values, selection, selectionArgs);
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
        // Runs on every call after ensureDb, so createSession has run before the database field is
        // used.
        IMDBHelper.getInstance(getContext()).createSession();
        return uriType;
    }
}
