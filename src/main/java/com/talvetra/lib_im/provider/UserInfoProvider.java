/*
 * Exposes the "users" table of the IM database through a content provider. onCreate builds the
 * authority, the public USER_INFO_URI and a URI matcher with two codes: 100 for the whole table
 * and 101 for one row picked by a numeric user id. Every query, insert, bulk insert, delete and
 * update first goes through matchUri. matchUri rejects unknown URIs, fetches the shared database
 * into the database field and creates the users table if needed. For code 101, getUserId turns the
 * last path segment into an extra "userid=" condition.
 */
package com.talvetra.lib_im.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvetra.lib_im.db.IMDBHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

public class UserInfoProvider extends ContentProvider {
    private static final String TAG = UserInfoProvider.class.getSimpleName();
    /**
     * Static, so it is rebuilt by each onCreate and used by all instances.
     */
    private static UriMatcher uriMatcher;
    private SQLiteDatabase database;
    /**
     * Stays null until onCreate has run, because the authority comes from the host package name.
     */
    public static Uri USER_INFO_URI;
    private static String authority;
    @Override
    public boolean onCreate() {
        initUriMatcher();
        return false;
    }

    private void initUriMatcher() {
        authority = getContext().getApplicationInfo().packageName+".userinfoprovider";
        USER_INFO_URI = Uri.parse("content://"+authority+"/user_info");
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority,"user_info",100);
        uriMatcher.addURI(authority,"user_info/#",101);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = matchUri(uri);
        Cursor cursor = null;
        switch (match){
            case 100:
                cursor = database.query("users",projection,selection,
                        selectionArgs,null,null,sortOrder);
                break;
            case 101:
                int userId = getUserId(uri);
                // The id is parsed as an int, so only digits reach the SQL text; for
                // ".../user_info/42" with selection "name=?", this gives "(name=?) AND userid=42".
                selection = selection == null ? "userid="+userId : ("("+selection+") AND userid="+userId);
                cursor = database.query("users",projection,selection,
                        selectionArgs,null,null,sortOrder);
                break;
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = matchUri(uri);
        if (match != 100 && match != 101){
            return null;
        }
        // replace rather than insert, so a row that clashes on a unique key is overwritten instead
        // of failing; the id in the URI is ignored.
        long insert = database.replace("users", null, values);
        if (insert != -1){
            // The returned URI carries the SQLite row id, which is not necessarily the userid
            // column.
            return Uri.parse("content://"+authority+"/user_info/"+insert);
        }
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (values == null){
            return -1;
        }
        // Called only for its checks and side effects: it throws on an unknown URI and makes sure
        // the database and table exist; the id of an item URI is not used.
        matchUri(uri);

        try{
            database.beginTransaction();
            for (ContentValues value : values) {
                long insert = database.insert("users",null,value);
                // A single failed row abandons the whole batch; setTransactionSuccessful is never
                // reached, so ending the transaction rolls back any rows already inserted.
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
        switch (match){
            case 100:
                delete = database.delete("users", selection, selectionArgs);
                break;
            case 101:
                int userId = getUserId(uri);
                selection = selection == null ? "userid="+userId : ("("+selection+") AND userid="+userId);
                delete = database.delete("users", selection, selectionArgs);
                break;
        }
        return delete;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = matchUri(uri);
        int update = 0;
        if (values == null){
            throw new NullPointerException("values 不可以为null");
        }
        switch (match){
            case 100:
                update = database.update("users", values, selection, selectionArgs);
                break;
            case 101:
                int userId = getUserId(uri);
                selection = selection == null ? "userid="+userId : ("("+selection+") AND userid="+userId);
                update = database.update("users", values, selection, selectionArgs
                );
                break;
        }
        return update;
    }

    /**
     * Any segment that is missing or not above zero is rejected; a run of digits too large for an
     * int makes Integer.valueOf throw NumberFormatException.
     */
    private int getUserId(Uri uri){
        String lastPathSegment = uri.getLastPathSegment();
        int userId = 0;
        if (lastPathSegment != null) {
            userId = Integer.valueOf(lastPathSegment);
        }
        if (userId <= 0){
            throw new IllegalArgumentException("user_id不是一个有效值");
        }
        return userId;
    }

    private int matchUri(Uri uri){
        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH){
            throw new IllegalArgumentException("uri 匹配错误");
        }
        // Runs on every call, so each operation works on whatever database ensureDb currently
        // returns.
        database = IMDBHelper.getInstance(getContext()).ensureDb();
        IMDBHelper.getInstance(getContext()).createUsers();
        return match;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
