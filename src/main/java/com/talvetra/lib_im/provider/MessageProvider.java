/*
 * Routes message reads and writes to per-conversation tables named "message_" plus the URI's last
 * path segment, and matchUri asks IMDBHelper to create that table before each operation. onCreate
 * builds the authority, the two public URIs and the matcher from the package name. A message/<n>
 * URI lets query, insert, update and delete work on message_<n>, and message_drop/<n> drops that
 * table. A bare message URI gets null from query and insert and 0 from delete and update, but
 * bulkInsert accepts it.
 */
package com.talvetra.lib_im.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvetra.lib_im.db.IMDBHelper;
import com.talvetra.net.http.utils.LogUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

public class MessageProvider extends ContentProvider {
    private SQLiteDatabase database;
    private static String authority;
    /**
     * Public and static, filled in by setupUris when onCreate runs.
     */
    public static UriMatcher uriMatcher;

    public static Uri MESSAGE_URI;

    /**
     * Matches code 102 only once a numeric segment is appended, since the pattern is
     * "message_drop/#".
     */
    public static Uri MESSAGE_DROP_URI;
    @Override
    public boolean onCreate() {
        // 页可以做些初始化的数据的工作 而且初始化工作要轻!
        setupUris();
        return false;
    }

    private void setupUris() {
        authority = getContext().getApplicationInfo().packageName
                + ".messageprovider";
        MESSAGE_URI = Uri.parse("content://"
                + authority + "/message");
        MESSAGE_DROP_URI = Uri.parse("content://"
                + authority + "/message_drop");
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority,
                "message", 100);
        uriMatcher.addURI(authority,
                "message/#", 101);
        uriMatcher.addURI(authority,
                "message_drop/#", 102);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = matchUri(uri);
        // The suffix is the last segment: message/42 gives "42" and table message_42, while a bare
        // message URI gives "message".
        String tableSuffix = getTableSuffix(uri);
        switch (code) {
            case 100:

                break;
            // Only code 101 reaches the database; code 100 falls out of the switch and returns
            // null.
            case 101:
                return database.query("message_"+tableSuffix, projection,
                        selection, selectionArgs, null, null, sortOrder);
        }
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Any matched URI is accepted here, and matchUri runs before the null check, so the table
        // is created even when values is null.
        int code = matchUri(uri);
        if (values == null) {
            return -1;
        }
        String tableSuffix = getTableSuffix(uri);
        try {
            // 批量操作
            database.beginTransaction();

            for (ContentValues value : values) {
                long newRowId = database.insert("message_"+tableSuffix,
                        null, value);
                if (newRowId == -1) {
                    return -1;
                }
            }
            database.setTransactionSuccessful();// 和endTransaction结合 true提交 false回滚
        } catch (Exception e) {
            LogUtils.e("MessageProvider", "" + e);
            return -1;
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();// true就是commit()  false ==》rollback()
            }
        }

        return values.length;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // 1 匹配uri
        int code = matchUri(uri);
        String tableSuffix = getTableSuffix(uri);
        if (values == null) {
            throw new NullPointerException("values 不能为空");
        }
        switch (code){
            case 101:
                break;
            default:
                return null;
        }
        // replace是增加的一行
        long newRowId = database.replace("message_"+tableSuffix,
                null, values);
        if (newRowId == -1) {
            return null;
        }
        Uri resultUri = Uri.parse("content://"
                + authority + "/message/"
                + tableSuffix);
        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = matchUri(uri);
        String tableName = "message_" + getTableSuffix(uri);
        switch (code) {
            case 100:
                return 0;
            case 101:
                break;
            case 102:
                // Drops message_<n> right after matchUri created it, and reports 0 instead of a
                // row count.
                database.execSQL("DROP TABLE " + tableName);
                return 0;
        }
        // 2.sqldatabase
        return database.delete(tableName,selection, selectionArgs);
    }
    @Override
    public String getType(Uri uri) {
        return null;
    }
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // 1 判断uri是否匹配
        int code = matchUri(uri);
        String tableSuffix = getTableSuffix(uri);
        switch (code) {
            case 101:
                break;
            default:
                return 0;
        }
        // Only message/<n> URIs reach this update, so the table name always carries the numeric
        // segment.
        return database.update("message_"+tableSuffix, values, selection, selectionArgs);
    }

    private int matchUri(Uri uri) {
        int code = uriMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("uri 匹配错误 "+uri);
        }
        database = IMDBHelper.getInstance(getContext()).ensureDb();
        // message_drop/5 and message/5 both have suffix "5", so they name the same message_5
        // table.
        IMDBHelper.getInstance(getContext()).createMessage(getTableSuffix(uri));
        return code;
    }

    private String getTableSuffix(Uri uri) {
        return uri.getLastPathSegment();
    }
}
