/*
 * Serves the "identities" table through content URIs whose authority is the app's package name
 * plus ".identityprovider". onCreate builds the static authority, the public IDENTITY_URI and a
 * matcher that maps "identity" to code 100 and "identity/<number>" to code 101, so onCreate must
 * run before any other call. Every data operation first calls matchUri, which rejects unknown
 * URIs, reloads the database field and calls createSignalIdentity. For code 101, parseUserId
 * checks the numeric last segment and the request is then limited to rows whose address column
 * equals it.
 */
package com.talvetra.lib_im.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvetra.lib_im.db.IMDBHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

public class IdentityProvider extends ContentProvider {
    private static final String TAG;
    private static UriMatcher uriMatcher;
    /**
     * Null until the first matched call; matchUri replaces it on every request.
     */
    private SQLiteDatabase database;
    public static Uri IDENTITY_URI;
    /**
     * Static like the matcher, so every instance shares the value set by the latest onCreate.
     */
    private static String identityAuthority;

    static {
        TAG = IdentityProvider.class.getSimpleName();
    }

    @Override
    public boolean onCreate() {
        initUris();
        return false;
    }

    private void initUris() {
        IdentityProvider.identityAuthority = this.getContext().getApplicationInfo().packageName + ".identityprovider";
        IdentityProvider.IDENTITY_URI = Uri.parse("content://" + IdentityProvider.identityAuthority + "/" + "identity");
        // Unmatched URIs get code -1, which matchUri rejects with an exception.
        IdentityProvider.uriMatcher = new UriMatcher(-1);
        IdentityProvider.uriMatcher.addURI(IdentityProvider.identityAuthority, "identity", 100);
        IdentityProvider.uriMatcher.addURI(IdentityProvider.identityAuthority, "identity/#", 101);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int userId;
        switch (this.matchUri(uri)) {
            case 100: {
                // The caller's selection is used as is, so a null selection returns all
                // identities.
                return this.database.query("identities", projection, selection, selectionArgs, (String) null, (String) null, sortOrder);
            }
            case 101: {
                userId = this.parseUserId(uri);
                // The id is appended as a plain number: selection "name=?" on .../identity/5
                // becomes "(name=?) AND address=5".
                selection = ((selection == null) ? ("address=" + userId) : ("(" + selection + ") AND " + "address=" + userId));
                return this.database.query("identities", projection, selection, selectionArgs, (String) null, (String) null, sortOrder);
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (this.matchUri(uri)) {
            case 100:
            case 101: {
                // replace inserts, or overwrites a row that clashes on a unique key; -1 means
                // failure and gives a null result.
                final long id = this.database.replace("identities", null, values);
                if (id != -1L) {
                    // Unlike the group provider, the returned URI carries the row id from replace,
                    // for example .../identity/12 for row 12.
                    return Uri.parse("content://" + IdentityProvider.identityAuthority + "/" + "identity" + "/" + id);
                }
                break;
            }
        }
        return null;
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        long returnValue = 0L;
        if (values == null) {
            return -1;
        }
        // Used only for URI validation and to load database; both URI forms insert into the same
        // table.
        this.matchUri(uri);
        try {
            this.database.beginTransaction();
            for (final ContentValues contentValues : values) {
                returnValue = this.database.insert("identities", null, contentValues);
                // The first failed row ends the transaction unmarked, rolling back earlier rows,
                // and -1 is returned.
                if (returnValue == -1L) {
                    if (this.database != null && this.database.inTransaction()) {
                        this.database.endTransaction();
                    }
                    return -1;
                }
            }
            this.database.setTransactionSuccessful();
        }
        finally {
            if (this.database != null && this.database.inTransaction()) {
                this.database.endTransaction();
            }
        }
        // Equals the number of rows inserted, since any failure has already returned -1; an empty
        // array gives 0.
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int recipientId;
        switch (this.matchUri(uri)) {
            case 100: {
                // A null selection here deletes every identity row.
                return this.database.delete("identities", selection, selectionArgs);
            }
            case 101: {
                recipientId = this.parseUserId(uri);
                selection = ((selection == null) ? ("address=" + recipientId) : ("(" + selection + ") AND " + "address=" + recipientId));
                return this.database.delete("identities", selection, selectionArgs);
            }
            default: {
                return 0;
            }
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int recipientId;
        switch (this.matchUri(uri)) {
            case 100: {
                // values is checked before any database work in both update branches.
                if (values == null) {
                    throw new NullPointerException("values 不可以为null");
                }
                return this.database.update("identities", values, selection, selectionArgs);
            }
            case 101: {
                if (values == null) {
                    throw new NullPointerException("values 不可以为null");
                }
                recipientId = this.parseUserId(uri);
                // Limits the update to the row whose address matches the path number.
                selection = ((selection == null) ? ("address=" + recipientId) : ("(" + selection + ") AND " + "address=" + recipientId));
                return this.database.update("identities", values, selection, selectionArgs);
            }
            default: {
                return 0;
            }
        }
    }

    private int parseUserId(Uri uri) {
        final String recipientIdStr = uri.getLastPathSegment();
        int recipientId = 0;
        if (null != recipientIdStr) {
            // A number beyond int range makes Integer.valueOf throw NumberFormatException.
            recipientId = Integer.valueOf(recipientIdStr);
        }
        // Zero or negative ids, and a null segment read as 0, throw IllegalArgumentException.
        if (0 >= recipientId) {
            throw new IllegalArgumentException("user_id不是一个有效值");
        }
        return recipientId;
    }

    private int matchUri(final Uri uri) {
        final int matchedId = IdentityProvider.uriMatcher.match(uri);
        if (-1 == matchedId) {
            throw new IllegalArgumentException("uri 匹配错误");
        }
        // The handle and createSignalIdentity are refreshed on every request instead of being
        // cached from onCreate.
        this.database = IMDBHelper.getInstance(this.getContext()).ensureDb();
        IMDBHelper.getInstance(this.getContext()).createSignalIdentity();
        return matchedId;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
