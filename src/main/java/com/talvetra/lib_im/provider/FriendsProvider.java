/*
 * Exposes the friends table of the IM database through a content provider with two URI forms:
 * contact for the whole table, and contact/<n> for rows whose userid is n. onCreate derives the
 * authority, FRIENDS_URI and the matcher from the package name and stores them in static fields.
 * Each request then passes through matchUriAndOpen, which throws for an unmatched URI and takes
 * the database handle from IMDBHelper. For contact/<n>, the parsed id becomes a userid condition,
 * wrapped around any selection the caller passed.
 */
package com.talvetra.lib_im.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvetra.lib_im.db.IMDBHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

public class FriendsProvider extends ContentProvider {

    private static final String TAG = FriendsProvider.class.getSimpleName();

    /**
     * Overwritten by matchUriAndOpen at the start of every request; no method reads it earlier.
     */
    private SQLiteDatabase database;

    /**
     * Set only in onCreate; callers get null if they read it before the provider is created.
     */
    public static Uri FRIENDS_URI;
    private static String authority = null;
    private static UriMatcher uriMatcher = null;

    @Override
    public boolean onCreate() {
        initUris();
        return false;
    }

    private void initUris() {
        String pkg = getContext().getApplicationInfo().packageName;

        authority = pkg + ".friendsprovider";
        FRIENDS_URI = Uri.parse("content://" + authority + "/contact");

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "contact",100);
        // Code 101 matches only an all-digit segment after contact; getUserId turns that segment
        // into the userid filter.
        uriMatcher.addURI(authority, "contact/#",101);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        int code = matchUriAndOpen(uri);
        Cursor cursor = null;
        switch (code){
            case 100:
                cursor = database.query("friends", projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;
            case 101:
                int userId = getUserId(uri);
                if (selection == null) {
                    // For contact/15 with no selection the filter is userid=15. A caller's
                    // selection becomes "(selection) AND userid=15", so its own OR terms cannot
                    // widen the match.
                    selection = "userid" + "=" + userId;
                } else {
                    selection = "(" + selection + ") AND " + "userid" + "=" + userId;
                }
                cursor = database.query("friends", projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;
            default:
                break;
        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = matchUriAndOpen(uri);
        long result;

        switch (code){
            case 100:
                result = database.replace("friends", null, values);
                break;
            // The insert ignores the id in contact/<n>; replace alone decides the row from the
            // values, and -1 from it yields a null URI.
            case 101:
                result = database.replace("friends", null, values);
                break;
            default:
                result = -1L;
        }

        if (result == -1) {
            return null;
        } else {
            return Uri.parse("content://" + authority + "/contact" + "/" + result);
        }
    }



    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesBatch) {
        // A null batch returns -1 before the URI is checked.
        if (valuesBatch == null){
            return -1;
        }

        matchUriAndOpen(uri);
        try{
            database.beginTransaction();
            for (ContentValues values: valuesBatch){
                // replace rather than insert, so a row that clashes with an existing one
                // overwrites it instead of failing the batch. Any -1 still ends the transaction
                // uncommitted and rolls back the rows written so far.
                long result = database.replace("friends", null, values);
                if (result == -1){
                    if (database != null && database.inTransaction()){
                        database.endTransaction();
                    }
                    return -1;
                }
            }
            database.setTransactionSuccessful();
        }finally {
            if (database != null && database.inTransaction()){
                database.endTransaction();
            }
        }

        // On success the count is the batch length, e.g. three ContentValues return 3, even if
        // some of them replaced existing rows.
        return valuesBatch.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = matchUriAndOpen(uri);
        int result = 0;

        switch (code){
            case 100:
                result = database.delete("friends", selection, selectionArgs);
                break;
            case 101:
                int contactId = getUserId(uri);
                if (selection == null) {
                    selection = "userid" + "=" + contactId;
                } else {
                    selection = "(" + selection + ") AND " + "userid" + "=" + contactId;
                }
                result = database.delete("friends", selection, selectionArgs);
                break;
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = matchUriAndOpen(uri);
        int result = 0;
        // Runs after matchUriAndOpen, so a bad URI fails first with IllegalArgumentException.
        if (values == null) {
            throw new NullPointerException("values 不可以为null");
        }

        switch (code){
            case 100:
                result = database.update("friends", values, selection, selectionArgs);
                break;
            case 101:
                int contactId = getUserId(uri);
                if (selection == null) {
                    selection = "userid" + "=" + contactId;
                } else {
                    selection = "(" + selection + ") AND " + "userid" + "=" + contactId;
                }
                result = database.update("friends", values, selection, selectionArgs);
                break;
        }
        return result;
    }

    /**
     * 从uri解析user_id参数
     * */
    private int getUserId(Uri uri){
        String rawContactId = uri.getLastPathSegment();
        int userId = 0;
        if (rawContactId != null) {
            // An all-digit segment too large for an int, e.g. contact/9999999999, throws
            // NumberFormatException here.
            userId = Integer.valueOf(rawContactId);
        }
        // contact/0 is rejected, and so is a missing segment, which leaves userId at 0.
        if (userId <= 0) {
            throw new IllegalArgumentException("user_id不是一个有效值");
        }
        return userId;
    }

    private int matchUriAndOpen(Uri uri){
        int code = uriMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("uri 匹配错误");
        }
        // The helper is asked for the database and then for the friends setup, in that order, on
        // every call.
        database = IMDBHelper.getInstance(getContext()).ensureDb();
        IMDBHelper.getInstance(getContext()).createFriends();
        return code;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for either URI form.
        return null;
    }

}
