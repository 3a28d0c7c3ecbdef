/*
 * Exposes the sending_msg table of the IM database through a content provider. onCreate builds the
 * authority from the app's package name, publishes SENDING_MSG_URI and maps the collection path to
 * code 100 and a numeric child path to 101. Every data call first passes through matchUri, which
 * rejects unknown URIs, loads the database into the db field and runs createSendingMsg, so db is
 * only usable after such a call. Reads, updates and deletes act on the collection URI only, while
 * inserts accept both codes.
 */
package com.talvetra.lib_im.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvetra.lib_im.db.IMDBHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

public class SendingMsgProvider extends ContentProvider {
    private static final String TAG = SendingMsgProvider.class.getSimpleName();
    private SQLiteDatabase db;
    /**
     * Static and filled in by onCreate, so SENDING_MSG_URI stays null until the provider has
     * started.
     */
    private static String authority;
    private static UriMatcher uriMatcher;
    public static Uri SENDING_MSG_URI;


    @Override
    public boolean onCreate() {
        initUris();
        return false;
    }

    private void initUris() {
        authority = getContext().getApplicationInfo().packageName + ".sendingmsgprovider";
        SENDING_MSG_URI = Uri.parse("content://" + authority + "/sendingMsg");
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "sendingMsg", 100);
        uriMatcher.addURI(authority, "sendingMsg/#", 101);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int matchResult = matchUri(uri);
        switch (matchResult) {
            // An id URI matches code 101 but has no case here, so it returns null rather than a
            // cursor.
            case 100:
                return db.query("sending_msg", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                break;
        }
        return null;

    }


    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int matchResult = matchUri(uri);
        switch (matchResult) {
            case 100:
            case 101:
                // replace means a row that clashes on a unique or primary key is removed and this
                // one written in its place; -1 signals failure.
                long rowId = db.replace("sending_msg", null, values);
                if (rowId == -1) {
                    return null;
                }
                return Uri.parse("content://" + authority + "/sendingMsg/" + rowId);
            default:
                break;
        }
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        //批量添加
        if (values == null) {
            return -1;
        }
        // Called only to validate the URI and load db; the code is ignored, so both paths insert
        // alike.
        matchUri(uri);
        try {
            db.beginTransaction();
            for (ContentValues value : values) {
                // A plain insert, so a key clash gives -1; returning then skips
                // setTransactionSuccessful and the finally block rolls back the whole batch. An
                // empty array commits nothing and returns 0.
                long rId = db.insert("sending_msg", null, value);
                if (rId == -1) {
                    return -1;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return values.length;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int matchResult = matchUri(uri);
        switch (matchResult) {
            case 100:
                return db.delete("sending_msg", selection, selectionArgs);
            default:
                break;
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int matchResult = matchUri(uri);
        if (values == null) {
            throw new NullPointerException("values 不可以为null");
        }
        switch (matchResult) {
            case 100:
                return db.update("sending_msg", values, selection, selectionArgs);
            default:
                break;
        }
        return 0;

    }

    private int matchUri(Uri uri) {
        int matchResult = uriMatcher.match(uri);
        if (matchResult == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("uri 匹配错误");
        }
        // The database is fetched anew on every call, and createSendingMsg runs before any table
        // access.
        db = IMDBHelper.getInstance(getContext()).ensureDb();
        IMDBHelper.getInstance(getContext()).createSendingMsg();
        return matchResult;
    }

}
