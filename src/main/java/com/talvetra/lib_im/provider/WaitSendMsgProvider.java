/*
 * Exposes the "wait_send_msg" table, which holds messages still waiting to be sent, through a
 * content provider. It follows the same matcher and matchUri pattern as the user-info provider.
 * The difference is that query, delete and update act only on the collection URI (code 100). On
 * the item URI (code 101) they return null or 0 and leave the table untouched. Insert accepts
 * either URI and ignores the id.
 */
package com.talvetra.lib_im.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvetra.lib_im.db.IMDBHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

public class WaitSendMsgProvider extends ContentProvider {
    private static final String TAG = WaitSendMsgProvider.class.getSimpleName();
    private static UriMatcher uriMatcher;
    private SQLiteDatabase database;
    /**
     * Null until onCreate has built it from the package-based authority.
     */
    public static Uri WAIT_SEND_MSG_URI;
    private static String authority;

    @Override
    public boolean onCreate() {
        initUriMatcher();
        return false;
    }

    private void initUriMatcher() {
        authority = getContext().getApplicationInfo().packageName+".waitsendmsgprovider";
        WAIT_SEND_MSG_URI = Uri.parse("content://"+authority+"/waitSendMsg");
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority,"waitSendMsg",100);
        uriMatcher.addURI(authority,"waitSendMsg/#",101);

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = matchUri(uri);
        // An item URI such as ".../waitSendMsg/7" matches code 101, so it returns null here rather
        // than a single row.
        if (match != 100){
            return null;
        }
        Cursor cursor = database.query("wait_send_msg", projection, selection,
                selectionArgs, null, null, sortOrder);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = matchUri(uri);
        if (match != 100 && match != 101){
            return null;
        }
        // replace overwrites a row that clashes on a unique key.
        long insert = database.replace("wait_send_msg", null, values);
        if (insert != -1){
            return Uri.parse("content://"+authority+"/waitSendMsg/"+insert);
        }
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (values == null){
            return -1;
        }
        // Only checks the URI and prepares the database and table; the URI code does not change
        // what gets inserted.
        matchUri(uri);

        try{
            database.beginTransaction();
            for (ContentValues value : values) {
                long insert = database.insert("wait_send_msg",null,value);
                // A failed row aborts the batch without marking success, so every earlier insert
                // in this call is rolled back and the caller gets -1.
                if (insert == -1){
                    if (database != null&&database.inTransaction()){
                        database.endTransaction();
                    }
                    return -1;
                }
            }
            database.setTransactionSuccessful();
        }finally {
            if (database != null&&database.inTransaction()){
                database.endTransaction();
            }
        }

        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = matchUri(uri);
        int delete = 0;
        // Deletes are allowed only through the collection URI, with the caller's selection; with a
        // null selection, every row in the table is deleted.
        if (match != 100){
            return delete;
        }
        delete = database.delete("wait_send_msg", selection, selectionArgs);
        return delete;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = matchUri(uri);
        int update = 0;
        // This check runs after matchUri, so an unknown URI throws IllegalArgumentException before
        // null values are reported.
        if (values == null){
            throw new NullPointerException("values 不可以为null");
        }
        if (match != 100){
            return update;
        }
        update = database.update("wait_send_msg", values, selection, selectionArgs);
        return update;
    }

    private int matchUri(Uri uri){
        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH){
            throw new IllegalArgumentException("uri 匹配错误");
        }
        // Refreshed on every call, and the table is created before any statement runs.
        database = IMDBHelper.getInstance(getContext()).ensureDb();
        IMDBHelper.getInstance(getContext()).createWaitSendMsg();
        return match;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
