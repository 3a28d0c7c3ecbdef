/*
 * Exposes the conversation_draft table of the IM database as a content provider with two URI
 * forms: draft for the whole table, and draft/<n> for rows whose session_id is n. onCreate builds
 * the authority, DRAFT_URI and the matcher from the app's package name. Every later call first
 * goes through matchUriAndOpen, which rejects unknown URIs and fetches the database handle from
 * IMDBHelper. Only then does it read or write the table.
 */
package com.talvetra.lib_im.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvetra.lib_im.db.IMDBHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

public class DraftProvider extends ContentProvider {

    private static final String TAG = DraftProvider.class.getSimpleName();

    /**
     * Reassigned by matchUriAndOpen on every request, so each method reads it only after that
     * call.
     */
    private SQLiteDatabase database;

    public static Uri DRAFT_URI;
    /**
     * Static, so all instances share the authority and matcher written by the most recent
     * onCreate.
     */
    private static String authority = null;
    private static UriMatcher uriMatcher = null;

    @Override
    public boolean onCreate() {
        initUris();
        return false;
    }

    private void initUris() {
        String pkg = getContext().getApplicationInfo().packageName;

        authority = pkg + ".draftprovider";
        DRAFT_URI = Uri.parse("content://" + authority + "/draft");

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Code 100 is the whole table. Code 101 takes one extra segment, which the "#" wildcard
        // admits only when it is all digits; getDraftId relies on that.
        uriMatcher.addURI(authority, "draft",100);
        uriMatcher.addURI(authority, "draft/#",101);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        int code = matchUriAndOpen(uri);
        Cursor cursor = null;
        // matchUriAndOpen throws on NO_MATCH and only 100 and 101 are registered, so the default
        // branch is not reached for a matched URI.
        switch (code){
            case 100:
                cursor = database.query("conversation_draft", projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;
            case 101:
                int draftId = getDraftId(uri);
                if (selection == null) {
                    // For draft/42 the filter becomes session_id=42. A caller's selection is wrapped
                    // in parentheses and gets " AND session_id=42" appended instead.
                    selection = "session_id" + "=" + draftId;
                } else {
                    selection = "(" + selection + ") AND " + "session_id" + "=" + draftId;
                }
                cursor = database.query("conversation_draft", projection, selection, selectionArgs, null, null,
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

        // Both forms write with replace using the columns in values; the number in draft/<n> takes
        // no part in the insert.
        switch (code){
            case 100:
                result = database.replace("conversation_draft", null, values);
                break;
            case 101:
                result = database.replace("conversation_draft", null, values);
                break;
            default:
                result = -1L;
        }

        if (result == -1) {
            return null;
        } else {
            return Uri.parse("content://" + authority + "/draft" + "/" + result);
        }
    }



    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesBatch) {
        // A null batch returns -1 before the URI is matched, so an unknown URI goes unreported in
        // that case.
        if (valuesBatch == null){
            return -1;
        }

        matchUriAndOpen(uri);
        try{
            // The first failed insert ends the transaction without setTransactionSuccessful, so
            // earlier rows roll back and -1 is returned. An empty array commits nothing and
            // returns 0.
            database.beginTransaction();
            for (ContentValues values: valuesBatch){
                long result = database.insert("conversation_draft", null, values);
                if (result == -1){
                    if (database != null && database.inTransaction()){
                        database.endTransaction();
                    }
                    return -1;
                }
            }
            database.setTransactionSuccessful();
        }finally {
            // The inTransaction check stops the finally block from ending the transaction again
            // after the early return has already ended it.
            if (database != null && database.inTransaction()){
                database.endTransaction();
            }
        }

        return valuesBatch.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = matchUriAndOpen(uri);
        int result = 0;

        switch (code){
            case 100:
                result = database.delete("conversation_draft", selection, selectionArgs);
                break;
            case 101:
                int contactId = getDraftId(uri);
                if (selection == null) {
                    selection = "session_id" + "=" + contactId;
                } else {
                    selection = "(" + selection + ") AND " + "session_id" + "=" + contactId;
                }
                result = database.delete("conversation_draft", selection, selectionArgs);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = matchUriAndOpen(uri);
        int result = 0;
        // The URI is matched and the database opened before this check, so an unknown URI throws
        // IllegalArgumentException even when values is null.
        if (values == null) {
            throw new NullPointerException("values 不可以为null");
        }

        switch (code){
            case 100:
                result = database.update("conversation_draft", values, selection, selectionArgs);
                break;
            case 101:
                int contactId = getDraftId(uri);
                if (selection == null) {
                    selection = "session_id" + "=" + contactId;
                } else {
                    selection = "(" + selection + ") AND " + "session_id" + "=" + contactId;
                }
                result = database.update("conversation_draft", values, selection, selectionArgs);
                break;
        }
        return result;
    }

    /**
     * 从uri解析draft_id参数
     * */
    private int getDraftId(Uri uri){
        String rawContactId = uri.getLastPathSegment();
        int draftId = 0;
        if (rawContactId != null) {
            // A run of digits above Integer.MAX_VALUE, such as 3000000000, makes Integer.valueOf
            // throw NumberFormatException.
            draftId = Integer.valueOf(rawContactId);
        }
        // draft/0 parses to 0 and is rejected here. A null segment keeps the default 0 and is
        // rejected the same way.
        if (draftId <= 0) {
            throw new IllegalArgumentException("draft_id不是一个有效值");
        }
        return draftId;
    }

    private int matchUriAndOpen(Uri uri){
        int code = uriMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("uri 匹配错误");
        }
        // Both helper calls run on every request, before any table access.
        database = IMDBHelper.getInstance(getContext()).ensureDb();
        IMDBHelper.getInstance(getContext()).createDraft();

        return code;
    }

    @Override
    public String getType(Uri uri) {
        // Neither URI form reports a MIME type.
        return null;
    }

}
