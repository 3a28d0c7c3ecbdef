/*
 * Exposes the recall_cmd table of the IM database through a content provider with the same
 * structure as the one-time prekey provider. onCreate registers the table URI (code 100) and the
 * table followed by a number (code 101). Unlike that provider, every operation here treats both
 * codes the same, so the trailing number never narrows a query, update or delete. Each operation
 * first calls matchUri, which validates the URI and stores the database in the shared field.
 */
package com.talvetra.lib_im.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvetra.lib_im.db.IMDBHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

public class RecallCmdProvider extends ContentProvider {
    private static final String TAG = RecallCmdProvider.class.getSimpleName();
    private SQLiteDatabase database;
    private static UriMatcher uriMatcher;
    private static String authority;
    /**
     * This stays null until this provider's onCreate has set it during initUris.
     */
    public static Uri RECALL_CMD_URI;

    @Override
    public boolean onCreate() {
        initUris();
        return false;
    }

    private void initUris() {
        authority = getContext().getApplicationInfo().packageName+".recallcmdprovider";
        RECALL_CMD_URI = Uri.parse("content://" + authority + "/recall_cmd");
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "recall_cmd", 100);
        uriMatcher.addURI(authority, "recall_cmd/#", 101);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor=null;
        int code = matchUri(uri);
        switch (code) {
            case 100:
            case 101:
                // The trailing number is not applied, so callers must put any row filter in
                // selection.
                cursor = database.query("recall_cmd", projection, selection, selectionArgs, null, null, sortOrder);
                return cursor;
            default:
                return null;
        }

    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long newId =-1;
        int code = matchUri(uri);
        switch (code) {
            case 100:
            case 101:
                // The number in the URI is not used as a key. replace substitutes a conflicting
                // row, and the URI returned below ends with the row id it reports.
                newId = database.replace("recall_cmd", null, values);
                break;
        }
        if (newId==-1){
            return null;
        }else {
            return  Uri.parse("content://" + authority + "/recall_cmd/" + newId);
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (values==null){
            return -1;
        }
        // The match code is ignored. The call only validates the URI and assigns database, so a
        // bad URI throws before the transaction starts.
        matchUri(uri);
        try {
            database.beginTransaction();
            for (ContentValues value : values) {
                // The first failing insert returns -1 and ends the transaction without marking it
                // successful, which rolls back the rows inserted before it.
                long result = database.insert("recall_cmd", null,value);
                if (result==-1){
                    if (database!=null&&database.inTransaction()) {
                        database.endTransaction();
                    }
                    return -1;
                }
            }
            // An empty array commits an empty transaction and returns 0.
            database.setTransactionSuccessful();
        }finally {
            if (database!=null&&database.inTransaction()) {
                database.endTransaction();
            }
        }
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = matchUri(uri);
        switch (code) {
            case 100:
            case 101:
                int row=database.delete("recall_cmd", selection, selectionArgs);
                return  row;
            default:
                return 0;
        }

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = matchUri(uri);
        // The null check comes after matchUri, so the database is already opened when this throws.
        if (values==null){
            throw new NullPointerException("values 不可以为null");
        }
        switch (code) {
            case 100:
            case 101:
                int row=database.update("recall_cmd" ,values,selection, selectionArgs);
                return row;
            default:
                return 0;
        }
    }


    private int matchUri(Uri uri) {
        int code = uriMatcher.match(uri);
        if (code == -1) {
            // UriMatcher.NO_MATCH is -1. A path such as "recall_cmd/abc" fails the "#" pattern and
            // throws here.
            throw new IllegalArgumentException("uri 匹配错误");
        }
        this.database = IMDBHelper.getInstance(getContext()).ensureDb();
        // Runs on every operation, after the URI check and before any table access.
        IMDBHelper.getInstance(getContext()).createRecallCmd();
        return code;
    }
}
