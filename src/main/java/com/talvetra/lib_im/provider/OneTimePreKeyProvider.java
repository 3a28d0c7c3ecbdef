/*
 * Exposes the one_time_prekeys table of the IM database through a content provider. onCreate
 * builds the authority from the package name and registers two URI patterns: the table itself
 * (code 100) and the table followed by a number (code 101). Each operation first calls matchUri,
 * which rejects unknown URIs, stores the database in the shared field and calls the helper's table
 * method. For number URIs, query, update and delete also add an address condition to the caller's
 * selection.
 */
package com.talvetra.lib_im.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvetra.lib_im.db.IMDBHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

public class OneTimePreKeyProvider extends ContentProvider {
    private static final String TAG = OneTimePreKeyProvider.class.getSimpleName();
    private SQLiteDatabase database;
    private static UriMatcher uriMatcher;
    private static String authority;
    /**
     * initUris sets these static fields, so ONETIMEPREKEY_URI stays null until this provider's
     * onCreate has run in the process.
     */
    public static Uri ONETIMEPREKEY_URI;

    @Override
    public boolean onCreate() {
        initUris();
        return false;
    }

    private void initUris() {
        authority = getContext().getApplicationInfo().packageName+".onetimeprekeyprovider";
        ONETIMEPREKEY_URI = Uri.parse("content://" + authority + "/onetimeprekey");
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "onetimeprekey", 100);
        uriMatcher.addURI(authority, "onetimeprekey/#", 101);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor=null;
        int code = matchUri(uri);
        switch (code) {
            case 100:
                cursor = database.query("one_time_prekeys", projection, selection, selectionArgs, null, null, sortOrder);
                return cursor;
            case 101:
                // For example, ".../onetimeprekey/42" with selection "a=?" becomes "(a=?) AND
                // address=42".
                int address = parseUserId(uri);
                if (selection == null) {
                    selection = "address=" + address;
                } else {
                    // The parentheses stop an OR inside the caller's selection from bypassing the
                    // address condition. The address is appended as a literal, so selectionArgs
                    // still bind only the caller's placeholders.
                    selection = "(" + selection + ") AND " + "address=" + address;
                }
                cursor = database.query("one_time_prekeys", projection, selection, selectionArgs, null, null, sortOrder);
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
                // replace substitutes a row whose unique constraints clash instead of rejecting
                // it. Both codes write to the whole table, and a number in the URI is not used.
                newId = database.replace("one_time_prekeys", null, values);
                break;
        }
        // replace returns -1 on failure, which becomes a null URI. Otherwise the returned URI ends
        // with the new row id.
        if (newId==-1){
            return null;
        }else {
            return  Uri.parse("content://" + authority + "/onetimeprekey/" + newId);
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // A null array returns -1 without opening the database.
        if (values==null){
            return -1;
        }
        matchUri(uri);
        try {
            database.beginTransaction();
            for (ContentValues value : values) {
                // This uses insert rather than replace, so a conflicting row makes insert return
                // -1. The transaction then ends without setTransactionSuccessful, which rolls back
                // every row already inserted in this call.
                long result = database.insert("one_time_prekeys", null,value);
                if (result==-1){
                    if (database!=null&&database.inTransaction()) {
                        database.endTransaction();
                    }
                    return -1;
                }
            }
            // Reached only when every insert succeeded. An empty array commits an empty
            // transaction and the method returns 0.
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
                int row=database.delete("one_time_prekeys", selection, selectionArgs);
                return  row;
            case 101:
                int address = parseUserId(uri);
                if (selection == null) {
                    selection = "address=" + address;
                } else {
                    selection = "(" + selection + ") AND " + "address=" + address;
                }
                 row=database.delete("one_time_prekeys", selection, selectionArgs);
                return  row;
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = matchUri(uri);
        // The null check runs after matchUri, so the database is opened even when the call then
        // throws.
        if (values==null){
            throw new NullPointerException("values 不可以为null");
        }
        switch (code) {
            case 100:
                int row=database.update("one_time_prekeys" ,values,selection, selectionArgs);
                return row;
            case 101:
                int address = parseUserId(uri);
                if (selection == null) {
                    selection = "address=" + address;
                } else {
                    selection = "(" + selection + ") AND " + "address=" + address;
                }
                row=database.update("one_time_prekeys" ,values,selection, selectionArgs);
                return row;
        }
        return 0;
    }

    private int parseUserId(Uri uri) {
        // parse the id from the last path segment
        String str_user_id = uri.getLastPathSegment();
        // For example, ".../onetimeprekey/42" gives 42. A segment of "0", or no segment at all,
        // gives 0 and is rejected below. Digits beyond the int range make Integer.valueOf throw
        // NumberFormatException.
        int user_id = (null != str_user_id)? Integer.valueOf(str_user_id):0;
        if (user_id<=0){
            throw new IllegalArgumentException("user_id不是一个有效值");
        }
        return user_id;
    }

    private int matchUri(Uri uri) {
        int code = uriMatcher.match(uri);
        // UriMatcher.NO_MATCH is -1, so any path outside the two registered patterns throws here
        // before the database is touched.
        if (code == -1) {
            throw new IllegalArgumentException("uri 匹配错误");
        }
        // Both helper calls run on every operation, after the URI check and before any table
        // access. This is why database is always assigned before the callers use it.
        this.database = IMDBHelper.getInstance(getContext()).ensureDb();
        IMDBHelper.getInstance(getContext()).createSignalOneTimePreKey();
        return code;
    }
}
